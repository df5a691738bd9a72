/*
 * Shows a picture frame at the top with text below it, revealing one line at a time as it fades
 * from black to white and turning to a new page when the screen is full; it then moves to a
 * MapScene. load() lays out the sprite and works out the lines per page and their spacing. tick()
 * drives the fade and line counters, and paint() draws what those counters reveal. Fire or the
 * right soft key ends the screen early.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import garredor.GameCanvas;
import event.ChoiceEvent2;

public final class ScrollingTextScreen extends LoadingScreen {
    private short animId;
    private short[] frameIds;
    private String[] lines;
    private int textY;
    private int spriteX;
    private int spriteY;
    private int spriteHeight;
    private ChoiceEvent2 listener;
    private String skipLabel;
    private boolean finished;
    private int lineGap;
    private int textX;
    private int lineHeight;
    private int margin;
    private Font font;
    /**
     * Number of ticks a line takes to fade in; alpha counts from 0 up to this value.
     */
    private int fadeTicks;
    private int alpha;
    private int alphaStep;
    private int linesPerPage;
    private int lineOnPage;
    private int page;
    private String text;

    public ScrollingTextScreen(final ChoiceEvent2 listener, final String text, final String[] textLines, final short animId) {
        this.skipLabel = "\u8df3\u8fc7";
        this.finished = false;
        this.lineGap = 1;
        this.margin = 2;
        this.fadeTicks = 100;
        this.listener = listener;
        this.animId = animId;
        this.text = text;
    }

    private void finish() {
        // The finished flag keeps the scene switch and the listener call from running twice when a
        // key press and the last tick both reach this point.
        if (!this.finished) {
            GameCanvas.setNextScreen(new MapScene());
            this.listener.finish();
            this.finished = true;
        }
    }

    public final void onKeyDown(final int keyState) {
        if ((keyState & (KeyCodes.MASK_FIRE | KeyCodes.MASK_RIGHT_SOFT)) != 0) {
            this.finish();
            return;
        }
        if ((keyState & (KeyCodes.MASK_UP | KeyCodes.MASK_DOWN)) != 0) {
            // skip the fade-in of the current line
            final int fullAlpha = 255 / this.alphaStep;
            if (this.alpha < fullAlpha) {
                this.alpha = fullAlpha;
            }
        }
    }

    public final void onKeyUp(final int keyState) {
    }

    public final void load() {
        this.progress = 50;
        final String basePath = String.valueOf(GameCanvas.resourcePath) + "map/resources/";
        if (!SpriteBank.getInstance().isLoaded()) {
            SpriteBank.getInstance().load(String.valueOf(basePath) + "table.bin");
        }
        SpriteBank.getInstance().queueAnimImage(this.animId, null);
        this.progress = 60;
        SpriteBank.getInstance().loadPending(basePath);
        this.progress = 70;
        this.frameIds = SpriteBank.getInstance().getFrameShorts(this.animId);
        this.font = LoadingScreen.normalFont;
        this.lineHeight = this.font.getHeight();
        this.textX = 10;
        this.lines = TextWrapper.wrap(this.text, LoadingScreen.screenWidth - (this.textX << 1), this.font);
        // Centres the first frame horizontally, subtracting its minimum offset so that the frame's
        // left edge, not its origin, is what gets placed.
        this.spriteX = (LoadingScreen.screenWidth - SpriteBank.getInstance().getFrameWidth(this.animId, this.frameIds[0], (byte)0)) / 2 - SpriteBank.getInstance().getMinOffset(this.animId, this.frameIds[0], (byte)0);
        this.spriteY = this.margin - SpriteBank.getInstance().getMinExtent(this.animId, this.frameIds[0], (byte)0);
        this.spriteHeight = SpriteBank.getInstance().getFrameHeight(this.animId, this.frameIds[0], (byte)0);
        this.textY = this.margin + this.spriteHeight + this.lineHeight;
        // Space left after the margin, the sprite, the blank line above the text and a bottom line
        // for the skip label. Example: screen height 208, sprite 60, line height 16 and margin 2
        // give avail 114, 6 lines per page at 16 + 1 pixels each, and lineGap (114 - 96) / 5 = 3
        // to spread the spare pixels between lines.
        final int avail = LoadingScreen.screenHeight - this.margin - this.spriteHeight - (this.lineHeight << 1);
        this.linesPerPage = avail / (this.font.getHeight() + this.lineGap);
        this.lineGap = (avail - this.linesPerPage * this.font.getHeight()) / (this.linesPerPage - 1);
        // With fadeTicks 100, 255 / 100 gives 2 and the increment makes it 3, so alpha 85 already
        // reaches full white.
        this.alphaStep = 255 / this.fadeTicks;
        if (255 / this.fadeTicks != 0) {
            ++this.alphaStep;
        }
        this.alpha = (this.lineOnPage = 0);
        this.page = 0;
    }

    public final void unload() {
        SpriteBank.getInstance().unloadAll();
        this.listener = null;
        this.lines = null;
    }

    public final void paint(final Graphics graphics) {
        graphics.setClip(0, 0, LoadingScreen.screenWidth, LoadingScreen.screenHeight);
        graphics.setColor(0);
        graphics.fillRect(0, 0, LoadingScreen.screenWidth, LoadingScreen.screenHeight);
        SpriteBank.getInstance().drawAnimFrame(graphics, this.animId, this.frameIds[0], this.spriteX, this.spriteY, 0);
        graphics.setClip(0, 0, LoadingScreen.screenWidth, LoadingScreen.screenHeight);
        graphics.setFont(this.font);
        // Draws the lines of the current page up to the one that is fading in; earlier lines are
        // white, and the loop stops at the end of the text.
        for (int i = 0; i <= this.lineOnPage && i + this.page * this.linesPerPage < this.lines.length; ++i) {
            if (i == this.lineOnPage) {
                int alpha = this.alpha * this.alphaStep;
                if (alpha > 255) {
                    alpha = 255;
                }
                graphics.setColor(alpha, alpha, alpha);
            }
            else {
                graphics.setColor(16777215);
            }
            graphics.drawString(this.lines[i + this.linesPerPage * this.page], this.textX, this.textY + i * (this.font.getHeight() + this.lineGap), Graphics.LEFT | Graphics.TOP);
        }
        graphics.setClip(0, 0, LoadingScreen.screenWidth, LoadingScreen.screenHeight);
        graphics.setColor(255, 255, 255);
        graphics.drawString(this.skipLabel, LoadingScreen.screenWidth, LoadingScreen.screenHeight, 40);
    }

    public final void tick() {
        if (this.alpha < this.fadeTicks) {
            ++this.alpha;
            return;
        }
        // Once a line has fully faded in, moves to the next line, or to a fresh page after
        // linesPerPage lines, and restarts the fade. After the last line has faded in, the screen
        // finishes.
        if (this.lineOnPage + this.page * this.linesPerPage < this.lines.length - 1) {
            if (this.lineOnPage < this.linesPerPage - 1) {
                ++this.lineOnPage;
            }
            else {
                ++this.page;
                this.lineOnPage = 0;
            }
            this.alpha = 0;
            return;
        }
        this.finish();
    }
}
