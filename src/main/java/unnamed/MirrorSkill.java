package unnamed;

// 回复：每burstInterval个tick回复burstPercent%的生命
public final class MirrorSkill extends Skill {
	public static int burstInterval;
	public static int burstPercent;

	public MirrorSkill(BattleUnit owner) {
		super((byte) 8, owner);
	}

	public final void tick() {
		super.tick();
		if (this.cooldown % burstInterval == 0) {
			this.owner.heal(this.owner.getMaxHp2() * burstPercent / 100);
		}
	}
}
