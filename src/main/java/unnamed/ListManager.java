/*
 * Runs a shop for an ItemListEvent through a three-option menu: buy from the event's goods, sell
 * from the bag, or leave, which finishes the event. show lays out the title bar, list and
 * description box, then opens the menu in mode -1. update notices when the menu has closed and
 * enters the chosen mode. handleKey sends keys to the message box first, then the menu, then the
 * list. paint draws only while an event is set. cursor is the highlighted row inside the visible
 * window and offset is the first visible index, so cursor + offset is the selected entry.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import event.ItemListEvent;

/**
 * 商人（ItemListEvent）：购买列表中的商品，或半价出售背包中的物品。
 */
public final class ListManager {
    private static ListManager instance = new ListManager();
    private static final String[] OPTIONS = {"购买", "出售", "离开"};
    private ItemListEvent event;
    private Action[] goods;
    /**
     * Owned count for each entry of goods, matched by index; shown in buy mode.
     */
    private int[] counts;
    private Behavior2[] bag;
    // -1 菜单, 0 购买, 1 出售
    private int mode;
    /**
     * Menu row taken when the menu was closed; update reads it once the menu reports done.
     */
    private int choice;
    private int cursor;
    private int offset;
    /**
     * Rows that fit in the list, each one font height plus one pixel tall.
     */
    private int visibleRows;
    private ActionMenu menu = new ActionMenu();
    private MessageBox2 message = new MessageBox2();
    private LayoutBox titleBar;
    private LayoutBox list;
    private ScrollingText info;
    private Font font = LoadingScreen.normalFont;

    public static ListManager getInstance() {
        return instance;
    }

    public final void show(ItemListEvent event) {
        this.event = event;
        this.goods = event.getItems();
        this.titleBar = new LayoutBox(0, 1, 0);
        this.titleBar.setWidth(LoadingScreen.screenWidth);
        this.titleBar.setContentHeight(this.font.getHeight() + 4);
        this.info = new ScrollingText(false);
        this.info.setWidth(LoadingScreen.screenWidth);
        // Room for two lines of description plus one pixel.
        this.info.setContentHeight((this.info.getFont().getHeight() << 1) + 1);
        this.info.setY(LoadingScreen.screenHeight - this.info.getHeight());
        this.list = new LayoutBox(1, 0, 0);
        this.list.setWidth(LoadingScreen.screenWidth);
        this.list.setY(this.titleBar.getHeight());
        // The list fills all the space between the title bar and the description box.
        this.list.setHeight(this.info.getY() - this.list.getY());
        // Example: a content height of 200 with a 15-pixel font gives 200 / 16 = 12 rows.
        this.visibleRows = this.list.getContentHeight() / (this.font.getHeight() + 1);
        this.mode = -1;
        this.menu.open(OPTIONS);
    }

    public final void hide() {
        this.event = null;
    }

    public final boolean isActive() {
        return this.event != null;
    }

    /**
     * Sell mode reads bag, so refresh must have filled it before this is used.
     */
    private int size() {
        return this.mode == 0 ? this.goods.length : this.bag.length;
    }

    private Action itemAt(int i) {
        return this.mode == 0 ? this.goods[i] : this.bag[i].getItem();
    }

    // 重读持有数与背包，修正光标，更新滚动条与说明
    private void refresh() {
        // Counts and bag are read again after every buy or sell, because both change the
        // inventory.
        this.counts = Inventory.getInstance().getCounts(this.goods);
        this.bag = Inventory.getInstance().getAllItems();
        // When a sale removes the last entry, the selection steps back one place, scrolling first.
        // With 5 entries, offset 1 and cursor 3 (index 4), a sale leaving 4 entries drops offset
        // to 0, so cursor 3 now points at index 3.
        if (this.cursor + this.offset >= size()) {
            if (this.offset > 0) {
                this.offset--;
            } else if (this.cursor > 0) {
                this.cursor--;
            }
        }
        this.list.setScrollBarVisible(size() > this.visibleRows);
        if (size() > this.visibleRows) {
            // Scroll position is a percentage: offset 3 with 12 entries and 8 visible rows gives 3
            // * 100 / 4 = 75.
            this.list.setScrollPosition(this.offset * 100 / (size() - this.visibleRows));
        }
        // Null clears the description when the list is empty.
        this.info.setText(size() > 0 ? itemAt(this.cursor + this.offset).getDescription() : null);
    }

    public final void handleKey(int mask) {
        // While a message is up, a key only closes it; nothing else is handled until the message
        // is done.
        if (!this.message.isDone()) {
            if (this.message.isOpen()) {
                this.message.close();
            }
        } else if (this.mode < 0) {
            // Keys are ignored in mode -1 unless the menu is open.
            if (!this.menu.isOpen()) {
                return;
            }
            if ((mask & (KeyCodes.MASK_UP | KeyCodes.MASK_NUM2)) != 0) {
                this.menu.moveUp();
            } else if ((mask & (KeyCodes.MASK_DOWN | KeyCodes.MASK_NUM8)) != 0) {
                this.menu.moveDown();
            } else if ((mask & (KeyCodes.MASK_FIRE | KeyCodes.MASK_NUM5 | KeyCodes.MASK_LEFT_SOFT)) != 0) {
                this.choice = this.menu.getSelection();
                this.menu.close();
            } else if ((mask & KeyCodes.MASK_RIGHT_SOFT) != 0) {
                // Right soft means leave, whatever row is highlighted.
                this.choice = 2;
                this.menu.close();
            }
        } else if ((mask & (KeyCodes.MASK_UP | KeyCodes.MASK_NUM2)) != 0) {
            // Up moves the cursor within the window first and scrolls only when the cursor is at
            // the top row.
            if (this.cursor > 0) {
                this.cursor--;
            } else if (this.offset > 0) {
                this.offset--;
            }
            refresh();
        } else if ((mask & (KeyCodes.MASK_DOWN | KeyCodes.MASK_NUM8)) != 0) {
            // Down stops at the last entry; on the window's bottom row it scrolls instead of
            // moving the cursor.
            if (this.cursor + this.offset < size() - 1) {
                if (this.cursor < this.visibleRows - 1) {
                    this.cursor++;
                } else {
                    this.offset++;
                }
            }
            refresh();
        } else if ((mask & (KeyCodes.MASK_FIRE | KeyCodes.MASK_NUM5 | KeyCodes.MASK_LEFT_SOFT)) != 0 && size() > 0) {
            if (this.mode == 0) {
                // Gold must be at least the price; otherwise a message shows and nothing is
                // bought.
                if (Inventory.getInstance().getGold() < this.goods[this.cursor + this.offset].getPrice()) {
                    this.message.open("金钱不足");
                } else {
                    Inventory.getInstance().buy(this.goods[this.cursor + this.offset]);
                }
            } else {
                Inventory.getInstance().sell(this.bag[this.cursor + this.offset]);
            }
            refresh();
        } else if ((mask & KeyCodes.MASK_RIGHT_SOFT) != 0) {
            // Right soft goes back to the option menu; mode -1 sends later keys there.
            this.mode = -1;
            this.menu.open(OPTIONS);
        }
    }

    public final void update() {
        if (this.event == null) {
            return;
        }
        this.menu.update();
        this.message.update();
        // Runs once the menu closes. Choice 2 finishes the event; any other choice enters buy or
        // sell at the top of the list.
        if (this.mode < 0 && this.menu.isDone()) {
            if (this.choice == 2) {
                this.event.finish();
            } else {
                this.mode = this.choice;
                this.cursor = 0;
                this.offset = 0;
                refresh();
            }
        }
    }

    public final void paint(Graphics g) {
        if (this.event == null) {
            return;
        }
        if (this.mode >= 0) {
            this.titleBar.paint(g);
            g.setFont(this.font);
            int y = this.titleBar.getContentY() + 2;
            TextRenderer.drawText(g, OPTIONS[this.mode], this.titleBar.getContentX() + 2, y,
                    Graphics.LEFT | Graphics.TOP, 0xFEF079, 0x562B02);
            TextRenderer.drawText(g, "金钱" + Inventory.getInstance().getGold(),
                    this.titleBar.getContentX() + this.titleBar.getContentWidth() - 2, y,
                    Graphics.RIGHT | Graphics.TOP, 0xFEF079, 0x562B02);
            this.list.paint(g);
            this.list.paintScrollBar(g);
            int x = this.list.getContentX();
            int w = this.list.getContentWidth();
            int rowH = this.font.getHeight() + 1;
            g.setClip(x, this.list.getContentY(), w, this.list.getContentHeight());
            // Row i shows entry i + offset. In buy mode the count comes from counts; in sell mode
            // it comes from the bag stack.
            for (int i = 0; i < this.visibleRows && i + this.offset < size(); i++) {
                y = this.list.getContentY() + i * rowH;
                if (i == this.cursor) {
                    g.setColor(0xB27320);
                    g.fillRect(x, y, w, rowH);
                    g.setColor(0xFEF079);
                } else {
                    g.setColor(0x503104);
                }
                Action a = itemAt(i + this.offset);
                g.drawString(a.getName(), x + 2, y, Graphics.LEFT | Graphics.TOP);
                g.drawString("x" + (this.mode == 0 ? this.counts[i + this.offset] : this.bag[i + this.offset].getCount()),
                        x + w * 2 / 3, y, Graphics.RIGHT | Graphics.TOP);
                // The sell price is half by integer division, so a price of 25 shows 12.
                g.drawString(String.valueOf(this.mode == 0 ? a.getPrice() : a.getPrice() / 2), x + w - 2, y,
                        Graphics.RIGHT | Graphics.TOP);
            }
            this.info.paint(g);
        }
        // The menu and message are drawn last so they sit on top; they are also drawn in mode -1,
        // when the list is hidden.
        this.menu.paint(g);
        this.message.paint(g);
    }
}
