/*
 * A loading screen that offers sound on or off, stores the choice in GameCanvas.soundOn and then
 * switches to a new MenuScreen.
 */
package unnamed;

import garredor.GameCanvas;
import javax.microedition.lcdui.Graphics;

public final class SoundSettingScreen extends LoadingScreen {
	public static String[] soundOptions = {
		"声音-开", "声音-关"
	};
	private ActionMenu menu;

	public final void onKeyDown(int keyMask) {
		// Keys are ignored until the menu is open. The first matching group wins, so up takes
		// priority over down and confirm.
		if (menu.isOpen()) {
			if ((keyMask & (KeyCodes.MASK_UP | KeyCodes.MASK_NUM2)) != 0) {
				menu.moveUp();
			} else if ((keyMask & (KeyCodes.MASK_DOWN | KeyCodes.MASK_NUM8)) != 0) {
				menu.moveDown();
			} else if ((keyMask & (KeyCodes.MASK_FIRE | KeyCodes.MASK_NUM5 | KeyCodes.MASK_LEFT_SOFT | KeyCodes.MASK_POUND)) != 0) {
				// Entry 0 of soundOptions is the on choice; any other selection turns sound off.
				if (menu.getSelection() == 0) {
					GameCanvas.soundOn = true;
				} else {
					GameCanvas.soundOn = false;
				}
				GameCanvas.setNextScreen(new MenuScreen());
			}
		}
	}

	public final void onKeyUp(int keyMask) {
	}

	public final void load() {
		// progress marks the loading stages and reaches 100 once the menu is open.
		progress = 50;
		LayoutBox.init();
		progress = 60;
		menu = new ActionMenu();
		menu.open(soundOptions);
		progress = 100;
	}

	public final void unload() {
		menu = null;
	}

	public final void paint(Graphics g) {
		g.setClip(0, 0, screenWidth, screenHeight);
		g.setColor(0x000000);
		g.fillRect(0, 0, screenWidth, screenHeight);
		menu.paint(g);
	}

	public final void tick() {
		menu.update();
	}
}
