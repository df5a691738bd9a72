/*
 * Full-screen menu with four tabs: a slot list for saving, the same list for loading, a scrolling
 * text page, and a two-option system list. init builds every layout box from the screen size and
 * the slots from ActionManager, and must run before handleInput or paint. With loadOnly the tab
 * row is not built and the menu stays on the load tab. handleInput runs a small state machine.
 * paint draws the open popup, updates it, and returns the state to browsing once the popup reports
 * done.
 */
package unnamed;

import garredor.GarreDorMidlet;
import garredor.GameCanvas;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class SaveMenu {

    private LayoutBox tabBar;
    private LayoutBox[] tabButtons;
    private LayoutBox[] listItems;
    private LayoutBox listBox;
    private SaveSlot[] saveSlots;
    private ActionMenu messageBox;
    private ActionMenu confirmBox;
    private MessageBox2 infoBox;
    private String[] tabNames = new String[]{"\u4fdd\u5b58", "\u8bfb\u53d6", "\u4efb\u52a1", "\u7cfb\u7edf"};
    /**
     * 0 is save, 1 load, 2 the text page and 3 system; updateTab also uses it to place the
     * highlight bar.
     */
    private byte tabIndex;
    /**
     * Index into both saveSlots and listItems. Slot 0 is the auto-save slot and the save tab
     * refuses it.
     */
    private int slotIndex;
    private String[] backSaveOptions = new String[]{"\u8fd4\u56de", "\u4fdd\u5b58"};
    private String[] backLoadOptions = new String[]{"\u8fd4\u56de", "\u8bfb\u53d6"};
    private String[] yesNoOptions = new String[]{"\u5426", "\u662f"};
    private String overwriteText = "\u8be5\u4f4d\u7f6e\u5df2\u6709\u5b58\u6863\uff0c\u662f\u5426\u8981\u8986\u76d6\uff1f";
    private String[] systemOptions = new String[]{"\u8fd4\u56de\u4e3b\u83dc\u5355", "\u9000\u51fa\u6e38\u620f"};
    private String autoLabel = "(\u81ea)";
    private String autoSaveText = "\u8be5\u4f4d\u7f6e\u4e3a\u81ea\u52a8\u4fdd\u5b58\u5b58\u6863\uff0c\u8bf7\u9009\u62e9\u5176\u4ed6\u4f4d\u7f6e\u8fdb\u884c\u4fdd\u5b58";
    private byte systemIndex;
    /**
     * 0 browsing, 1 save prompt, 2 load prompt, 3 overwrite confirmation, 4 info message. paint
     * sets it back to 0 when the matching popup finishes.
     */
    private byte state;
    /**
     * Number of wrapped text lines that fit in the list box: content height divided by font height
     * plus lineSpacing.
     */
    private int visibleLines;
    /**
     * First text line shown on the text tab. It stays between 0 and saveTexts.length -
     * visibleLines.
     */
    private int scrollOffset;
    private int lineSpacing = 2;
    private String[] saveTexts;
    private Font tabFont;
    private Font tabFontSmall;
    private Font listFont;
    private Font slotFont;
    /**
     * When true, tabButtons is never created and stays null. paint and the left/right keys test
     * this flag before touching it.
     */
    private boolean loadOnly;

    public final void init(boolean loadOnly) {
        this.loadOnly = loadOnly;
        this.tabFont = LoadingScreen.normalFont;
        this.tabFontSmall = LoadingScreen.boldFont;
        // Each tab gets an equal share of the screen width; a 240-pixel screen with four tabs
        // gives 60.
        int width = LoadingScreen.screenWidth / this.tabNames.length;
        int height = this.tabFont.getHeight();
        this.tabBar = new LayoutBox(0, 1, 0);
        // In load-only mode the bar spans the full width, because no other tabs are drawn beside
        // it.
        if (loadOnly) {
            this.tabBar.setX(0);
            this.tabBar.setY(0);
            this.tabBar.setWidth(LoadingScreen.screenWidth);
            this.tabBar.setContentHeight(this.tabFontSmall.getHeight() + 4);
        } else {
            this.tabBar.setWidth(width);
            this.tabBar.setContentHeight(this.tabFontSmall.getHeight() + 4);
            this.tabBar.setX(this.tabIndex * width);
            this.tabBar.setY(0);
            this.tabButtons = new LayoutBox[this.tabNames.length];

            for (int i = 0; i < this.tabButtons.length; ++i) {
                this.tabButtons[i] = new LayoutBox(0, 0, 0);
                this.tabButtons[i].setWidth(width);
                this.tabButtons[i].setContentHeight(height);
                this.tabButtons[i].setX(i * width);
                // Puts each button's bottom edge level with the bar's bottom edge.
                this.tabButtons[i].setY(this.tabBar.getHeight() - this.tabButtons[i].getHeight());
            }
        }

        this.slotFont = LoadingScreen.smallFont;
        this.saveSlots = ActionManager.getInstance().getSaveSlots();
        this.listItems = new LayoutBox[this.saveSlots.length];
        // The space below the bar is split evenly among the slots, and the division remainder is
        // left unused. A 320-pixel screen with a 24-pixel bar and 5 slots gives 59 per item and 1
        // spare pixel.
        int itemHeight = (LoadingScreen.screenHeight - this.tabBar.getHeight()) / this.listItems.length;

        for (int i = 0; i < this.listItems.length; ++i) {
            this.listItems[i] = new LayoutBox(1, 0, 0);
            this.listItems[i].setX(0);
            this.listItems[i].setY(this.tabBar.getHeight() + i * itemHeight);
            this.listItems[i].setWidth(LoadingScreen.screenWidth);
            this.listItems[i].setHeight(itemHeight);
        }

        this.listFont = LoadingScreen.normalFont;
        this.listBox = new LayoutBox(3, 0, 1);
        this.listBox.setX(0);
        this.listBox.setY(this.tabBar.getHeight());
        this.listBox.setWidth(LoadingScreen.screenWidth);
        this.listBox.setHeight(LoadingScreen.screenHeight - this.tabBar.getHeight());
        // The notice text is wrapped once here to the list box's content width, so the text tab
        // only indexes into saveTexts.
        this.saveTexts = TextWrapper.wrap(Notice.message, this.listBox.getContentWidth(), this.listFont);
        this.visibleLines = this.listBox.getContentHeight() / (this.listFont.getHeight() + this.lineSpacing);
        this.messageBox = new ActionMenu();
        this.confirmBox = new ActionMenu();
        this.infoBox = new MessageBox2();
        // Load-only opens on the load tab through resetSlotSelection. Otherwise updateTab runs
        // with tabIndex 0, which highlights slot 0.
        if (loadOnly) {
            this.tabIndex = 1;
            this.resetSlotSelection();
        } else {
            this.tabIndex = 0;
            this.updateTab();
        }

        this.state = 0;
    }

    /**
     * Drops the layout and slot references. Because paint and handleInput read tabBar, listItems
     * and saveSlots, init must run again before the menu is used.
     */
    public final void release() {
        if (this.tabButtons != null) {
            for (int i = 0; i < this.tabButtons.length; ++i) {
                this.tabButtons[i] = null;
            }
        }

        this.tabButtons = null;
        if (this.listItems != null) {
            for (int i = 0; i < this.listItems.length; ++i) {
                this.listItems[i] = null;
            }
        }

        this.listItems = null;
        this.saveSlots = null;
        this.messageBox = null;
        this.tabBar = null;
        this.infoBox = null;
    }

    /**
     * Called after tabIndex changes. It resets that tab's selection and moves the highlight bar
     * over the chosen tab.
     */
    private void updateTab() {
        if (this.tabIndex == 0) {
            this.tabIndex = 0;
            this.slotIndex = 0;

            for (int i = 0; i < this.listItems.length; ++i) {
                if (i == this.slotIndex) {
                    this.listItems[i].setSelected(1);
                } else {
                    this.listItems[i].setSelected(0);
                }
            }
        } else if (this.tabIndex == 1) {
            this.resetSlotSelection();
        } else if (this.tabIndex == 2) {
            this.tabIndex = 2;
            // The scroll bar is shown only when the text has more lines than fit, and it starts at
            // position 0 along with scrollOffset.
            if (this.saveTexts.length > this.visibleLines) {
                this.listBox.setScrollBarVisible(true);
                this.listBox.setScrollPosition(0);
            } else {
                this.listBox.setScrollBarVisible(false);
            }

            this.scrollOffset = 0;
        } else {
            this.tabIndex = 3;
            this.systemIndex = 0;
        }

        // Only reached when loadOnly is false, where the bar is one tab wide: tab 2 with 60-pixel
        // tabs puts it at x 120.
        this.tabBar.setX(this.tabIndex * this.tabBar.getWidth());
    }

    /**
     * Used when the load tab is entered and by load-only init. It highlights slot 0 and clears the
     * highlight on every other item.
     */
    private void resetSlotSelection() {
        this.tabIndex = 1;
        this.slotIndex = 0;

        for (int i = 0; i < this.listItems.length; ++i) {
            if (i == this.slotIndex) {
                this.listItems[i].setSelected(1);
            } else {
                this.listItems[i].setSelected(0);
            }
        }

    }

    /**
     * Handles all input for the save menu. During normal browsing (state 0),
     * keys navigate slots and trigger actions. When a message/confirm box is
     * open, keys operate it.
     *
     * @return true when the menu should close
     */
    public final boolean handleInput(int _key) {
        // ---- Normal browsing state ----
        if (this.state == 0) {
            // Left and right switch tabs only outside load-only mode, and stop at the first and
            // last tab without wrapping.
            if ((_key & (KeyCodes.MASK_LEFT | KeyCodes.MASK_NUM4)) != 0) {
                if (!this.loadOnly && this.tabIndex > 0) {
                    --this.tabIndex;
                    this.updateTab();
                }
            } else if ((_key & (KeyCodes.MASK_RIGHT | KeyCodes.MASK_NUM6)) != 0) {
                // loadOnly is tested first so tabButtons, which is null in that mode, is never
                // read.
                if (!this.loadOnly && this.tabIndex < this.tabButtons.length - 1) {
                    ++this.tabIndex;
                    this.updateTab();
                }
            } else if ((_key & (KeyCodes.MASK_UP | KeyCodes.MASK_NUM2)) != 0) {
                // On tabs 0 and 1 up moves the slot highlight. Tab 2 scrolls the text, and tab 3
                // moves the system option.
                if (this.tabIndex != 0 && this.tabIndex != 1) {
                    if (this.tabIndex == 2) {
                        if (this.scrollOffset > 0) {
                            --this.scrollOffset;
                            if (this.visibleLines < this.saveTexts.length) {
                                // The scroll position is the offset as a percentage of the largest
                                // offset, computed in fixed point. With 20 lines and 8 visible,
                                // offset 3 gives 100 * 3 / 12 = 25. The visibleLines check keeps
                                // the divisor above zero.
                                this.listBox.setScrollPosition(MathUtil.toInt(MathUtil.multiply(MathUtil.toFixed(100),
                                        MathUtil.divide(MathUtil.toFixed(this.scrollOffset),
                                                MathUtil.toFixed(
                                                        this.saveTexts.length - this.visibleLines)))));
                            }
                        }
                    } else if (this.systemIndex > 0) {
                        --this.systemIndex;
                    }
                } else if (this.slotIndex > 0) {
                    this.listItems[this.slotIndex].setSelected(0);
                    --this.slotIndex;
                    this.listItems[this.slotIndex].setSelected(1);
                }
            } else if ((_key & (KeyCodes.MASK_DOWN | KeyCodes.MASK_NUM8)) != 0) {
                if (this.tabIndex != 0 && this.tabIndex != 1) {
                    if (this.tabIndex == 2) {
                        // Scrolling down stops once the last line is on screen, so scrollOffset
                        // never exceeds saveTexts.length - visibleLines.
                        if (this.scrollOffset + this.visibleLines < this.saveTexts.length) {
                            ++this.scrollOffset;
                            if (this.visibleLines < this.saveTexts.length) {
                                this.listBox.setScrollPosition(MathUtil.toInt(MathUtil.multiply(MathUtil.toFixed(100),
                                        MathUtil.divide(MathUtil.toFixed(this.scrollOffset),
                                                MathUtil.toFixed(
                                                        this.saveTexts.length - this.visibleLines)))));
                            }
                        }
                    } else if (this.systemIndex < this.systemOptions.length - 1) {
                        ++this.systemIndex;
                    }
                } else if (this.slotIndex < this.saveSlots.length - 1) {
                    this.listItems[this.slotIndex].setSelected(0);
                    ++this.slotIndex;
                    this.listItems[this.slotIndex].setSelected(1);
                }
            } else if ((_key & (KeyCodes.MASK_FIRE | KeyCodes.MASK_NUM5 | KeyCodes.MASK_LEFT_SOFT)) != 0) {
                // On the save tab, slot 0 opens the info box instead. Any other slot opens the
                // back/save prompt even when it already holds a save, because an occupied slot is
                // confirmed later in state 1.
                if (this.tabIndex == 0) {
                    if (this.slotIndex == 0) {
                        this.infoBox.open(this.autoSaveText);
                        this.state = 4;
                    } else {
                        this.state = 1;
                        this.messageBox.open(this.backSaveOptions);
                    }
                } else if (this.tabIndex == 1) {
                    // Empty slots cannot be loaded, so fire does nothing on them.
                    if (this.saveSlots[this.slotIndex] != null) {
                        this.state = 2;
                        this.messageBox.open(this.backLoadOptions);
                    }
                } else if (this.tabIndex == 3) {
                    // The system tab acts at once with no prompt: option 0 switches to a new
                    // MenuScreen, and option 1 exits the MIDlet.
                    if (this.systemIndex == 0) {
                        GameCanvas.setNextScreen(new MenuScreen());
                    } else if (this.systemIndex == 1) {
                        GarreDorMidlet.exit();
                    }
                }
            } else if ((_key & KeyCodes.MASK_RIGHT_SOFT) != 0) {
                // The right soft key while browsing is the only path that returns true.
                return true;
            }
        } // ---- Message box open ----
        else if (this.messageBox.isOpen()) {
            if ((_key & (KeyCodes.MASK_UP | KeyCodes.MASK_NUM2)) != 0) {
                this.messageBox.moveUp();
            } else if ((_key & (KeyCodes.MASK_DOWN | KeyCodes.MASK_NUM8)) != 0) {
                this.messageBox.moveDown();
            } else if ((_key & (KeyCodes.MASK_FIRE | KeyCodes.MASK_NUM5 | KeyCodes.MASK_LEFT_SOFT)) != 0) {
                if (this.state == 1) {
                    // Selection 1 is the save option. An empty slot is saved at once, and the slot
                    // list is refetched so paint shows the new entry. An occupied slot switches to
                    // confirmBox. Setting state 3 makes paint drive the confirmation instead of
                    // the closed prompt.
                    if (this.messageBox.getSelection() == 1) {
                        if (this.saveSlots[this.slotIndex] == null) {
                            ActionManager.getInstance().saveToSlot(this.slotIndex);
                            this.saveSlots = ActionManager.getInstance().getSaveSlots();
                            this.messageBox.close();
                        } else {
                            this.messageBox.close();
                            this.confirmBox.open(this.overwriteText, this.yesNoOptions);
                            this.state = 3;
                        }
                    } else {
                        this.messageBox.close();
                    }
                } else if (this.state == 2) {
                    if (this.messageBox.getSelection() == 1) {
                        // Hands the chosen slot to ActionManager. The menu stays in state 2 until
                        // paint sees the prompt finish.
                        ActionManager.getInstance().loadFrom(this.saveSlots[this.slotIndex]);
                        this.messageBox.close();
                    } else {
                        this.messageBox.close();
                    }
                } else {
                    this.messageBox.close();
                }
            } else if ((_key & KeyCodes.MASK_RIGHT_SOFT) != 0) {
                // The right soft key cancels the prompt without saving or loading.
                this.messageBox.close();
            }
        } // ---- Confirm box open ----
        else if (this.confirmBox.isOpen()) {
            if ((_key & (KeyCodes.MASK_UP | KeyCodes.MASK_NUM2)) != 0) {
                this.confirmBox.moveUp();
            } else if ((_key & (KeyCodes.MASK_DOWN | KeyCodes.MASK_NUM8)) != 0) {
                this.confirmBox.moveDown();
            } else if ((_key & (KeyCodes.MASK_FIRE | KeyCodes.MASK_NUM5 | KeyCodes.MASK_LEFT_SOFT)) != 0) {
                // Selection 0 is the first option. Any other selection overwrites the slot and
                // refetches the slot list.
                if (this.confirmBox.getSelection() == 0) {
                    this.confirmBox.close();
                } else {
                    ActionManager.getInstance().saveToSlot(this.slotIndex);
                    this.saveSlots = ActionManager.getInstance().getSaveSlots();
                    this.confirmBox.close();
                }
            }
        } // ---- Info box open ----
        else if (this.infoBox.isOpen()) {
            // Any key dismisses the info message; paint returns to state 0 once the box reports
            // done.
            this.infoBox.close();
        }

        return false;
    }

    /**
     * Draws the whole menu and also advances the open popup. The popup's progress and the return
     * to state 0 therefore depend on paint being called every frame.
     */
    public final void paint(Graphics g) {
        g.setClip(0, 0, LoadingScreen.screenWidth, LoadingScreen.screenHeight);
        g.setColor(0);
        g.fillRect(0, 0, LoadingScreen.screenWidth, LoadingScreen.screenHeight);
        int i;
        if (!this.loadOnly) {
            g.setFont(this.tabFont);

            for (i = 0; i < this.tabButtons.length; ++i) {
                // The current tab's button is skipped because the highlight bar is drawn in its
                // place.
                if (this.tabIndex != i) {
                    this.tabButtons[i].paint(g);
                    g.setClip(this.tabButtons[i].getContentX(), this.tabButtons[i].getContentY(),
                            this.tabButtons[i].getContentWidth(), this.tabButtons[i].getContentHeight());
                    g.setColor(16707705);
                    // Anchor 17 is Graphics.TOP | Graphics.HCENTER; the y offset half of the spare
                    // height centres the label vertically as well.
                    g.drawString(this.tabNames[i],
                            this.tabButtons[i].getContentX() + this.tabButtons[i].getContentWidth() / 2,
                            this.tabButtons[i].getContentY()
                                    + (this.tabButtons[i].getContentHeight() - this.tabFont.getHeight())
                                    / 2, 17);
                }
            }
        }

        this.tabBar.paint(g);
        g.setClip(this.tabBar.getContentX(), this.tabBar.getContentY(), this.tabBar.getContentWidth(),
                this.tabBar.getContentHeight());
        g.setFont(this.tabFontSmall);
        TextRenderer.drawText(g, this.tabNames[this.tabIndex],
                this.tabBar.getContentX() + this.tabBar.getContentWidth() / 2,
                this.tabBar.getContentY()
                        + (this.tabBar.getContentHeight() - this.tabFontSmall.getHeight()) / 2, 17,
                16707705, 5647106);
        // Tabs 2 and 3 draw inside listBox, clipped to its padded interior so text cannot spill
        // onto the border.
        if (this.tabIndex != 0 && this.tabIndex != 1) {
            this.listBox.paint(g);
            this.listBox.paintScrollBar(g);
            g.setClip(this.listBox.getX() + LayoutBox.paddingX(),
                    this.listBox.getY() + LayoutBox.paddingY(),
                    this.listBox.getWidth() - (LayoutBox.paddingX() << 1),
                    this.listBox.getHeight() - (LayoutBox.paddingY() << 1));
            g.setFont(this.listFont);
            if (this.tabIndex == 2) {
                // Draws at most visibleLines lines starting at scrollOffset, and stops early when
                // the text runs out.
                for (i = 0; i < this.visibleLines && i + this.scrollOffset < this.saveTexts.length;
                     ++i) {
                    g.setColor(0);
                    g.drawString(this.saveTexts[i + this.scrollOffset], this.listBox.getContentX(),
                            this.listBox.getContentY() + i * (this.listFont.getHeight()
                                    + this.lineSpacing),
                            20);
                }
            } else {
                g.setColor(11694880);
                // The highlight row uses listFont's height, while rows are spaced by normalFont's
                // height. init sets listFont to normalFont, so the two line up.
                g.fillRect(this.listBox.getContentX(),
                        this.listBox.getContentY()
                                + this.systemIndex * (LoadingScreen.normalFont.getHeight()
                                + this.lineSpacing),
                        this.listBox.getContentWidth(), this.listFont.getHeight());

                for (i = 0; i < this.systemOptions.length; ++i) {
                    int textY = this.listBox.getContentY()
                            + i * (LoadingScreen.normalFont.getHeight() + this.lineSpacing);
                    g.setColor(0);
                    g.drawString(this.systemOptions[i], this.listBox.getContentX(), textY, 20);
                }
            }
        } else {
            // Only filled slots get text. The name is anchored TOP | HCENTER at the top of the
            // item and the detail BOTTOM | HCENTER at its bottom, and slot 0 also gets the auto
            // label at its top left.
            g.setFont(this.slotFont);

            for (i = 0; i < this.listItems.length; ++i) {
                this.listItems[i].paint(g);
                if (this.saveSlots[i] != null) {
                    g.setColor(0);
                    if (i == 0) {
                        g.drawString(this.autoLabel, this.listItems[i].getContentX(),
                                this.listItems[i].getContentY(), 20);
                    }

                    g.drawString(this.saveSlots[i].getName(), LoadingScreen.screenWidth / 2,
                            this.listItems[i].getContentY(), 17);
                    g.drawString(this.saveSlots[i].getDetail(), LoadingScreen.screenWidth / 2,
                            this.listItems[i].getContentY() + this.listItems[i].getContentHeight(), 33);
                }
            }
        }

        // States 1 and 2 drive messageBox, 3 drives confirmBox and 4 drives infoBox. Each is
        // painted and updated, then the state returns to 0 once the box is done; state 0 draws no
        // popup.
        if (this.state != 1 && this.state != 2) {
            if (this.state == 3) {
                this.confirmBox.paint(g);
                this.confirmBox.update();
                if (this.confirmBox.isDone()) {
                    this.state = 0;
                    return;
                }
            } else if (this.state == 4) {
                this.infoBox.paint(g);
                this.infoBox.update();
                if (this.infoBox.isDone()) {
                    this.state = 0;
                }
            }
        } else {
            this.messageBox.paint(g);
            this.messageBox.update();
            if (this.messageBox.isDone()) {
                this.state = 0;
            }
        }

    }
}
