/*
 * Stores sceneId as SlotManager's pending index, then immediately runs next if one is linked.
 */
package event;

import unnamed.SlotManager;

public final class ValueEvent extends ChainEvent {
  // 值参数
  private short sceneId;

  public ValueEvent(short sceneId) {
    this.sceneId = sceneId;
  }

  /**
   * 执行当前事件时设置槽位管理器的索引，同时判断是否有下一个事件，如果有则执行下一个事件
   * 
   */
  public final void execute() {
    SlotManager.getInstance().setPendingIndex(this.sceneId);
    if (next != null) {
      next.execute();
    }
  }

}
