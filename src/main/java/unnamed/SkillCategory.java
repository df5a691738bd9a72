/*
 * Named group of learnable skills, built by PlayerData in file order.
 */
package unnamed;

// 技能商店的一类技能
public final class SkillCategory {
	private String name;

	private LearnableSkill[] skills;

	public SkillCategory(String name, LearnableSkill[] skills) {
		this.name = name;
		this.skills = skills;
	}

	public final String getName() {
		return this.name;
	}

	public final LearnableSkill[] getSkills() {
		return this.skills;
	}
}
