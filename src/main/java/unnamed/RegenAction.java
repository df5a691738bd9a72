package unnamed;

public final class RegenAction extends Skill {

    public static int regenInterval = 60;
    public static int regenPercent = 3;
    public static int regenAmount = 5;

    private int regenValue;

    public RegenAction(BattleUnit owner) {
        super((byte) 1, owner);
    }

    public final void apply() {
        this.regenValue = this.owner.getMaxHp2() * regenPercent / 100;
    }

    public final void tick() {
        super.tick();
        if (this.cooldown % regenInterval == 0) {
            this.owner.takeDamage(this.regenValue);
            if (!this.owner.isChanting() && this.owner.getGauge() == 100) {
                this.owner.pushGaugeBack(regenAmount);
            }
        }

    }
}
