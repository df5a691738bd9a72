package event;

import unnamed.Npc;
import unnamed.SlotManager;

public final class ActionCommand
{
  private Npc npc;
  private int value;
  private short id;
  private int amount;
  private int extra;
  private int kind;
  
  public ActionCommand(Npc npc, int value)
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
      this.npc.setFlag(this.value);
    } else if (this.kind == 1) {
      SlotManager.getInstance().getSlot(this.id).setValue(this.amount);
    } else {
      SlotManager.getInstance().getSlot(this.id).setValueAt(this.extra, this.amount);
    }
  }
}
