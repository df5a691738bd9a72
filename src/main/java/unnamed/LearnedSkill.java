/*
 * Pairs a skill with a level increment, which PlayerData.learnSkill adds to the stored level.
 */
package unnamed;

// 一次学习：技能及所加的等级
public final class LearnedSkill {
	private LearnableSkill skill;

	private int levels;

	public LearnedSkill(LearnableSkill skill, int levels) {
		this.skill = skill;
		this.levels = levels;
	}

	public final LearnableSkill getSkill() {
		return this.skill;
	}

	public final int getLevels() {
		return this.levels;
	}
}
