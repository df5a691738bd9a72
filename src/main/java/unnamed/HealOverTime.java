package unnamed;

public final class HealOverTime extends Skill {
    public static int healInterval = 60;
    public static int healPercent = 5;
    private int healAmount = (healPercent * this.owner.getMaxHp2()) / 100;

    public HealOverTime(BattleUnit owner) {
        super((byte) 5, owner);
    }

    public final void tick() {
        super.tick();
        if (this.cooldown % healInterval == 0) {
            this.owner.takeDamage(this.healAmount);
        }
    }
}
