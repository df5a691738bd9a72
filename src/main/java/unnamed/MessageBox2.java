/*
 * Each scroll moves the first visible line by one and sets the bar to firstLine × 100 / (lines -
 * visible); with 10 lines and 4 visible, firstLine 3 gives 50. The divisor is positive, because
 * scrolling down needs more lines than are visible.
 */
package unnamed;

/**
 * 文字弹出框：ActionMenu 只带文字、不带选项；文字超出时可上下滚动。
 */
public final class MessageBox2 extends ActionMenu {

    public final void open(String text) {
        open(text, null);
    }

    public final void scrollUp() {
        if (this.firstLine > 0) {
            this.firstLine--;
            setScrollPosition(this.firstLine * 100 / (this.lines.length - this.visibleLines));
        }
    }

    public final void scrollDown() {
        if (this.firstLine + this.visibleLines < this.lines.length) {
            this.firstLine++;
            setScrollPosition(this.firstLine * 100 / (this.lines.length - this.visibleLines));
        }
    }
}
