/*
 * Picks a uniformly random living unit from one side: it counts the living units, draws an index
 * below that count, then walks to that unit.
 */
package unnamed;

// 敌方AI的单体目标选择：随机一个存活的单位
public final class ActionData {
	// enemySide: 右方(玩家)单位，否则左方(敌方自己)单位
	public final BattleUnit pickTarget(boolean enemySide) {
		BattleUnit[] units = enemySide ? BattleController.getInstance().getRightUnits() : BattleController.getInstance().getLeftUnits();
		int count = 0;
		for (int i = 0; i < units.length; i++) {
			if (units[i] != null && units[i].getHp2() > 0) {
				count++;
			}
		}
		// With no living unit the count stays 0, so nothing matches and null is returned.
		count = RandomUtil.nextInt(count, true);
		for (int i = 0; i < units.length; i++) {
			if (units[i] != null && units[i].getHp2() > 0 && count-- == 0) {
				return units[i];
			}
		}
		return null;
	}
}
