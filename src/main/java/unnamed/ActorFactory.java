/*
 * Subclasses build a BattleUnit, given whether it belongs to the player.
 */
package unnamed;

public abstract class ActorFactory
{
	public abstract BattleUnit create(boolean isPlayer);
}
