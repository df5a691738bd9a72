/*
 * Thin wrapper around one ActionMenu. open fills the option labels from action names under a
 * title, and every other method forwards input, animation or drawing. update must run each frame
 * for the menu to open or close.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

// 战斗中的法术(kind 0)/绝技(kind 1)列表；列表为空时显示"无"
public class SkillMenu {
	private ActionMenu menu = new ActionMenu();

	public final void open(byte kind, BattleAction[] actions) {
		String[] labels = labels(actions.length);
		for (int i = 0; i < actions.length; i++) {
			labels[i] = actions[i].getName();
		}
		open(kind == 0 ? "法术" : "绝技", labels);
	}

	protected final String[] labels(int count) {
		// An empty list still gets one placeholder row, so getSelectedIndex returns 0 with no
		// action behind it.
		return count == 0 ? new String[] { "无" } : new String[count];
	}

	protected final void open(String title, String[] labels) {
		this.menu.open(title, labels);
	}

	public final void close() {
		this.menu.close();
	}

	public final boolean isActive() {
		return this.menu.isOpen();
	}

	public final boolean isClosed() {
		return this.menu.isDone();
	}

	public final void moveUp() {
		this.menu.moveUp();
	}

	public final void moveDown() {
		this.menu.moveDown();
	}

	public final int getSelectedIndex() {
		return this.menu.getSelection();
	}

	public final void update() {
		this.menu.update();
	}

	public final void paint(Graphics g) {
		this.menu.paint(g);
	}
}
