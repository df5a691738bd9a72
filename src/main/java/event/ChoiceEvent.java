/*
 * Shows a choice panel through the dialog manager. Once onChoice reports the picked index, it
 * clears the dialog and runs the selected node when the index equals expectedIndex, or the other
 * node for any other index. link resolves both slot numbers against a shared node array and must
 * run before onChoice, or neither branch fires.
 */
package event;

import unnamed.DialogManager;

public final class ChoiceEvent extends EventNode
{
  private String text;
  private String[] choices;
  private int expectedIndex;
  /**
   * A slot of -1 leaves its node null, so that choice only clears the dialog.
   */
  private byte selectedSlot = -1;
  private byte otherSlot = -1;
  private EventNode onSelected;
  private EventNode onOther;
  
  public ChoiceEvent(String text, String[] choices, int expectedIndex, byte selectedSlot, byte otherSlot)
  {
    this.text = text;
    this.choices = choices;
    this.expectedIndex = expectedIndex;
    this.selectedSlot = selectedSlot;
    this.otherSlot = otherSlot;
  }
  
  public final String[] getChoices()
  {
    return this.choices;
  }
  
  public final String getText()
  {
    return this.text;
  }
  
  public final void onChoice(int index)
  {
    DialogManager.getInstance().clear();
    if (index != this.expectedIndex)
    {
      if (this.onOther != null) {
        this.onOther.execute();
      }
      return;
    }
    if (this.onSelected != null) {
      this.onSelected.execute();
    }
  }
  
  public final void execute()
  {
    DialogManager.getInstance().showChoicePanel(this);
  }
  
  protected final void link(EventNode[] nodes)
  {
    if (this.selectedSlot != -1) {
      this.onSelected = nodes[this.selectedSlot];
    }
    if (this.otherSlot != -1) {
      this.onOther = nodes[this.otherSlot];
    }
  }
}
