/*
 * Drives the running game through its shell: main-menu entries, touch corners and double taps,
 * music across scenes, pause and events, and the ending's return to a reset menu. All tests share
 * one emulator through Player.canvas, so menu() either boots it once or swaps in a fresh
 * MenuScreen.
 */
package garredor;

import static org.junit.Assert.*;
import static unnamed.SaveTest.field;
import static unnamed.SaveTest.keys;
import static unnamed.SaveTest.waitForNew;

import event.ScriptEvent;
import event.ShowEvent;
import event.ValueEvent;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Display;

import org.junit.Test;
import org.microemu.MIDletBridge;

import unnamed.ActionScene;
import unnamed.ActorRef;
import unnamed.CharacterManager;
import unnamed.CreditsScreen;
import unnamed.GameData;
import unnamed.Inventory;
import unnamed.KeyCodes;
import unnamed.LoadingScreen;
import unnamed.MapScene;
import unnamed.MenuScreen;
import unnamed.MusicPlayer;
import unnamed.SaveTest;
import unnamed.ScrollingTextScreen;
import unnamed.SoundSettingScreen;

public class ShellTest {
  static final int UP = KeyCodes.KEY_UP, DOWN = KeyCodes.KEY_DOWN, LEFT = KeyCodes.KEY_LEFT, RIGHT = KeyCodes.KEY_RIGHT,
      FIRE = KeyCodes.KEY_FIRE, SOFT_RIGHT = KeyCodes.KEY_RIGHT_SOFT;

  /** The main menu, from wherever the game is. */
  static MenuScreen menu() throws Exception {
    // On first use this boots the emulator, and DOWN then FIRE answers the sound prompt with sound
    // left off, as StartTest checks.
    if (Player.canvas == null) {
      Player.start();
      Player.waitFor(SoundSettingScreen.class, 8000);
      keys(DOWN, FIRE);
      return (MenuScreen) Player.waitFor(MenuScreen.class, 8000);
    }
    // The screen is captured before the switch and handed to waitForNew, which ties the wait to
    // the screen being replaced.
    Object old = Player.screen();
    GameCanvas.setNextScreen(new MenuScreen());
    return (MenuScreen) waitForNew(MenuScreen.class, old);
  }

  /**
   * Sends a pointer press and then a release at canvas pixel coordinates, pausing 60 ms after
   * each.
   */
  static void tap(int x, int y) throws Exception {
    Player.canvas.pointerPressed(x, y);
    Thread.sleep(60);
    Player.canvas.pointerReleased(x, y);
    Thread.sleep(60);
  }

  /**
   * The player field is static, hence get(null). A null track asserts that no player exists;
   * otherwise both the path under /resources/sound/ and a STARTED state are required.
   */
  static void assertMusic(String track) throws Exception {
    Field field = MusicPlayer.class.getDeclaredField("player");
    field.setAccessible(true);
    javax.microedition.media.Player player = (javax.microedition.media.Player) field.get(null);
    if (track == null) {
      assertNull(player);
    } else {
      assertEquals("/resources/sound/" + track, MusicPlayer.getCurrentTrack());
      assertEquals(javax.microedition.media.Player.STARTED, player.getState());
    }
  }

  @Test
  public void mainMenuEntries() throws Exception {
    MenuScreen menu = menu();
    keys(DOWN, FIRE, LEFT, RIGHT, RIGHT); // 继续游戏: the save menu, only 读取
    assertEquals(Byte.valueOf((byte) 1), field(field(menu, "saveMenu"), "tabIndex"));
    keys(SOFT_RIGHT);
    assertNull(field(menu, "saveMenu"));
    keys(DOWN, FIRE); // 更多游戏: no portal to reach, the game stays
    // The display still showing the game's canvas means this entry handed the MIDlet to no other
    // displayable.
    assertSame(Player.canvas, Display.getDisplay(MIDletBridge.getCurrentMIDlet()).getCurrent());
    assertSame(menu, Player.screen());
    keys(UP, UP, FIRE); // 新游戏: its story screen
    Player.waitFor(ScrollingTextScreen.class, 8000);
  }

  @Test
  public void touchCornersAreSoftKeysAndTwoTapsArePound() throws Exception {
    Object old = menu();
    GameCanvas.setNextScreen(new SoundSettingScreen());
    LoadingScreen sound = waitForNew(SoundSettingScreen.class, old);
    // Two taps 1.5 s apart must leave the sound screen alone; only the back-to-back pair below
    // counts as '#'.
    tap(88, 100);
    Thread.sleep(1500);
    tap(88, 100);
    Thread.sleep(1500);
    assertSame("taps far apart do nothing", sound, Player.screen());
    tap(88, 100);
    tap(88, 100); // '#' picks 声音-开
    MenuScreen menu = (MenuScreen) waitForNew(MenuScreen.class, sound);
    assertTrue(GameCanvas.soundOn);
    keys(DOWN);
    // The bottom corners act as soft keys: 5 pixels in from the left edge is the left key, and 5
    // in from the right edge is the right key.
    tap(5, LoadingScreen.screenHeight - 5); // left soft key: 继续游戏
    Thread.sleep(400);
    assertNotNull(field(menu, "saveMenu"));
    tap(LoadingScreen.screenWidth - 5, LoadingScreen.screenHeight - 5); // right soft key: back
    Thread.sleep(400);
    assertNull(field(menu, "saveMenu"));
  }

  @Test
  public void musicFollowsScenesPauseEventsAndGameOver() throws Exception {
    menu();
    // Sound goes on before the new game so that the village track has a player to inspect.
    GameCanvas.soundOn = true;
    MapScene village = SaveTest.newGame();
    assertMusic("town.mid");
    GarreDorMidlet midlet = (GarreDorMidlet) MIDletBridge.getCurrentMIDlet();
    midlet.pauseApp();
    assertMusic(null);
    midlet.startApp();
    assertMusic("town.mid");
    new ValueEvent((short) 1).execute(); // into the cave
    waitForNew(MapScene.class, village);
    assertMusic("maze.mid");
    // A ShowEvent without an argument must stop the music, and ShowEvent with 0 must bring
    // town.mid back while still in the cave.
    new ShowEvent().execute();
    assertMusic(null);
    new ShowEvent((byte) 0).execute();
    assertMusic("town.mid");
    new ScriptEvent((byte) 1).execute(); // game over
    Player.waitFor(ActionScene.class, 8000);
    assertMusic("lose.mid");
  }

  @Test
  public void endingRollsTheCreditsBackToACleanMenu() throws Exception {
    SaveTest.newGame();
    // The elder's later action, demon core item 6 and the leader at tile 11,8 let repeated FIRE
    // presses carry the ending script through to the credits.
    GameData.getInstance().getNpc(2).setActionIndex(1); // the elder after the errand, the 妖丹 in the bag
    Inventory.getInstance().addStack(new ActorRef(GameData.getInstance().getItem(6), 1));
    CharacterManager.getInstance().getFirstActor().placeAt(11, 8, 0);
    for (int i = 0; i < 20 && !(Player.screen() instanceof CreditsScreen); i++)
      keys(FIRE);
    Player.waitFor(CreditsScreen.class, 2000);
    // The credits must hand over to the menu within 20 s, leaving an empty party and zero gold.
    Player.waitFor(MenuScreen.class, 20000);
    assertEquals(0, CharacterManager.getInstance().getCount());
    assertEquals(0, Inventory.getInstance().getGold());
  }
}
