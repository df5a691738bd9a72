/*
 * Runs a skill shop screen where the player spends gold to learn a skill or raise it up to level
 * 3, with one tab per skill category. init builds the layout from the screen size and reads
 * categories and gold, then refreshLabels and resetSelection load the current tab's list. paint
 * draws everything each frame and also advances the menu and message box while they are showing.
 * handleKey sends input first to an open message box, then to an open menu, and otherwise to tab
 * and list navigation. The right soft key clears the fields, which canClose reports, so init must
 * run again before the screen is reused.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * 技能商店界面
 * 允许玩家使用金钱购买技能等级，包括学习新技能和升级已有技能
 */
public final class SkillShopScreen {
    // 单例实例
    private static SkillShopScreen instance = new SkillShopScreen();
    // 金钱显示面板
    private LayoutBox goldBox;
    // 技能类型标签面板数组
    private LayoutBox[] panels;
    // 信息显示面板
    private ScrollingText infoBar;
    // 技能选择面板
    private LayoutBox selectPanel;
    
    // 消息提示框
    private MessageBox2 messageBox;
    // 滚动偏移量
    private int offset;
    // 当前选中的技能类型索引
    private byte index;
    // 光标位置
    private int cursor;
    
    // 当前显示的技能列表
    private LearnableSkill[] skills;
    // 技能显示标签（学习新技能/升级到下一级/满级）
    private String[] skillLabels;
    
    // 技能等级数组，记录每个技能当前等级（0为未学习）
    private int[] skillLevels;
    
    // 金钱显示文本
    private String goldText;
    // 金钱标签（固定"金钱"）
    private String moneyLabel = "金钱";
    // 钱不够提示（固定"金钱不足"）
    private String insufficientMsg = "金钱不足";
    // 购买更新消息（固定"购买成功"）
    private String successMsg = "购买成功";
    
    // 操作菜单
    private ActionMenu menu;
    // 菜单选项（返回|购买）
    private final String[] menuOptions = { "返回", "购买" };
    
    // 对应等级的解锁/升级价格
    private int[] prices = { 3000, 3000, 4000 };
    // 价格文本数组
    private String[] priceTexts = { "3000", "3000", "4000" };
    
    // 技能分类
    private SkillCategory[] categories;
    // 列表可见行数
    private int visibleRows;
    
    // 获取单例实例
    public static SkillShopScreen getInstance() {
        // One instance is created when the class loads; its fields outlive a closed screen, and
        // init rebuilds them on each opening.
        return instance;
    }
    
    // 打开界面时建立各面板
    public final void init() {
        categories = PlayerData.getInstance().getCategories();
        // Integer division splits the width evenly, so leftover pixels stay unused at the right
        // edge; for example, 240 pixels over 7 categories gives 34 each and covers 238.
        int tabWidth = LoadingScreen.screenWidth / categories.length;
        panels = new LayoutBox[categories.length];
        for (int i = 0; i < panels.length; i++) {
            panels[i] = new LayoutBox(0, 0, 0);
            panels[i].setWidth(tabWidth);
            panels[i].setContentHeight(LoadingScreen.boldFont.getHeight() + 4);
            panels[i].setX(i * tabWidth);
        }
        goldBox = new LayoutBox(3, 0, 1);
        goldBox.setWidth(LoadingScreen.screenWidth);
        goldBox.setContentHeight(LoadingScreen.smallFont.getHeight());
        // The layout is stacked from the bottom up: the gold box sits on the bottom edge, the info
        // bar directly above it, and the select panel fills the gap below the tab row. Each step
        // reads the Y of the previous one, so the order matters.
        goldBox.setY(LoadingScreen.screenHeight - goldBox.getHeight());
        infoBar = new ScrollingText(false);
        infoBar.setWidth(LoadingScreen.screenWidth);
        // Two text lines plus one pixel.
        infoBar.setContentHeight(infoBar.getFont().getHeight() * 2 + 1);
        infoBar.setY(goldBox.getY() - infoBar.getHeight());
        selectPanel = new LayoutBox(1, 0, 0);
        selectPanel.setWidth(LoadingScreen.screenWidth);
        selectPanel.setY(panels[0].getHeight());
        selectPanel.setHeight(infoBar.getY() - selectPanel.getY());
        // Whole rows that fit, with the remainder dropped; for example, a content height of 100
        // with a 16-pixel font gives 6. This bounds both cursor movement and the rows drawn.
        visibleRows = selectPanel.getContentHeight() / LoadingScreen.smallFont.getHeight();
        menu = new ActionMenu();
        messageBox = new MessageBox2();
        // The gold string is cached and refreshed only after a purchase here.
        goldText = String.valueOf(Inventory.getInstance().getGold());
        index = 0;
        // refreshLabels must run first because resetSelection reads the skills array it fills.
        refreshLabels();
        resetSelection();
    }
    
    /**
     * 刷新技能标签和级别信息
     * 根据当前选中的技能类型加载对应的技能列表
     */
    private void refreshLabels() {
        // 根据当前选中的技能类型获取对应的技能列表
        skills = categories[index].getSkills();
        
        skillLabels = new String[skills.length]; // 创建与技能数量相同长度的数组
        
        // 获取技能等级
        skillLevels = PlayerData.getInstance().getSkillLevels(skills);
        
        // 根据技能等级设置标签
        for (int i = 0; i < skillLevels.length; i++) {
            // The level is also the index into prices and priceTexts: level 0 learns for 3000, 1
            // upgrades for 3000, 2 upgrades for 4000, and 3 or above has no price and gets the
            // maxed label.
            if (skillLevels[i] == 0) {
                // 未学习的技能显示"学习技能"
                skillLabels[i] = "学习技能" + skills[i].getName();
            } else if (skillLevels[i] < 3) {
                // 已学习但未满级的技能显示"升级"
                skillLabels[i] = "升级" + skills[i].getName() + "到Lv" + (skillLevels[i] + 1);
            } else {
                // 满级的技能显示"已满级"
                skillLabels[i] = "技能" + skills[i].getName() + "已满级";
            }
        }
    }
    
    /**
     * 重置选择到初始状态
     * 重置光标位置、偏移量和滚动条
     */
    private void resetSelection() {
        // Marks only the tab at index as selected.
        for (int i = 0; i < panels.length; i++) panels[i].setSelected(i == index ? 1 : 0);
        cursor = 0; // 重置光标位置
        offset = 0; // 重置偏移量
        
        // 更新滚动条状态
        if (skills.length > 0) {
            selectPanel.setScrollBarVisible(true);
            updateScrollBar();
        } else {
            selectPanel.setScrollBarVisible(false);
        }
        
        // 更新信息显示
        infoBar.setText(skills.length > 0 ? skills[cursor + offset].getDescription() : null);
    }
    
    /**
     * 更新滚动条位置
     * 根据当前偏移量和技能数量计算滚动条位置
     */
    private void updateScrollBar() {
        if (skills.length > 0) {
            // Computes the percentage offset/length in fixed point; for example, offset 3 with 12
            // skills gives 25. Because offset stays below length, the value stays under 100.
            selectPanel.setScrollPosition(MathUtil.toInt(MathUtil.multiply(MathUtil.toFixed(100), 
                                     MathUtil.divide(MathUtil.toFixed(offset), MathUtil.toFixed(skills.length)))));
        }
    }
    
    public final void paint(Graphics g) {
        g.setClip(0, 0, LoadingScreen.screenWidth, LoadingScreen.screenHeight);
        g.setColor(0);
        g.fillRect(0, 0, LoadingScreen.screenWidth, LoadingScreen.screenHeight);
        g.setFont(LoadingScreen.normalFont);
        
        // 绘制技能类型标签（未选中的）
        for (int i = 0; i < panels.length; i++) {
            if (index != i) {
                // Unselected tabs are drawn first so the selected tab is painted last, on top.
                // Anchor 17 is HCENTER|TOP, which centres the name horizontally in the content
                // area.
                panels[i].paint(g);
                g.setColor(16707705);
                g.setClip(panels[i].getContentX(), panels[i].getContentY(), 
                   panels[i].getContentWidth(), panels[i].getContentHeight());
                Font font = LoadingScreen.normalFont;
                g.drawString(categories[i].getName(), 
                          panels[i].getContentX() + panels[i].getContentWidth() / 2,
                          panels[i].getContentY() + (panels[i].getContentHeight() - 
                                        font.getHeight()) / 2, 
                          17);
            }
        }
        
        // 绘制当前选中的技能类型标签（高亮显示）
        panels[index].paint(g);
        g.setClip(panels[index].getContentX(), panels[index].getContentY(), 
               panels[index].getContentWidth(), panels[index].getContentHeight());
        g.setFont(LoadingScreen.boldFont);
        Font font = LoadingScreen.boldFont;
        // The selected tab's name uses the bold font and goes through TextRenderer with two colour
        // values, using the same centred anchor.
        TextRenderer.drawText(g, categories[index].getName(), 
             panels[index].getContentX() + panels[index].getContentWidth() / 2,
             panels[index].getContentY() + (panels[index].getContentHeight() - 
                                font.getHeight()) / 2, 
             17, 16707705, 5647106);
        
        // 绘制玩家当前的金钱
        goldBox.paint(g);
        g.setClip(goldBox.getContentX(), goldBox.getContentY(), 
               goldBox.getContentWidth(), goldBox.getContentHeight());
        g.setFont(LoadingScreen.smallFont);
        g.setColor(16707705);
        int y = goldBox.getContentY() + (goldBox.getContentHeight() - 
                               (font = LoadingScreen.smallFont).getHeight()) / 2;
        // Anchor 20 (LEFT|TOP) places the label at the left, and anchor 24 (RIGHT|TOP)
        // right-aligns the gold value at the content's right edge.
        g.drawString(moneyLabel, 
                    goldBox.getContentX(), 
                    y, 20);
        g.drawString(goldText, 
                    goldBox.getContentX() + goldBox.getContentWidth(), 
                    y, 24);
        
        // 绘制技能选择面板
        selectPanel.paint(g);
        g.setClip(selectPanel.getX() + LayoutBox.paddingX(),
                 selectPanel.getY() + LayoutBox.paddingY(),
                 selectPanel.getWidth() - (LayoutBox.paddingX() << 1),
                 selectPanel.getHeight() - (LayoutBox.paddingY() << 1));
        selectPanel.paintScrollBar(g);
        
        // 绘制技能列表
        g.setClip(selectPanel.getX() + LayoutBox.paddingX(),
                 selectPanel.getY() + LayoutBox.paddingY(),
                 selectPanel.getWidth() - (LayoutBox.paddingX() << 1),
                 selectPanel.getHeight() - (LayoutBox.paddingY() << 1));
        g.setColor(11694880);
        // The highlight bar is placed by cursor, which is a row on screen, not a list index.
        g.fillRect(selectPanel.getContentX(), 
                  selectPanel.getContentY() + cursor * (font = LoadingScreen.smallFont).getHeight(), 
                  selectPanel.getContentWidth(), font.getHeight());
        g.setFont(font);
        // Row i shows skill i+offset, and the loop stops at whichever comes first: the visible
        // rows or the end of the list.
        for (int i = 0; i < visibleRows && i + offset < skills.length; i++) {
            int y2 = selectPanel.getContentY() + i * font.getHeight();
            g.setColor(i == cursor ? 16707705 : 5255428);
            g.drawString(skillLabels[i + offset], selectPanel.getContentX(), y2, 20);
            // Only skills below level 3 have a price column, so maxed skills show none.
            if (skillLevels[i + offset] < prices.length) {
                g.drawString(priceTexts[skillLevels[i + offset]], selectPanel.getContentX() + selectPanel.getContentWidth(), y2, 24);
            }
        }
        infoBar.paint(g);
        
        // 绘制菜单
        if (!menu.isDone()) {
            menu.paint(g);
            if (!menu.isOpen()) {
                // Each overlay is painted until it reports done, and update is advanced only while
                // it is not open.
                menu.update();
            }
        }
        
        // 绘制消息提示框
        if (!messageBox.isDone()) {
            messageBox.paint(g);
            if (!messageBox.isOpen()) {
                messageBox.update();
            }
        }
    }
    
    /**
     * keys is a bit mask of KeyCodes flags. Only one action is taken per call, checked in priority
     * order.
     */
    public final void handleKey(int keys) {
        if (messageBox.isOpen()) {
            // Any key dismisses an open message box and is consumed.
            messageBox.close();
            return;
        }
        
        // 处理菜单按键
        if (menu.isOpen()) {
            if ((keys & (KeyCodes.MASK_UP | KeyCodes.MASK_NUM2)) != 0) {
                menu.moveUp();
            } else if ((keys & (KeyCodes.MASK_DOWN | KeyCodes.MASK_NUM8)) != 0) {
                menu.moveDown();
            } else if ((keys & (KeyCodes.MASK_FIRE | KeyCodes.MASK_NUM5 | KeyCodes.MASK_LEFT_SOFT)) != 0) {
                // 处理菜单选择
                String selectedOption = menu.getSelected();
                
                // Only the purchase option acts; any other choice just falls through to
                // menu.close. The price is indexed by the skill's current level, which stays in
                // range because fire opens the menu only for levels below prices.length.
                // refreshLabels then rereads levels from PlayerData, so the next label and price
                // follow.
                if (selectedOption.equals(menuOptions[1])) {
                    // 尝试购买技能
                    if (prices[skillLevels[cursor + offset]] <= Inventory.getInstance().getGold()) {
                        // 扣除金钱
                        Inventory.getInstance().removeGold(prices[skillLevels[cursor + offset]]);
                        
                        // 学习或升级技能
                        PlayerData.getInstance().learnSkill(new LearnedSkill(skills[cursor + offset], 1));
                        
                        // 更新数据
                        refreshLabels();
                        // Refreshes the cached gold text after the deduction.
                        goldText = String.valueOf(Inventory.getInstance().getGold());
                        messageBox.open(successMsg);
                    } else {
                        // 金钱不足
                        messageBox.open(insufficientMsg);
                    }
                }
                
                // 关闭菜单
                menu.close();
            } else if ((keys & KeyCodes.MASK_RIGHT_SOFT) != 0) {
                // The right soft key cancels the menu without buying.
                menu.close();
            }
            return;
        }

        // List and tab keys work only when neither the menu nor the message box is active.
        if (messageBox.isDone() && menu.isDone()) {
            if ((keys & (KeyCodes.MASK_LEFT | KeyCodes.MASK_NUM4)) != 0) {
                if (index > 0) {
                    // Switching tabs reloads the list and moves the cursor and scroll back to the
                    // top. Moves past the first or last tab are ignored.
                    index--;
                    refreshLabels();
                    resetSelection();
                }
                return;
            }

            if ((keys & (KeyCodes.MASK_RIGHT | KeyCodes.MASK_NUM6)) != 0) {
                if (index < panels.length - 1) {
                    index++;
                    refreshLabels();
                    resetSelection();
                }
                return;
            }

            if ((keys & (KeyCodes.MASK_UP | KeyCodes.MASK_NUM2)) != 0) {
                // The cursor moves inside the visible window first; at the top row, the window
                // scrolls instead.
                if (cursor > 0) {
                    cursor--;
                } else if (offset > 0) {
                    offset--;
                }
                updateScrollBar();
                // The description follows the selected skill after every move.
                infoBar.setText(skills.length > 0 ? skills[offset + cursor].getDescription() : null);
                return;
            }

            if ((keys & (KeyCodes.MASK_DOWN | KeyCodes.MASK_NUM8)) != 0) {
                // With 5 visible rows and 8 skills, the cursor stops at row 4 and offset then
                // grows until 4+3 reaches the last index, 7. With 3 skills, the cursor stops at
                // row 2 and offset stays 0.
                if (cursor < visibleRows - 1 && cursor < skills.length - 1) {
                    cursor++;
                } else if (cursor + offset < skills.length - 1) {
                    offset++;
                }
                updateScrollBar();
                infoBar.setText(skills.length > 0 ? skills[offset + cursor].getDescription() : null);
                return;
            }

            if ((keys & (KeyCodes.MASK_FIRE | KeyCodes.MASK_NUM5 | KeyCodes.MASK_LEFT_SOFT)) != 0) {
                // Guards against an empty list and maxed skills, so the purchase step's index into
                // prices cannot run past level 2.
                if (skills.length > 0 && skillLevels[cursor + offset] < prices.length) {
                    menu.open(menuOptions);
                }
                return;
            }

            if ((keys & KeyCodes.MASK_RIGHT_SOFT) != 0) {
                // Dropping these fields closes the screen. panels being null is what canClose
                // checks, and paint or handleKey would fail until init runs again.
                goldBox = null;
                messageBox = null;
                menu = null;
                infoBar = null;
                panels = null;
                selectPanel = null;
                skills = null;
                skillLabels = null;
                skillLevels = null;
            }
        }
    }
    
    /**
     * 右软键关闭界面后返回true
     */
    public final boolean canClose() {
        // Stays false after init until the right soft key clears the fields in handleKey.
        return panels == null;
    }
}
