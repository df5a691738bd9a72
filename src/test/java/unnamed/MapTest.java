package unnamed;

import static org.junit.Assert.*;

import garredor.GameCanvas;
import garredor.Player;

import java.util.Vector;

import org.junit.Test;

public class MapTest {
  /** Starts the game (sound off), picks 新游戏, skips the story and clicks through the hero's joining. */
  static MapScene newGame() throws Exception {
    if (Player.canvas == null) {
      Player.start();
      Player.waitFor(SoundSettingScreen.class, 8000);
      Player.press(KeyCodes.KEY_DOWN);
      Player.press(KeyCodes.KEY_FIRE);
    } else {
      GameCanvas.setNextScreen(new MenuScreen());
    }
    Player.waitFor(MenuScreen.class, 8000);
    Player.press(KeyCodes.KEY_FIRE);
    Player.waitFor(ScrollingTextScreen.class, 8000);
    Player.press(KeyCodes.KEY_FIRE);
    MapScene map = (MapScene) Player.waitFor(MapScene.class, 8000);
    for (int i = 0; i < 40 && (busy() || CharacterManager.getInstance().getCount() == 0); i++)
      Player.press(KeyCodes.KEY_FIRE);
    return map;
  }

  static boolean busy() {
    return SceneManager.getInstance().hasScene() || DialogManager.getInstance().isActive()
        || ChoiceManager.getInstance().isActive() || CharacterManager.getInstance().isBusy();
  }

  static Actor leader() {
    return CharacterManager.getInstance().getFirstActor();
  }

  static void dump(String tag) throws Exception {
    System.out.println(tag + " leader " + leader().getTileX() + "," + leader().getTileY() + " dir " + leader().getDirection()
        + " dm " + DialogManager.getInstance().isActive() + " sm " + SceneManager.getInstance().hasScene() + " cm " + CharacterManager.getInstance().isBusy()
        + " screen " + Player.screen() + " money " + Inventory.getInstance().getWeight());
  }

  @Test
  public void probe() throws Exception {
    newGame();
    leader().placeAt(4, 5, 2);
    Thread.sleep(300);
    dump("A");
    Player.press(KeyCodes.KEY_FIRE);
    Thread.sleep(300);
    dump("B");
    for (int i = 0; i < 6; i++) { Player.press(KeyCodes.KEY_FIRE); Thread.sleep(300); dump("C" + i); }
  }
}
