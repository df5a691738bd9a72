/*
 * Base for action steps: subclasses act on the stored target or targets, report completion through
 * isDone and duplicate themselves through copy.
 */
package unnamed;

// 行动脚本中的一步，由BattleAction依次执行
public abstract class Command2 {
	protected BattleAction action;

	// 执行行动的单元
	protected BattleUnit current;

	protected BattleUnit target;

	protected BattleUnit[] targets;

	protected boolean singleTarget;

	public abstract Command2 copy();

	public abstract void execute();

	public abstract boolean isDone();
}
