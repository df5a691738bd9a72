/*
 * Skill of kind 5 that calls takeDamage on its owner with damagePercent of its max HP. It does so
 * whenever the inherited cooldown, after super.tick(), is a multiple of damageInterval.
 */
package unnamed;

public final class HealOverTime extends Skill {
    public static int damageInterval = 60;
    public static int damagePercent = 5;
    /**
     * Computed once when the skill is created, e.g. 5% of 400 is 20, so later max-HP changes do
     * not alter it.
     */
    private int damage = (damagePercent * this.owner.getMaxHp2()) / 100;

    public HealOverTime(BattleUnit owner) {
        super((byte) 5, owner);
    }

    public final void tick() {
        super.tick();
        if (this.cooldown % damageInterval == 0) {
            this.owner.takeDamage(this.damage);
        }
    }
}
