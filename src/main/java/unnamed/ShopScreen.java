/*
 * Runs an in-game paid shop screen. init lays out a title bar, a scrolling item list and a
 * two-line info box from the screen size, builds the seven items and records the index of each.
 * paint draws the rows with the highlighted one. handleKey moves the selection and, on confirm,
 * either refuses with a message, toggles the switch item, or calls GarreDorMidlet.buy and on
 * success applies the effect through applyPurchase. One MessageBox2 is shared, and while it is
 * open a key press only closes it; init must run before paint, handleKey or update.
 */
package unnamed;

import garredor.GarreDorMidlet;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class ShopScreen {
   private LayoutBox titleBar;
   private LayoutBox itemList;
   private ScrollingText infoBox;
   private Font titleFont;
   private Font itemFont;
   private Font hintFont;
   /**
    * Built in init in the order of the itemNames array; release sets it back to null.
    */
   private ShopItem[] items;
   private String shopTitle = "神秘商店";
   private int titleX;
   private int titleY;
   /**
    * How many item rows fit in the list's content area; selectedRow stays below this.
    */
   private int visibleRows;
   /**
    * Index of the item shown in the top row; the selected item is items[selectedRow +
    * scrollOffset].
    */
   private int scrollOffset;
   private int infoGap = 1;
   /**
    * Recomputed in init so the rows spread over the whole list height.
    */
   private int rowSpacing = 1;
   /**
    * Position of the highlight within the visible window, not an item index.
    */
   private int selectedRow;
   private String expItemName = "倍经验";
   private String expItemDesc = "升级太慢,经验太少?只需2元(不含通信费)就可以永久得到多倍经验.升级快如闪电!";
   /**
    * Each name, description, type, count and cost group here feeds one ShopItem in init, and the
    * type, count and cost go to GarreDorMidlet.buy.
    */
   private byte expItemType = 12;
   private int expItemCount = 1;
   private int expItemCost = 2;
   private String expMultName = "倍金錢";
   private String expMultDesc = "僅需2元馬上可以得到多倍金錢的獎勵,怪物源源不斷地把金錢獻上,如此快樂之事,你還不心動?";
   private byte expMultType = 13;
   private int expMultCount = 1;
   private int expMultCost = 2;
   private String richName = "富甲天下";
   private String richDesc = "天上掉下个金馅饼,让主角成为大富翁,马上获得一万元游戏币，仅需2元(不含通信费)";
   private byte richType = 5;
   private int richCount = 1;
   private int richCost = 2;
   private String trainName = "神行太保";
   private String trainDesc = "江湖路险,万妖缠身?帮助主角永久开启神行太保(大地图上双倍行走速度),只需2元(不含通信费)";
   private byte trainType = 9;
   private int trainCount = 2;
   private int trainCost = 2;
   private String unlockName = "解除等级限制";
   private String unlockDesc = "因为上古的封印,主角的力量受到限制,帮助主角永久解开等级限制的束缚，仅需2元(不含通信费)";
   private byte unlockType = 10;
   private int unlockCount = 1;
   private int unlockCost = 2;
   private String switchName = "激活战斗开关";
   private String switchDesc = "云路万里,百邪不侵,想要得到“辟邪”神兽的能力,让众妖退避,从此自由行走于迷宫而永不受阻，仅需2元(不含通信费)";
   private byte switchType = 9;
   private int switchCount = 3;
   private int switchCost = 2;
   private String levelName = "连升五级";
   private String levelDesc = "仅需2元(不含通信费),然后对着天空大喊:“傲雪之神,赐我力量!”,人物就可以连升5级(只限于当前队伍里面的人物)";
   private byte levelType = 14;
   private int levelCount = 1;
   private int levelCost = 2;
   private byte mapItemIndex = -1;
   /**
    * Each index is set in init when the matching item is built and stays -1 otherwise;
    * applyPurchase and handleKey compare the absolute row against these.
    */
   private byte expItemIndex = -1;
   private byte expMultIndex = -1;
   private byte trainItemIndex = -1;
   private byte wealthItemIndex = -1;
   private byte unlockItemIndex = -1;
   private byte switchItemIndex = -1;
   private byte levelItemIndex = -1;
   /**
    * Picked by the autoSave flag: index 0 when it is true, 1 when false. The label replaces the
    * switch item's name once the paused flag is set.
    */
   private String[] switchLabels = new String[]{"“辟邪”功能 关", "“辟邪”功能 开"};
   /**
    * Same indexing as switchLabels, shown in the info box for the switch row.
    */
   private String[] switchHints = new String[]{"百妖缠身，遇怪触发战斗", "众妖回避，遇怪不战斗"};
   /**
    * Shared message dialog; paint draws it until it reports done, and handleKey routes keys to it
    * while it is open.
    */
   private MessageBox2 dialog;

   public ShopScreen() {
      String[] options = new String[]{"是", "否"};
   }

   public final void init() {
      this.titleFont = LoadingScreen.boldFont;
      // The title bar's content is the bold font height plus 4 pixels. The title is centred in
      // both directions, so a 240-pixel content width with 64-pixel text starts at content x + 88.
      int screenWidth_titleBar = LoadingScreen.screenWidth;
      int fontHeight_titleBar = this.titleFont.getHeight();
      this.titleBar = new LayoutBox(0, 1, 0);
      this.titleBar.setWidth(screenWidth_titleBar);
      this.titleBar.setContentHeight(fontHeight_titleBar + 4);
      this.titleBar.setX(0);
      this.titleBar.setY(0);
      this.titleX = this.titleBar.getContentX()
            + (this.titleBar.getContentWidth() - this.titleFont.stringWidth(this.shopTitle)) / 2;
      this.titleY = this.titleBar.getContentY()
            + (this.titleBar.getContentHeight() - this.titleFont.getHeight()) / 2;
      this.hintFont = LoadingScreen.smallFont;
      // The info box fits two small-font lines plus infoGap and sits flush with the bottom of the
      // screen.
      int infoBoxHeight = (this.hintFont.getHeight() << 1) + this.infoGap;
      this.infoBox = new ScrollingText(true);
      this.infoBox.setWidth(LoadingScreen.screenWidth);
      this.infoBox.setContentHeight(infoBoxHeight);
      this.infoBox.setX(0);
      this.infoBox.setY(LoadingScreen.screenHeight - this.infoBox.getHeight());
      this.itemFont = LoadingScreen.normalFont;
      this.itemList = new LayoutBox(1, 0, 0);
      this.itemList.setWidth(LoadingScreen.screenWidth);
      // The list takes whatever height is left between the title bar and the info box.
      this.itemList
            .setHeight(LoadingScreen.screenHeight - this.titleBar.getHeight()
                  - this.infoBox.getHeight());
      this.itemList.setX(0);
      this.itemList.setY(this.titleBar.getHeight());
      // Each row needs the font height plus at least one pixel. A 100-pixel content height with a
      // 14-pixel font gives 100 / 15 = 6 rows.
      this.visibleRows = this.itemList.getContentHeight() / (this.itemFont.getHeight() + 1);
      // The leftover height is shared over the gaps between rows: (100 - 6 * 14) / 5 = 3 pixels.
      // This divides by visibleRows - 1, so the list must fit at least two rows.
      this.rowSpacing = (this.itemList.getContentHeight() - this.visibleRows * this.itemFont.getHeight())
            / (this.visibleRows - 1);
      // The two scaled items carry a prefix from GameData's doubled scale values; applyPurchase
      // rebuilds the name after each purchase so the prefix stays current.
      String doubledExpName = (new StringBuffer())
            .append(GameData.getInstance().getDoubledScaleX())
            .append(this.expItemName).toString();
      String doubledMultName = (new StringBuffer())
            .append(GameData.getInstance().getDoubledScaleY())
            .append(this.expMultName).toString();
      // The travel item shows its first stage until getResetRequested is true, then its second
      // stage.
      if (!GameData.getInstance().getResetRequested()) {
         this.trainName = "修炼乘风诀第一重";
         this.trainDesc = "江湖路险,万妖缠身?帮助主角练成乘风诀第一重(大地图上双倍行走速度),只需2元(不含通信费)";
      } else {
         this.trainName = "修炼乘风诀第二重";
         this.trainDesc = "只需2元(不含通讯费)，就可以获得瞬间转移到战场任意可行走地方的能力——乘风诀，主角可在战场上来去自由！*键使用";
      }

      // The order of this array sets the display order and the recorded indices: wealth 0,
      // experience 1, multiplier 2, travel 3, unlock 4, switch 5, level 6.
      String[] itemNames = new String[]{this.richName, doubledExpName, doubledMultName,
            this.trainName, this.unlockName, this.switchName, this.levelName};
      this.items = new ShopItem[itemNames.length];

      // Matches each name back to its definition to build the item and record its index. A name
      // that matches no branch is only printed, and its slot stays null.
      for (byte i = 0; i < itemNames.length; ++i) {
         if (itemNames[i].equals(doubledExpName)) {
            this.expItemIndex = i;
            this.items[i] = new ShopItem(this, doubledExpName,
                  this.infoBox.wrapText(this.expItemDesc), this.expItemType, this.expItemCount,
                  this.expItemCost);
         } else if (itemNames[i].equals(doubledMultName)) {
            this.expMultIndex = i;
            this.items[i] = new ShopItem(this, doubledMultName,
                  this.infoBox.wrapText(this.expMultDesc), this.expMultType, this.expMultCount,
                  this.expMultCost);
         } else if (itemNames[i].equals(this.richName)) {
            this.wealthItemIndex = i;
            this.items[i] = new ShopItem(this, this.richName,
                  this.infoBox.wrapText(this.richDesc), this.richType, this.richCount,
                  this.richCost);
         } else if (itemNames[i].equals(this.trainName)) {
            this.trainItemIndex = i;
            this.items[i] = new ShopItem(this, this.trainName,
                  this.infoBox.wrapText(this.trainDesc), this.trainType, this.trainCount,
                  this.trainCost);
         } else if (itemNames[i].equals(this.unlockName)) {
            this.unlockItemIndex = i;
            this.items[i] = new ShopItem(this, this.unlockName,
                  this.infoBox.wrapText(this.unlockDesc), this.unlockType, this.unlockCount,
                  this.unlockCost);
         } else if (itemNames[i].equals(this.switchName)) {
            this.switchItemIndex = i;
            this.items[i] = new ShopItem(this, this.switchName,
                  this.infoBox.wrapText(this.switchDesc), this.switchType, this.switchCount,
                  this.switchCost);
         } else if (itemNames[i].equals(this.levelName)) {
            this.levelItemIndex = i;
            this.items[i] = new ShopItem(this, this.levelName,
                  this.infoBox.wrapText(this.levelDesc), this.levelType, this.levelCount,
                  this.levelCost);
         } else {
            System.out.println((new StringBuffer()).append("unknow name ").append(itemNames[i])
                  .toString());
         }
      }

      // The scroll bar is shown only when the items outnumber the rows; paint uses the same test.
      if (this.visibleRows < this.items.length) {
         this.itemList.setScrollBarVisible(true);
         this.updateScroll();
      }

      this.dialog = new MessageBox2();
      // Starts at the top item and shows its description, which needs items[0] to exist.
      this.scrollOffset = 0;
      this.selectedRow = 0;
      this.infoBox.setLines(
            ShopItem.getItemLines(this.items[this.selectedRow + this.scrollOffset]));
   }

   /**
    * Drops every object built by init, so init must run again before paint or handleKey.
    */
   public final void release() {
      this.titleFont = null;
      this.itemFont = null;
      this.hintFont = null;
      this.titleBar = null;
      this.infoBox = null;
      this.itemList = null;
      this.dialog = null;
      this.items = null;
   }

   public final void paint(Graphics graphics) {
      graphics.setClip(0, 0, LoadingScreen.screenWidth, LoadingScreen.screenHeight);
      graphics.setColor(0);
      graphics.fillRect(0, 0, LoadingScreen.screenWidth, LoadingScreen.screenHeight);
      this.titleBar.paint(graphics);
      graphics.setClip(0, 0, LoadingScreen.screenWidth, LoadingScreen.screenHeight);
      graphics.setFont(this.titleFont);
      // Anchor 20 is Graphics.TOP | Graphics.LEFT, matching the corner computed in init.
      TextRenderer.drawText(graphics, this.shopTitle, this.titleX,
            this.titleY, 20, 16707705, 5647106);
      this.itemList.paint(graphics);
      if (this.visibleRows < this.items.length) {
         this.itemList.paintScrollBar(graphics);
      }

      // Clips to the list's content so the highlight and the row text cannot spill over the title
      // or info box.
      graphics.setClip(this.itemList.getContentX(), this.itemList.getContentY(),
            this.itemList.getContentWidth(), this.itemList.getContentHeight());
      graphics.setColor(11694880);
      // The highlight follows the visible row: row 2 with a 14-pixel font and 3-pixel spacing
      // lands at content y + 34.
      int selectedY = this.itemList.getContentY()
            + this.selectedRow * (this.itemFont.getHeight() + this.rowSpacing);
      graphics.fillRect(this.itemList.getContentX(), selectedY, this.itemList.getContentWidth(),
            this.itemFont.getHeight());
      graphics.setFont(this.itemFont);

      // Stops at the last visible row or the last item, whichever comes first.
      for (int i = 0; i < this.visibleRows && i + this.scrollOffset < this.items.length; ++i) {
         int itemY = this.itemList.getContentY() + i * (this.itemFont.getHeight() + this.rowSpacing);
         if (this.selectedRow != i) {
            graphics.setColor(5255428);
         } else {
            graphics.setColor(16707705);
         }

         // True only when this row is the switch item and GameData's paused flag is set; then the
         // row shows the on/off label for autoSave instead of the item name.
         if (i + this.scrollOffset == this.switchItemIndex
               && (i + this.scrollOffset != this.switchItemIndex
                     || GameData.getInstance().getPaused())) {
            int switchLabelIdx;
            if (GameData.getInstance().getAutoSave()) {
               switchLabelIdx = 0;
            } else {
               switchLabelIdx = 1;
            }

            // Anchor 17 is Graphics.TOP | Graphics.HCENTER, so each row is centred on the screen
            // width.
            graphics.drawString(this.switchLabels[switchLabelIdx], LoadingScreen.screenWidth / 2,
                  itemY, 17);
         } else {
            graphics.drawString(ShopItem.getItemName(this.items[i + this.scrollOffset]),
                  LoadingScreen.screenWidth / 2, itemY, 17);
         }
      }

      this.infoBox.paint(graphics);
      // The dialog is drawn last, over the whole screen, until it reports done.
      if (!this.dialog.isDone()) {
         this.dialog.paint(graphics);
      }
   }

   /**
    * Applies the effect of the item at an absolute index by comparing it with the recorded
    * indices; an index that matches none does nothing.
    */
   private void applyPurchase(int index) {
      if (index == this.expItemIndex) {
         // Doubles the scale value and renames the item so its prefix shows the new value.
         GameData.getInstance().doubleScaleX();
         ShopItem.setItemName(this.items[index],
               (new StringBuffer()).append(GameData.getInstance().getDoubledScaleX())
                     .append(this.expItemName).toString());
      } else if (index == this.expMultIndex) {
         GameData.getInstance().doubleScaleY();
         ShopItem.setItemName(this.items[index],
               (new StringBuffer()).append(GameData.getInstance().getDoubledScaleY())
                     .append(this.expMultName).toString());
      } else if (index == this.trainItemIndex) {
         // The first purchase swaps in the second-stage item and sets the reset request; a
         // purchase at stage two sets the loaded flag, which handleKey then checks to refuse
         // further sales.
         if (!GameData.getInstance().getResetRequested()) {
            this.trainName = "修炼乘风诀第二重";
            this.trainDesc = "只需2元(不含通讯费)，就可以获得瞬间转移到战场任意可行走地方的能力——乘风诀，主角可在战场上来去自由！*键使用";
            this.items[index] = new ShopItem(this, this.trainName,
                  this.infoBox.wrapText(this.trainDesc), this.trainType, this.trainCount,
                  this.trainCost);
            GameData.getInstance().requestReset();
         } else {
            GameData.getInstance().markLoaded();
         }
      } else if (index == this.wealthItemIndex) {
         Inventory.getInstance().addGold(10000);
      } else if (index == this.unlockItemIndex) {
         GameData.getInstance().markVisited();
      } else if (index == this.switchItemIndex) {
         // Setting the paused flag makes later confirms on the switch row toggle autoSave instead
         // of buying, and the hint shows the current state at once.
         GameData.getInstance().pause();
         int statusIdx;
         if (GameData.getInstance().getAutoSave()) {
            statusIdx = 0;
         } else {
            statusIdx = 1;
         }

         this.infoBox.setText(this.switchHints[statusIdx]);
      } else if (index == this.levelItemIndex) {
         // Raises each party member by 5 levels, capped at 100 (97 becomes 100), and refills HP
         // and MP.
         for (int i = 0; i < CharacterManager.getInstance().getCount(); ++i) {
            Character character = CharacterManager.getInstance().getCharacter(i);
            if (character.getLevel() + 5 <= 100) {
               character.setLevel((byte) (character.getLevel() + 5));
            } else {
               character.setLevel((byte) 100);
            }

            character.setHp(character.getMaxHp());
            character.setMp(character.getMaxMp());
         }
      }
   }

   /**
    * Passes the scroll position as a percentage. With 7 items and 5 rows the offset runs 0 to 2,
    * so offset 1 gives 50.
    */
   private void updateScroll() {
      if (this.visibleRows < this.items.length) {
         this.itemList.setScrollPosition(this.scrollOffset * 100
               / (this.items.length - this.visibleRows));
      }
   }

   /**
    * Returns true when the shop should close (the right soft key) and false otherwise, including
    * after any purchase or refusal.
    */
   public final boolean handleKey(int keys) {
      // While the dialog is open, the key only closes it; navigation and confirm keys are handled
      // only once the dialog reports done.
      if (this.dialog.isOpen()) {
         this.dialog.close();
      } else if (this.dialog.isDone()) {
         int dialogInputIdx;
         if ((keys & (KeyCodes.MASK_NUM2 | KeyCodes.MASK_UP)) != 0) {
            // Moves the highlight up; on the top row it scrolls up instead, and on the first item
            // it does nothing.
            if (this.selectedRow > 0) {
               --this.selectedRow;
            } else if (this.scrollOffset > 0) {
               --this.scrollOffset;
            }

            this.updateScroll();
            // After a move the info box follows the selection. The switch row shows the autoSave
            // hint once the paused flag is set, and any other row shows its wrapped description.
            if (this.selectedRow + this.scrollOffset == this.switchItemIndex
                  && (this.selectedRow + this.scrollOffset != this.switchItemIndex
                        || GameData.getInstance().getPaused())) {
               if (GameData.getInstance().getAutoSave()) {
                  dialogInputIdx = 0;
               } else {
                  dialogInputIdx = 1;
               }

               this.infoBox.setText(this.switchHints[dialogInputIdx]);
            } else {
               this.infoBox.setLines(
                     ShopItem.getItemLines(this.items[this.selectedRow + this.scrollOffset]));
            }
         } else if ((keys & (KeyCodes.MASK_NUM8 | KeyCodes.MASK_DOWN)) != 0) {
            // Does nothing on the last item. Otherwise the highlight moves down until the last
            // visible row, and then the list scrolls: with 5 rows, row 4 at offset 0 becomes
            // offset 1, item 5.
            if (this.selectedRow + this.scrollOffset < this.items.length - 1) {
               if (this.selectedRow < this.visibleRows - 1) {
                  ++this.selectedRow;
               } else {
                  ++this.scrollOffset;
               }

               this.updateScroll();
               if (this.selectedRow + this.scrollOffset == this.switchItemIndex
                     && (this.selectedRow + this.scrollOffset != this.switchItemIndex
                           || GameData.getInstance().getPaused())) {
                  if (GameData.getInstance().getAutoSave()) {
                     dialogInputIdx = 0;
                  } else {
                     dialogInputIdx = 1;
                  }

                  this.infoBox.setText(this.switchHints[dialogInputIdx]);
               } else {
                  this.infoBox.setLines(
                        ShopItem.getItemLines(this.items[this.selectedRow + this.scrollOffset]));
               }
            }
         } else if ((keys & (KeyCodes.MASK_NUM5 | KeyCodes.MASK_FIRE | KeyCodes.MASK_LEFT_SOFT)) != 0) {
            if (this.selectedRow + this.scrollOffset == this.mapItemIndex) {
               if (!SlotManager.getInstance().getSelectedSlot().getName().equals("迷境")) {
                  return true;
               }

               this.dialog.open("神秘商店正在装修中。。。");
            } else if (this.selectedRow + this.scrollOffset == this.trainItemIndex
                  && GameData.getInstance().getResetRequested()
                  && GameData.getInstance().getLoadedFlag()) {
               this.dialog.open("你已获得该功能");
            } else if (this.selectedRow + this.scrollOffset == this.unlockItemIndex
                  && GameData.getInstance().getVisited()) {
               this.dialog.open("你已获得该功能");
            } else {
               // Without the unlock, the sale is refused if any member would pass getMaxLevel. For
               // example, with a cap of 60, a level-56 member would reach 61 and block the sale.
               if (this.selectedRow + this.scrollOffset == this.levelItemIndex
                     && !GameData.getInstance().getVisited()) {
                  // the first party member whose new level would pass the level cap
                  Character blocked = null;
                  for (int i = 0; i < CharacterManager.getInstance().getCount(); ++i) {
                     Character character = CharacterManager.getInstance().getCharacter(i);
                     if (character.getLevel() + 5 > GameData.getInstance().getMaxLevel()) {
                        blocked = character;
                        break;
                     }
                  }

                  if (blocked != null) {
                     this.dialog.open("人物等级已满，不能继续升级，请先解除等级限制");
                     return false;
                  }
               }

               // The sale is also refused if every member is already at level 100; one member
               // below 100 is enough to continue.
               if (this.selectedRow + this.scrollOffset == this.levelItemIndex) {
                  boolean allMaxed = true;
                  for (int i = 0; i < CharacterManager.getInstance().getCount(); ++i) {
                     if (CharacterManager.getInstance().getCharacter(i).getLevel() < 100) {
                        allMaxed = false;
                        break;
                     }
                  }

                  if (allMaxed) {
                     this.dialog.open("所有人物已超过人物等级上限，无法继续升级");
                     return false;
                  }
               }

               // Once the switch item is owned, confirm toggles autoSave and refreshes the hint
               // without charging.
               if (this.selectedRow + this.scrollOffset == this.switchItemIndex
                     && GameData.getInstance().getPaused()) {
                  GameData.getInstance().setAutoSave(!GameData.getInstance().getAutoSave());
                  if (GameData.getInstance().getAutoSave()) {
                     dialogInputIdx = 0;
                  } else {
                     dialogInputIdx = 1;
                  }

                  this.infoBox.setText(this.switchHints[dialogInputIdx]);
               } else {
                  boolean bought;
                  // Purchase request built from the selected item's name, type, count and cost.
                  if (bought = GarreDorMidlet.buy(
                        ShopItem.getItemName(this.items[this.selectedRow + this.scrollOffset]),
                        ShopItem.getProductType(this.items[this.selectedRow + this.scrollOffset]),
                        ShopItem.getCount(this.items[this.selectedRow + this.scrollOffset]),
                        ShopItem.getCost(this.items[this.selectedRow + this.scrollOffset]))) {
                     // The message is built before applyPurchase runs, so for the scaled items it
                     // shows the name with the old prefix.
                     this.dialog.open((new StringBuffer()).append("获得")
                           .append(ShopItem.getItemName(
                                 this.items[this.selectedRow + this.scrollOffset]))
                           .append("成功！请注意保存游戏进度！").toString());
                     // applyPurchase runs before saveToSlot(0), so slot 0 is written after the
                     // effect is in place. cost is then reported with the item's cost, which is
                     // the same after the travel item is replaced.
                     this.applyPurchase(this.selectedRow + this.scrollOffset);
                     ActionManager.getInstance().saveToSlot(0);
                     GarreDorMidlet.cost(ShopItem.getCost(
                           this.items[this.selectedRow + this.scrollOffset]));
                  } else {
                     // On failure nothing is applied or saved; only the message is shown.
                     this.dialog.open("发送失败！请检查话费余额是否足够和是否已允许游戏程序发送短信！");
                  }
               }
            }
         } else if ((keys & KeyCodes.MASK_RIGHT_SOFT) != 0) {
            return true;
         }
      }

      return false;
   }

   /**
    * Advances the shared dialog; call it every frame so the dialog can reach its done state.
    */
   public final void update() {
      this.dialog.update();
   }

}
