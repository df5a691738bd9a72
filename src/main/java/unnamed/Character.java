/*
 * Holds one party member's progress and battle data. Base values plus per-level growth give each
 * stat in getStat, equipment bonuses adjust it, and getMaxHp and getMaxMp scale the result.
 * writeState and readState use one fixed order (hp, mp, rage, level, exp, the seven slots, base
 * values, party flag), so the two must change together. Equipping and unequipping move items
 * through the shared Inventory, then cap hp and mp to the new maximums.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

// 角色
public final class Character 
	  extends Actor {
	
	/**
	 * Passed to SpriteBank as an id by getWidth; width stays -1 until that first lookup.
	 */
	private short x;
	private short width = -1;

	private short y;
	private short height = -1;
	
	/**
	 * Handed to the owning BattleUnit as its speed bonus in setOwner.
	 */
	private short speed;

	// 公式 level * level * [0] + level * [1] + [2] 的系数
	public static int[] statBase = new int[3];

	// 每级成长值
	public short[] growthValues = new short[8];
	
	// 基础值
	public short[] baseValues = new short[8];
	
	public byte[] extraStatsA; 
	public byte[] extraStatsB;

	 /**
	  * Indexed by slot number, and a null entry is an empty slot.
	  */
	 public Equipment[] equipSlots = new Equipment[7];

	private String name;

	private int hp;

	private int mp;

	private boolean main;

	private byte level;

	private int exp;

	public String unitName;

	private int rage;

	private int rageCooldown;

	private BattleUnit owner;

	public Character(String sprType, String name, MapData home, boolean main,
			byte level, int exp, short x, short y, short speed) {
		super(home);

		this.name = name;
		this.main = main;
		this.level = level;
		this.exp = exp;
		this.x = x;
		this.y = y;
		this.speed = speed;
	}

	public final String getName() {
		return this.name;
	}

	// 保存状态
	public final void writeState(DataOutputStream out) throws IOException {
		// hp and mp are written as shorts, and readState sign-extends them back.
		out.writeShort(hp);
		out.writeShort(mp);

		out.writeByte(rage);
		out.writeByte(level);
		out.writeInt(exp);

		for (int i = 0; i < equipSlots.length; i++) {
			if (equipSlots[i] != null) {
				out.writeBoolean(true);
				out.writeShort(equipSlots[i].getId());
			} else {
				out.writeBoolean(false);
			}
		}

		for (int i = 0; i < baseValues.length; i++) {
			out.writeShort(baseValues[i]);
		}

		// Party membership is saved as a flag; readState re-adds the character to CharacterManager
		// when it is true.
		out.writeBoolean(CharacterManager.getInstance().isInParty(this));
	}

	// 读取状态
	public final void readState(DataInputStream in) throws IOException {
		this.hp = in.readShort();
		this.mp = in.readShort();

		this.rage = in.readByte();
		this.level = in.readByte();
		this.exp = in.readInt();

		for (int i = 0; i < this.equipSlots.length; i++) {
			if (in.readBoolean()) {
				this.equipSlots[i] = GameData.getInstance().getGear(in
						.readShort());
			}
		}

		for (int i = 0; i < this.baseValues.length; i++) {
			this.baseValues[i] = in.readShort();
		}

		if (in.readBoolean()) {
			CharacterManager.getInstance().addCharacter(this);
		}

	}

	public final int getLevelUpExp() {
		// Level-up threshold from the shared coefficients: with statBase {10, 5, 0} at level 3 it
		// is 3*3*10 + 5*3 + 0 = 105.
		return this.level * this.level * statBase[0] + statBase[1]
				* this.level + statBase[2];
	}

	public final BattleUnit getOwner() {
		return this.owner;
	}

	public final void setOwner(BattleUnit bu) {
		this.owner = bu;
		if (bu != null) {
			bu.setSpeedBonus(this.speed);
		}
	}

	public final short getX() {
		return this.x;
	}

	public final short getY() {
		return this.y;
	}

	// 首次调用时从精灵数据中取得
	public final short getWidth() {
		// -1 means not loaded yet; the first frame short for x is cached as the width.
		if (this.width == -1) {
			this.width = SpriteBank.getInstance().getFrameShorts(this.x)[0];
		}
		return this.width;
	}

	public final short getHeight() {
		if (this.height == -1) {
			this.height = SpriteBank.getInstance().getFrameShorts(this.y)[0];
		}
		return this.height;
	}

	// 经验
	public final int getExp() {
		return this.exp;
	}

	// 经验
	public final void setExp(int newExp) {
		this.exp = newExp;
	}

	// 等级
	public final byte getLevel() {
		return this.level;
	}

	// 等级
	public final void setLevel(byte newLevel) {
		this.level = newLevel;
	}

	// 装备栏
	public final Equipment[] getEquipment() {
		return this.equipSlots;
	}

	// Character穿装备
	public final void equip(int slot, ConsumableItem consumable) {
		// The item replaces the slot and one unit leaves the inventory; a lower stat can shrink
		// the maximums, so hp and mp are capped afterwards.
		this.equipSlots[slot] = consumable.getItem();
		Inventory.getInstance().reduceEquipment(consumable, 1);

		if (this.hp > getMaxHp()) {
			this.hp = getMaxHp();
		}
		if (this.mp > getMaxMp()) {
			this.mp = getMaxMp();
		}
	}

	// Character脱装备
	public final void unequip(int slot) {
		// The item goes back to the inventory as a one-count entry before the slot is cleared;
		// losing its bonus can lower the maximums.
		Inventory.getInstance()
				.addEquipment(new ConsumableItem(this.equipSlots[slot], 1));
		this.equipSlots[slot] = null;

		if (this.hp > getMaxHp()) {
			this.hp = getMaxHp();
		}
		if (this.mp > getMaxMp()) {
			this.mp = getMaxMp();
		}
	}

	// 属性值，bonus为true时加上装备加成
	public final int getStat(byte attr, boolean bonus) {
		// Unequipped value is base plus growth for each level above 1: base 20, growth 3, level 5
		// gives 20 + 4*3 = 32.
		int value = this.baseValues[attr] + (this.level - 1)
				* this.growthValues[attr]; 
		
		if (bonus) {
			int equipLevel = value;
			// Each item's bonus is computed from the unequipped value, not the running total, so
			// bonuses do not compound; the sum is floored at 0.
			for (int i = 0; i < this.equipSlots.length; i++) {
				if (this.equipSlots[i] != null) {
					equipLevel += this.equipSlots[i]
							.getBonus(attr, value);
				}
			}
			if (equipLevel < 0) {
				equipLevel = 0;
			}
			return equipLevel;
		} 
		return value;
	}

	// 在给定某件装备的情况下，能有多少attibute
	public final int getStatWith(byte attr, byte slot, Equipment equip) {
		// Same sum as getStat with bonuses, except equip (or nothing if null) stands in for the
		// item in slot, so a swap can be previewed without touching equipSlots.
		int base = this.baseValues[attr] + (this.level - 1)
				* this.growthValues[attr];
		int value = base;
		for (int i = 0; i < this.equipSlots.length; i++) {
			if (i == slot) {
				if (equip != null) {
					value += equip.getBonus(attr, base);
				}
			} else {
				if (this.equipSlots[i] != null) {
					value += this.equipSlots[i].getBonus(attr, base);
				}
			}
		}
		if (value < 0) {
			value = 0;
		}
		return value;
	}

	public final int getHp() {
		return this.hp;
	}

	public final void setHp(int value) {
		this.hp = value;
	}

	public final int getMp() {
		return this.mp;
	}

	public final void setMp(int value) {
		this.mp = value;
	}

	public final int getMaxHp() {
		// Ten times attribute 0 with bonuses, e.g. 32 gives 320; max mp below uses attribute 1
		// times five.
		return getStat((byte) 0, true) * 10;
	}

	public final int getMaxMp() {
		return getStat((byte) 1, true) * 5;
	}

	public final boolean isMain() {
		return this.main;
	}

	public final int getRage() {
		return this.rage;
	}

	public final void setRage(int rage) {
		this.rage = rage;
	}

	public final int getRageCooldown() {
		return this.rageCooldown;
	}

	public final void setRageCooldown(int rageCooldown) {
		this.rageCooldown = rageCooldown;
	}

}
