/*
 * Shows one line of dialog in a text box shared by every instance and, on finish, clears the scene
 * and runs the next chained node. The first execute builds the box; later calls reuse it through
 * showSimple or showPaged, depending on whether a portrait id was given.
 */
package event;

import unnamed.SceneManager;
import unnamed.TextBox;

public final class DialogEvent extends ChainEvent
{
  private String speaker;
  private String text;
  private boolean withPortrait;
  private short portraitId;
  private static TextBox dialogBox;
  
  public DialogEvent(String speaker, String text, short portraitId)
  {
    this.speaker = speaker;
    this.text = text;
    this.portraitId = portraitId;
    this.withPortrait = true;
  }
  
  public DialogEvent(String speaker, String text)
  {
    this.speaker = speaker;
    this.text = text;
    this.withPortrait = false;
  }
  
  protected DialogEvent() {}
  
  public final void finish()
  {
    // Cleared before the next node runs, so a scene that node sets is not wiped afterwards.
    SceneManager.getInstance().clearScene();
    if (this.next != null) {
      this.next.execute();
    }
  }
  
  public final void execute()
  {
    if (!this.withPortrait)
    {
      if (dialogBox == null) {
        dialogBox = new TextBox(this, this.speaker, this.text);
      } else {
        dialogBox.showSimple(this, this.speaker, this.text);
      }
    }
    else if (dialogBox == null) {
      dialogBox = new TextBox(this, this.speaker, this.portraitId, this.text);
    } else {
      dialogBox.showPaged(this, this.speaker, this.portraitId, this.text);
    }
    SceneManager.getInstance().setScene(dialogBox);
  }
}
