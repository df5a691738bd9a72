/*
 * Runs the game's frame loop on its own thread, started at the end of the constructor. Each frame,
 * at least 40 ms long, passes the collected key masks to the current screen, requests a repaint
 * and waits for paint, then swaps in a queued screen or ticks the current screen or the loading
 * screen. Key callbacks only set bits in two masks under the canvas lock, and the loop reads and
 * clears them. Static fields let other code queue the next screen, install a script event or
 * record an error, which paint then draws instead of any screen.
 */
package garredor;

import event.ScriptEvent;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

import unnamed.ActionManager;
import unnamed.ActionScene;
import unnamed.AudioManager;
import unnamed.CharacterManager;
import unnamed.CreditsScreen;
import unnamed.GameData;
import unnamed.IntroScreen;
import unnamed.Inventory;
import unnamed.KeyCodes;
import unnamed.LoadingScreen;
import unnamed.LoadingScreen2;
import unnamed.MapScene;
import unnamed.MusicPlayer;
import unnamed.PlayerData;
import unnamed.SlotManager;
import unnamed.SpriteBank;
import unnamed.ViewState;

public final class GameCanvas extends Canvas implements Runnable
{
  private LoadingScreen currentScreen;
  /**
   * Set by static callers at any time; run takes it after the frame's paint, swaps it in and
   * clears it.
   */
  private static LoadingScreen nextScreen;
  private LoadingScreen2 loadingScreen;
  private boolean running = true;
  private boolean paused = false;
  private static String errorMessage;
  private static String errorDetail;
  private static boolean hasError = false;
  /**
   * Bits of presses and releases since the loop last read them; written under the canvas lock by
   * the key callbacks and read and cleared under the same lock in run.
   */
  private int keyDownMask = 0;
  private int keyUpMask = 0;
  /**
   * Set by run before repaint and cleared at the end of paint; volatile so the loop thread sees
   * the clear made on the thread that calls paint.
   */
  private volatile boolean painting = false;
  public static boolean soundOn = false;
  private static ScriptEvent eventHandler;
  private static String soundPath = "/resources/sound/";
  public static String resourcePath = "/resources/version3/normal/";
  private static String[] soundFiles = { "town.mid", "maze.mid", "battle.mid", "win.mid", "lose.mid" };
  /**
   * Counts taps outside the two corners; reaching tapThreshold sends a pound press. idleFrames
   * counts ready frames since the last tap, and tapCount drops to 0 once it reaches holdLimit, so
   * two taps must fall within about 20 frames, at least 800 ms at the 40 ms frame minimum.
   */
  private int tapCount;
  private int tapThreshold = 2;
  private int idleFrames;
  private int holdLimit = 20;
  
  public GameCanvas()
  {
    setFullScreenMode(true);
    LoadingScreen.screenWidth = getWidth();
    LoadingScreen.screenHeight = getHeight();
    System.out.println("screenWidth:" + LoadingScreen.screenWidth);
    System.out.println("screenHeight:" + LoadingScreen.screenHeight);
    // Screens under 204 pixels high are laid out as 208 high; the view state below receives the
    // adjusted height.
    if (getHeight() < 204) {
      LoadingScreen.screenHeight = 208;
    }
    ViewState.getInstance().setViewWidth(LoadingScreen.screenWidth);
    ViewState.getInstance().setViewHeight(LoadingScreen.screenHeight);
    // Load failures are only printed, so the constructor still completes and the loop thread still
    // starts.
    try
    {
      this.loadingScreen = new LoadingScreen2();
      this.loadingScreen.load();
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    try
    {
      this.currentScreen = new IntroScreen();
      this.currentScreen.load();
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    ActionManager.getInstance().init();
    // Started last, because run reads the loading screen and current screen straight away.
    new Thread(this).start();
  }
  
  public static String soundPath(int index)
  {
    return soundPath + soundFiles[index];
  }
  
  public static void setNextScreen(LoadingScreen screen)
  {
    nextScreen = screen;
  }
  
  /**
   * The handler must not be null; kinds 0, 1 and 2 queue a map, action or credits screen, and any
   * other kind leaves nextScreen as it was.
   */
  public static void setEventHandler(ScriptEvent handler)
  {
    eventHandler = handler;
    if (eventHandler.getKind() == 0) {
      nextScreen = new MapScene();
    } else if (eventHandler.getKind() == 1) {
      nextScreen = new ActionScene();
    } else if (eventHandler.getKind() == 2) {
      nextScreen = new CreditsScreen();
    }
  }
  
  public static void setErrorMessage(String message)
  {
    errorMessage = message;
  }
  
  public static void setError(Exception e)
  {
    errorDetail = e.toString();
    hasError = true;
  }
  
  public static void clearEventHandler()
  {
    eventHandler = null;
  }
  
  /**
   * Run before a screen switch when the action manager asks for a reset, after the frame's paint
   * and before the old screen is unloaded.
   */
  public static void resetManagers()
  {
    GameData.getInstance().reset();
    SlotManager.getInstance().releaseSlots();
    CharacterManager.getInstance().clearAll();
    Inventory.getInstance().clear();
    PlayerData.getInstance().clear();
    SpriteBank.getInstance().unloadAll();
    AudioManager.getInstance().releaseAll();
  }
  
  public final void stop()
  {
    this.running = false;
  }
  
  /**
   * The paused flag makes repeated hide calls stop music only once; while paused, run skips all
   * updates and painting but keeps its 40 ms pacing.
   */
  protected final void hideNotify()
  {
    if (!this.paused)
    {
      this.paused = true;
      if (soundOn) {
        MusicPlayer.stop();
      }
    }
  }
  
  protected final void showNotify()
  {
    setFullScreenMode(true);
    if (this.paused)
    {
      this.paused = false;
      if (soundOn) {
        MusicPlayer.play(0, MusicPlayer.getCurrentTrack());
      }
    }
  }
  
  public final void paint(Graphics graphics)
  {
    if (hasError)
    {
      graphics.setClip(0, 0, getWidth(), getHeight());
      graphics.setColor(255, 255, 255);
      graphics.fillRect(0, 0, getWidth(), getHeight());
      graphics.setColor(255, 0, 0);
      // Anchor 20 is Graphics.TOP | Graphics.LEFT, and the lines sit 20 pixels apart.
      graphics.drawString("出错!", 0, 0, 20);
      if (errorMessage != null) {
        graphics.drawString(errorMessage, 0, 20, 20);
      }
      if (errorDetail != null) {
        graphics.drawString(errorDetail, 0, 40, 20);
      }
    }
    else if ((this.currentScreen == null) || (this.currentScreen.getProgress() != 100) || (!this.loadingScreen.isLoaded()))
    {
      // Reached while there is no screen, the screen is below 100 percent, or the loading screen
      // is not yet loaded; with no screen nothing is drawn.
      if (this.currentScreen != null) {
        this.loadingScreen.paint(graphics);
      }
    }
    else
    {
      this.currentScreen.paint(graphics);
    }
    // Cleared on every path, including the error path, so run's wait loop always ends after a
    // paint.
    this.painting = false;
  }
  
  /**
   * Presses between two loop reads are merged into one mask; codes not listed are ignored, and a
   * press and release in the same frame show up in both masks.
   */
  public final synchronized void keyPressed(int keyCode)
  {
    if (keyCode == KeyCodes.KEY_UP) {
      this.keyDownMask |= KeyCodes.MASK_UP;
    } else if (keyCode == KeyCodes.KEY_DOWN) {
      this.keyDownMask |= KeyCodes.MASK_DOWN;
    } else if (keyCode == KeyCodes.KEY_LEFT) {
      this.keyDownMask |= KeyCodes.MASK_LEFT;
    } else if (keyCode == KeyCodes.KEY_RIGHT) {
      this.keyDownMask |= KeyCodes.MASK_RIGHT;
    } else if (keyCode == KeyCodes.KEY_FIRE) {
      this.keyDownMask |= KeyCodes.MASK_FIRE;
    } else if (keyCode == KeyCodes.KEY_LEFT_SOFT) {
      this.keyDownMask |= KeyCodes.MASK_LEFT_SOFT;
    } else if (keyCode == KeyCodes.KEY_RIGHT_SOFT) {
      this.keyDownMask |= KeyCodes.MASK_RIGHT_SOFT;
    } else if (keyCode == KeyCodes.KEY_NUM0) {
      this.keyDownMask |= KeyCodes.MASK_NUM0;
    } else if (keyCode == KeyCodes.KEY_NUM1) {
      this.keyDownMask |= KeyCodes.MASK_NUM1;
    } else if (keyCode == KeyCodes.KEY_NUM2) {
      this.keyDownMask |= KeyCodes.MASK_NUM2;
    } else if (keyCode == KeyCodes.KEY_NUM3) {
      this.keyDownMask |= KeyCodes.MASK_NUM3;
    } else if (keyCode == KeyCodes.KEY_NUM4) {
      this.keyDownMask |= KeyCodes.MASK_NUM4;
    } else if (keyCode == KeyCodes.KEY_NUM5) {
      this.keyDownMask |= KeyCodes.MASK_NUM5;
    } else if (keyCode == KeyCodes.KEY_NUM6) {
      this.keyDownMask |= KeyCodes.MASK_NUM6;
    } else if (keyCode == KeyCodes.KEY_NUM7) {
      this.keyDownMask |= KeyCodes.MASK_NUM7;
    } else if (keyCode == KeyCodes.KEY_NUM8) {
      this.keyDownMask |= KeyCodes.MASK_NUM8;
    } else if (keyCode == KeyCodes.KEY_NUM9) {
      this.keyDownMask |= KeyCodes.MASK_NUM9;
    } else if (keyCode == KeyCodes.KEY_STAR) {
      this.keyDownMask |= KeyCodes.MASK_STAR;
    } else if (keyCode == KeyCodes.KEY_POUND) {
      this.keyDownMask |= KeyCodes.MASK_POUND;
    }
  }
  
  public final synchronized void keyReleased(int keyCode)
  {
    if (keyCode == KeyCodes.KEY_UP) {
      this.keyUpMask |= KeyCodes.MASK_UP;
    } else if (keyCode == KeyCodes.KEY_DOWN) {
      this.keyUpMask |= KeyCodes.MASK_DOWN;
    } else if (keyCode == KeyCodes.KEY_LEFT) {
      this.keyUpMask |= KeyCodes.MASK_LEFT;
    } else if (keyCode == KeyCodes.KEY_RIGHT) {
      this.keyUpMask |= KeyCodes.MASK_RIGHT;
    } else if (keyCode == KeyCodes.KEY_FIRE) {
      this.keyUpMask |= KeyCodes.MASK_FIRE;
    } else if (keyCode == KeyCodes.KEY_LEFT_SOFT) {
      this.keyUpMask |= KeyCodes.MASK_LEFT_SOFT;
    } else if (keyCode == KeyCodes.KEY_RIGHT_SOFT) {
      this.keyUpMask |= KeyCodes.MASK_RIGHT_SOFT;
    } else if (keyCode == KeyCodes.KEY_NUM0) {
      this.keyUpMask |= KeyCodes.MASK_NUM0;
    } else if (keyCode == KeyCodes.KEY_NUM1) {
      this.keyUpMask |= KeyCodes.MASK_NUM1;
    } else if (keyCode == KeyCodes.KEY_NUM2) {
      this.keyUpMask |= KeyCodes.MASK_NUM2;
    } else if (keyCode == KeyCodes.KEY_NUM3) {
      this.keyUpMask |= KeyCodes.MASK_NUM3;
    } else if (keyCode == KeyCodes.KEY_NUM4) {
      this.keyUpMask |= KeyCodes.MASK_NUM4;
    } else if (keyCode == KeyCodes.KEY_NUM5) {
      this.keyUpMask |= KeyCodes.MASK_NUM5;
    } else if (keyCode == KeyCodes.KEY_NUM6) {
      this.keyUpMask |= KeyCodes.MASK_NUM6;
    } else if (keyCode == KeyCodes.KEY_NUM7) {
      this.keyUpMask |= KeyCodes.MASK_NUM7;
    } else if (keyCode == KeyCodes.KEY_NUM8) {
      this.keyUpMask |= KeyCodes.MASK_NUM8;
    } else if (keyCode == KeyCodes.KEY_NUM9) {
      this.keyUpMask |= KeyCodes.MASK_NUM9;
    } else if (keyCode == KeyCodes.KEY_STAR) {
      this.keyUpMask |= KeyCodes.MASK_STAR;
    } else if (keyCode == KeyCodes.KEY_POUND) {
      this.keyUpMask |= KeyCodes.MASK_POUND;
    }
  }
  
  /**
   * Repeats are ignored, so holding a key yields one down bit per press.
   */
  protected final void keyRepeated(int keyCode) {}
  
  protected final void pointerPressed(int x, int y)
  {
    // bottom corners act as the soft keys, repeated taps elsewhere as the pound key
    if ((x < 30) && (y > LoadingScreen.screenHeight - 30))
    {
      keyPressed(KeyCodes.KEY_LEFT_SOFT);
    }
    else if ((x > LoadingScreen.screenWidth - 30) && (y > LoadingScreen.screenHeight - 30))
    {
      keyPressed(KeyCodes.KEY_RIGHT_SOFT);
    }
    else
    {
      this.tapCount += 1;
      // With tapThreshold 2, every second tap inside the window sends the pound key, and the count
      // restarts at 0.
      if (this.tapCount >= this.tapThreshold)
      {
        keyPressed(KeyCodes.KEY_POUND);
        this.tapCount = 0;
        this.idleFrames = this.holdLimit;
      }
      else
      {
        this.idleFrames = 0;
      }
    }
  }
  
  protected final void pointerReleased(int x, int y)
  {
    // Only the corners send releases; pound presses from taps never get a matching up bit.
    if ((x < 30) && (y > LoadingScreen.screenHeight - 30))
    {
      keyReleased(KeyCodes.KEY_LEFT_SOFT);
    }
    else if ((x > LoadingScreen.screenWidth - 30) && (y > LoadingScreen.screenHeight - 30)) {
      keyReleased(KeyCodes.KEY_RIGHT_SOFT);
    }
  }
  
  protected final void pointerDragged(int x, int y) {}
  
  public final void run()
  {
    while (this.running)
    {
      try
      {
        long startTime = System.currentTimeMillis();
        if (!this.paused)
        {
          // Key masks are read only once the screen is ready, so presses made while loading are
          // kept and delivered on the first ready frame.
          if ((this.currentScreen != null) && (this.currentScreen.getProgress() == 100) && (this.loadingScreen.isLoaded()))
          {
            int downMask;
            int upMask;
            // Copied and cleared under the same lock the key callbacks use, so no bit is lost
            // between the read and the reset.
            synchronized (this)
            {
              downMask = this.keyDownMask;
              upMask = this.keyUpMask;
              this.keyDownMask = 0;
              this.keyUpMask = 0;
            }
            if (downMask != 0) {
              this.currentScreen.onKeyDown(downMask);
            }
            if (upMask != 0) {
              this.currentScreen.onKeyUp(upMask);
            }
            if (this.idleFrames < this.holdLimit) {
              this.idleFrames += 1;
            } else {
              this.tapCount = 0;
            }
          }
          this.painting = true;
          repaint();
          // wait until paint() has run; a canvas that is not shown gets no paint
          while (this.painting && isShown()) {
            try
            {
              Thread.sleep(1L);
            }
            catch (InterruptedException e)
            {
              e.printStackTrace();
            }
          }
          // The switch runs after the paint wait, so the outgoing screen is unloaded only once
          // this frame's paint has finished or the canvas is hidden.
          if (nextScreen != null)
          {
            if (ActionManager.getInstance().needsReset()) {
              resetManagers();
            }
            if (this.currentScreen != null)
            {
              this.currentScreen.unload();
              this.currentScreen = null;
            }
            // Run between unloading the old screen and loading the new one, so memory the old
            // screen released can be reclaimed first.
            System.gc();
            this.currentScreen = nextScreen;
            nextScreen = null;
            this.loadingScreen.nextTip();
            if (this.currentScreen.getProgress() < 100) {
              this.currentScreen.startLoading();
            }
          }
          else if ((this.currentScreen != null) && (this.currentScreen.getProgress() == 100) && (this.loadingScreen.isLoaded()))
          {
            // A script event, if set, gets finish every ready frame, before the screen's tick.
            if (eventHandler != null) {
              eventHandler.finish();
            }
            this.currentScreen.tick();
          }
          else
          {
            this.loadingScreen.progress = this.currentScreen.getProgress();
            this.loadingScreen.tick();
          }
        }
        long elapsed;
        // Frames are paced to at least 40 ms: a 15 ms frame sleeps 25 ms, while a frame over 40 ms
        // is followed at once by the next.
        if ((elapsed = System.currentTimeMillis() - startTime) < 40L) {
          try
          {
            Thread.sleep(40L - elapsed);
          }
          catch (InterruptedException e)
          {
            e.printStackTrace();
          }
        }
      }
      catch (Exception e)
      {
        // Any exception ends the loop for good: the error is stored, running is cleared, and a
        // repaint is requested so paint shows the error text.
        e.printStackTrace();
        errorDetail = e.toString();
        hasError = true;
        this.running = false;
        repaint();
      }
    }
  }
}
