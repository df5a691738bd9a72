/*
 * Runs the closing credits as their own screen. load() wraps and centres the first entry of
 * credits, and each tick() brightens it from black through grey levels, holds it, then moves to
 * the next entry. After the last entry, endText is wrapped and scrolled up from below the screen
 * until it has left the top; then the game-end hook runs and a MenuScreen is queued. paint() only
 * reads the lines and position that load() and tick() set, so load() must run first. Key presses
 * are ignored, so the sequence cannot be skipped.
 */
package unnamed;

import garredor.GarreDorMidlet;
import garredor.GameCanvas;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class CreditsScreen extends LoadingScreen {
    private String[] credits = {"完", "多谢您对《弑天剑传》系列的支持！"};
    private String endText = "";
    private int textY;
    private int lineHeight;
    private String[] lines;
    private int endTextHeight;
    private int creditIndex = 0;
    private int fadeStep = 12;
    private int fadeLevel = 0;
    private int holdFrames = 40;
    private int holdCounter = 0;
    private Font font = LoadingScreen.boldFont;

    public final void onKeyDown(int keyCode) {
    }

    public final void onKeyUp(int keyCode) {
    }

    public final void load() {
        this.lines = TextWrapper.wrap(this.credits[this.creditIndex], LoadingScreen.screenWidth, this.font);
        this.lineHeight = this.font.getHeight();
        this.fadeLevel = 0;
        this.holdCounter = 0;
        // Centres the block vertically, with lineHeight + 1 pixels per line; for example, a 208-px
        // screen and two 12-px lines give (208 - 26) / 2 = 91.
        this.textY = (LoadingScreen.screenHeight - (this.lines.length * (this.lineHeight + 1))) / 2;
        ActionManager.requestReset();
    }

    public final void unload() {
    }

    public final void paint(Graphics g) {
        g.setClip(0, 0, LoadingScreen.screenWidth, LoadingScreen.screenHeight);
        g.setColor(0);
        g.fillRect(0, 0, LoadingScreen.screenWidth, LoadingScreen.screenHeight);
        g.setFont(this.font);
        // While a credit is showing, all three colour channels equal fadeLevel, giving a grey that
        // brightens each tick. Once every credit is done, the end text is drawn at full white
        // (0xFFFFFF).
        if (this.creditIndex < this.credits.length) {
            g.setColor(this.fadeLevel, this.fadeLevel, this.fadeLevel);
            for (int i = 0; i < this.lines.length; i++) {
                // Anchor 17 is HCENTER | TOP, so x is the centre of the line and y its top.
                g.drawString(this.lines[i], LoadingScreen.screenWidth / 2, this.textY + (i * (this.lineHeight + 1)), 17);
            }
            return;
        }
        g.setColor(16777215);
        for (int i = 0; i < this.lines.length; i++) {
            g.drawString(this.lines[i], LoadingScreen.screenWidth / 2, this.textY + (i * (this.lineHeight + 1)), 17);
        }
    }

    public final void tick() {
        // each credit fades in and is held, then the end text scrolls up
        if (this.creditIndex < this.credits.length) {
            // With fadeStep 12, 21 ticks reach 252, and the next tick clamps to 255 so the colour
            // stays in 0..255. Then 40 held ticks pass before the next credit is wrapped and
            // centred.
            if (this.fadeLevel + this.fadeStep <= 255) {
                this.fadeLevel += this.fadeStep;
            } else if (this.fadeLevel < 255) {
                this.fadeLevel = 255;
            } else if (this.holdCounter < this.holdFrames) {
                this.holdCounter++;
            } else {
                this.creditIndex++;
                if (this.creditIndex < this.credits.length) {
                    this.lines = TextWrapper.wrap(this.credits[this.creditIndex], LoadingScreen.screenWidth, this.font);
                    this.fadeLevel = 0;
                    this.holdCounter = 0;
                    this.textY = (LoadingScreen.screenHeight - (this.lines.length * (this.lineHeight + 1))) / 2;
                } else {
                    // The end text starts just below the bottom edge. Its total height is kept so
                    // the scroll branch knows when its last line has passed the top.
                    this.textY = LoadingScreen.screenHeight;
                    this.lines = TextWrapper.wrap(this.endText, LoadingScreen.screenWidth, this.font);
                    this.endTextHeight = this.lines.length * (this.lineHeight + 1);
                }
            }
        } else if (this.textY + this.endTextHeight > 0) {
            // Moves up 2 px per tick until textY + endTextHeight drops to 0 or below.
            this.textY -= 2;
        } else {
            GarreDorMidlet.gameEnd();
            GameCanvas.setNextScreen(new MenuScreen());
        }
    }
}
