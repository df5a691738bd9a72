/*
 * Periodic damage on its owner. apply fixes the amount from max HP. tick deals it whenever
 * cooldown is a multiple of damageInterval, and also pushes back the gauge of an owner whose gauge
 * is full and who is not chanting.
 */
package unnamed;

public final class RegenAction extends Skill {

    public static int damageInterval = 60;
    public static int damagePercent = 3;
    public static int gaugePush = 5;

    private int damage;

    public RegenAction(BattleUnit owner) {
        super((byte) 1, owner);
    }

    public final void apply() {
        // Max HP 500 at 3 percent gives 15. Integer division makes any max HP below 34 give 0.
        this.damage = this.owner.getMaxHp2() * damagePercent / 100;
    }

    public final void tick() {
        super.tick();
        if (this.cooldown % damageInterval == 0) {
            this.owner.takeDamage(this.damage);
            if (!this.owner.isChanting() && this.owner.getGauge() == 100) {
                this.owner.pushGaugeBack(gaugePush);
            }
        }

    }
}
