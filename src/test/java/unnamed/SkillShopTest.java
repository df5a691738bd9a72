/*
 * Drives the skill shop through the in-game menu's skill row, reusing ItemsTest's static helpers
 * and its shared map for keys, opening, closing and the idle map. The shop is the game's single
 * SkillShopScreen, read through reflection to check its labels, info bar, message box and menu.
 * Tests buy levels against a set amount of gold, open a category with no skills, and carry a
 * learned level through a save and load.
 */
package unnamed;

import static org.junit.Assert.*;
import static unnamed.ItemsTest.*;

import garredor.Player;

import java.lang.reflect.Field;

import org.junit.Test;

/** The skill shop, opened from the in-game menu's skill row. */
public class SkillShopTest {
  SkillShopScreen shop = SkillShopScreen.getInstance();

  /**
   * Looks up the learned levels of every skill in the given category and returns the one at the
   * skill index.
   */
  int level(int category, int skill) {
    return PlayerData.getInstance().getSkillLevels(PlayerData.getInstance().getCategories()[category].getSkills())[skill];
  }

  /** FIRE, 购买: the message it answers */
  String buy() throws Exception {
    // FIRE opens the action menu, DOWN and FIRE pick 购买; the first line of the message box is read
    // before the last FIRE closes it.
    keys(FIRE, DOWN, FIRE);
    String said = ((MessageBox2) SaveTest.field(shop, "messageBox")).lines[0];
    keys(FIRE);
    return said;
  }

  @Test
  public void buysSkillLevelsWithMoneyUpToLv3() throws Exception {
    map();
    // Adds the difference needed to make gold exactly 9999. The asserts below show that two
    // purchases leave 3999, one short of the third level; after one more coin the third purchase
    // leaves 0.
    Inventory.getInstance().addGold(3000 + 3000 + 4000 - 1 - (int) Inventory.getInstance().getGold());
    open(2, null);
    keys(RIGHT, DOWN); // 法术, 天雷诀
    assertEquals("引天雷攻击全体敌人", ((String[]) SaveTest.field(SaveTest.field(shop, "infoBar"), "lines"))[0]);
    assertEquals("购买成功", buy());
    assertEquals(1, level(1, 1));
    assertEquals("升级天雷诀到Lv2", ((String[]) SaveTest.field(shop, "skillLabels"))[1]);
    assertEquals("购买成功", buy());
    assertEquals("金钱不足", buy());
    assertEquals(2, level(1, 1));
    assertEquals(3999, Inventory.getInstance().getGold());
    Inventory.getInstance().addGold(1);
    assertEquals("购买成功", buy());
    assertEquals(0, Inventory.getInstance().getGold());
    assertEquals("技能天雷诀已满级", ((String[]) SaveTest.field(shop, "skillLabels"))[1]);
    keys(FIRE); // full: no 购买 menu
    assertTrue(((ActionMenu) SaveTest.field(shop, "menu")).isDone());
    keys(LEFT, BACK);
    closed();
    // The untouched skills must still be at level 0, showing the purchases changed only 天雷诀.
    assertEquals(0, level(0, 1) + level(1, 0));
  }

  @Test
  public void aCategoryWithNoSkillsOpensAndSellsNothing() throws Exception {
    map();
    Field categories = PlayerData.class.getDeclaredField("categories");
    categories.setAccessible(true);
    SkillCategory[] all = PlayerData.getInstance().getCategories();
    // Puts an empty category first, followed by the first real one. The finally block restores the
    // original array so later tests see the real categories.
    categories.set(PlayerData.getInstance(), new SkillCategory[] { new SkillCategory("空", new LearnableSkill[0]), all[0] });
    try {
      open(2, null);
      // Moving away and back lands on the empty category; FIRE there must open no menu and leave
      // the info bar without lines.
      keys(DOWN, UP, FIRE);
      assertNull(SaveTest.field(SaveTest.field(shop, "infoBar"), "lines"));
      assertTrue(((ActionMenu) SaveTest.field(shop, "menu")).isDone());
      keys(RIGHT, LEFT, BACK);
      closed();
    } finally {
      categories.set(PlayerData.getInstance(), all);
    }
  }

  @Test
  public void skillLevelsSurviveSaveAndLoad() throws Exception {
    map();
    PlayerData.getInstance().learnSkill(new LearnedSkill(PlayerData.getInstance().getCategories()[2].getSkills()[1], 2));
    ActionManager.getInstance().saveToSlot(3);
    PlayerData.getInstance().clear();
    ActionManager.getInstance().loadFrom(ActionManager.getInstance().getSaveSlots()[3]);
    // Waits up to 200 × 50 ms for a MapScene other than the one before the load.
    for (int i = 0; i < 200 && (Player.screen() == map || !(Player.screen() instanceof MapScene)); i++)
      Thread.sleep(50);
    // Updates the shared map so later tests that call map() use the scene that is now showing.
    map = (MapScene) Player.screen();
    assertEquals(2, level(2, 1));
  }
}
