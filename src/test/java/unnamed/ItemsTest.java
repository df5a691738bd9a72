package unnamed;

import static org.junit.Assert.*;

import event.ItemSlotEvent;
import garredor.Player;

import java.lang.reflect.Method;

import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.Test;

/** The bag, gear and the character screen, opened from the in-game menu and played through the phone's keys. */
public class ItemsTest {
  static final int UP = KeyCodes.KEY_UP, DOWN = KeyCodes.KEY_DOWN, LEFT = KeyCodes.KEY_LEFT, RIGHT = KeyCodes.KEY_RIGHT,
      FIRE = KeyCodes.KEY_FIRE, BACK = KeyCodes.KEY_RIGHT_SOFT;
  /**
   * One game is shared by every test in this class; map() starts it only the first time.
   */
  static MapScene map;
  Character hero;
  Character lin;

  /** New game, FIRE through the story and the opening talk to the idle map; then 林月 joins (the script's join event). */
  static MapScene map() throws Exception {
    if (map == null) {
      Player.start();
      Player.waitFor(SoundSettingScreen.class, 8000);
      keys(DOWN, FIRE);
      Player.waitFor(MenuScreen.class, 8000);
      // busy is private to MapScene, so it is reached by reflection.
      Method busy = MapScene.class.getDeclaredMethod("busy");
      busy.setAccessible(true);
      // The map counts as idle only after three idle polls in a row. Any busy poll resets the
      // count and presses FIRE. The loop gives up after 100 rounds.
      for (int i = 0, idle = 0; i < 100 && idle < 3; i++) {
        LoadingScreen s = Player.screen();
        idle = s instanceof MapScene && !((Boolean) busy.invoke(s)) ? idle + 1 : 0;
        if (idle == 0)
          Player.press(FIRE);
        else
          Thread.sleep(200);
      }
      map = (MapScene) Player.screen();
      // Runs only with the first start, so 林月 joins once for the whole class.
      new ItemSlotEvent(1, 1, true).execute();
    }
    return map;
  }

  static void keys(int... codes) throws Exception {
    for (int code : codes) {
      Player.press(code);
      Thread.sleep(250);
    }
  }

  /** Left soft key, the menu row, FIRE: the screen MapScene opened */
  static Object open(int row, String field) throws Exception {
    keys(KeyCodes.KEY_LEFT_SOFT);
    for (int i = 0; i < row; i++)
      keys(DOWN);
    keys(FIRE);
    Thread.sleep(300);
    // sub holds the row of the screen MapScene has open; it is -1 once everything is closed.
    assertEquals(row, SaveTest.field(map(), "sub"));
    return field == null ? null : SaveTest.field(map, field);
  }

  static void closed() throws Exception {
    assertEquals(-1, SaveTest.field(map, "sub"));
  }

  @Before
  public void party() throws Exception {
    // At most four BACK presses, stopping as soon as sub is negative again.
    for (int i = 0; i < 4 && ((Integer) SaveTest.field(map(), "sub")) >= 0; i++)
      keys(BACK); // a screen a failed test left open
    hero = CharacterManager.getInstance().getCharacter(0);
    lin = CharacterManager.getInstance().getCharacter(1);
    // The bag and all seven equipment slots of both members are emptied, so gear and items always
    // start from nothing.
    Inventory.getInstance().clear();
    for (int i = 0; i < 7; i++)
      hero.getEquipment()[i] = lin.getEquipment()[i] = null;
  }

  static Material item(int id) {
    return GameData.getInstance().getItem(id);
  }

  static void add(int item, int count) {
    Inventory.getInstance().addStack(new ActorRef(item(item), count));
  }

  static void add(Equipment gear) {
    Inventory.getInstance().addEquipment(new ConsumableItem(gear, 1));
  }

  @Test
  public void bagUsesOnOneMemberOrThePartyDiscardsAndShowsDetails() throws Exception {
    add(0, 3); // 金创药 +100 one member
    add(1, 2); // 回气丹
    add(2, 1); // 大还丹 +50% everyone
    add(5, 1); // 村长的信 (剧情)
    hero.setHp(10);
    lin.setHp(10);
    InventoryScreen screen = (InventoryScreen) open(1, "inventoryScreen");
    keys(FIRE, DOWN, FIRE, RIGHT, FIRE); // 金创药, 使用, 林月
    assertEquals(110, lin.getHp());
    assertEquals(10, hero.getHp());
    assertEquals(2, Inventory.getInstance().findStack(item(0)).getCount());
    keys(DOWN, DOWN, FIRE, DOWN, FIRE); // 大还丹, 使用: no target to choose
    // The healing is half the max added to the current HP. With a max of 300, for example, 10
    // becomes 160, while 林月's 110 would stop at 300.
    assertEquals(10 + hero.getMaxHp() / 2, hero.getHp());
    assertEquals(Math.min(lin.getMaxHp(), 110 + lin.getMaxHp() / 2), lin.getHp());
    assertNull(Inventory.getInstance().findStack(item(2)));
    keys(FIRE, DOWN, DOWN, FIRE); // 回气丹 (the row moved up), 丢弃
    assertNull(Inventory.getInstance().findStack(item(1)));
    keys(RIGHT, FIRE, DOWN, FIRE); // tab 剧情, 村长的信, 详细
    MessageBox2 details = (MessageBox2) SaveTest.field(screen, "dialogBox");
    assertTrue(details.isOpen());
    assertEquals(item(5).getDescription(), details.lines[0]);
    keys(BACK, BACK);
    closed();
    new StatModifier(true, false, false, -1000, -1000).apply(lin); // a loss beyond what is left stops at 0
    assertEquals(0, lin.getHp());
    assertEquals(0, lin.getMp());
  }

  @Test
  public void gearIsWornFromTheBagAndTakenOffOnTheCharacterScreen() throws Exception {
    Equipment sword = GameData.getInstance().getGear(0); // 攻击+8
    add(sword);
    // Read before equipping, so the sword's +8 can be checked as a difference.
    int attack = hero.getStat((byte) 2, true);
    open(1, null);
    keys(RIGHT, RIGHT, FIRE, DOWN, FIRE, FIRE, BACK); // tab 装备, 青钢剑, 装备, 萧逸
    assertSame(sword, hero.getEquipment()[0]);
    assertEquals(attack + 8, hero.getStat((byte) 2, true));
    assertNull(Inventory.getInstance().findEquipment(sword));
    open(0, null);
    keys(FIRE, BACK); // 状态: FIRE takes off the member's gear
    assertNull(hero.getEquipment()[0]);
    assertEquals(attack, hero.getStat((byte) 2, true));
    assertEquals(1, Inventory.getInstance().findEquipment(sword).getCount());
  }

  @Test
  public void gearRulesWhoMayWearItSwapAndHpAfterTakingOff() throws Exception {
    Equipment heroOnly = new Equipment(90, "主角剑", "", (byte) 0, (byte) 0, 0);
    Equipment sword = GameData.getInstance().getGear(0);
    Equipment armour = GameData.getInstance().getGear(1); // 体质+2
    add(heroOnly);
    add(armour);
    add(sword);
    open(1, null);
    keys(RIGHT, RIGHT, FIRE, DOWN, FIRE, RIGHT, FIRE); // 主角剑 on 林月: refused
    assertNull(lin.getEquipment()[0]);
    keys(LEFT, FIRE); // on 萧逸
    assertSame(heroOnly, hero.getEquipment()[0]);
    keys(DOWN, FIRE, DOWN, FIRE, FIRE); // 青钢剑 into the same slot: 主角剑 back to the bag
    assertSame(sword, hero.getEquipment()[0]);
    assertNotNull(Inventory.getInstance().findEquipment(heroOnly));
    // Taken with the sword on and before the armour. The armour's 体质+2 is expected to add 20 to
    // max HP.
    int bare = hero.getMaxHp();
    keys(FIRE, DOWN, FIRE, FIRE, BACK); // 布甲
    assertEquals(bare + 20, hero.getMaxHp());
    // Filling HP to the raised max shows that taking the armour off pulls HP back down to the bare
    // max.
    hero.setHp(hero.getMaxHp());
    open(0, null);
    keys(FIRE, BACK);
    assertEquals(bare, hero.getHp());
  }

  @Test
  public void characterScreenShowsEachMembersStatsLevelExpAndMoney() throws Exception {
    Inventory.getInstance().addGold(1234);
    lin.setHp(33);
    CharacterScreen screen = (CharacterScreen) open(0, "characterScreen");
    assertEquals("1234", SaveTest.field(screen, "goldText"));
    keys(RIGHT);
    assertSame(lin, SaveTest.field(screen, "hero"));
    assertEquals("体力 33/" + lin.getMaxHp(), ((String[]) SaveTest.field(screen, "detailLines"))[0]);
    // Paints into an offscreen image of the screen's size; the test only requires that drawing
    // does not throw.
    screen.paint(Image.createImage(LoadingScreen.screenWidth, LoadingScreen.screenHeight).getGraphics());
    keys(BACK);
    closed();
  }
}
