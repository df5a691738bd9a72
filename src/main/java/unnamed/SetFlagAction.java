/*
 * A battle command that copies the template unit into the acting unit with the given flag, and
 * counts as finished once the acting unit reaches state 1.
 */
package unnamed;

public final class SetFlagAction extends Command2 {
    private BattleUnit template;
    private boolean flag;

    public SetFlagAction(final boolean flag, final BattleUnit template) {
        this.flag = flag;
        this.template = template;
    }

    public final Command2 copy() {
        return new SetFlagAction(this.flag, this.template);
    }

    public final void execute() {
        this.current.copyFrom(this.flag, this.template);
    }

    public final boolean isDone() {
        if (this.current.getState() == 1) {
            return true;
        }
        return false;
    }
}
