/*
 * Draws the character status screen and handles its keys. init lays out six boxes from the screen
 * size and the character count, then refreshDetails loads the selected hero's sprite placement and
 * hp/mp text. paint redraws everything each call from that cached layout, reading stats, level and
 * exp live from the hero. handleKey moves the selection, strips all equipment from the hero, or
 * reports that the screen should close. clear drops the layout, so init must run again before
 * paint or handleKey.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

// 角色属性界面，show出来的界面
public final class CharacterScreen {
	// 各个角色的角色选择框
	private LayoutBox[] slotBoxes;
	
	// 当前选中角色的选择框
	private LayoutBox selectedBox;
	
	// 显示属性的面板
	private LayoutBox statsBox; 
	
	// 显示经验等级的面板
	private LayoutBox levelBox;
	
	// 显示角色形象和体力灵力的面板
	private LayoutBox detailBox;
	
	// 显示金钱
	private LayoutBox goldBox;
	
	// 角色选择界面的用的字体
	private Font titleFont;

	// 属性面板用的字体
	private Font statFont;

	// 等级面板用的字体
	private Font levelFont;

	// 底部详细面板用的字体
	private Font detailFont;

	// 金钱面板的字体
	private Font goldFont;
	
	// 角色名的字体
	private Font nameFont;
	
	// 属性之间的间隔
	private int statRowGap;
	
	// 等级经验之间的间隔
	private int levelGap;
	
	// hp/mp之间的间隔
	private int detailGap;
	
	/**
	 * Height of the hero's sprite frame, set in refreshDetails; it places the hp/mp lines below
	 * the sprite and feeds detailGap.
	 */
	private int spriteHeight;
	
	private int offset = 0;

	// 当前负责显示的角色
	private Character hero;

	// 当前选中的角色的索引
	private int selectedIndex;
	
	// 等级在角色等级面板上的label
	private String levelLabel = "等级";
	
	// 经验在角色等级面板上的label
	private String expLabel = "经验";
	
	// 金钱栏的label
	private String goldLabel = "金钱";

	// 体力现有值/或体力最大值的label
	private String hpLabel = "体力";
	
	// 灵力现有值/或灵力最大值的label
	private String mpLabel = "灵力";

	// 分割线
	private char separator = '/';
	
	// 当前拥有的金钱
	private String goldText;
	
	// 在斜杠上下的文字
	private StringBuffer textBuffer = new StringBuffer();
	
	// 当前角色的精灵参数
	private short heroSprite;
	
	/**
	 * Taken from the hero's getWidth and paired with heroSprite when drawing the figure.
	 */
	private short heroPose;
	
	// 绘制人物主体是需要的偏移量
	private int spriteOffsetX;
	private int spriteOffsetY;
	
	// 右下角当前被选中人物的体力和灵力的详细信息
	private String[] detailLines; 

	public final void clear() {
		slotBoxes = null;
		statsBox = null;
		levelBox = null;
		detailBox = null;
		goldBox = null;
		hero = null;
		selectedBox = null;
	}
				////////////////////////////////////
				// Init/////////////////////////////
				////////////////////////////////////

	public final void init() {
		this.titleFont = LoadingScreen.normalFont;
		this.nameFont = LoadingScreen.boldFont;
		
		int characterCount = CharacterManager.getInstance().getCount();
		int width = LoadingScreen.screenWidth / characterCount;
		int slotHeight = this.titleFont.getHeight();

		// Built before the slots because each slot aligns its bottom edge with the bottom of this
		// box.
		this.selectedBox = new LayoutBox(0, 1, 0);
		this.selectedBox.setWidth(width);
		this.selectedBox.setContentHeight(this.nameFont.getHeight() + 4);
		this.selectedBox.setX(selectedIndex * width);
		this.selectedBox.setY(0);

		this.slotBoxes = new LayoutBox[characterCount];
		
		for (int i = 0; i < slotBoxes.length; i++) {
			slotBoxes[i] = new LayoutBox(0, 0, 0);
			slotBoxes[i].setWidth(width);
			slotBoxes[i].setContentHeight(slotHeight);
			slotBoxes[i].setX(i * width);
			slotBoxes[i].setY(this.selectedBox.getHeight() - slotBoxes[i].getHeight());
		}
		
		this.goldFont = LoadingScreen.smallFont;
		this.goldText = String.valueOf(Inventory.getInstance().getGold());
		
		int goldHeight = this.goldFont.getHeight();
		
		this.goldBox = new LayoutBox(3, 0, 1);
		this.goldBox.setWidth(LoadingScreen.screenWidth);
		this.goldBox.setContentHeight(goldHeight);
		this.goldBox.setX(0);
		// Pinned to the bottom edge of the screen.
		this.goldBox.setY(LoadingScreen.screenHeight - this.goldBox.getHeight());
		
		this.statsBox = new LayoutBox(1, 0, 0);
		this.statsBox.setX(0);
		this.statsBox.setY(this.selectedBox.getHeight());
		
		// 求 "体质 9999" 在屏幕上占的像素点的个数 
		this.statFont = LoadingScreen.smallFont;
		int characterRadioWidth = this.statFont.stringWidth("体质 9999");
		this.statsBox.setContentWidth(characterRadioWidth);

		// Fills the height between the name row and the gold bar.
		this.statsBox.setHeight(
				LoadingScreen.screenHeight - this.selectedBox.getHeight() - this.goldBox.getHeight());
		
		// Spreads stat rows evenly: 200 pixels of content, 8 labels and a 16-pixel font give (200
		// - 128) / 7 = 10. There must be at least two labels, or the divisor is zero.
		this.statRowGap = 
			(this.statsBox.getContentHeight() 
					- Equipment.statLabels.length * this.statFont.getHeight())
					/ (Equipment.statLabels.length - 1);
		
		this.levelFont = LoadingScreen.smallFont;
		this.levelBox = new LayoutBox(2, 0, 0);
		// Placed to the right of the stats box, whose width is already fixed by its content width.
		this.levelBox.setX(this.statsBox.getWidth());
		this.levelBox.setY(this.selectedBox.getHeight());
		
		this.levelGap = 1;
		
		// Three rows (level, exp label, exp value) with two gaps between them.
		int levelHeight = 3 * this.levelFont.getHeight() + 2 * this.levelGap;
		
		this.levelBox.setWidth(LoadingScreen.screenWidth - this.statsBox.getWidth());
		this.levelBox.setContentHeight(levelHeight);
		
		this.detailBox = new LayoutBox(2, 0, 0);
		this.detailBox.setX(this.levelBox.getX());
		this.detailBox.setY(this.levelBox.getY() + this.levelBox.getHeight());
		this.detailBox.setWidth(this.levelBox.getWidth());
		// Takes the remaining right-side height below the level box and above the gold bar.
		this.detailBox.setHeight(LoadingScreen.screenHeight - this.selectedBox.getHeight()
								- this.levelBox.getHeight() - this.goldBox.getHeight());
		
		this.detailFont = LoadingScreen.smallFont;
		this.detailLines = new String[2];
		
		// refreshDetails recomputes the selected box x from this index, which corrects the x set
		// earlier from a leftover index.
		this.selectedIndex = 0;

		// Needs detailBox and detailLines to exist, since it places the sprite and fills both
		// lines.
		this.refreshDetails();
	}

	
	public final void paint(Graphics g) {
		
		g.setClip(0, 0, LoadingScreen.screenWidth, LoadingScreen.screenHeight);
		g.setColor(0);
		g.fillRect(0, 0, LoadingScreen.screenWidth, LoadingScreen.screenHeight);
		g.setFont(this.titleFont);

		for (int i = 0; i < slotBoxes.length; i++) {
			// The selected slot is skipped because selectedBox is drawn over that position.
			if (i == this.selectedIndex) {
				continue;
			} else {

				Character headCharacter = CharacterManager.getInstance().getCharacter(i);
				this.slotBoxes[i].paint(g);
				// Clip to the slot content so a long name cannot spill into its neighbours.
				g.setClip(this.slotBoxes[i].getContentX(),
						this.slotBoxes[i].getContentY(),
						this.slotBoxes[i].getContentWidth(),
						this.slotBoxes[i].getContentHeight());

				g.setColor(0xfef079);
				g.drawString(headCharacter.getName(),
						this.slotBoxes[i].getContentX() + this.slotBoxes[i].getContentWidth() / 2,
						this.slotBoxes[i].getContentY() +
								(this.slotBoxes[i].getContentHeight() - this.titleFont.getHeight()) / 2,
						Graphics.HCENTER | Graphics.TOP);
				
			}

		}
		
		this.selectedBox.paint(g);
		g.setClip(this.selectedBox.getContentX(), this.selectedBox.getContentY(), 
				this.selectedBox.getContentWidth(), this.selectedBox.getContentHeight());
		g.setFont(this.nameFont);
		TextRenderer.drawText(g, CharacterManager.getInstance().getCharacter(selectedIndex).getName(),
				this.selectedBox.getContentX() + this.selectedBox.getContentWidth() / 2,
				this.selectedBox.getContentY() +
				(this.selectedBox.getContentHeight() - this.nameFont.getHeight()) / 2,
				Graphics.HCENTER | Graphics.TOP, 0xfef079, 0x562b02);

		// 画属性面板
		this.statsBox.paint(g);

		// Clip to the box minus its padding on each side, so rows drawn at content coordinates
		// stay inside the frame.
		g.setClip(this.statsBox.getX() + LayoutBox.paddingX(),
				this.statsBox.getY() + LayoutBox.paddingY(),
				this.statsBox.getWidth() - (LayoutBox.paddingX() << 1),
				this.statsBox.getHeight() - (LayoutBox.paddingY() << 1));
		
		g.setFont(this.statFont);
		g.setColor(0x503104);
		for (int i = 0; i < Equipment.statLabels.length; i++) {
			int baseX = this.statsBox.getContentX();
			// Row i sits i font heights plus i gaps below the content top.
			int baseY = this.statsBox.getContentY() + i * (this.statFont.getHeight() + this.statRowGap);
			
			// 这是属性名字，在左侧
			g.drawString(Equipment.statLabels[i], baseX, baseY, Graphics.LEFT | Graphics.TOP);
			
			// 在右侧画属性数值
			g.drawString(String.valueOf(hero.getStat((byte) i, true)), 
					baseX + this.statsBox.getContentWidth(), baseY, 
					Graphics.RIGHT | Graphics.TOP);
		}
		
		this.levelBox.paint(g);

		g.setClip(this.levelBox.getX() + LayoutBox.paddingX(),
				this.levelBox.getY() + LayoutBox.paddingY(),
				this.levelBox.getWidth() - (LayoutBox.paddingX() << 1),
				this.levelBox.getHeight() - (LayoutBox.paddingY() << 1));

		g.setFont(this.levelFont);
		g.setColor(0xffffff);
		
		int baseY = this.levelBox.getContentY();
		
		g.setColor(0);
		
		g.drawString(levelLabel, this.levelBox.getContentX(), baseY, Graphics.LEFT | Graphics.TOP);
		g.drawString(String.valueOf(hero.getLevel()), 
				this.levelBox.getContentX() + this.levelBox.getContentWidth(), baseY, 
				Graphics.RIGHT | Graphics.TOP);
		
		// Second row holds the exp label; the exp/level-up pair goes on the third row,
		// right-aligned.
		baseY = this.levelBox.getContentY() + (this.levelFont.getHeight() + this.levelGap);
		
		g.setColor(0);
		g.drawString(expLabel, this.levelBox.getContentX(), baseY, Graphics.LEFT | Graphics.TOP);
		
		// The shared buffer is emptied first because refreshDetails also writes into it.
		this.textBuffer.delete(0, this.textBuffer.length());
		this.textBuffer.append(hero.getExp());
		this.textBuffer.append(this.separator);
		this.textBuffer.append(hero.getLevelUpExp());
	
		g.setColor(0);
		g.drawString(textBuffer.toString(), 
				this.levelBox.getContentX() + this.levelBox.getContentWidth(), 
				this.levelBox.getContentY() + 2 * (this.levelFont.getHeight() + this.levelGap), 
				Graphics.RIGHT | Graphics.TOP);
		
		this.detailBox.paint(g);
		
		g.setClip(this.detailBox.getX() + LayoutBox.paddingX(),
				this.detailBox.getY() + LayoutBox.paddingY(),
				this.detailBox.getWidth() - (LayoutBox.paddingX() << 1),
				this.detailBox.getHeight() - (LayoutBox.paddingY() << 1));
		
		// The sprite is drawn under the padding clip, then the clip narrows to the content area
		// for the text.
		SpriteBank.getInstance().drawAnimFrame(g, this.heroSprite, this.heroPose, 
				this.spriteOffsetX, this.spriteOffsetY, 0);
		
		g.setClip(this.detailBox.getContentX(), this.detailBox.getContentY(),
				this.detailBox.getContentWidth(), this.detailBox.getContentHeight());
		
		g.setFont(this.detailFont);
		
		// 求出体力灵力行开始的纵坐标，它们是从detailBox的顶部到底部画出来的
		int detailY = this.detailBox.getContentY() + this.spriteHeight + this.detailGap;
		for (int i = 0; i < this.detailLines.length; i++) {
			// The first half of the lines (hp) is red and the rest (mp) cyan; with two lines,
			// index 0 is red and index 1 cyan.
			int c = i < this.detailLines.length / 2 ? 0xff0000 : 0x00CCFF;
			
			TextRenderer.drawText(g, this.detailLines[i], 
					this.detailBox.getContentX() + this.detailBox.getContentWidth(), 
					detailY + i * (this.detailFont.getHeight() + this.detailGap), 
					Graphics.RIGHT | Graphics.TOP, c, 0);
		}

		this.goldBox.paint(g);
		
		g.setClip(0, 0, LoadingScreen.screenWidth, LoadingScreen.screenHeight);
		
		g.setFont(this.goldFont);
		
		g.setColor(0xffffff);
		int goldBaseY = this.goldBox.getContentY() + this.goldBox.getContentHeight() / 2
				- this.goldFont.getHeight() / 2;
		
		g.drawString(goldLabel, this.goldBox.getContentX(), goldBaseY, Graphics.LEFT
				| Graphics.TOP);
		
		// Amount is right-aligned 15 pixels in from the content edge; goldText is set only in
		// init.
		g.drawString(goldText, this.goldBox.getContentX() + this.goldBox.getContentWidth() - 15, goldBaseY, 
				Graphics.RIGHT | Graphics.TOP);
		
	}

	// 设置当前选中角色的属性
	private void refreshDetails() {
		// Moves the highlight over the slot for selectedIndex.
		this.selectedBox.setX(this.selectedIndex * this.selectedBox.getWidth());
		
		hero = (CharacterManager.getInstance()).getCharacter(selectedIndex);
		
		// The hero's getX and getWidth values serve as sprite id and pose for drawAnimFrame and
		// the extent lookups.
		heroSprite = hero.getX();
		heroPose = hero.getWidth();
		
		// 让角色形象贴着detailBox的左上角绘制
		spriteOffsetX = this.detailBox.getContentX() - 
			SpriteBank.getInstance().getMinOffset(heroSprite, heroPose, 0);
		
		spriteOffsetY = this.detailBox.getContentY() - 
		  SpriteBank.getInstance().getMinExtent(heroSprite, heroPose, 0);
		
		this.spriteHeight = SpriteBank.getInstance().getFrameHeight(
				heroSprite, heroPose, 0);
		
		this.textBuffer.delete(0, this.textBuffer.length());
		this.textBuffer.append(this.hpLabel);
		this.textBuffer.append(' ');
		this.textBuffer.append(hero.getHp());
		this.textBuffer.append(this.separator);
		this.textBuffer.append(hero.getMaxHp());
		
		this.detailLines[0] = this.textBuffer.toString();
		
		this.textBuffer.delete(0, this.textBuffer.length());
		
		this.textBuffer.append(this.mpLabel);
		this.textBuffer.append(' ');
		this.textBuffer.append(hero.getMp());
		this.textBuffer.append(this.separator);
		this.textBuffer.append(hero.getMaxMp());
		
		this.detailLines[1] = this.textBuffer.toString();
		// Splits the leftover height into equal gaps after the sprite, between the lines and below
		// them: 100 content, a 60 sprite and two 12-pixel lines give (100 - 60 - 24) / 3 = 5.
		this.detailGap = 
			(this.detailBox.getContentHeight() 
					- this.spriteHeight 
					- this.detailLines.length * this.detailFont.getHeight())
					/ (this.detailLines.length + 1);
	}

	// 处理按键，返回true表示关闭界面
	public final boolean handleKey(int key) {
		// key is a bit mask and the first matching branch wins; only the right soft key returns
		// true.
		boolean closing = false;

		if ((key & (KeyCodes.MASK_NUM4 | KeyCodes.MASK_LEFT)) != 0) {
			
			// Selection stops at both ends rather than wrapping.
			if (this.selectedIndex > 0) {
				this.selectedIndex--;
				this.refreshDetails();
			}
			
		} else if ((key & (KeyCodes.MASK_NUM6 | KeyCodes.MASK_RIGHT)) != 0) {
			
			if (this.selectedIndex < this.slotBoxes.length - 1) {
				this.selectedIndex++;
				this.refreshDetails();
			}
			
		} else if ((key & (KeyCodes.MASK_FIRE | KeyCodes.MASK_NUM5)) != 0) {
			
			// 卸下该角色的全部装备，放回背包
			for (int i = 0; i < this.hero.getEquipment().length; i++) {
				// unequip returns each item to the inventory and caps hp and mp, and
				// refreshDetails then rebuilds the hp/mp text.
				if (this.hero.getEquipment()[i] != null) {
					this.hero.unequip(i);
				}
			}
			this.refreshDetails();
			
		} else if ((key & KeyCodes.MASK_RIGHT_SOFT) != 0) {
			
			closing = true;

		}

		return closing;
	}
	
}
