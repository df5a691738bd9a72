/*
 * Entry point: the first startApp creates the canvas, which starts the game loop, shows it and
 * builds the game engine; later startApp and pauseApp calls forward visibility to the canvas. The
 * static helpers reach the single instance stored by the constructor, and buy, gameEnd and more
 * also need startApp to have built the engine.
 */
package garredor;

import java.io.InputStream;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

import unnamed.GameData;
import unnamed.GameEngine;
import unnamed.KeyCodes;
import unnamed.MusicPlayer;

public class GarreDorMidlet extends MIDlet
{
  private boolean firstRun = true;
  private GameCanvas canvas;
  private static GarreDorMidlet instance;
  private GameEngine engine;
  private String code = "YOUR_GAME_ID";
  private String title = "弑天剑III之终章";
  
  public GarreDorMidlet()
  {
    instance = this;
  }
  
  public void destroyApp(boolean unconditional)
  {
    MusicPlayer.stop();
    canvas = null;
  }
  
  /**
   * Only forwards when the canvas is current, so pausing while another displayable shows leaves
   * the canvas untouched.
   */
  public void pauseApp() {
	    if (Display.getDisplay(this).getCurrent() == canvas) {
	      canvas.hideNotify();
	    }
	  }

	  public void startApp()
	  {
	    if (firstRun)
	    {
	      canvas = new GameCanvas();
	      Display.getDisplay(this).setCurrent(canvas);
	      System.out.println("sms");
	      engine = new GameEngine(this, canvas, title, code, KeyCodes.KEY_LEFT_SOFT, KeyCodes.KEY_RIGHT_SOFT, false, 2, GameData.getInstance().getDone());
	      firstRun = false;
	    }
	    else if (Display.getDisplay(this).getCurrent() == canvas)
	    {
	      canvas.showNotify();
	    }
	  }
	  
	  public static void switchDisplay(Displayable displayable)
	  {
	    Display.getDisplay(instance).setCurrent(displayable);
	  }
	  
	  public static boolean buy(String itemName, int price, int count, int feePoint)
	  {
	    return instance.engine.buy(itemName, feePoint);
	  }
	  
	  public static void cost(int amount)
	  {
	  }
	  
	  /**
	   * The loop flag is cleared first; the game thread finishes its current frame and then leaves
	   * run.
	   */
	  public static void exit()
	  {
	    instance.canvas.stop();
	    instance.notifyDestroyed();
	  }
	  
	  public static void gameEnd()
	  {
	    instance.engine.more();
	  }
	  
	  public static void more()
	  {
	    instance.engine.more();
	  }
	  
	  /**
	   * Paths are looked up as class resources; absolute ones such as resourcePath begin with a
	   * slash.
	   */
	  public static InputStream getInputStream(String path)
	  {
	    return instance.getClass().getResourceAsStream(path);
	  }
}
