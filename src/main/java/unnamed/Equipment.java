/*
 * Holds an equippable item's slot, wearer and a list of stat bonuses; getBonus adds up every bonus
 * that matches one stat and scales percentage entries by the base it is given.
 */
package unnamed;

import java.util.Vector;

// 装备：slot 为装备栏 0..6，wearer 为穿戴者 0 主角, 1 同伴, 2 任何人
public final class Equipment extends Action {
	// 属性名，下标即属性编号
	public static String[] statLabels = { "体质", "精神", "攻击", "防御", "法攻", "法防", "身法", "速度" };

	private byte slot;

	private byte wearer;

	// 每项加成 {属性, 是否百分比, 数值}
	private Vector attributes = new Vector(4);

	public Equipment(int id, String name, String description, byte slot, byte wearer, int price) {
		super(id, name, description, price);
		this.slot = slot;
		this.wearer = wearer;
	}

	public final void addAttribute(byte attr, boolean percent, short value) {
		// Each bonus is stored as int[3] with flag 1 for percent, so getBonus can read any entry
		// the same way.
		this.attributes.addElement(new int[] { attr, percent ? 1 : 0, value });
	}

	// 对属性attr的加成，百分比按base计算
	public final int getBonus(byte attr, int base) {
		int bonus = 0;
		for (int i = 0; i < this.attributes.size(); i++) {
			int[] entry = (int[]) this.attributes.elementAt(i);
			if (entry[0] == attr) {
				// Several entries for the same stat add up. Percent uses integer division: base
				// 250 with 10 gives 25.
				bonus += entry[1] == 1 ? base * entry[2] / 100 : entry[2];
			}
		}
		return bonus;
	}

	public final byte getSlot() {
		return this.slot;
	}

	public final byte getWearer() {
		return this.wearer;
	}
}
