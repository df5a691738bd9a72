package unnamed;

public final class SetFlagAction extends Command2 {
    private BattleUnit target;
    private boolean flag;

    public SetFlagAction(final boolean flag, final BattleUnit target) {
        this.flag = flag;
        this.target = target;
    }

    public final Command2 copy() {
        return new SetFlagAction(this.flag, this.target);
    }

    public final void execute() {
        this.current.copyFrom(this.flag, this.target);
    }

    public final boolean isDone() {
        if (this.current.getState() == 1) {
            return true;
        }
        return false;
    }
}
