package unnamed;

import static org.junit.Assert.*;

import event.EventTest;
import event.MenuEvent;
import event.TaskEvent;
import garredor.GameCanvas;
import garredor.Player;

import java.lang.reflect.Field;
import java.util.Vector;

import org.junit.After;
import org.junit.Test;

/** The cave's boss battle (青妖 and 蝠妖, drop 100%, escape 0%, defeat = game over), opened by its script. */
public class BattleTest {
  static final int UP = KeyCodes.KEY_UP, DOWN = KeyCodes.KEY_DOWN, FIRE = KeyCodes.KEY_FIRE;
  BattleController controller;
  BattleScreen screen;
  BattleUnit hero, slime, bat;

  /** New game (with 林月 when asked, as the cave's join event adds her), then the boss's talk event: its dialog, then the battle. */
  void openBossBattle(boolean lin) throws Exception {
    SaveTest.newGame();
    if (lin)
      CharacterManager.getInstance().addCharacter((Character) GameData.getInstance().getNpc(1));
    EventTest.run(EventTest.script(1, 2));
    // Up to 20 FIRE presses carry the boss's dialog into the battle.
    for (int i = 0; i < 20 && Player.screen() instanceof MapScene; i++)
      SaveTest.keys(FIRE);
    Player.waitFor(MessageBox.class, 8000);
    controller = BattleController.getInstance();
    screen = BattleScreen.getInstance();
    hero = controller.getRightUnits()[0];
    slime = controller.getLeftUnits()[0];
    bat = controller.getLeftUnits()[1];
  }

  @After
  public void release() throws Exception {
    hold(false);
  }

  /** Holds the game loop (the test acts on the game's turn) or lets it run. */
  static void hold(boolean on) throws Exception {
    Field paused = GameCanvas.class.getDeclaredField("paused");
    paused.setAccessible(true);
    paused.setBoolean(Player.canvas, on);
    // Holding waits 150 ms so the loop is surely parked. Releasing needs only 50 ms.
    Thread.sleep(on ? 150 : 50);
  }

  int state() throws Exception {
    return ((Byte) SaveTest.field(screen, "state")).intValue();
  }

  /** Waits until the hero's command menu is open. */
  void heroTurn() throws Exception {
    // State -1 with the command menu open and no dialog means the hero can be given a command. The
    // wait is up to 15 s.
    for (int i = 0; i < 300 && !(state() == -1 && SaveTest.field(screen, "currentCharacter") == hero
        && ((ActionMenu) SaveTest.field(screen, "commandMenu")).isOpen() && !DialogManager.getInstance().isActive()); i++)
      Thread.sleep(50);
    assertTrue("the hero's turn comes", ((ActionMenu) SaveTest.field(screen, "commandMenu")).isOpen());
  }

  /** The text of the battle's message box, once one shows. */
  static String message() throws Exception {
    // Waits up to 10 s for a message, then 300 ms for its text to be set.
    for (int i = 0; i < 200 && SaveTest.field(DialogManager.getInstance(), "eventPanel") == null; i++)
      Thread.sleep(50);
    Thread.sleep(300);
    return ((TaskEvent) SaveTest.field(DialogManager.getInstance(), "eventPanel")).getText();
  }

  static String menuTitle() throws Exception {
    for (int i = 0; i < 100 && SaveTest.field(DialogManager.getInstance(), "textPanel") == null; i++)
      Thread.sleep(50);
    Thread.sleep(300);
    return ((MenuEvent) SaveTest.field(DialogManager.getInstance(), "textPanel")).getTitle();
  }

  @Test
  public void battleOpensWithTheEventsEnemiesAndThePartyAndGaugesFillInInitiativeOrder() throws Exception {
    openBossBattle(false);
    assertEquals("青妖", slime.getTitle());
    assertEquals("蝠妖", bat.getTitle());
    assertNull(controller.getLeftUnits()[2]);
    Character xiaoyi = CharacterManager.getInstance().getCharacter(0);
    assertSame(hero, xiaoyi.getOwner());
    assertEquals(xiaoyi.getHp(), hero.getHp2());
    assertEquals(xiaoyi.getStat((byte) 2, true), hero.getStats()[2]);
    heroTurn(); // the gauges filled up to the hero's
    assertEquals(100, hero.getGauge());
    // ties at a full gauge go by luck (stat 6: hero 10, bat 8, slime 5), also after the gauges were drawn in their order
    hold(true);
    controller.resume();
    hero.setGauge(99);
    slime.setGauge(0);
    bat.setGauge(0);
    screen.paint(javax.microedition.lcdui.Image.createImage(176, 220).getGraphics());
    slime.setGauge(100);
    bat.setGauge(100);
    hero.setGauge(100);
    controller.processTurnStart();
    assertSame(hero, SaveTest.field(screen, "currentCharacter"));
    assertNull(controller.findActionFor(bat));
  }

  @Test
  public void commandsWithTargetSelectionAndThePaidOffersAnsweredUnpaid() throws Exception {
    openBossBattle(false);
    heroTurn();
    SaveTest.keys(FIRE); // 攻击
    assertEquals(-3, state());
    SaveTest.keys(DOWN, FIRE); // the second enemy
    for (int i = 0; i < 100 && bat.getHp2() == bat.getMaxHp2(); i++)
      Thread.sleep(50);
    int lost = bat.getMaxHp2() - bat.getHp2();
    // Either attack less defence or twice attack less defence.
    assertTrue(lost + " lost", lost == hero.getStats()[2] - bat.getStats()[3] || lost == 2 * hero.getStats()[2] - bat.getStats()[3]);
    assertEquals(slime.getMaxHp2(), slime.getHp2());

    heroTurn();
    int mp = hero.getMp2();
    SaveTest.keys(DOWN, FIRE, FIRE, FIRE); // 法术, 毒剑, the first enemy
    for (int i = 0; i < 100 && hero.getMp2() == mp; i++) // paid as the cast starts
      Thread.sleep(50);
    // 毒剑 costs 10 MP, paid when the cast starts rather than when it is chosen.
    assertEquals(mp - 10, hero.getMp2());

    heroTurn();
    ActorRef herbs = Inventory.getInstance().getStacksOfKind(0)[0];
    int count = herbs.getCount();
    SaveTest.keys(DOWN, DOWN, DOWN, FIRE, FIRE, FIRE); // 物品, 金创药, the hero
    assertEquals(count - 1, herbs.getCount());

    heroTurn();
    SaveTest.keys(DOWN, DOWN, DOWN, DOWN, FIRE); // 逃跑: this battle cannot be fled
    assertEquals("逃跑失败", message());
    // A failed escape spends the turn, so the gauge drops well below full.
    assertTrue("the turn is lost", hero.getGauge() < 50);
    SaveTest.keys(FIRE);

    heroTurn();
    long money = Inventory.getInstance().getGold();
    SaveTest.keys(DOWN, DOWN, DOWN, DOWN, DOWN, FIRE, FIRE); // 商店: buy
    assertEquals("战场补给礼包", PurchaseTest.answerUnpaid());
    assertEquals("购买失败，请检查话费余额", message());
    SaveTest.keys(FIRE, DOWN, FIRE); // 金钱
    assertEquals("天上掉下个金馅饼,让主角成为大富翁,马上获得一万大元,仅需2元(不含通信费)", menuTitle());
    SaveTest.keys(FIRE);
    assertEquals("富甲天下", PurchaseTest.answerUnpaid());
    assertEquals("发送失败，请检查话费余额是否足够!", message());
    SaveTest.keys(FIRE, DOWN, FIRE); // 拔剑
    assertEquals("是否要拔出弑天剑？", menuTitle());
    SaveTest.keys(FIRE);
    assertEquals("解封弑天剑", PurchaseTest.answerUnpaid());
    assertEquals("发送失败，请检查话费余额是足够", message());
    SaveTest.keys(FIRE);
    assertEquals(money, Inventory.getInstance().getGold());
    assertEquals("萧逸", hero.getTitle());
    assertEquals(8, ((String[]) SaveTest.field(screen, "menuItemsWithSword")).length);
  }

  @Test
  public void damageEnemyWeightsStatusEffectsAndChants() throws Exception {
    openBossBattle(false);
    hold(true);
    controller.cancelActionsFor(slime);
    controller.cancelActionsFor(bat);
    for (Skill poison = hero.findEffect(1); poison != null; poison = hero.findEffect(1))
      hero.removeEffect(poison);
    hero.setHp2(hero.getMaxHp2());
    // damage: attack (kind 0: stat 2, 1: stat 4) × power% less the defence (stat 3 / 5), at least 1
    DamageCommand magic = new DamageCommand((byte) 1, (short) 150);
    magic.current = hero;
    magic.targets = controller.getLeftUnits();
    magic.execute();
    // Example: stat 4 of 20 at 150% gives 30, and a magic defence of 5 leaves 25 lost.
    assertEquals(slime.getMaxHp2() - (hero.getStats()[4] * 150 / 100 - slime.getStats()[5]), slime.getHp2());
    assertEquals(bat.getMaxHp2() - (hero.getStats()[4] * 150 / 100 - bat.getStats()[5]), bat.getHp2());
    DamageCommand scratch = new DamageCommand((byte) 0, (short) 10);
    scratch.current = slime;
    scratch.target = hero;
    scratch.singleTarget = true;
    int hp = hero.getHp2();
    scratch.execute();
    // 10% of the slime's attack falls below the hero's defence, so the floor of 1 applies.
    assertEquals(hp - 1, hero.getHp2());

    // 蝠妖: 攻击 weighs 50 + 50 a living hero, 催眠波 20 only when a hero's MP is at most 30%, 俯冲 25 until chosen once
    BattleAction[] actions = bat.getSkills();
    // 50 base plus 50 for the one living hero.
    assertEquals(100, actions[0].behavior.apply(bat));
    assertEquals(0, actions[1].behavior.apply(bat));
    Vector chosen = new Vector();
    for (int i = 0; i < 40; i++) {
      screen.selectCharacter(bat);
      BattleAction action = controller.findActionFor(bat);
      assertNotSame(actions[1], action);
      assertFalse("俯冲 only once", action == actions[2] && chosen.contains(action));
      assertSame(hero, action.targetSelector.pickTarget(true));
      chosen.addElement(action);
      controller.removeAction(action);
    }
    hero.setMp2(0);
    assertEquals(20, actions[1].behavior.apply(bat));

    // poison: 5% of the maximum HP every 25 ticks, gone after 300; the tenth hit puts the hero in rage (attack +100%)
    hp = hero.getHp2();
    int attack = hero.getStats()[2];
    hero.addEffect(Skill.create(1, hero));
    for (int i = 0; i < 300; i++)
      hero.update();
    assertNull(hero.findEffect(1));
    // 300 ticks hold 12 hits, one every 25. With a maximum HP of 200, each hit takes 10, so 120 in
    // all.
    assertEquals(hp - 12 * (hero.getMaxHp2() * 5 / 100), hero.getHp2());
    assertNotNull(hero.findEffect(0));
    assertEquals(2 * attack, hero.getStats()[2]);

    // seal: the gauge stands still and any queued action is dropped until it wears off (150 ticks)
    hero.setGauge(10);
    controller.addAction(hero.getWeapon());
    hero.addEffect(Skill.create(4, hero));
    assertNull(controller.findActionFor(hero));
    for (int i = 0; i < 150; i++)
      hero.update();
    // The gauge reads 0 through the seal's 150 ticks and moves again on the 151st.
    assertEquals(0, hero.getGauge());
    hero.update();
    assertTrue(hero.getGauge() > 0);

    // chant (毒剑, 20 ticks) fills then the action goes on; a chant broken by 俯冲's step cancels the action
    BattleAction poisonSword = hero.getSkills()[0];
    poisonSword.setTarget(slime);
    controller.addAction(poisonSword);
    assertFalse(poisonSword.isDone());
    assertTrue(hero.isChanting());
    for (int i = 0; i < 20; i++)
      hero.update();
    assertEquals(100, hero.getGauge());
    poisonSword.isDone();
    assertEquals("past the chant", 1, ((Integer) SaveTest.field(poisonSword, "step")).intValue());
    controller.removeAction(poisonSword);
    poisonSword.setTarget(slime);
    controller.addAction(poisonSword);
    poisonSword.isDone();
    // A hit during a chant ends the chant, drops the queued action and empties the gauge.
    ItemAction interrupt = new ItemAction((byte) 0, (byte) 100);
    interrupt.current = bat;
    interrupt.target = hero;
    interrupt.singleTarget = true;
    interrupt.execute();
    assertNull(controller.findActionFor(hero));
    assertFalse(hero.isChanting());
    assertEquals(0, hero.getGauge());

    // 硬化 on the slime itself: its cast ends and the defence rises 30%
    BattleAction harden = slime.getSkills()[2];
    harden.setTarget(slime);
    int defence = slime.getStats()[3];
    for (int i = 0; i < 200 && !harden.isDone(); i++)
      slime.tick();
    assertTrue("硬化 ends", harden.isDone());
    // Example: a defence of 20 becomes 26.
    assertEquals(defence * 130 / 100, slime.getStats()[3]);
  }

  @Test
  public void victoryShowsMoneyExperienceDropLevelUpsAndLearnedSkillsThenTheMap() throws Exception {
    openBossBattle(true);
    Character lin = CharacterManager.getInstance().getCharacter(1);
    // 150 plus the battle's exp must reach 190 for level 3 and 回春术.
    lin.setExp(150); // 190 makes level 3, where 回春术 is learned
    long money = Inventory.getInstance().getGold();
    Equipment sword = GameData.getInstance().getGear(0);
    assertNull(Inventory.getInstance().findEquipment(sword));
    hold(true);
    slime.takeDamage(slime.getHp2());
    bat.takeDamage(bat.getHp2());
    hold(false);
    // Rewards are the two enemies' sums scaled by the save's factors. With factor 2 that is 160
    // gold and 200 exp.
    int gold = (30 + 50) * GameData.getInstance().getScaleY(), exp = (40 + 60) * GameData.getInstance().getScaleX();
    String[] expected = { "战斗胜利!", "获得金钱" + gold, "获得装备 青钢剑 X 1", "萧逸获得经验" + exp, "萧逸升级！", "林月获得经验" + exp,
        "林月升级！", "林月学得法术回春术" };
    for (int i = 0; i < expected.length; i++) {
      assertEquals(expected[i], message());
      SaveTest.keys(FIRE);
    }
    Player.waitFor(MapScene.class, 8000);
    assertEquals(money + gold, Inventory.getInstance().getGold());
    assertNotNull(Inventory.getInstance().findEquipment(sword));
    assertEquals(3, lin.getLevel());
    assertEquals(lin.getMaxHp(), lin.getHp());
    // After the battle the character no longer points at its battle unit.
    assertNull(lin.getOwner());
  }

  @Test
  public void defeatOffersThePaidReviveThenGameOverThenTheMainMenu() throws Exception {
    openBossBattle(false);
    hold(true);
    hero.takeDamage(hero.getHp2());
    hold(false);
    assertEquals("我方全军覆灭", message());
    SaveTest.keys(FIRE);
    assertTrue(menuTitle().startsWith("只需2元"));
    SaveTest.keys(FIRE); // 是
    assertEquals("全体原地复活", PurchaseTest.answerUnpaid());
    assertEquals("信息发送失败，请检查话费余额是否足够扣费", message());
    SaveTest.keys(FIRE);
    Player.waitFor(ActionScene.class, 8000);
    Thread.sleep(600); // it stays a second
    SaveTest.keys(FIRE);
    Player.waitFor(MenuScreen.class, 8000);
  }
}
