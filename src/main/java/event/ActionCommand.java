/*
 * Stores one deferred state change and applies it when execute runs: kind 0 sets an actor's action
 * index, kind 1 sets a slot's state index, and kind 2 sets one state value, selected by extra, on
 * a slot.
 */
package event;

import unnamed.Actor;
import unnamed.SlotManager;

public final class ActionCommand
{
  private Actor npc;
  private int value;
  private short id;
  private int amount;
  private int extra;
  /**
   * Fixed by the constructor used; execute treats every kind other than 0 and 1 as 2.
   */
  private int kind;
  
  public ActionCommand(Actor npc, int value)
  {
    this.npc = npc;
    this.value = value;
    this.kind = 0;
  }
  
  public ActionCommand(short id, int amount)
  {
    this.id = id;
    this.amount = amount;
    this.kind = 1;
  }
  
  public ActionCommand(short id, int extra, int amount)
  {
    this.id = id;
    this.extra = extra;
    this.amount = amount;
    this.kind = 2;
  }
  
  public final void execute()
  {
    if (this.kind == 0) {
      this.npc.setActionIndex(this.value);
    } else if (this.kind == 1) {
      SlotManager.getInstance().getSlot(this.id).setStateIndex(this.amount);
    } else {
      SlotManager.getInstance().getSlot(this.id).setStateValue(this.extra, this.amount);
    }
  }
}
