package event;

import unnamed.SlotManager;

public final class ValueEvent extends ChainEvent {
  // 值参数
  private short amount;

  public ValueEvent(short argShort) {
    this.amount = argShort;
  }

  /**
   * 执行当前事件时设置槽位管理器的索引，同时判断是否有下一个事件，如果有则执行下一个事件
   * 
   */
  public final void execute() {
    SlotManager.getInstance().setPendingIndex(this.amount);
    if (next != null) {
      next.execute();
    }
  }

}
