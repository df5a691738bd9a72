/*
 * Single shared holder for at most one TextBox scene. Painting and key handling are forwarded to
 * the scene while one is set and are ignored otherwise, and clearScene drops it.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class SceneManager
{
    private TextBox scene;
    private static SceneManager instance;

    static {
        // Created eagerly when the class loads, so getInstance never returns null.
        SceneManager.instance = new SceneManager();
    }

    public static SceneManager getInstance() {
        return SceneManager.instance;
    }

    public final void setScene(final TextBox scene) {
        this.scene = scene;
    }

    public final boolean hasScene() {
        if (this.scene != null) {
            return true;
        }
        return false;
    }

    public final void paint(final Graphics graphics) {
        if (this.scene != null) {
            this.scene.draw(graphics);
        }
    }

    public final void handleKey(final int keyState) {
        if (this.scene != null) {
            this.scene.handleKey(keyState);
        }
    }

    public final void clearScene() {
        this.scene = null;
    }
}
