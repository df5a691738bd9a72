/*
 * Boots the MIDlet headless, answers the sound prompt with DOWN then FIRE, and checks that the
 * main menu appears with sound left off.
 */
package garredor;

import static org.junit.Assert.*;

import org.junit.Test;

import unnamed.KeyCodes;
import unnamed.MenuScreen;
import unnamed.SoundSettingScreen;

public class StartTest {
  @Test
  public void startReachesTheMainMenu() throws Exception {
    Player.start();
    Player.waitFor(SoundSettingScreen.class, 8000);
    Player.press(KeyCodes.KEY_DOWN);
    Player.press(KeyCodes.KEY_FIRE);
    Player.waitFor(MenuScreen.class, 8000);
    assertFalse(GameCanvas.soundOn);
  }
}
