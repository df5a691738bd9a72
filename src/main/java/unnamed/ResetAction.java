/*
 * Makes its action the battle's current action and shows message 0 when the owner has the action
 * equipped or the action is special; isDone is true at once.
 */
package unnamed;

public final class ResetAction extends Command2 {

    public final void execute() {
        BattleController backend = BattleController.getInstance();
        backend.setCurrentAction(this.action);
        if (this.action.getOwner().containsEquip(this.action) || this.action.isSpecial()) {
            MessageBox.show((byte) 0);
        }

    }

    public final Command2 copy() {
        return new ResetAction();
    }

    public final boolean isDone() {
        return true;
    }
}
