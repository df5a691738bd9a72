/*
 * A battle command that makes a unit start chanting at a given level and waits until its gauge is
 * full.
 */
package unnamed;

public final class SkillAction extends Command2
{
    private short level;
    private String name;

    public SkillAction(String name, short level) {
        this.name = name;
        this.level = level;
    }

    public final Command2 copy() {
        return new SkillAction(this.name, this.level);
    }

    public final void execute() {
        // With a name, the acting unit is looked up by that name; otherwise the unit already set
        // as current is used.
        if (this.name != null) {
            this.current = BattleController.getInstance().getUnitByName(this.name);
        }
        this.current.startChant(level);
    }

    public final boolean isDone() {
        if (this.current.isChanting() && this.current.getState() != 8
                && (!this.singleTarget || this.singleTarget && BattleController.getInstance().isInBattleSlots(this.target))) {
            if (this.current.getState() != 0) {
                this.current.stand();
            }
            if (this.current.getGauge() == 100) {
                return true;
            }
        } else {
            // Otherwise the chant is abandoned: the action is removed, the gauge is reset and the
            // unit walks, and isDone keeps returning false.
            BattleController.getInstance().removeAction(this.action);
            this.current.resetGauge();
            this.current.walk(true);
        }
        return false;
    }
}
