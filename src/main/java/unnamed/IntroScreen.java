/*
 * Shows a title centred on a black screen. It moves to SoundSettingScreen after 50 ticks or on the
 * first key press.
 */
package unnamed;

import garredor.GameCanvas;

import javax.microedition.lcdui.Graphics;

/**
 * 片头：显示游戏名约两秒（按任意键跳过），然后问是否开声音。
 */
public final class IntroScreen extends LoadingScreen {
    private String title = "弑天剑III之终章";
    private int frames;

    public final void onKeyDown(int keyCode) {
        GameCanvas.setNextScreen(new SoundSettingScreen());
    }

    public final void onKeyUp(int keyCode) {
    }

    // 由 GameCanvas 的构造直接调用，不经过 startLoading()
    public final void load() {
        // Loading is reported as complete at once, because this screen loads nothing.
        this.progress = 100;
    }

    public final void unload() {
    }

    public final void paint(Graphics g) {
        g.setClip(0, 0, LoadingScreen.screenWidth, LoadingScreen.screenHeight);
        g.setColor(0);
        g.fillRect(0, 0, LoadingScreen.screenWidth, LoadingScreen.screenHeight);
        g.setFont(LoadingScreen.boldFont);
        TextRenderer.drawText(g, this.title, LoadingScreen.screenWidth / 2,
                (LoadingScreen.screenHeight - LoadingScreen.boldFont.getHeight()) / 2, Graphics.HCENTER | Graphics.TOP, 16707705, 5647106);
    }

    public final void tick() {
        // The check is for exactly 50, so the tick path asks for the next screen only once; later
        // counts pass 50 without matching.
        if (++this.frames == 50) {
            GameCanvas.setNextScreen(new SoundSettingScreen());
        }
    }
}
