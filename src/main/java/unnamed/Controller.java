/*
 * Abstract action that a subclass applies either to one Character or to the whole party. The
 * constructor fixes which of these scopes isForAll reports.
 */
package unnamed;

public abstract class Controller
{
	// true 用于全队, false 用于所选的一人
	private boolean forAll;
	
	public Controller(boolean forAll)
	{
		this.forAll = forAll;
	}
	
	public final boolean isForAll()
	{
		return forAll;
	}
	
	public abstract boolean canApplyToAll();
	
	public abstract boolean canApply(Character character);
	
	public abstract void applyToAll();
	
	public abstract void apply(Character character);
}
