/*
 * Singleton built on first use from skill.bin. It reads categories and their skills and numbers
 * each skill across all categories, so one byte array holds every level. write and read move
 * exactly that many bytes, so the save layout depends on the number of skills in the file.
 */
package unnamed;

import garredor.GameCanvas;
import garredor.GarreDorMidlet;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

// 技能商店的技能分类与玩家已学的技能等级（随存档保存）
public final class PlayerData {
	private static PlayerData instance = new PlayerData();

	private SkillCategory[] categories;

	// 每个可学技能的等级，按id
	private byte[] levels;

	public static PlayerData getInstance() {
		return instance;
	}

	private PlayerData() {
		DataReader in = new DataReader(GarreDorMidlet.getInputStream(GameCanvas.resourcePath + "skill.bin"));
		this.categories = new SkillCategory[in.readByte()];
		// The id keeps counting across categories, so its final value is the total number of
		// skills and sets the size of the level array.
		int id = 0;
		for (int i = 0; i < this.categories.length; i++) {
			String name = in.readString();
			LearnableSkill[] skills = new LearnableSkill[in.readByte()];
			for (int j = 0; j < skills.length; j++) {
				skills[j] = new LearnableSkill(id++, in.readString(), in.readString());
			}
			this.categories[i] = new SkillCategory(name, skills);
		}
		in.close();
		this.levels = new byte[id];
	}

	public final SkillCategory[] getCategories() {
		return this.categories;
	}

	public final int[] getSkillLevels(LearnableSkill[] skills) {
		int[] result = new int[skills.length];
		for (int i = 0; i < skills.length; i++) {
			result[i] = this.levels[skills[i].getId()];
		}
		return result;
	}

	public final void learnSkill(LearnedSkill learned) {
		// Levels are bytes, so sums above 127 wrap.
		this.levels[learned.getSkill().getId()] += learned.getLevels();
	}

	public final void clear() {
		this.levels = new byte[this.levels.length];
	}

	public final void write(DataOutputStream out) throws IOException {
		out.write(this.levels);
	}

	public final void read(DataInputStream in) throws IOException {
		in.readFully(this.levels);
	}
}
