/*
 * Restores battle units, then runs the next chained node if set.
 */
package event;

import unnamed.BattleController;

public final class FlushEvent extends ChainEvent
{
  public final void execute()
  {
    BattleController.getInstance().restoreUnits();
    if (this.next != null) {
      this.next.execute();
    }
  }
}
