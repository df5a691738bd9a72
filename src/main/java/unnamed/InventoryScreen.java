/*
 * Inventory screen with three tabs, each listing one kind of entry from Inventory, driven by a
 * small state machine. State 0 browses the list, 1 shows the action menu for the selected entry, 2
 * picks a party member through the info panel, and 3 shows the entry's description in a dialog.
 * handleKey requests moves through setState, and update() completes moves that must wait for the
 * menu or dialog to close. initialize() must run before render, handleKey or update, since it
 * builds the boxes, fonts and first list. The selected entry is always items[selectedRow +
 * scrollOffset].
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class InventoryScreen {
    /**
     * Index into tabTitles and actionsPerTab. Tab 0 lists stacks of kind 0, tab 1 stacks of kind
     * 1, and tab 2 the equipment array.
     */
    private int currentTab = 0;
    private String[] tabTitles = new String[]{"恢复", "剧情", "装备"};
    private LayoutBox[] tabButtons;
    private LayoutBox tabHighlight;
    private InfoPanel infoPanel;
    private LayoutBox listArea;
    private ScrollingText descriptionBox;
    private MessageBox2 dialogBox;
    /**
     * Number of rows that fit in the list area, set in initialize. selectedRow stays below it,
     * while scrollOffset counts the hidden entries above the first shown row.
     */
    private int visibleRows;
    private int scrollOffset;
    /**
     * Vertical gap between rows; initialize replaces the default of 1 with the leftover list
     * height spread between the rows.
     */
    private int rowGap = 1;
    private Behavior2[] items;
    private int selectedRow;
    private int selectedTarget;
    /**
     * state is the active mode (0 list, 1 action menu, 2 target choice, 3 detail dialog).
     * nextState is the mode asked for by the last setState, which update() commits when closing
     * the menu or dialog takes more than one frame.
     */
    private int state;
    private int nextState;
    private Font headerFont;
    private Font itemFont;
    private Font tabFont;
    private ActionMenu actionMenu;
    private final String[] actionLabels = new String[]{"返回", "使用", "丢弃", "详细", "装备"};
    /**
     * Menu entries per tab, all taken from actionLabels: tab 0 gets indices 0, 1 and 2, tab 1 gets
     * 0 and 3, and tab 2 gets 0, 4 and 2. handleKey matches the chosen entry back to these labels
     * with equals.
     */
    private String[][] actionsPerTab = new String[][]{new String[]{this.actionLabels[0], this.actionLabels[1], this.actionLabels[2]}, new String[]{this.actionLabels[0], this.actionLabels[3]}, new String[]{this.actionLabels[0], this.actionLabels[4], this.actionLabels[2]}};

    /**
     * Used on every tab change. It moves the highlight to the tab's slot (with 80-px tabs, tab 2
     * sits at x 160) and rebuilds the list from its first row.
     */
    private void resetSelection() {
        this.selectedRow = 0;
        this.scrollOffset = 0;
        this.tabHighlight.setX(this.currentTab * this.tabHighlight.getWidth());
        reloadItems();
    }

    /**
     * Fetches the current tab's array and shows the scrollbar only when there are more entries
     * than visible rows. The description follows the selection, or is cleared when the list is
     * empty. Callers must bring selectedRow + scrollOffset inside the new array before calling.
     */
    private void reloadItems() {
        if (this.currentTab == 0) {
            this.items = Inventory.getInstance().getStacksOfKind(0);
        } else if (this.currentTab == 1) {
            this.items = Inventory.getInstance().getStacksOfKind(1);
        } else if (this.currentTab == 2) {
            this.items = Inventory.getInstance().getEquipmentArray();
        }
        if (this.items.length > this.visibleRows) {
            this.listArea.setScrollBarVisible(true);
            updateScrollbar();
        } else {
            this.listArea.setScrollBarVisible(false);
        }
        if (this.items.length > 0) {
            showDescription(this.items[this.selectedRow + this.scrollOffset]);
        } else {
            showDescription(null);
        }
    }

    /**
     * Records newState, then acts on it. Leaving the dialog (3) or the action menu (1) only starts
     * closing it and returns with state unchanged, so update() commits the move later. Going from
     * the menu to the dialog, or reaching 1 or 0 from elsewhere, commits at once. Any other
     * request returns with state unchanged, though nextState is still overwritten.
     */
    private void setState(int newState) {
        this.nextState = newState;
        // Leaving target choice drops the info panel's highlight, including when backing out to
        // the menu.
        if (this.state == 2) {
            this.infoPanel.deselect();
        }
        // leaving the menu or the dialog finishes in update() once it has closed
        if (this.state == 3) {
            this.dialogBox.close();
            return;
        } else if (this.nextState == 3) {
            this.actionMenu.close();
            this.dialogBox.open(this.items[this.selectedRow + this.scrollOffset].getItem().getDescription());
        } else if (this.state == 1) {
            this.actionMenu.close();
            return;
        } else if (this.nextState == 1) {
            // The menu opens just right of the selected name, one font height below the top of its
            // row. For example, row 2 with a 12-px font and gap 2 puts it at contentY + 28 + 12.
            this.actionMenu.open(this.actionsPerTab[this.currentTab], this.listArea.getContentX() + this.itemFont.stringWidth(this.items[this.selectedRow + this.scrollOffset].getItem().getName()), this.listArea.getContentY() + (this.selectedRow * (this.itemFont.getHeight() + this.rowGap)) + this.itemFont.getHeight());
        } else if (this.nextState == 0) {
            if (this.items.length > 0) {
                showDescription(this.items[this.selectedRow + this.scrollOffset]);
            }
        } else {
            return;
        }
        this.state = this.nextState;
    }

    /**
     * Tab 0 stacks can be chosen only when their item's effect is a StatModifier, while every
     * entry on tabs 1 and 2 can. Any other tab value gives false. render uses the same test to
     * colour rows, and this test is what lets fire open the menu.
     */
    private boolean isSelectable(Behavior2 item) {
        if (this.currentTab == 0) {
            ActorRef ref = (ActorRef) item;
            if (ref.getItem() == null || ref.getItem().getEffect() == null || !(ref.getItem().getEffect() instanceof StatModifier)) {
                return false;
            }
            return true;
        } else if (this.currentTab == 1) {
            return true;
        } else {
            if (this.currentTab == 2) {
                return true;
            }
            return false;
        }
    }

    private void showDescription(Behavior2 item) {
        if (item != null) {
            this.descriptionBox.setText(item.getItem().getDescription());
        } else {
            this.descriptionBox.setText((String) null);
        }
    }

    /**
     * Takes one from the stack or equipment entry. When the count drops to 0, the selection steps
     * back one before reloading, scrolling first and then moving the row, so the combined index
     * fits the shorter list. For example, row 3 with offset 0 becomes row 2.
     */
    private void consumeItem(Behavior2 item) {
        if (item instanceof ActorRef) {
            Inventory.getInstance().reduceStack((ActorRef) item, 1);
        } else if (item instanceof ConsumableItem) {
            Inventory.getInstance().reduceEquipment((ConsumableItem) item, 1);
        }
        if (item.getCount() == 0) {
            if (this.scrollOffset > 0) {
                this.scrollOffset--;
            } else if (this.selectedRow > 0) {
                this.selectedRow--;
            }
            reloadItems();
        }
    }

    /**
     * Releases the boxes built in initialize; initialize must run again before the next render.
     */
    public final void dispose() {
        this.tabButtons = null;
        this.descriptionBox = null;
        this.listArea = null;
        this.infoPanel = null;
        this.tabHighlight = null;
    }

    public final void initialize() {
        this.headerFont = LoadingScreen.normalFont;
        this.itemFont = LoadingScreen.smallFont;
        this.tabFont = LoadingScreen.boldFont;
        // Tabs share the screen width equally, with any remainder dropped; 240 px and three titles
        // give 80 px each.
        int tabWidth = LoadingScreen.screenWidth / this.tabTitles.length;
        int tabHeight = this.headerFont.getHeight();
        this.tabHighlight = new LayoutBox(0, 1, 0);
        this.tabHighlight.setWidth(tabWidth);
        // The highlight is 4 px taller than the buttons. Each button's y places its bottom on the
        // highlight's bottom edge, so all tab bottoms line up.
        this.tabHighlight.setContentHeight(tabHeight + 4);
        this.tabHighlight.setX(this.currentTab * tabWidth);
        this.tabHighlight.setY(0);
        this.tabButtons = new LayoutBox[this.tabTitles.length];
        for (int i = 0; i < this.tabButtons.length; i++) {
            this.tabButtons[i] = new LayoutBox(0, 0, 0);
            this.tabButtons[i].setWidth(tabWidth);
            this.tabButtons[i].setContentHeight(tabHeight);
            this.tabButtons[i].setX(i * tabWidth);
            this.tabButtons[i].setY(this.tabHighlight.getHeight() - this.tabButtons[i].getHeight());
        }
        this.infoPanel = new InfoPanel(true);
        this.descriptionBox = new ScrollingText(false);
        this.descriptionBox.setWidth(LoadingScreen.screenWidth);
        this.descriptionBox.setContentHeight(this.descriptionBox.getFont().getHeight());
        this.descriptionBox.setX(0);
        // The layout stacks from the bottom: the info panel at the screen bottom, the description
        // box directly above it, and the list area filling the space under the tabs.
        this.descriptionBox.setY((LoadingScreen.screenHeight - this.infoPanel.getFrame().getHeight()) - this.descriptionBox.getHeight());
        this.dialogBox = new MessageBox2();
        this.listArea = new LayoutBox(1, 0, 0);
        this.listArea.setWidth(LoadingScreen.screenWidth);
        this.listArea.setHeight(((LoadingScreen.screenHeight - this.tabHighlight.getHeight()) - this.infoPanel.getFrame().getHeight()) - this.descriptionBox.getHeight());
        this.listArea.setX(0);
        this.listArea.setY(this.tabHighlight.getHeight());
        // Fits as many rows as allow at least 1 px between them, then spreads the spare height
        // into rowGap. For a 100-px content height and a 12-px font this gives 100 / 13 = 7 rows
        // and a gap of (100 - 84) / 6 = 2, so 7 rows and 6 gaps use 96 px.
        this.visibleRows = this.listArea.getContentHeight() / (this.itemFont.getHeight() + 1);
        this.rowGap = (this.listArea.getContentHeight() - (this.visibleRows * this.itemFont.getHeight())) / (this.visibleRows - 1);
        resetSelection();
        if (this.items.length > 0) {
            showDescription(this.items[this.selectedRow + this.scrollOffset]);
        }
        this.state = 0;
        this.actionMenu = new ActionMenu();
    }

    /**
     * Paints back to front: the inactive tabs, the current tab's highlight in the tab font, the
     * list with a bar behind the selected row, then the description, info panel, action menu and
     * dialog. The menu and dialog therefore cover the list.
     */
    public final void render(Graphics g) {
        g.setClip(0, 0, LoadingScreen.screenWidth, LoadingScreen.screenHeight);
        g.setColor(0);
        g.fillRect(0, 0, LoadingScreen.screenWidth, LoadingScreen.screenHeight);
        g.setFont(this.headerFont);
        for (int i = 0; i < this.tabButtons.length; i++) {
            if (i != this.currentTab) {
                this.tabButtons[i].paint(g);
                // Each tab's clip keeps its title inside that tab's content box.
                g.setClip(this.tabButtons[i].getContentX(), this.tabButtons[i].getContentY(), this.tabButtons[i].getContentWidth(), this.tabButtons[i].getContentHeight());
                g.setColor(16707705);
                g.drawString(this.tabTitles[i], this.tabButtons[i].getContentX() + (this.tabButtons[i].getContentWidth() / 2), this.tabButtons[i].getContentY() + ((this.tabButtons[i].getContentHeight() - this.headerFont.getHeight()) / 2), 17);
            }
        }
        this.tabHighlight.paint(g);
        g.setClip(this.tabHighlight.getContentX(), this.tabHighlight.getContentY(), this.tabHighlight.getContentWidth(), this.tabHighlight.getContentHeight());
        g.setFont(this.tabFont);
        TextRenderer.drawText(g, this.tabTitles[this.currentTab], this.tabHighlight.getContentX() + (this.tabHighlight.getContentWidth() / 2), this.tabHighlight.getContentY() + ((this.tabHighlight.getContentHeight() - this.tabFont.getHeight()) / 2), 17, 16707705, 5647106);
        this.listArea.paint(g);
        this.listArea.paintScrollBar(g);
        // Clips to the list's padded interior so rows and the selection bar stay off its border.
        g.setClip(this.listArea.getX() + LayoutBox.paddingX(), this.listArea.getY() + LayoutBox.paddingY(), this.listArea.getWidth() - (LayoutBox.paddingX() << 1), this.listArea.getHeight() - (LayoutBox.paddingY() << 1));
        if (this.items.length > 0) {
            g.setColor(11694880);
            g.fillRect(this.listArea.getContentX(), this.listArea.getContentY() + (this.selectedRow * (this.itemFont.getHeight() + this.rowGap)), this.listArea.getContentWidth(), this.itemFont.getHeight());
        }
        g.setFont(this.itemFont);
        // Draws at most visibleRows rows, starting at scrollOffset. Names use anchor 20 (TOP |
        // LEFT) at the left edge, and counts use 24 (TOP | RIGHT) at the right edge. Unselectable
        // rows get their own colour whether or not the bar is on them.
        for (int row = 0; row < this.visibleRows && row + this.scrollOffset < this.items.length; row++) {
            if (isSelectable(this.items[row + this.scrollOffset])) {
                if (row != this.selectedRow) {
                    g.setColor(5255428);
                } else {
                    g.setColor(16707705);
                }
            } else {
                g.setColor(16711680);
            }
            int py = this.listArea.getContentY() + (row * (this.itemFont.getHeight() + this.rowGap));
            g.drawString(this.items[row + this.scrollOffset].getItem().getName(), this.listArea.getContentX(), py, 20);
            g.drawString(String.valueOf(this.items[row + this.scrollOffset].getCount()), this.listArea.getContentX() + this.listArea.getContentWidth(), py, 24);
        }
        this.descriptionBox.paint(g);
        this.infoPanel.paint(g);
        this.actionMenu.paint(g);
        this.dialogBox.paint(g);
    }

    /**
     * Scroll position is given as a percent of the scrollable range, computed in fixed point:
     * offset 2 with 10 entries and 6 rows gives 2 / 4 of 100 = 50. The method skips the update
     * when everything fits, which also keeps the divisor above 0.
     */
    private void updateScrollbar() {
        if (this.items.length > this.visibleRows) {
            this.listArea.setScrollPosition(MathUtil.toInt(MathUtil.multiply(MathUtil.toFixed(100), MathUtil.divide(MathUtil.toFixed(this.scrollOffset), MathUtil.toFixed(this.items.length - this.visibleRows)))));
        }
    }

    /**
     * Handles one key group per call, testing up, down, left, right, fire and right soft key in
     * that order, so only the first match acts. Returns true only for the right soft key in state
     * 0; every other path returns false.
     */
    public final boolean handleKey(int keyCode) {
        if ((keyCode & (KeyCodes.MASK_UP | KeyCodes.MASK_NUM2)) != 0) {
            if (this.state == 0) {
                if (this.items.length > 0) {
                    // Moves the bar up while it is below the first row, otherwise scrolls. At the
                    // very top nothing moves, but the description and scrollbar are refreshed
                    // anyway.
                    if (this.selectedRow > 0) {
                        this.selectedRow--;
                    } else if (this.scrollOffset > 0) {
                        this.scrollOffset--;
                    }
                    showDescription(this.items[this.selectedRow + this.scrollOffset]);
                    updateScrollbar();
                }
            } else if (this.state == 1 && this.actionMenu.isOpen()) {
                this.actionMenu.moveUp();
            } else if (this.state == 3 && this.dialogBox.isOpen()) {
                this.dialogBox.scrollUp();
            }
        } else if ((keyCode & (KeyCodes.MASK_DOWN | KeyCodes.MASK_NUM8)) != 0) {
            if (this.state == 0) {
                if (this.items.length > 0) {
                    // Moves the bar until it reaches the last visible row or the last entry, then
                    // scrolls until the last entry is selected. With 10 entries and 6 rows, the
                    // row reaches 5 and then the offset rises to 4.
                    if (this.selectedRow < this.visibleRows - 1 && this.selectedRow < this.items.length - 1) {
                        this.selectedRow++;
                    } else if (this.selectedRow + this.scrollOffset < this.items.length - 1) {
                        this.scrollOffset++;
                    }
                    showDescription(this.items[this.selectedRow + this.scrollOffset]);
                    updateScrollbar();
                }
            } else if (this.state == 1 && this.actionMenu.isOpen()) {
                this.actionMenu.moveDown();
            } else if (this.state == 3 && this.dialogBox.isOpen()) {
                this.dialogBox.scrollDown();
            }
        } else if ((keyCode & (KeyCodes.MASK_LEFT | KeyCodes.MASK_NUM4)) != 0) {
            if (this.state == 0) {
                if (this.currentTab > 0) {
                    this.currentTab--;
                    resetSelection();
                }
            } else if (this.state == 2 && this.selectedTarget > 0) {
                this.selectedTarget--;
                this.infoPanel.select(this.selectedTarget);
            }
        } else if ((keyCode & (KeyCodes.MASK_RIGHT | KeyCodes.MASK_NUM6)) != 0) {
            if (this.state == 0) {
                if (this.currentTab < this.tabTitles.length - 1) {
                    this.currentTab++;
                    resetSelection();
                }
            } else if (this.state == 2 && this.selectedTarget < CharacterManager.getInstance().getCount() - 1) {
                this.selectedTarget++;
                this.infoPanel.select(this.selectedTarget);
            }
        } else if ((keyCode & (KeyCodes.MASK_FIRE | KeyCodes.MASK_NUM5)) != 0) {
            if (this.state == 0) {
                if (this.items.length > 0 && isSelectable(this.items[this.selectedRow + this.scrollOffset])) {
                    setState(1);
                }
            } else if (this.state == 2 && this.currentTab == 2) {
                // On the equipment tab the entry is cast to ConsumableItem, since that tab lists
                // the equipment array.
                equipItem((ConsumableItem) this.items[this.selectedRow + this.scrollOffset], CharacterManager.getInstance().getCharacter(this.selectedTarget));
            } else if (this.state == 2) {
                ActorRef ref = (ActorRef) this.items[this.selectedRow + this.scrollOffset];
                Controller effect = ref.getItem().getEffect();
                Character target = CharacterManager.getInstance().getCharacter(this.selectedTarget);
                // If the effect cannot apply to this member, nothing happens and state stays 2, so
                // another member can be picked.
                if (effect.canApply(target)) {
                    effect.apply(target);
                    consumeItem(this.items[this.selectedRow + this.scrollOffset]);
                    setState(0);
                }
            } else if (this.state == 1 && this.actionMenu.isOpen()) {
                if (this.actionMenu.getSelected().equals(this.actionLabels[0])) {
                    setState(0);
                } else if (this.actionMenu.getSelected().equals(this.actionLabels[1])) {
                    ActorRef ref = (ActorRef) this.items[this.selectedRow + this.scrollOffset];
                    Controller effect = ref.getItem().getEffect();
                    // items that need a target go to the party selection first
                    if (effect.isForAll() && effect.canApplyToAll()) {
                        effect.applyToAll();
                        consumeItem(this.items[this.selectedRow + this.scrollOffset]);
                        setState(0);
                    } else if (!effect.isForAll()) {
                        setState(2);
                    }
                } else if (this.actionMenu.getSelected().equals(this.actionLabels[2])) {
                    discardItem(this.items[this.selectedRow + this.scrollOffset]);
                    // The whole entry is removed, so the selection steps back one before
                    // reloading. items.length here is still the length of the array from before
                    // the discard.
                    if (this.items.length > 0) {
                        if (this.scrollOffset > 0) {
                            this.scrollOffset--;
                        } else if (this.selectedRow > 0) {
                            this.selectedRow--;
                        }
                    }
                    reloadItems();
                    setState(0);
                } else if (this.actionMenu.getSelected().equals(this.actionLabels[3])) {
                    setState(3);
                } else if (this.actionMenu.getSelected().equals(this.actionLabels[4])) {
                    setState(2);
                }
            }
        } else if ((keyCode & KeyCodes.MASK_RIGHT_SOFT) != 0) {
            // Backs out one level: target choice returns to the menu, and the menu or dialog
            // returns to the list.
            if (this.state == 2) {
                setState(1);
            } else if (this.state == 1) {
                setState(0);
            } else if (this.state == 0) {
                return true;
            } else {
                if (this.state == 3) {
                    setState(0);
                }
            }
        }
        return false;
    }

    // 穿上装备，该栏原有的装备放回背包；不合穿戴者则不动
    private void equipItem(ConsumableItem gear, Character target) {
        int slot = gear.getItem().getSlot();
        // Wearer 2 fits anyone; otherwise 0 must go on the main character and 1 on any other.
        // Returning here leaves state 2, so the player can pick another member.
        if (gear.getItem().getWearer() != 2 && gear.getItem().getWearer() != (target.isMain() ? 0 : 1)) {
            return;
        }
        if (target.getEquipment()[slot] != null) {
            target.unequip(slot);
        }
        target.equip(slot, gear);
        // When equipping leaves the entry's count at 0, the selection steps back one before the
        // list is rebuilt, scrolling first.
        if (gear.getCount() == 0 && this.scrollOffset > 0) {
            this.scrollOffset--;
        } else if (gear.getCount() == 0 && this.selectedRow > 0) {
            this.selectedRow--;
        }
        reloadItems();
        setState(0);
    }

    private void discardItem(Behavior2 item) {
        if (item instanceof ActorRef) {
            Inventory.getInstance().removeStack((ActorRef) item);
        } else if (item instanceof ConsumableItem) {
            Inventory.getInstance().removeEquipment((ConsumableItem) item);
        }
    }

    /**
     * Runs every frame. It advances the menu and dialog, then finishes a pending move once the
     * menu (in state 1) or the dialog (in state 3) reports done. Only nextState 0 or 2 is
     * committed here, and both branches also require the action menu to be done.
     */
    public final void update() {
        this.actionMenu.update();
        this.dialogBox.update();
        if (!(this.state == 1 && this.actionMenu.isDone()) && (this.state != 3 || !this.dialogBox.isDone())) {
            return;
        }
        if (this.actionMenu.isDone()) {
            if (this.nextState == 0) {
                if (this.items.length > 0) {
                    showDescription(this.items[this.selectedRow + this.scrollOffset]);
                }
                this.state = this.nextState;
            } else if (this.nextState == 2) {
                // Target choice always starts on the first party member.
                this.selectedTarget = 0;
                this.infoPanel.select(this.selectedTarget);
                this.state = this.nextState;
            }
        }
    }
}
