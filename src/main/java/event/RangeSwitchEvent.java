/*
 * Chooses a branch from how many of a material the inventory holds: the first index whose
 * inclusive range lowerBounds..upperBounds contains the count runs its branch, otherwise the
 * fallback runs. link fills branches and fallback from a shared node array by id, with -1 meaning
 * none.
 */
package event;

import unnamed.ActorRef;
import unnamed.Inventory;
import unnamed.Material;

public final class RangeSwitchEvent extends EventNode
{
  private Material variable;
  private int[] lowerBounds;
  private int[] upperBounds;
  private int[] branchIds;
  private EventNode[] branches;
  private int fallbackId;
  private EventNode fallback;
  
  public RangeSwitchEvent(Material variable, int[] lowerBounds, int[] upperBounds, int[] branchIds, int fallbackId)
  {
    this.variable = variable;
    this.lowerBounds = lowerBounds;
    this.upperBounds = upperBounds;
    this.branchIds = branchIds;
    this.branches = new EventNode[branchIds.length];
    this.fallbackId = fallbackId;
  }
  
  public final void execute()
  {
    ActorRef stack;
    int j;
    if ((stack = Inventory.getInstance().findStack(this.variable)) != null) {
      j = stack.getCount();
    } else {
      // No stack counts as 0; with ranges 0..0 and 1..5, a count of 3 matches index 1.
      j = 0;
    }
    int k = 0;
    int m = 0;
    for (; (m < this.branches.length) && (k == 0); m++) {
      if ((j >= this.lowerBounds[m]) && (j <= this.upperBounds[m]))
      {
        // Set even when the branch is null, so a matching range without a node still skips the
        // fallback.
        k = 1;
        if (this.branches[m] != null) this.branches[m].execute();
      }
    }
    if ((k == 0) && (this.fallback != null)) {
      this.fallback.execute();
    }
  }
  
  protected final void link(EventNode[] nodes)
  {
    for (int i = 0; i < this.branchIds.length; i++) {
      if (this.branchIds[i] != -1) {
        this.branches[i] = nodes[this.branchIds[i]];
      }
    }
    if (this.fallbackId != -1) {
      this.fallback = nodes[this.fallbackId];
    }
  }
}
