package unnamed;

public final class PercentStatBonus extends Skill {

    public static byte percent = 0;
    private int bonus2;
    private int bonus4;

    public PercentStatBonus(BattleUnit unit) {
        super((byte) 0, unit);
    }

    @Override
    public final void apply() {
        bonus2 = unit.getBaseStats()[2] * percent / 100;
        bonus4 = unit.getBaseStats()[4] * percent / 100;
        unit.getStats()[2] += bonus2;
        unit.getStats()[4] += bonus4;
    }

    @Override
    public final void revert() {
        unit.getStats()[2] -= bonus2;
        unit.getStats()[4] -= bonus4;
        unit.resetRageCounter();
    }
}
