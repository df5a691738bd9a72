package event;

import static org.junit.Assert.*;

import java.lang.reflect.Field;
import java.util.HashSet;
import java.util.Set;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;

import garredor.GameCanvas;
import garredor.GarreDorMidlet;
import garredor.Player;
import unnamed.*;
import unnamed.Character;

/** The shipped scene scripts, read by EventNode.read, run through the game's presenters on the map. */
public class EventTest {
  /**
   * STRANGER and CORE share the value 6 but index different tables: STRANGER goes to getNpc, CORE
   * to getItem.
   */
  static final int FIRE = KeyCodes.KEY_FIRE, UP = KeyCodes.KEY_UP, DOWN = KeyCodes.KEY_DOWN;
  static final int VILLAGE = 0, CAVE = 1, ELDER = 2, STRANGER = 6, HERMIT = 7, CORE = 6;

  /** Event list `index` of a scene's script file, read as Scene.load reads it. */
  public static EventNode script(int scene, int index) {
    // The reader is positioned past the scene header, so each EventNode.read below has to consume
    // exactly one node.
    DataReader r = new DataReader(GarreDorMidlet.getInputStream(GameCanvas.resourcePath + "map/script/script_" + scene + ".bin"));
    // Four header lists, each a short count followed by that many shorts.
    for (int k = 0; k < 4; k++)
      for (int n = r.readShort(); n > 0; n--) r.readShort();
    r.readString();
    // The byte is present only when the flag before it is true.
    if (r.readBoolean()) r.readByte();
    r.readByte();
    r.readShort();
    EventNode e = null;
    // Reads index + 1 nodes and keeps the last, so index 0 gives the first event list.
    for (int i = 0; i <= index; i++) e = EventNode.read(r);
    return e;
  }

  /**
   * Passing a Class reads a static field. Otherwise the search climbs superclasses until one
   * declares the name.
   */
  static Object get(Object o, String name) {
    try {
      Class<?> c = o instanceof Class ? (Class<?>) o : o.getClass();
      while (!java.util.Arrays.stream(c.getDeclaredFields()).anyMatch(x -> x.getName().equals(name))) c = c.getSuperclass();
      Field f = c.getDeclaredField(name);
      f.setAccessible(true);
      return f.get(o instanceof Class ? null : o);
    } catch (ReflectiveOperationException e) {
      throw new AssertionError(e);
    }
  }

  /** Runs a node on the game's own thread's turn: the game loop is held meanwhile. */
  static void run(Runnable r) throws Exception {
    // The test thread runs the node while the game loop waits on this flag. The 100 ms lets the
    // loop reach its pause first.
    Field paused = GameCanvas.class.getDeclaredField("paused");
    paused.setAccessible(true);
    paused.setBoolean(Player.canvas, true);
    Thread.sleep(100);
    // Cleared in finally, so a throwing node does not leave the game frozen for later tests.
    try { r.run(); } finally { paused.setBoolean(Player.canvas, false); }
    // Gives the loop time to react to what the node started.
    Thread.sleep(150);
  }

  public static void run(EventNode e) throws Exception { run(e::execute); }

  static void press(int... keys) throws Exception {
    // The 120 ms comes on top of the 180 ms that Player.press already sleeps per key.
    for (int k : keys) { Player.press(k); Thread.sleep(120); }
  }

  static void until(String what, BooleanSupplier c) throws Exception {
    // Polls for about 5 s (100 × 50 ms). The assert checks once more, so a late change still
    // passes.
    for (int i = 0; i < 100 && !c.getAsBoolean(); i++) Thread.sleep(50);
    assertTrue(what, c.getAsBoolean());
  }

  /** The text the player reads now: dialog, message, prompt or caption ("" for none). */
  static String shown() {
    // Order matters: the dialog box wins over the panels, and the choice caption comes last.
    // Dialog lines are joined with no separator.
    Object o = get(SceneManager.getInstance(), "scene");
    if (o != null) return String.join("", (String[]) get(o, "lines"));
    DialogManager d = DialogManager.getInstance();
    if ((o = get(d, "eventPanel")) != null) return ((TaskEvent) o).getText();
    if ((o = get(d, "choicePanel")) != null) return ((ChoiceEvent) o).getText();
    if ((o = get(d, "textPanel")) != null) return ((MenuEvent) o).getTitle();
    return (o = get(ChoiceManager.getInstance(), "event")) != null ? ((ChoiceEvent2) o).getTitle() : "";
  }

  static boolean idle() {
    return !SceneManager.getInstance().hasScene() && !DialogManager.getInstance().isActive() && !ChoiceManager.getInstance().isActive()
        && !ListManager.getInstance().isActive() && !CharacterManager.getInstance().isBusy() && !EventDispatcher.getInstance().hasListener();
  }

  static void fireUntil(String text) throws Exception {
    // At most 8 presses. Past that, the message shows what was on screen instead.
    for (int i = 0; i < 8 && !shown().startsWith(text); i++) press(FIRE);
    assertTrue(shown(), shown().startsWith(text));
  }

  /** Presses FIRE until nothing is shown or moving any more. */
  static void settle() throws Exception {
    // Up to 60 rounds of about 450 ms each (180 + 120 + 150), so roughly 27 s before failing.
    for (int i = 0; i < 60 && !idle(); i++) { press(FIRE); Thread.sleep(150); }
    assertTrue("still showing " + shown() + " on " + Player.screen() + ", the game's loop at " + gameLoop(), idle());
  }

  /** Where the game's own thread is now, for a failure message. */
  static String gameLoop() {
    // The game's thread is found by GameCanvas.run in its stack. Only the top 8 frames go into the
    // message.
    for (java.util.Map.Entry<Thread, StackTraceElement[]> e : Thread.getAllStackTraces().entrySet())
      if (java.util.Arrays.toString(e.getValue()).contains("GameCanvas.run"))
        return java.util.Arrays.toString(java.util.Arrays.copyOf(e.getValue(), Math.min(8, e.getValue().length)));
    return "no thread";
  }

  /** The game on the map of a new game, past its opening script (from the main menu when a test left it). */
  @Before
  public void map() throws Exception {
    if (Player.canvas == null) {
      // First start only. DOWN, FIRE on the sound screen leaves sound off, as StartTest asserts.
      Player.start();
      Player.waitFor(SoundSettingScreen.class, 8000);
      press(DOWN, FIRE);
    }
    if (!(Player.screen() instanceof MapScene)) {
      // FIRE on the main menu's first entry starts a new game. A second FIRE leaves its story
      // screen.
      Player.waitFor(MenuScreen.class, 30000);
      press(FIRE);
      Player.waitFor(ScrollingTextScreen.class, 8000);
      press(FIRE);
      Player.waitFor(MapScene.class, 8000);
    }
    // Clears the new game's opening script, so each test starts idle on the map.
    settle();
  }

  static boolean at(int scene) {
    try {
      return Player.screen() instanceof MapScene && SlotManager.getInstance().getSelectedSlot().getSceneId() == scene;
    } catch (Exception e) {
      throw new AssertionError(e);
    }
  }

  static Actor npc(int i) { return GameData.getInstance().getNpc(i); }

  /** The portrait, drawn as SpriteAnimation draws it (mirrored in the top box), stands beside the text. */
  static void portraitBesideText() {
    Object box = get(SceneManager.getInstance(), "scene");
    SpriteAnimation face = (SpriteAnimation) get(box, "portrait");
    // The drawn left edge is x plus the first frame's minimum offset. Flag 4 selects the mirrored
    // offsets.
    int left = (Integer) get(face, "x") + SpriteBank.getInstance().getMinOffset((Short) get(face, "spriteId"),
        ((short[]) get(face, "frames"))[0], (Integer) get(face, "mirror") == 0 ? 0 : 4);
    int textX = (Integer) get(box, "textX"), textW = 0;
    for (String line : (String[]) get(box, "lines")) textW = Math.max(textW, LoadingScreen.smallFont.stringWidth(line));
    // Passes when the portrait lies wholly left of the text or wholly right of its widest line.
    assertTrue(left + face.getWidth() <= textX || textX + textW <= left);
  }

  @Test
  public void dialogShowsItsPagesThenRunsTheNextNode() throws Exception {
    run(script(CAVE, 0)); // the hero speaks, then the elder: their boxes take turns at the bottom and the top
    portraitBesideText();
    settle();
    run(script(VILLAGE, 2)); // elder: a long line with his portrait, then a menu
    assertTrue(shown().startsWith("年轻人，你醒了") && shown().endsWith("替村里出头。"));
    portraitBesideText();
    press(FIRE);
    assertTrue("second page", SceneManager.getInstance().hasScene());
    press(FIRE);
    until("menu after the dialog", () -> DialogManager.getInstance().isActive());
    assertFalse(SceneManager.getInstance().hasScene());
    settle();
  }

  @Test
  public void menuAndChoiceRunTheBranchPicked() throws Exception {
    run(script(VILLAGE, 2));
    press(FIRE, FIRE);
    until("menu", () -> DialogManager.getInstance().isActive());
    assertEquals("村长：有什么事吗？", shown());
    press(FIRE); // 打听
    until("its branch", () -> SceneManager.getInstance().hasScene());
    assertTrue(shown().startsWith("后山洞里住着一位隐士"));
    press(FIRE);
    run(script(VILLAGE, 2));
    press(FIRE, FIRE, DOWN, FIRE); // 委托
    until("choice", () -> shown().startsWith("村长：你愿意"));
    press(DOWN, FIRE); // 不愿意: not the expected answer
    until("other branch", () -> SceneManager.getInstance().hasScene());
    assertEquals("唉，那你再考虑考虑吧。", shown());
    settle();
  }

  @Test
  public void storyScreenSkipsToTheMapAndCaptionShowsThere() throws Exception {
    run(script(VILLAGE, 0)); // entry of a new game: the story screen
    Player.waitFor(ScrollingTextScreen.class, 5000);
    press(KeyCodes.KEY_RIGHT_SOFT); // 跳过
    Player.waitFor(MapScene.class, 5000);
    until("the map's entry script goes on", () -> shown().startsWith("这里是"));
    for (int i = 0; i < 10 && !ChoiceManager.getInstance().isActive(); i++) press(FIRE);
    assertEquals("青石村", shown());
    press(FIRE);
    assertTrue(idle());
  }

  @Test
  public void partyJoinsAndLeavesAndNpcsMoveAppearVanishAndPose() throws Exception {
    Actor elder = npc(ELDER), stranger = npc(STRANGER);
    run(script(VILLAGE, 2));
    // 委托, then 愿意, then a FIRE to pass the elder's line before he walks to (12, 8).
    press(FIRE, FIRE, DOWN, FIRE, FIRE); // 委托, 愿意: the elder walks off, hands a letter, turns to his next task
    until("letter", () -> shown().startsWith("获得道具 村长的信"));
    assertEquals(12, elder.getTileX());
    assertEquals(8, elder.getTileY());
    settle();
    assertEquals(1, elder.getActionIndex());
    int party = CharacterManager.getInstance().getCount();
    run(script(CAVE, 1)); // 林月
    press(FIRE, FIRE);
    until("joined", () -> shown().equals("林月加入了队伍"));
    assertEquals(party + 1, CharacterManager.getInstance().getCount());
    settle();
    run(script(CAVE, 3)); // hermit: 传功 turns him
    press(FIRE, DOWN, FIRE);
    until("pose", () -> shown().startsWith("老夫传你"));
    assertEquals(2, npc(HERMIT).getDirection());
    settle();
    assertTrue(AudioManager.getInstance().getActors().contains(stranger));
    run(script(VILLAGE, 6));
    // Up to 3 FIRE presses clear the greeting before the four-row menu appears.
    for (int i = 0; i < 3 && SceneManager.getInstance().hasScene(); i++) press(FIRE); // the greeting, once activated
    press(DOWN, DOWN, DOWN, FIRE); // 离开: he vanishes in a flash
    until("vanished", () -> !AudioManager.getInstance().getActors().contains(stranger));
    settle();
  }

  static int count(int item) {
    ActorRef stack = Inventory.getInstance().findStack(GameData.getInstance().getItem(item));
    return stack == null ? 0 : stack.getCount();
  }

  @Test
  public void merchantSellsAndBuysForMoneyAndTheInnTakesItsFee() throws Exception {
    Inventory bag = Inventory.getInstance();
    ListManager shop = ListManager.getInstance();
    ActionMenu menu = (ActionMenu) get(shop, "menu");
    MessageBox2 message = (MessageBox2) get(shop, "message");
    // Gold is set to exactly 100. Buying 150 fails, 40 leaves 60, selling back at half gives 80,
    // the inn's 50 gives 30, and then 30 is short.
    bag.removeGold((int) bag.getGold());
    bag.addGold(100);
    int herbs = count(0);
    run(script(VILLAGE, 4));
    press(FIRE, FIRE); // 买药
    until("merchant", () -> menu.isOpen());
    press(FIRE); // 购买
    until("goods", () -> get(shop, "mode").equals(0));
    press(DOWN, DOWN, FIRE); // 大还丹 costs 150
    until("too dear", () -> message.isOpen());
    assertEquals("金钱不足", String.join("", (String[]) get(message, "lines")));
    assertEquals(100, bag.getGold());
    press(FIRE, UP, UP, FIRE); // 金创药 costs 40
    assertEquals(60, bag.getGold());
    assertEquals(herbs + 1, count(0));
    press(KeyCodes.KEY_RIGHT_SOFT);
    until("menu", () -> menu.isOpen());
    press(DOWN, FIRE); // 出售
    until("bag", () -> get(shop, "mode").equals(1));
    press(FIRE); // the first in the bag, 金创药, for half its price
    assertEquals(80, bag.getGold());
    assertEquals(herbs, count(0));
    press(KeyCodes.KEY_RIGHT_SOFT);
    until("menu", () -> menu.isOpen());
    press(DOWN, DOWN, FIRE); // 离开
    until("left", () -> !shop.isActive());
    for (int fee = 0; fee < 2; fee++) { // 住店: 50 paid, then 30 is short
      run(script(VILLAGE, 4));
      press(FIRE, DOWN, DOWN, FIRE);
      String then = fee == 0 ? "失去金钱50" : "客官，住店要五十两，您的钱不够啊。";
      until(then, () -> shown().equals(then));
      settle();
    }
    assertEquals(30, bag.getGold());
  }

  @Test
  public void taskNoticeEffectRestoreSoundAndSceneChange() throws Exception {
    Character hero = CharacterManager.getInstance().getCharacter(0);
    hero.setHp(1);
    run(script(CAVE, 3)); // hermit: 疗伤 plays an effect, then restores the party
    press(FIRE, FIRE);
    until("healed", () -> shown().equals("你的伤势已经痊愈。"));
    assertEquals(hero.getMaxHp(), hero.getHp());
    press(FIRE);
    GameCanvas.soundOn = true;
    // Music must be playing so the 听琴 branch has something to stop.
    MusicPlayer.play(0, GameCanvas.soundPath(0));
    run(script(CAVE, 3)); // 听琴: the music stops, then the maze tune plays
    press(FIRE, DOWN, DOWN, FIRE);
    until("lute", () -> shown().startsWith("（琴声悠悠）"));
    assertNull(get(MusicPlayer.class, "player"));
    press(FIRE);
    until("the maze tune", () -> GameCanvas.soundPath(1).equals(MusicPlayer.getCurrentTrack()));
    GameCanvas.soundOn = false;
    MusicPlayer.stop();
    run(script(CAVE, 4)); // back from the boss: a task notice, kept as the mission hint
    fireUntil("任务提示");
    assertEquals("任务提示$回村向村长复命", Notice.message);
    settle();
    SlotManager slots = SlotManager.getInstance();
    // The scene change happens on the game's turn, through the pending scene and cell, not through
    // a script.
    run(() -> { slots.setPendingIndex((short) CAVE); slots.setPendingCell(3, 10, 1); });
    until("in the cave", () -> at(CAVE));
    settle();
    run(script(CAVE, 3)); // 回村
    press(FIRE, DOWN, DOWN, DOWN, DOWN, FIRE);
    until("in the village", () -> at(VILLAGE));
    settle();
  }

  @Test
  public void scriptFlowBranchesSwitchesAndUnlocks() throws Exception {
    Set<String> said = new HashSet<>();
    for (int i = 0; i < 20; i++) { // villager: one of three lines at random
      run(script(VILLAGE, 5));
      said.add(shown());
    }
    assertEquals(3, said.size());
    settle();
    GameData data = GameData.getInstance();
    // Pass 0 picks the second row and expects needsRefresh true. Pass 1 picks the third row and
    // expects it false.
    for (int on = 0; on < 2; on++) { // stranger, game not activated: the offer, then a switch of the chest offer
      run(script(VILLAGE, 6));
      assertEquals("神秘人：激活完整版？", shown());
      press(on == 0 ? new int[] {DOWN, FIRE} : new int[] {DOWN, DOWN, FIRE});
      until("switched", () -> shown().endsWith("宝箱付费提示"));
      assertEquals(on == 0, data.needsRefresh());
      settle();
    }
    // From here the stranger takes his activated branch.
    data.markDone();
    run(script(VILLAGE, 6));
    assertEquals("你已是完整版玩家，祝你好运。", shown());
    press(FIRE, DOWN, DOWN, FIRE);
    settle();
    Character hero = data.getMainActors()[0];
    // 99 is expected to come back as 0 once the skill is taught.
    hero.extraStatsA[1] = 99;
    run(script(CAVE, 3)); // hermit 传功: 天雷诀 needs no level any more
    press(FIRE, DOWN, FIRE);
    until("taught", () -> shown().startsWith("老夫传你"));
    assertEquals(0, hero.extraStatsA[1]);
    settle();
    ActorRef cores = Inventory.getInstance().findStack(data.getItem(CORE));
    // Without any core in the bag, the elder's script takes the no-core branch.
    if (cores != null) Inventory.getInstance().removeStack(cores);
    run(script(VILLAGE, 3)); // elder, no demon core yet
    assertEquals("妖王还在作乱，拜托你了！", shown());
    settle();
  }

  @Test
  public void gameOverAndEndingScreens() throws Exception {
    // Runs only the completion of the second node in the chain, so the loss follows without
    // fighting.
    run(() -> ((CompositeEvent) ((ChainEvent) script(CAVE, 2)).next).executeOnDone()); // the boss battle is lost
    Player.waitFor(ActionScene.class, 5000);
    Thread.sleep(600);
    press(FIRE);
    // Game over ends at the main menu, so map() starts a new game again.
    map();
    GameData data = GameData.getInstance();
    CharacterManager party = CharacterManager.getInstance();
    party.addCharacter(data.getMainActors()[1]);
    int members = party.getCount();
    Inventory.getInstance().addStack(new ActorRef(data.getItem(CORE), 1));
    run(script(VILLAGE, 3)); // elder, given the demon core: pays, the companion leaves, the end
    until("paid", () -> shown().equals("获得金钱1000"));
    assertEquals(0, count(CORE));
    fireUntil("获得装备布甲 X 1");
    fireUntil("林月离开了队伍");
    assertEquals(members - 1, party.getCount());
    press(FIRE);
    Player.waitFor(CreditsScreen.class, 5000);
  }
}
