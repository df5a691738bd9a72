/*
 * Shared caption overlay. show wraps the event title into lines and resets the timer, update
 * finishes the event after 60 ticks, and a fire or 5 key finishes it early. paint draws the lines
 * centred on a black band with 4 px above and below. The event stays set until hide clears it, so
 * isActive and paint depend on hide being called.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import event.ChoiceEvent2;

/**
 * 地图上的字幕（ChoiceEvent2 简短形式）：停留一段时间或按确认键后结束事件。
 */
public final class ChoiceManager {
    private static ChoiceManager instance = new ChoiceManager();
    private ChoiceEvent2 event;
    private String[] lines;
    private int ticks;
    private Font font = LoadingScreen.boldFont;

    public static ChoiceManager getInstance() {
        return instance;
    }

    public final void show(ChoiceEvent2 event) {
        this.event = event;
        this.lines = TextWrapper.wrap(event.getTitle(), LoadingScreen.screenWidth - 16, this.font);
        this.ticks = 0;
    }

    public final void hide() {
        this.event = null;
    }

    public final boolean isActive() {
        return this.event != null;
    }

    public final void update() {
        // The 61st call after show is the first one to finish the event; each later call finishes
        // it again until hide runs.
        if (this.event != null && ++this.ticks > 60) {
            this.event.finish();
        }
    }

    public final void handleKey(int mask) {
        // Expects an active event, because the event is used without a null check.
        if ((mask & (KeyCodes.MASK_FIRE | KeyCodes.MASK_NUM5)) != 0) {
            this.event.finish();
        }
    }

    public final void paint(Graphics g) {
        if (this.event == null) {
            return;
        }
        int lineH = this.font.getHeight() + 2;
        int y = (LoadingScreen.screenHeight - this.lines.length * lineH) / 2;
        g.setClip(0, 0, LoadingScreen.screenWidth, LoadingScreen.screenHeight);
        g.setColor(0);
        g.fillRect(0, y - 4, LoadingScreen.screenWidth, this.lines.length * lineH + 8);
        g.setFont(this.font);
        for (int i = 0; i < this.lines.length; i++) {
            TextRenderer.drawText(g, this.lines[i], LoadingScreen.screenWidth / 2, y + i * lineH,
                    Graphics.HCENTER | Graphics.TOP, 0xFEF079, 0x562B02);
        }
    }
}
