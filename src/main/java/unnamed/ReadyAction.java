/*
 * Battle command that makes a unit strike; the unit is looked up by name if one was given, else
 * the current unit is used, and the command stays unfinished until that unit's state reads 1.
 */
package unnamed;

// 让指定战斗单元做出攻击动作
public final class ReadyAction extends Command2 {
	
	// 目标战斗单元的名字
	private String name;

	public ReadyAction(String name) {
		this.name = name;
	}
	
	public final Command2 copy() {
		return new ReadyAction(this.name);
	}

	public final void execute() {
		if (this.name != null) {
			this.current = BattleController.getInstance().getUnitByName(this.name);
		}

		this.current.strike();
	}

	public final boolean isDone() {
		if (this.current.getState() == 1) {
			return true;
		} else {
			return false;
		}
	}

}
