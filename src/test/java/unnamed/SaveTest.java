package unnamed;

import static org.junit.Assert.*;

import garredor.GameCanvas;
import garredor.Player;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.lang.reflect.Field;
import java.util.Arrays;

import javax.microedition.lcdui.Display;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class SaveTest {
  static final int UP = KeyCodes.KEY_UP, DOWN = KeyCodes.KEY_DOWN, LEFT = KeyCodes.KEY_LEFT, RIGHT = KeyCodes.KEY_RIGHT,
      FIRE = KeyCodes.KEY_FIRE, SOFT_LEFT = KeyCodes.KEY_LEFT_SOFT, SOFT_RIGHT = KeyCodes.KEY_RIGHT_SOFT;

  /** Presses the keys one by one, leaving each box time to open or close. */
  public static void keys(int... codes) throws Exception {
    for (int i = 0; i < codes.length; i++) {
      Player.press(codes[i]);
      // 400 ms, longer than the other tests' pauses, because boxes open and close between keys.
      Thread.sleep(400);
    }
  }

  public static Object field(Object owner, String name) throws Exception {
    // getDeclaredField looks only at the object's own class. A field declared in a superclass is
    // not found and throws NoSuchFieldException.
    Field f = owner.getClass().getDeclaredField(name);
    f.setAccessible(true);
    return f.get(owner);
  }

  /** Waits for a loaded screen of the type that is not the given one. */
  public static LoadingScreen waitForNew(Class type, Object old) throws Exception {
    // Up to 300 rounds, each waiting up to 20 s for a screen of the type. A screen counts as new
    // only if it is not the same object as old.
    for (int i = 0; i < 300; i++) {
      LoadingScreen screen = Player.waitFor(type, 20000);
      if (screen != old)
        return screen;
      Thread.sleep(50);
    }
    throw new AssertionError("still " + old);
  }

  /** 新游戏 from the main menu (sound off); skips the story and clicks through the hero's joining. */
  public static MapScene newGame() throws Exception {
    Object old = null;
    // No canvas yet means the emulator is not running. It is started and the sound screen is
    // answered with DOWN, FIRE.
    if (Player.canvas == null) {
      Player.start();
      Player.waitFor(SoundSettingScreen.class, 8000);
      keys(DOWN, FIRE);
    } else {
      old = Player.screen();
      // A running game jumps straight to a fresh main menu; old keeps the screen left behind from
      // being taken for it.
      GameCanvas.setNextScreen(new MenuScreen());
    }
    waitForNew(MenuScreen.class, old);
    keys(FIRE);
    Player.waitFor(ScrollingTextScreen.class, 8000);
    // The right soft key skips the scrolling story.
    keys(SOFT_RIGHT);
    MapScene map = (MapScene) Player.waitFor(MapScene.class, 8000);
    // Up to 40 presses, while anything still shows or no member has joined.
    for (int i = 0; i < 40 && (SceneManager.getInstance().hasScene() || DialogManager.getInstance().isActive()
        || ChoiceManager.getInstance().isActive() || CharacterManager.getInstance().getCount() == 0); i++)
      keys(FIRE);
    return map;
  }

  /** Scene, leader cell, party, money, items and flags, as the game writes them. */
  static String state() throws Exception {
    // The state as a string of bytes, so two states compare with equals.
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    DataOutputStream out = new DataOutputStream(bytes);
    Actor leader = CharacterManager.getInstance().getFirstActor();
    out.writeShort(SlotManager.getInstance().getSelectedSlot().getSceneId());
    out.writeShort(leader.getTileX());
    out.writeShort(leader.getTileY());
    out.writeShort(CharacterManager.getInstance().getCount());
    GameData.getInstance().writeState(out);
    Inventory.getInstance().save(out);
    SlotManager.getInstance().save(out);
    return Arrays.toString(bytes.toByteArray());
  }

  @Test
  public void saveLoadAndAutosave() throws Exception {
    MapScene map = newGame();
    SaveSlot[] slots = ActionManager.getInstance().getSaveSlots();
    keys(SOFT_LEFT, DOWN, DOWN, DOWN, DOWN, FIRE); // 系统: the save menu on its 保存 tab
    SaveSlot auto = slots[0];
    keys(FIRE, DOWN, FIRE); // slot 0 is the autosave: refused with a notice (a key closes it)
    assertSame(auto, slots[0]);
    SaveSlot before = slots[1];
    keys(DOWN, DOWN, FIRE, DOWN, FIRE); // slot 1: 保存
    // The slot may already hold a save from an earlier run. Only then is the overwrite question
    // asked.
    if (before != null)
      keys(DOWN, FIRE); // it held a save: 是, overwrite
    assertNotSame(before, slots[1]);
    SaveSlot first = slots[1];
    keys(FIRE, DOWN, FIRE, FIRE); // again: the overwrite question, 否 keeps the save
    assertSame(first, slots[1]);
    keys(FIRE, DOWN, FIRE, DOWN, FIRE); // 是 overwrites it
    assertNotSame(first, slots[1]);
    assertEquals("青石村", slots[1].getName());
    String saved = state();
    keys(SOFT_RIGHT, LEFT, LEFT, UP);

    // change position, money, items, flags; then 读取 in game brings the save back
    Inventory.getInstance().addGold(77);
    Inventory.getInstance().removeStack(Inventory.getInstance().getStackArray()[0]);
    GameData.getInstance().getNpc(2).setActionIndex(1);
    SlotManager.getInstance().getSelectedSlot().setStateValue(0, 1);
    Notice.message = "任务提示$别的";
    // Every change must show in the state, or the load below would prove nothing.
    assertFalse(saved.equals(state()));
    auto = slots[0];
    keys(SOFT_LEFT, DOWN, DOWN, DOWN, DOWN, FIRE, RIGHT, DOWN, FIRE, DOWN, FIRE);
    map = (MapScene) waitForNew(MapScene.class, map);
    assertEquals(saved, state());
    // The 77 added after saving is gone again.
    assertEquals(500, Inventory.getInstance().getGold());
    assertNotSame("entering the scene saves to slot 0", auto, slots[0]);
    assertEquals("青石村", slots[0].getName());

    // 系统 → 返回主菜单, 继续游戏 (only 读取), slot 1
    keys(FIRE, SOFT_LEFT, DOWN, DOWN, DOWN, DOWN, FIRE, RIGHT, RIGHT, RIGHT, FIRE);
    MenuScreen menu = (MenuScreen) Player.waitFor(MenuScreen.class, 8000);
    // Going back to the main menu empties the party.
    assertEquals(0, CharacterManager.getInstance().getCount());
    keys(DOWN, FIRE, DOWN, FIRE, DOWN, FIRE);
    waitForNew(MapScene.class, menu);
    assertEquals(saved, state());

    // 系统 → 退出游戏
    Object midlet = MIDletBridge.getCurrentMIDlet();
    keys(FIRE, SOFT_LEFT, DOWN, DOWN, DOWN, DOWN, FIRE, RIGHT, RIGHT, RIGHT, DOWN, FIRE);
    assertNotSame(midlet, MIDletBridge.getCurrentMIDlet());
    assertNotSame(Player.canvas, Display.getDisplay(MIDletBridge.getCurrentMIDlet()).getCurrent());
  }
}
