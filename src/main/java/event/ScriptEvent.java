/*
 * Script node carrying a kind byte. execute installs itself as GameCanvas's event handler, and
 * finish clears the handler and then runs next.
 */
package event;

import garredor.GameCanvas;

public final class ScriptEvent extends ChainEvent {
  // 脚本类型
  private byte kind;

  public ScriptEvent(byte argByte) {
    this.kind = argByte;
  }

  /**
   * 获取脚本的类型
   * 
   */
  public final byte getKind() {
    return this.kind;
  }

  /**
   * 将当前事件设置为当前执行的事件并进入事件执行状态
   */
  public final void execute() {
    GameCanvas.setEventHandler(this);
  }

  /**
   * 完成当前事件并清除事件执行状态
   * 接着判断是否有下一个事件，如果有则执行下一个事件
   */
  public final void finish() {
    // The handler is cleared before next runs, so a following node that installs its own handler
    // is not cleared afterwards.
    GameCanvas.clearEventHandler();

    if (next != null) {
      next.execute();
    }
  }

}
