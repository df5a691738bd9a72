package event;

import unnamed.DialogManager2;
import unnamed.GameData;

public final class DialogEvent2 extends ChainEvent {
  // 对话模式
  private byte kind;
  private int npcId;
  // 对话参数
  private int first;
  private int second;

  public DialogEvent2(int argInt) {
    this.npcId = argInt;
    this.kind = 0;
  }

  public DialogEvent2(int argInt1, int argInt2) {
    first = argInt1;
    second = argInt2;
    this.kind = 1;
  }

  public DialogEvent2() {
    this.kind = 2;
  }

  /**
   * 根据对话模式分别执行对应的逻辑: <br>
   * 模式0：执行DialogManager2的showNpcDialog方法，显示npcId对应的NPC <br>
   * 模式1：执行DialogManager2的showDialog方法 <br>
   * 模式2：执行DialogManager2的start方法 <br>
   * 
   */
  public final void execute() {
    switch (this.kind) {
      case 0:
        DialogManager2.getInstance().show(this,
            GameData.getInstance().getNpc(this.npcId));
        break;
      case 1:
        DialogManager2.getInstance().showDialog(this, first, second, true);
        break;
      case 2:
        DialogManager2.getInstance().start(this);
        break;
    }
  }

  /**
   * 完成该事件 1.执行DialogManager2的hide方法 2.判断是否还有下一个事件，如果还有则执行该事件
   */
  public final void finish() {
    DialogManager2.getInstance().hide();
    if (this.next != null) {
      this.next.execute();
    }
  }

}
