/*
 * A battle command with three modes, applied either to the single target or to every unit in
 * targets. Mode 0 may cancel a chanting unit's actions, mode 1 pushes back the gauge of a unit
 * that is not chanting, and any other mode moves a non-chanting target's gauge to the acting unit.
 * The whole effect happens in execute, so isDone is always true.
 */
package unnamed;

public final class ItemAction extends Command2 {
    private static byte MODE_SELF;
    private static byte MODE_TARGET;
    public static byte MODE_ALL;
    private byte mode;
    private byte param;

    static {
        ItemAction.MODE_SELF = 0;
        ItemAction.MODE_TARGET = 1;
        ItemAction.MODE_ALL = 2;
    }

    public ItemAction(final byte mode) {
        this.mode = mode;
    }

    public ItemAction(final byte mode, final byte param) {
        this.mode = mode;
        this.param = param;
    }

    public final Command2 copy() {
        // MODE_ALL never reads param, so the copy is made without it.
        if (this.mode == ItemAction.MODE_ALL) {
            return new ItemAction(this.mode);
        }
        return new ItemAction(this.mode, this.param);
    }

    public final void execute() {
        if (this.singleTarget) {
            this.applyTo(this.target);
            return;
        }
        for (int i = 0; i < this.targets.length; ++i) {
            this.applyTo(this.targets[i]);
        }
    }

    private void applyTo(final BattleUnit battleUnit) {
        if (battleUnit != null) {
            if (this.mode == ItemAction.MODE_SELF) {
                if (battleUnit.isChanting() && RandomUtil.chance(this.param)) {
                    BattleController.getInstance().cancelActionsFor(battleUnit);
                    return;
                }
            } else if (this.mode == ItemAction.MODE_TARGET) {
                if (!battleUnit.isChanting()) {
                    battleUnit.pushGaugeBack(this.param);
                    return;
                }
            } else if (!battleUnit.isChanting()) {
                // takes over the target's rage value
                this.current.resetGauge();
                this.current.setGauge(battleUnit.getGauge());
                battleUnit.resetGauge();
            } else {
                // When the target is chanting, the acting unit only loses its own gauge and the
                // target keeps its value.
                this.current.resetGauge();
            }
        }
    }

    public final boolean isDone() {
        return true;
    }
}
