/*
 * Every construction asks ActionManager for a reset. load then reads data.bin into GameData and
 * opens a four-entry menu; if ActionManager.restore returns true, it goes straight to the map
 * screen. Confirming a row starts a MapScene, opens a SaveMenu initialised with true, or calls the
 * midlet's more or exit. While a SaveMenu is open it takes every key and is drawn instead of the
 * menu, until its handler returns true.
 */
package unnamed;

import garredor.GameCanvas;
import garredor.GarreDorMidlet;

import javax.microedition.lcdui.Graphics;

/**
 * 主菜单。每次回到这里都清空游戏并重新载入数据，读档也经由这里。
 */
public final class MenuScreen extends LoadingScreen {
    private String[] entries = {"新游戏", "继续游戏", "更多游戏", "退出游戏"};
    private ActionMenu menu;
    private SaveMenu saveMenu;

    public MenuScreen() {
        ActionManager.requestReset();
    }

    public final void onKeyDown(int keyCode) {
        if (this.saveMenu != null) {
            // When the save menu's handler returns true, the menu is released and the main menu
            // shows again.
            if (this.saveMenu.handleInput(keyCode)) {
                this.saveMenu.release();
                this.saveMenu = null;
            }
        } else if (this.menu.isOpen()) {
            if ((keyCode & (KeyCodes.MASK_UP | KeyCodes.MASK_NUM2)) != 0) {
                this.menu.moveUp();
            } else if ((keyCode & (KeyCodes.MASK_DOWN | KeyCodes.MASK_NUM8)) != 0) {
                this.menu.moveDown();
            } else if ((keyCode & (KeyCodes.MASK_FIRE | KeyCodes.MASK_NUM5 | KeyCodes.MASK_LEFT_SOFT)) != 0) {
                int i = this.menu.getSelection();
                if (i == 0) {
                    // The map screen's own load picks the scene from SlotManager.
                    GameCanvas.setNextScreen(new MapScene());
                } else if (i == 1) {
                    this.saveMenu = new SaveMenu();
                    this.saveMenu.init(true);
                } else if (i == 2) {
                    GarreDorMidlet.more();
                } else {
                    GarreDorMidlet.exit();
                }
            }
        }
    }

    public final void onKeyUp(int keyCode) {
    }

    public final void load() {
        this.progress = 10;
        Notice.message = "任务提示";
        GameData.getInstance().load(GarreDorMidlet.getInputStream(GameCanvas.resourcePath + "data.bin"));
        this.progress = 80;
        this.menu = new ActionMenu();
        this.menu.open(this.entries);
        // This runs after the menu is built, so the menu exists even when restore sends the game
        // straight to the map.
        if (ActionManager.getInstance().restore()) {
            GameCanvas.setNextScreen(new MapScene());
        }
    }

    public final void unload() {
        this.menu = null;
        this.saveMenu = null;
    }

    public final void paint(Graphics g) {
        if (this.saveMenu != null) {
            this.saveMenu.paint(g);
            return;
        }
        g.setClip(0, 0, LoadingScreen.screenWidth, LoadingScreen.screenHeight);
        g.setColor(0);
        g.fillRect(0, 0, LoadingScreen.screenWidth, LoadingScreen.screenHeight);
        this.menu.paint(g);
    }

    public final void tick() {
        // Only the menu changes each tick; keys and paint drive everything else.
        this.menu.update();
    }
}
