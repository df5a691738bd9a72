/*
 * Raises stat slots 2 and 4 by a shared percentage of their base values, then removes exactly that
 * raise.
 */
package unnamed;

public final class PercentStatBonus extends Skill {

    /**
     * Static, so every instance reads the same value.
     */
    public static byte percent = 0;
    private int bonus2;
    private int bonus4;

    public PercentStatBonus(BattleUnit unit) {
        super((byte) 0, unit);
    }

    @Override
    public final void apply() {
        // Integer division truncates: base 57 at 10 percent gives 5.
        bonus2 = owner.getBaseStats()[2] * percent / 100;
        bonus4 = owner.getBaseStats()[4] * percent / 100;
        owner.getStats()[2] += bonus2;
        owner.getStats()[4] += bonus4;
    }

    @Override
    public final void revert() {
        // Uses the stored bonuses, so the result matches apply even if percent has changed since.
        owner.getStats()[2] -= bonus2;
        owner.getStats()[4] -= bonus4;
        owner.resetRageCounter();
    }
}
