/*
 * Runs a battle. load creates the BattleController and BattleScreen instances, starts the battle
 * with the enemy names and the event, loads one background animation and plays a sound when sound
 * is on. Each tick first processes the start of a turn, then updates the battle, the screen and
 * the dialog. paint draws the background, then the units ordered by vertical position, then the
 * battle screen and the dialog. The static dimmed and flashTicks values are set through show,
 * cleared by reset, and shared by every instance.
 */
package unnamed;

import event.CompositeEvent;
import garredor.GameCanvas;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;

// 战斗场景：建立BattleController和BattleScreen，推进和绘制战斗，分发按键
public final class MessageBox extends LoadingScreen {
	// 特殊招式的全屏效果：开始时背景变暗(0)，每次命中闪白(1)
	private static boolean dimmed;
	/**
	 * Ticks of white flash still to show; show with a mode other than 0 sets it to 2, and tick
	 * counts it down.
	 */
	private static int flashTicks;

	private String[] enemies;
	// 背景动画的编号
	private short glyph;
	private CompositeEvent battleEvent;
	private short backgroundFrame;
	private int backgroundX, backgroundY;

	public MessageBox(String[] enemies, short glyph, CompositeEvent battleEvent) {
		this.enemies = enemies;
		this.glyph = glyph;
		this.battleEvent = battleEvent;
	}

	public static void show(byte mode) {
		// dimmed stays set until reset. Any other mode starts a two-tick flash again, even if one
		// is already running.
		if (mode == 0) {
			dimmed = true;
		} else {
			flashTicks = 2;
		}
	}

	public static void reset() {
		dimmed = false;
		flashTicks = 0;
	}

	public final void load() {
		try {
			BattleUnit.loadImages();
			PanelFrame.loadCornerImage();
			progress = 20;
			// die()和loadUnit()用到getInstance()，先设置实例
			BattleController.setInstance(new BattleController());
			BattleController.getInstance().startBattle(enemies, battleEvent);
			progress = 60;
			BattleScreen.setInstance(new BattleScreen());
			BattleScreen.getInstance().enterBattle();
		} catch (IOException e) {
			e.printStackTrace();
		}
		SpriteBank bank = SpriteBank.getInstance();
		bank.queueAnimImage(glyph, null);
		bank.loadPending(new StringBuffer().append(GameCanvas.resourcePath).append("battle/image/").toString());
		// The background is one still frame, the first frame of glyph's animation. It is shifted
		// by the negated values of getMinOffset and getMinExtent.
		backgroundFrame = bank.getFrameShorts(glyph)[0];
		backgroundX = -bank.getMinOffset(glyph, backgroundFrame, 0);
		backgroundY = -bank.getMinExtent(glyph, backgroundFrame, 0);
		if (GameCanvas.soundOn) {
			MusicPlayer.play(0, GameCanvas.soundPath(2));
		}
	}

	// 离开战斗场景时释放
	public final void unload() {
		// Releases in the reverse of load's order: the screen first, then the controller.
		BattleScreen.getInstance().clearBattle();
		BattleScreen.setInstance(null);
		BattleController.getInstance().dispose();
		BattleController.clearInstance();
		BattleUnit.unloadImages();
		SpriteBank.getInstance().unloadAll();
		enemies = null;
		battleEvent = null;
	}

	public final void tick() {
		BattleController.getInstance().processTurnStart();
		BattleController.getInstance().updateBattle();
		BattleScreen.getInstance().update();
		DialogManager.getInstance().update();
		if (flashTicks > 0) {
			flashTicks--;
		}
	}

	public final void paint(Graphics g) {
		g.setClip(0, 0, screenWidth, screenHeight);
		// A flash fills the screen white and hides the background; dimmed keeps the black fill and
		// also skips the background.
		g.setColor(flashTicks > 0 ? 0xFFFFFF : 0);
		g.fillRect(0, 0, screenWidth, screenHeight);
		if (!dimmed && flashTicks == 0) {
			SpriteBank.getInstance().drawAnimFrame(g, glyph, backgroundFrame, backgroundX, backgroundY, 0);
		}
		// 按纵坐标从上到下绘制，不改变allUnits的顺序
		BattleUnit[] units = new BattleUnit[BattleController.getInstance().getAllUnits().length];
		System.arraycopy(BattleController.getInstance().getAllUnits(), 0, units, 0, units.length);
		// A selection sort done in place: after the inner loop, units[i] holds the smallest pixel
		// y still left, so it is drawn at once. For example, y values 80, 40, 60 are drawn as 40,
		// 60, 80. Null entries are neither compared nor drawn.
		for (int i = 0; i < units.length; i++) {
			for (int j = i + 1; j < units.length; j++) {
				if (units[i] != null && units[j] != null && units[j].getPixelY() < units[i].getPixelY()) {
					BattleUnit unit = units[i];
					units[i] = units[j];
					units[j] = unit;
				}
			}
			if (units[i] != null) {
				g.setClip(0, 0, screenWidth, screenHeight);
				units[i].draw(g, units[i].getPixelX(), units[i].getPixelY());
			}
		}
		g.setClip(0, 0, screenWidth, screenHeight);
		BattleScreen.getInstance().paint(g);
		DialogManager.getInstance().paint(g);
	}

	public final void onKeyDown(int mask) {
		// An active dialog takes keys ahead of the battle screen.
		if (DialogManager.getInstance().isActive()) {
			DialogManager.getInstance().handleKey(mask);
		} else {
			BattleScreen.getInstance().handleKey(mask);
		}
	}

	public final void onKeyUp(int mask) {
	}
}
