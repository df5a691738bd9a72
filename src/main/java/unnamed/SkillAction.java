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

    public final void run() {
        if (this.name != null) {
            this.current = BattleController.getInstance().getUnitByName(this.name);
        }
        this.current.enterRageMode(level);
    }

    public final boolean isDone() {
        if (this.current.isRageMode() && this.current.getState() != 8
                && (!this.allTargets || this.allTargets && this.controller.isTargetable(this.target))) {
            if (this.current.getState() != 0) {
                this.current.stand();
            }
            if (this.current.getRageValue() == 100) {
                return true;
            }
        } else {
            this.controller.getLeftUnits();
            this.current.exitRageMode();
            this.current.walk(true);
        }
        return false;
    }
}
