/*
 * Draws a framed strip, three font lines tall, along the bottom of the screen. The strip is split
 * evenly into one column per party member from CharacterManager. Each column shows the name, HP
 * and MP. In menu mode these come from the character; otherwise they come from its battle unit,
 * and the character is used when that unit is null. select and deselect choose which column gets a
 * highlight fill.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

// 屏幕底部的队伍面板：每人一栏，名字、体力、灵力
public final class InfoPanel {
	private LayoutBox frame;

	private Font font = LoadingScreen.smallFont;

	// true 菜单中读角色数值, false 战斗中读其战斗单位
	private boolean menu;

	// 高亮的队员，-1 为无
	private int selected = -1;

	public InfoPanel(boolean menu) {
		this.menu = menu;
		this.frame = new LayoutBox(2, 0, 0);
		this.frame.setWidth(LoadingScreen.screenWidth);
		this.frame.setContentHeight(this.font.getHeight() * 3);
		this.frame.setX(0);
		// The frame's bottom edge meets the screen's bottom edge.
		this.frame.setY(LoadingScreen.screenHeight - this.frame.getHeight());
	}

	public final LayoutBox getFrame() {
		return this.frame;
	}

	public final void select(int index) {
		this.selected = index;
	}

	public final void deselect() {
		this.selected = -1;
	}

	public final void paint(Graphics g) {
		this.frame.paint(g);
		g.setFont(this.font);
		int count = CharacterManager.getInstance().getCount();
		// Integer division: a content width of 236 with 3 members gives 78, which leaves 2 pixels
		// unused on the right.
		int w = this.frame.getContentWidth() / count;
		int h = this.font.getHeight();
		for (int i = 0; i < count; i++) {
			Character c = CharacterManager.getInstance().getCharacter(i);
			BattleUnit unit = this.menu ? null : c.getOwner();
			int x = this.frame.getContentX() + i * w;
			int y = this.frame.getContentY();
			// Clipping to each column keeps long text out of the neighbouring columns.
			g.setClip(x, y, w, this.frame.getContentHeight());
			if (i == this.selected) {
				g.setColor(0xB27320);
				g.fillRect(x, y, w, this.frame.getContentHeight());
			}
			// All texts are centred horizontally, so x moves to the middle of the column.
			x += w / 2;
			TextRenderer.drawText(g, c.getName(), x, y, Graphics.HCENTER | Graphics.TOP, 0xFEF079, 0x562B02);
			TextRenderer.drawText(g, unit == null ? c.getHp() + "/" + c.getMaxHp()
					: unit.getHp2() + "/" + unit.getMaxHp2(), x, y + h, Graphics.HCENTER | Graphics.TOP, 0xFF0000, 0);
			TextRenderer.drawText(g, unit == null ? c.getMp() + "/" + c.getMaxMp()
					: unit.getMp2() + "/" + unit.getMaxMp2(), x, y + 2 * h, Graphics.HCENTER | Graphics.TOP, 0x00CCFF, 0);
		}
	}
}
