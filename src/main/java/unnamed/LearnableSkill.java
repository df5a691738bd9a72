/*
 * Immutable skill entry. Its id indexes PlayerData's level array and is numbered across all
 * categories in file order.
 */
package unnamed;

// 技能商店里可学的技能，id 为数据中的顺序号
public final class LearnableSkill {
	private int id;

	private String name;

	private String description;

	public LearnableSkill(int id, String name, String description) {
		this.id = id;
		this.name = name;
		this.description = description;
	}

	public final int getId() {
		return this.id;
	}

	public final String getName() {
		return this.name;
	}

	public final String getDescription() {
		return this.description;
	}
}
