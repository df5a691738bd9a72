/*
 * Singleton holding the current view rectangle, its origin and size, through plain getters and
 * setters with no checks. All four values stay zero until set.
 */
package unnamed;

public final class ViewState {
    private int viewX;
    private int viewY;
    private int viewWidth;
    private int viewHeight;
    private static ViewState instance = new ViewState();

    /**
     * The constructor is private, so the instance created when the class loads is the only one,
     * reached through getInstance.
     */
    private ViewState() {
    }

    public static ViewState getInstance() {
        return instance;
    }

    public final int getViewX() {
        return this.viewX;
    }

    public final void setViewX(int viewX) {
        this.viewX = viewX;
    }

    public final int getViewY() {
        return this.viewY;
    }

    public final void setViewY(int viewY) {
        this.viewY = viewY;
    }

    public final int getViewHeight() {
        return this.viewHeight;
    }

    public final void setViewHeight(int viewHeight) {
        this.viewHeight = viewHeight;
    }

    public final int getViewWidth() {
        return this.viewWidth;
    }

    public final void setViewWidth(int viewWidth) {
        this.viewWidth = viewWidth;
    }
}
