/*
 * Shows a loading screen with a progress bar revealed from the left, an animation riding its
 * leading edge, a percentage line and a rotating tip with an optional icon above it. load() reads
 * the animation frames and images, and paint() draws from the fields that load sets. tick() moves
 * the animation and the bar only while state is 0. nextTip() switches to the next tip and restarts
 * the bar, and state returns to 1, which isLoaded() reports, once the inherited progress reaches
 * 100.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class LoadingScreen2 extends LoadingScreen {
    private SpriteBank loader;
    /**
     * 1 when idle or finished and 0 while the bar is filling; it starts at 1, so the screen counts
     * as loaded until nextTip is called.
     */
    private byte state;
    private short[] frameIndices;
    private byte[] frameDurations;
    private int frameTick;
    private int frameIndex;
    private String loadingText;
    /**
     * Filled width in pixels, derived in tick from progress as a share of the progress image
     * width.
     */
    private int progressWidth;
    private int progressX;
    private int progressY;
    private Image progressImage;
    private Image[] stateIcons;
    private String[] tips;
    private String[] currentTipLines;
    private int tipIndex;
    /**
     * Y where the tip text starts: the current icon's height, or 0 when the tip has no icon.
     */
    private int tipHeight;

    public LoadingScreen2() {
        this.loadingText = "\u8f7d\u5165\u4e2d";
        this.tips = new String[] { "\u88ab\u5c01\u5370\u540e\u4e0d\u80fd\u79fb\u52a8\u4e0e\u653b\u51fb,\u76f4\u81f3\u72b6\u6001\u7ed3\u675f\u6216\u8005\u89e3\u9664", "\u7761\u7720\u72b6\u6001\u6301\u7eed\u5f88\u957f\u65f6\u95f4,\u7761\u7720\u80fd\u88ab\u4f24\u5bb3\u6253\u65ad", "\u4e2d\u6bd2\u540e\u4eba\u7269\u4f1a\u51fa\u73b0\u5468\u671f\u6027\u4f24\u5bb3,\u751f\u547d\u503c\u8d8a\u9ad8\u4e2d\u6bd2\u4f24\u5bb3\u503c\u8d8a\u5927", "\u4eba\u7269\u7206\u6012\u5f62\u6001\u4e0b\u653b\u51fb\u529b\u4f1a\u5f97\u5230100%\u7684\u63d0\u9ad8!", "\u4e2d\u6bd2,\u707c\u4f24\u4e0d\u80fd\u4e0e\u7761\u7720\u540c\u65f6\u4f7f\u7528,\u5468\u671f\u6027\u4f24\u5bb3\u4f1a\u6253\u65ad\u7761\u7720\u72b6\u6001", "\u5728\u6e38\u620f\u4e2d\u5f97\u5230\u7684\u4e66\u7c4d\u5f88\u6709\u7528,\u7279\u522b\u662f\u8bf4\u660e\u602a\u7269\u8d44\u6599\u7684\u4e66\u7c4d!", "\u5728\u6e38\u620f\u4e2d\u5f97\u5230\u7684\u4e66\u7c4d\u53ef\u4ee5\u5728\u83dc\u5355\u5267\u60c5\u7269\u54c1\u680f\u53ef\u4ee5\u67e5\u770b!", "\u602a\u7269\u4e66\u7c4d\u8bb0\u5f55\u7740\u602a\u7269\u7684\u5404\u9879\u6570\u503c,\u901a\u8fc7\u67e5\u770b\u53ef\u4ee5\u77e5\u9053\u602a\u7269\u7684\u5f31\u70b9!", "\u4e00\u4e9b\u602a\u7269\u4f1a\u514d\u75ab\u67d0\u4e00\u4e9b\u8d1f\u9762\u72b6\u6001,\u8be6\u7ec6\u53ef\u4ee5\u67e5\u770b\u602a\u7269\u4e66\u7c4d!", "\u602a\u7269\u67d0\u4e9b\u6280\u80fd\u5f88\u5f3a\u5927,\u6ce8\u610f\u7528\u6280\u80fd\u6253\u65ad!", "\u884c\u52a8\u6761\u51b3\u5b9a\u4eba\u7269\u884c\u52a8\u7684\u987a\u5e8f,\u4eba\u7269\u9700\u8981\u884c\u52a8\u6761\u5145\u6ee1\u624d\u80fd\u884c\u52a8", "\u541f\u5531\u6761\u662f\u51b3\u5b9a\u4eba\u7269\u653b\u51fb\u541f\u5531\u7684\u65f6\u95f4,\u6709\u4e9b\u62db\u5f0f\u53ef\u4ee5\u6253\u65ad\u541f\u5531\u884c\u52a8", "\u4eba\u7269\u6280\u80fd\u53ef\u4ee5\u795e\u79d8\u5546\u5e97\u5347\u7ea7!" };
        this.tipHeight = 20;
        this.state = 1;
    }

    public final void nextTip() {
        this.state = 0;
        this.progressWidth = 0;
        // Advances cyclically, so after the last tip the index wraps to 0.
        if (this.tipIndex < this.tips.length - 1) {
            ++this.tipIndex;
        }
        else {
            this.tipIndex = 0;
        }
        this.currentTipLines = TextWrapper.wrap(this.tips[this.tipIndex], LoadingScreen.screenWidth, LoadingScreen.smallFont);
        if (this.stateIcons[this.tipIndex] != null) {
            this.tipHeight = this.stateIcons[this.tipIndex].getHeight();
        }
        else {
            this.tipHeight = 0;
        }
    }

    public final void onKeyDown(final int keyState) {
    }

    public final void onKeyUp(final int keyState) {
    }

    public final boolean isLoaded() {
        if (this.state == 1) {
            return true;
        }
        return false;
    }

    public final void load() {
        this.loader = new SpriteBank();
        final String basePath = "/resources/inter/loading/";
        this.loader.load(String.valueOf(basePath) + "table.bin");
        // Animation 0 is queued first, and loadPending then reads the pending images from the same
        // folder; the frame tables are read only after both calls.
        this.loader.queueAnimImage(0, null);
        this.loader.loadPending(basePath);
        this.frameIndices = this.loader.getFrameShorts(0);
        this.frameDurations = this.loader.getFrameBytes(0);
        // Sized to the tip list and indexed by tipIndex, so entries without an image stay null and
        // paint skips them.
        this.stateIcons = new Image[this.tips.length];
        try {
            this.progressImage = Image.createImage("/resources/inter/loading/progress_m.png");
            this.progressX = (LoadingScreen.screenWidth - this.progressImage.getWidth()) / 2;
            // Leaves room below the bar for one line of the normal font plus 2 pixels, where paint
            // writes the percentage.
            this.progressY = LoadingScreen.screenHeight - this.progressImage.getHeight() - LoadingScreen.normalFont.getHeight() - 2;
            // only the first tips have an icon
            this.stateIcons[0] = Image.createImage("/resources/inter/state/fongyin.png");
            this.stateIcons[1] = Image.createImage("/resources/inter/state/sleep.png");
            this.stateIcons[2] = Image.createImage("/resources/inter/state/posion.png");
            this.stateIcons[3] = Image.createImage("/resources/inter/state/angry.png");
        } catch (IOException e) {
            e.printStackTrace();
        }
        this.tipIndex = 0;
        this.currentTipLines = TextWrapper.wrap(this.tips[this.tipIndex], LoadingScreen.screenWidth, LoadingScreen.smallFont);
        if (this.stateIcons[this.tipIndex] != null) {
            this.tipHeight = this.stateIcons[this.tipIndex].getHeight();
        }
        else {
            this.tipHeight = 0;
        }
    }

    public final void unload() {
    }

    public final void paint(final Graphics graphics) {
        graphics.setClip(0, 0, LoadingScreen.screenWidth, LoadingScreen.screenHeight);
        graphics.setColor(0);
        graphics.fillRect(0, 0, LoadingScreen.screenWidth, LoadingScreen.screenHeight);
        // The clip narrows to the filled part of the bar, so only progressWidth pixels of the
        // image show, and the animation frame drawn at the bar's right end is cut by the same
        // clip.
        graphics.setClip(this.progressX, this.progressY, this.progressWidth, LoadingScreen.screenHeight);
        graphics.drawImage(this.progressImage, this.progressX, this.progressY, 20);
        this.loader.drawAnimFrame(graphics, 0, this.frameIndices[this.frameIndex], this.progressX + this.progressWidth, this.progressY, 4);
        graphics.setClip(0, 0, LoadingScreen.screenWidth, LoadingScreen.screenHeight);
        graphics.setColor(16777215);
        graphics.setFont(LoadingScreen.normalFont);
        // Anchor 40 is RIGHT|BOTTOM, which pins the text to the bottom-right corner.
        graphics.drawString(String.valueOf(this.loadingText) + this.progress + "%", LoadingScreen.screenWidth, LoadingScreen.screenHeight, 40);
        graphics.setClip(0, 0, LoadingScreen.screenWidth, LoadingScreen.screenHeight);
        if (this.stateIcons[this.tipIndex] != null) {
            graphics.drawImage(this.stateIcons[this.tipIndex], LoadingScreen.screenWidth >> 1, 0, Graphics.HCENTER | Graphics.TOP);
        }
        graphics.setColor(16777215);
        graphics.setFont(LoadingScreen.smallFont);
        for (int i = 0; i < this.currentTipLines.length; ++i) {
            graphics.drawString(this.currentTipLines[i], LoadingScreen.screenWidth >> 1, this.tipHeight + i * (LoadingScreen.smallFont.getHeight() + 1), Graphics.HCENTER | Graphics.TOP);
        }
    }

    public final void tick() {
        if (this.state == 0) {
            // Each frame is held while frameTick counts up to its duration, after which the index
            // wraps through the modulo, so the animation loops for as long as loading runs.
            if (this.frameTick < this.frameDurations[this.frameIndex]) {
                ++this.frameTick;
            }
            else {
                this.frameTick = 0;
                this.frameIndex = ++this.frameIndex % this.frameIndices.length;
            }
            // Example: a 120-pixel-wide bar at progress 45 gives 120 * 45 / 100 = 54 pixels.
            // Multiplying before dividing keeps the integer result from dropping to 0.
            this.progressWidth = this.progressImage.getWidth() * this.progress / 100;
            // Only an exact 100 ends the fill; after that, tick does nothing until nextTip is
            // called.
            if (this.progress == 100) {
                this.state = 1;
            }
        }
    }
}
