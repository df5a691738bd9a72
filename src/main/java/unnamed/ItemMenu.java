/*
 * Builds one label per stack, the name plus " x" and the count, and opens the list under the 物品
 * title.
 */
package unnamed;

// 战斗中的物品列表：名称与数量
public final class ItemMenu extends SkillMenu {

	public final void open(ActorRef[] stacks) {
		String[] labels = labels(stacks.length);
		for (int i = 0; i < stacks.length; i++) {
			labels[i] = stacks[i].getItem().getName() + " x" + stacks[i].getCount();
		}
		open("物品", labels);
	}
}
