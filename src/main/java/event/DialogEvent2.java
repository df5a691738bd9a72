/*
 * Camera node: it aims the DialogManager2 view at an NPC, a map cell or the leader, depending on
 * which constructor built it. execute only starts the movement, and the chain continues later
 * through finish, which clears the manager's listener and then runs next.
 */
package event;

import unnamed.DialogManager2;
import unnamed.GameData;

public final class DialogEvent2 extends ChainEvent {
  // 镜头模式
  private byte kind;
  private int npcId;
  // 镜头对准的格
  private int cellX;
  private int cellY;

  /**
   * The constructor used fixes kind: this one sets 0 (follow an NPC), the (x, y) one sets 1, and
   * the no-argument one sets 2.
   */
  public DialogEvent2(int npcId) {
    this.npcId = npcId;
    this.kind = 0;
  }

  public DialogEvent2(int cellX, int cellY) {
    this.cellX = cellX;
    this.cellY = cellY;
    this.kind = 1;
  }

  public DialogEvent2() {
    this.kind = 2;
  }

  /**
   * 根据镜头模式分别执行对应的逻辑: <br>
   * 模式0：镜头平移到npcId对应的NPC并跟随它 <br>
   * 模式1：镜头平移到格(cellX, cellY) <br>
   * 模式2：镜头平移回领队 <br>
   * 
   */
  public final void execute() {
    // A kind outside 0–2 does nothing, and finish is then the only way the chain advances.
    switch (this.kind) {
      case 0:
        DialogManager2.getInstance().follow(this,
            GameData.getInstance().getNpc(this.npcId));
        break;
      case 1:
        DialogManager2.getInstance().lookAt(this, cellX, cellY, true);
        break;
      case 2:
        DialogManager2.getInstance().followLeader(this);
        break;
    }
  }

  /**
   * 完成该事件 1.执行DialogManager2的clearListener方法 2.判断是否还有下一个事件，如果还有则执行该事件
   */
  public final void finish() {
    DialogManager2.getInstance().clearListener();
    if (this.next != null) {
      this.next.execute();
    }
  }

}
