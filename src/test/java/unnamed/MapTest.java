package unnamed;

import static org.junit.Assert.*;

import event.NPCEvent;
import event.NpcGroupEvent;
import event.ScriptEvent;
import event.TaskEvent;
import garredor.Player;

import java.util.Vector;

import org.junit.Test;

/** The village and the cave of a new game, walked through the phone's keys. */
public class MapTest {
  static final int UP = KeyCodes.KEY_UP, DOWN = KeyCodes.KEY_DOWN, LEFT = KeyCodes.KEY_LEFT, RIGHT = KeyCodes.KEY_RIGHT,
      FIRE = KeyCodes.KEY_FIRE, SOFT_LEFT = KeyCodes.KEY_LEFT_SOFT, SOFT_RIGHT = KeyCodes.KEY_RIGHT_SOFT;
  /**
   * Scene ids as getSceneId returns them.
   */
  static final int VILLAGE = 0, CAVE = 1;

  static Actor leader() {
    return CharacterManager.getInstance().getFirstActor();
  }

  static Actor npc(int i) {
    return GameData.getInstance().getNpc(i);
  }

  static int scene() {
    return SlotManager.getInstance().getSelectedSlot().getSceneId();
  }

  /**
   * Idle means no scene, talk or choice is showing, no character is moving and DialogManager2 is
   * not busy.
   */
  static boolean idle() {
    return !SceneManager.getInstance().hasScene() && !DialogManager.getInstance().isActive()
        && !ChoiceManager.getInstance().isActive() && !CharacterManager.getInstance().isBusy()
        && !DialogManager2.getInstance().isBusy();
  }

  /** Steps the leader: one short press per cell. */
  static void walk(int key, int cells) throws Exception {
    for (int i = 0; i < cells; i++) {
      Player.press(key);
      // 200 ms lets one step finish before the next press, so each press moves one cell.
      Thread.sleep(200);
    }
  }

  /** Puts the party on a cell facing a direction (0 left 1 right 2 up 3 down), on the game's turn. */
  static void stand(int x, int y, int dir) throws Exception {
    // The party is moved only between hold(true) and hold(false), as every change from the test
    // thread here.
    BattleTest.hold(true);
    // Every member lands on the same cell, so followers start on the leader.
    for (Actor a = leader(); a != null; a = a.getNext())
      a.placeAt(x, y, dir);
    BattleTest.hold(false);
  }

  /** Presses FIRE until nothing shows or moves any more. */
  static void settle() throws Exception {
    // At most 30 presses; an open talk after that fails the assert.
    for (int i = 0; i < 30 && !idle(); i++)
      SaveTest.keys(FIRE);
    assertTrue(idle());
  }

  /** A new game, then the scene entered as a script's scene change does, the party on a cell. */
  static MapScene enter(int scene, int x, int y, int dir) throws Exception {
    MapScene map = SaveTest.newGame();
    if (scene != VILLAGE) {
      BattleTest.hold(true);
      // Pending scene and cell are set as a script's scene change would set them. waitForNew then
      // waits for the new MapScene rather than the old one.
      SlotManager.getInstance().setPendingIndex((short) scene);
      SlotManager.getInstance().setPendingCell(x, y, dir);
      BattleTest.hold(false);
      map = (MapScene) SaveTest.waitForNew(MapScene.class, map);
      settle();
    } else {
      // A new game already opens in the village, so only the party is moved.
      stand(x, y, dir);
    }
    return map;
  }

  @Test
  public void newGameOpensTheVillageWhereTheHeroJoinsAndIsDrawn() throws Exception {
    SaveTest.newGame();
    settle();
    assertEquals(VILLAGE, scene());
    assertSame(GameData.getInstance().getMainActors()[0], leader());
    assertEquals(1, CharacterManager.getInstance().getCount());
    assertEquals(14, leader().getTileX());
    assertEquals(14, leader().getTileY());
    assertTrue(AudioManager.getInstance().getActors().contains(leader()));
    assertTrue(AudioManager.getInstance().getActors().contains(npc(2))); // the elder
    // The camera keeps the leader 88 pixels from the view's left edge.
    assertEquals(leader().getPixelX() - 88, ViewState.getInstance().getViewX());
  }

  @Test
  public void walkingIsBlockedByWallsAndActorsTheCameraFollowsAndTheFollowerTrails() throws Exception {
    enter(VILLAGE, 13, 8, 0);
    Thread.sleep(100);
    // Column 13 is pixel 104 (8 pixels a cell), so the view starts at 104 - 88 = 16. Two cells
    // left, at pixel 88, it reaches 0.
    assertEquals(104 - 88, ViewState.getInstance().getViewX());
    // NUM4 walks left like LEFT. As the asserts below show, NUM2 walks up and NUM8 down.
    walk(KeyCodes.KEY_NUM4, 2);
    assertEquals(0, ViewState.getInstance().getViewX());
    walk(LEFT, 1); // the elder stands on (10, 8)
    assertEquals(11, leader().getTileX());
    walk(KeyCodes.KEY_NUM2, 7); // the wall above row 2
    assertEquals(2, leader().getTileY());
    assertEquals(2, leader().getDirection());
    walk(KeyCodes.KEY_NUM8, 1);
    // She joins on the leader's cell, row 3.
    CharacterManager.getInstance().addCharacter((Character) npc(1));
    Actor lin = leader().getNext();
    walk(DOWN, 1); // she waits on the cell she joined on, then trails two cells behind
    assertEquals(3, lin.getTileY());
    walk(DOWN, 3);
    assertEquals(7, leader().getTileY());
    assertEquals(5, lin.getTileY());
    walk(UP, 1); // turning back, she steps aside rather than onto him
    assertEquals(6, leader().getTileY());
    assertEquals(7, lin.getTileY());
  }

  @Test
  public void fireTalksToTheActorInFront() throws Exception {
    enter(VILLAGE, 10, 10, 3);
    // The leader faces down (direction 3), away from the elder, so FIRE starts nothing.
    Player.press(FIRE); // facing away
    assertTrue(idle());
    walk(UP, 1); // now facing the elder on (10, 8)
    Player.press(FIRE);
    assertTrue(SceneManager.getInstance().hasScene());
    settle();
  }

  @Test
  public void zoneRunsOnceAndKeepsItsStateThroughDoors() throws Exception {
    enter(VILLAGE, 28, 10, 3);
    MapScene map = (MapScene) Player.screen();
    walk(DOWN, 2); // into the zone before the cave: the camera, a word, the camera back
    assertTrue(SceneManager.getInstance().hasScene() || DialogManager2.getInstance().isBusy());
    settle();
    // Crossing the zone again, both ways, must start nothing.
    walk(DOWN, 2);
    walk(UP, 1);
    assertTrue("once only", idle());
    walk(UP, 1);
    walk(RIGHT, 2); // the door (30, 12) to the cave's (3, 10)
    map = (MapScene) SaveTest.waitForNew(MapScene.class, map);
    assertEquals(CAVE, scene());
    assertEquals(3, leader().getTileX());
    assertEquals(10, leader().getTileY());
    settle();
    walk(LEFT, 2); // the cave's door (1, 10) back to the village's (27, 12)
    SaveTest.waitForNew(MapScene.class, map);
    settle();
    assertEquals(VILLAGE, scene());
    assertEquals(27, leader().getTileX());
    walk(RIGHT, 1);
    assertTrue("the zone's state was kept", idle());
  }

  @Test
  public void monstersWanderTheHermitPointsTheCameraAndAScriptedWalkGoesAroundActors() throws Exception {
    enter(CAVE, 6, 13, 3);
    Vector moved = new Vector();
    Actor[] monsters = new Actor[2];
    Vector actors = AudioManager.getInstance().getActors();
    // Actors whose action kind is 1 are the monsters. The cave is expected to hold exactly two,
    // the size of the array.
    for (int i = 0, k = 0; i < actors.size(); i++)
      if (((Actor) actors.elementAt(i)).getAction() != null && ((Actor) actors.elementAt(i)).getAction().getKind() == 1)
        monsters[k++] = (Actor) actors.elementAt(i);
    // Polls up to 100 times, 50 ms apart, for each monster to leave its origin cell.
    for (int t = 0; t < 100 && moved.size() < 2; t++, Thread.sleep(50))
      for (int k = 0; k < 2; k++)
        if (monsters[k].getTileX() != monsters[k].getOriginX() || monsters[k].getTileY() != monsters[k].getOriginY())
          if (!moved.contains(monsters[k]))
            moved.addElement(monsters[k]);
    assertEquals("both monsters roam", 2, moved.size());
    Player.press(FIRE); // the hermit: 指路
    SaveTest.keys(FIRE, DOWN, DOWN, DOWN, FIRE);
    for (int t = 0; t < 40 && DialogManager2.getInstance().isBusy(); t++)
      Thread.sleep(50);
    assertEquals(16, ViewState.getInstance().getViewX()); // on the boss, as far as the map goes
    settle();
    assertEquals(0, ViewState.getInstance().getViewX()); // back on the leader
    enter(VILLAGE, 10, 10, 3);
    Actor elder = npc(2); // a scripted walk from (10, 8) to (10, 12), round the leader in the way
    BattleTest.hold(true);
    new NpcGroupEvent(new NPCEvent[] { new NPCEvent(elder, (short) 10, (short) 12, elder.getPose(0), (byte) 3) }).execute();
    BattleTest.hold(false);
    // Every 20 ms the elder must not stand on the leader's cell (10, 10).
    for (int t = 0; t < 150 && CharacterManager.getInstance().isBusy(); t++, Thread.sleep(20))
      assertFalse(elder.getTileX() == 10 && elder.getTileY() == 10);
    assertEquals(10, elder.getTileX());
    assertEquals(12, elder.getTileY());
    stand(14, 8, 0); // back on (10, 8) to (22, 8), the leader and the merchant on (20, 8) in the way: the shortest way
    BattleTest.hold(true);
    elder.placeAt(10, 8, 3);
    new NpcGroupEvent(new NPCEvent[] { new NPCEvent(elder, (short) 22, (short) 8, elder.getPose(0), (byte) 3) }).execute();
    BattleTest.hold(false);
    // path is set once the route is worked out.
    for (int t = 0; t < 100 && SaveTest.field(elder, "path") == null; t++)
      Thread.sleep(5);
    // 12 cells along row 8, plus 2 for stepping off the row once and back, going round both the
    // leader and the merchant in one detour.
    assertEquals(14, ((PathNode[]) SaveTest.field(elder, "path")).length);
    for (int t = 0; t < 300 && CharacterManager.getInstance().isBusy(); t++)
      Thread.sleep(20);
    assertEquals(22, elder.getTileX());
  }

  @Test
  public void chestOfferIsAnsweredUnpaidThenTheChestOpensOnceForItsReward() throws Exception {
    enter(VILLAGE, 4, 5, 2); // below the chest on (4, 4)
    long money = Inventory.getInstance().getGold();
    Player.press(FIRE);
    SaveTest.keys(FIRE); // 是: buy the opening of all chests
    assertEquals("永久开启所有宝箱", PurchaseTest.answerUnpaid());
    assertTrue(DialogManager.getInstance().isActive());
    settle();
    // An unpaid answer leaves the money as it was.
    assertEquals(money, Inventory.getInstance().getGold());
    GameData.getInstance().disable(); // the stranger's 关提示
    Player.press(FIRE);
    settle();
    // The chest's reward is 100.
    assertEquals(money + 100, Inventory.getInstance().getGold());
    MapScene map = (MapScene) Player.screen();
    BattleTest.hold(true); // the scene entered anew: its chests are read again with their saved states
    SlotManager.getInstance().setPendingIndex((short) VILLAGE);
    SlotManager.getInstance().setPendingCell(4, 5, 2);
    BattleTest.hold(false);
    SaveTest.waitForNew(MapScene.class, map);
    settle();
    Player.press(FIRE);
    assertTrue("opened once", idle());
    assertEquals(money + 100, Inventory.getInstance().getGold());
  }

  @Test
  public void touchingAMonsterStartsABattleAndWinningRemovesIt() throws Exception {
    enter(CAVE, 3, 10, 1);
    Actor monster = null;
    Vector actors = AudioManager.getInstance().getActors();
    for (int i = 0; i < actors.size(); i++)
      if (((Actor) actors.elementAt(i)).getAction() != null && ((Actor) actors.elementAt(i)).getAction().getKind() == 1)
        monster = (Actor) actors.elementAt(i);
    BattleTest.hold(true);
    // The leader is put on the cell above the monster, facing down into it.
    leader().placeAt(monster.getTileX(), monster.getTileY() - 1, 3);
    BattleTest.hold(false);
    Player.waitFor(MessageBox.class, 8000);
    BattleController battle = BattleController.getInstance();
    BattleTest.hold(true);
    BattleUnit[] enemies = battle.getLeftUnits();
    for (int i = 0; i < enemies.length; i++)
      if (enemies[i] != null)
        enemies[i].takeDamage(enemies[i].getHp2());
    BattleTest.hold(false);
    for (int i = 0; i < 100 && !DialogManager.getInstance().isActive(); i++)
      Thread.sleep(50); // the victory's words, not a command menu that may have opened before
    for (int i = 0; i < 40 && !(Player.screen() instanceof MapScene); i++)
      SaveTest.keys(FIRE);
    Player.waitFor(MapScene.class, 8000);
    settle();
    assertFalse(AudioManager.getInstance().getActors().contains(monster));
  }

  @Test
  public void missionHintShowsOnRequestAndInTheSaveMenu() throws Exception {
    MapScene map = SaveTest.newGame();
    // The hint's title and text are joined by $. A "任务提示:二" notice shows as "任务提示$二" below.
    assertEquals("任务提示$去找村长问问情况", Notice.message);
    Player.press(SOFT_RIGHT);
    assertEquals(Notice.message, ((TaskEvent) SaveTest.field(DialogManager.getInstance(), "eventPanel")).getText());
    settle();
    // Row 4 is 系统; two RIGHT presses go to the save menu's tab 2.
    SaveTest.keys(SOFT_LEFT, DOWN, DOWN, DOWN, DOWN, FIRE, RIGHT, RIGHT);
    SaveMenu menu = (SaveMenu) SaveTest.field(map, "saveMenu");
    assertEquals(2, ((Byte) SaveTest.field(menu, "tabIndex")).intValue());
    String[] lines = (String[]) SaveTest.field(menu, "saveTexts");
    // The save menu's last line is the hint text without its title.
    assertEquals("去找村长问问情况", lines[lines.length - 1]);
  }

  @Test
  public void softKeyMenuOpensEachScreenAndBackReturnsToTheMap() throws Exception {
    MapScene map = SaveTest.newGame();
    SelectMenu menu = (SelectMenu) SaveTest.field(map, "menu");
    for (int row = 0; row < 5; row++) { // 状态 物品 技能 商城 系统, each closed by the right soft key
      SaveTest.keys(SOFT_LEFT);
      assertTrue(menu.isOpen());
      for (int i = 0; i < row; i++)
        SaveTest.keys(DOWN);
      SaveTest.keys(FIRE);
      assertEquals(row, ((Integer) SaveTest.field(map, "sub")).intValue());
      SaveTest.keys(SOFT_RIGHT);
      assertEquals(-1, ((Integer) SaveTest.field(map, "sub")).intValue());
    }
    // Row 5, 返回, closes the menu without opening a screen.
    SaveTest.keys(SOFT_LEFT, DOWN, DOWN, DOWN, DOWN, DOWN, FIRE); // 返回
    assertTrue(menu.isClosed());
    SaveTest.keys(SOFT_LEFT, SOFT_RIGHT); // back from the menu itself
    assertTrue(menu.isClosed());
    assertEquals(-1, ((Integer) SaveTest.field(map, "sub")).intValue());
    // After all the menus, a key walks the leader again: 14 to 13.
    walk(LEFT, 1);
    assertEquals(13, leader().getTileX());
  }

  @Test // a script that goes back to the map with more to say: the scene's name banner does not cut it off
  public void scriptGoingOnAfterTheMapLoadsIsNotCutByTheNameBanner() throws Exception {
    MapScene map = SaveTest.newGame();
    ScriptEvent back = new ScriptEvent((byte) 0);
    TaskEvent first = new TaskEvent("一");
    back.setNext(first);
    first.setNext(new TaskEvent("任务提示:二"));
    BattleTest.hold(true);
    back.execute();
    BattleTest.hold(false);
    SaveTest.waitForNew(MapScene.class, map);
    // The first notice is still in the panel after the new map loads, so the name banner did not
    // replace it.
    assertEquals("一", ((TaskEvent) SaveTest.field(DialogManager.getInstance(), "eventPanel")).getText());
    SaveTest.keys(FIRE);
    assertEquals("任务提示$二", Notice.message);
  }
}
