/*
 * Battle command that passes a unit to BattleController.retireLeftUnit; the unit is looked up by
 * name if one was given, else the preset current unit is used, and it finishes at once.
 */
package unnamed;

public final class ContinueAction extends Command2 {

	private String name;
	public ContinueAction(String name) {

		this.name = name;
	}

	public final Command2 copy() {
		return new ContinueAction(this.name);
	}
	
	public final void execute() {
		if (this.name != null) {
			this.current = BattleController.getInstance().getUnitByName(this.name);
		}
		
		BattleController.getInstance().retireLeftUnit(this.current);
	}

	public final boolean isDone() {
		return true;
	}

}
