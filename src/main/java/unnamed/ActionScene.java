/*
 * Game-over screen. It paints two centred lines of text on black, plays a track on load when sound
 * is on, counts frames in tick, and returns to MenuScreen on a key press only after more than 25
 * frames.
 */
package unnamed;

import garredor.GameCanvas;

import javax.microedition.lcdui.Graphics;

/**
 * 战败后的游戏结束画面（ScriptEvent 1），按键回到主菜单。
 */
public final class ActionScene extends LoadingScreen {
    /**
     * Drawn top to bottom, one per line height.
     */
    private String[] lines = {"胜败乃兵家常事", "游戏结束"};
    private int frames;

    public final void onKeyDown(int keyCode) {
        // 先停留一秒，免得战斗中连按的键直接跳过
        if (this.frames > 25) {
            GameCanvas.setNextScreen(new MenuScreen());
        }
    }

    public final void onKeyUp(int keyCode) {
    }

    public final void load() {
        if (GameCanvas.soundOn) {
            MusicPlayer.play(1, GameCanvas.soundPath(4));
        }
    }

    public final void unload() {
    }

    public final void paint(Graphics g) {
        g.setClip(0, 0, LoadingScreen.screenWidth, LoadingScreen.screenHeight);
        g.setColor(0);
        g.fillRect(0, 0, LoadingScreen.screenWidth, LoadingScreen.screenHeight);
        g.setFont(LoadingScreen.boldFont);
        int lineHeight = LoadingScreen.boldFont.getHeight() + 4;
        for (int i = 0; i < this.lines.length; i++) {
            // Centres the block vertically. Example: screen height 320 and font height 16 give
            // lineHeight 20 and a block of 40, so the lines start at y 140 and 160.
            TextRenderer.drawText(g, this.lines[i], LoadingScreen.screenWidth / 2,
                    (LoadingScreen.screenHeight - this.lines.length * lineHeight) / 2 + i * lineHeight, Graphics.HCENTER | Graphics.TOP, 16707705, 5647106);
        }
    }

    public final void tick() {
        // Only counts frames; onKeyDown compares this count to decide when a key may leave the
        // screen.
        this.frames++;
    }
}
