package unnamed;

// 睡眠：同封印，受到伤害时按counterRate几率醒来
public final class HitSkill extends TimedTask {
	public static int counterRate;

	public HitSkill(BattleUnit owner) {
		super((byte) 2, owner);
	}

	public final void onHit() {
		if (RandomUtil.chance(counterRate)) {
			setCooldown(readyTicks[2]);
		}
	}
}
