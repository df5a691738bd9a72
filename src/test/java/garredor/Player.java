package garredor;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Display;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import unnamed.LoadingScreen;

/** Starts the MIDlet in MicroEmulator without a window and plays it through the phone's keys. */
public final class Player {
  public static GameCanvas canvas;

  public static synchronized GameCanvas start() throws Exception {
    if (canvas == null) {
      // Loads the MIDlet with the system class loader, the loader of these tests, so Player.canvas
      // and the game's statics are shared.
      Headless.main(new String[] {"--usesystemclassloader", "garredor.GarreDorMidlet"});
      // Polls for up to 10 s (200 × 50 ms). If no GameCanvas shows by then, canvas stays null.
      for (int i = 0; i < 200 && canvas == null; i++) {
        Thread.sleep(50);
        if (MIDletBridge.getCurrentMIDlet() != null) {
          Object current = Display.getDisplay(MIDletBridge.getCurrentMIDlet()).getCurrent();
          if (current instanceof GameCanvas) {
            canvas = (GameCanvas) current;
          }
        }
      }
    }
    return canvas;
  }

  /** Presses and releases a key as the phone sends it. */
  public static void press(int keyCode) throws Exception {
    canvas.keyPressed(keyCode);
    // Held 90 ms so the game loop sees the key down before the release.
    Thread.sleep(90);
    canvas.keyReleased(keyCode);
    Thread.sleep(90);
  }

  public static LoadingScreen screen() throws Exception {
    Field field = GameCanvas.class.getDeclaredField("currentScreen");
    field.setAccessible(true);
    LoadingScreen screen = (LoadingScreen) field.get(canvas);
    // A screen still loading counts as no screen.
    return screen != null && screen.getProgress() == 100 ? screen : null;
  }

  /** Waits until the current screen is loaded and of the given class. */
  public static LoadingScreen waitFor(Class type, long millis) throws Exception {
    long end = System.currentTimeMillis() + millis;
    while (System.currentTimeMillis() < end) {
      LoadingScreen screen = screen();
      if (type.isInstance(screen)) {
        // A matching screen gets 600 ms to settle before keys go to it.
        Thread.sleep(600);
        return screen;
      }
      Thread.sleep(40);
    }
    throw new AssertionError("no " + type.getName() + " but " + screen());
  }
}
