/*
 * Group node: execute registers itself with CharacterManager.addGroup, and the chain resumes only
 * when finish is called. finish resets every contained NPCEvent, refreshes CharacterManager and
 * then runs next.
 */
package event;

import unnamed.CharacterManager;

public final class NpcGroupEvent extends ChainEvent {
  // 组队数据
  private event.NPCEvent[] npcEvents;

  public NpcGroupEvent(event.NPCEvent[] argArray) {
    this.npcEvents = argArray;
  }

  /**
   * 获取npcEvent的列表
   * 
   */
  public final event.NPCEvent[] getNpcEvents() {
    return this.npcEvents;
  }

  /**
   * 执行组队数据，并判断是否还有下一个事件，如果还有下一个事件，则执行下一个事件
   * 遍历npcEvents，调用NpcEvent的reset()方法，为下次执行做打算，最后通知CharacterManager来刷新角色列表，接着则是判断是否还有下一个事件，如
   * 果则执行下一个事件
   * 
   */
  public final void finish() {
    // Each NPC event is reset before the refresh, so the group can be executed again from a clean
    // state.
    for (int i = 0; i < this.npcEvents.length; i++) {
      this.npcEvents[i].reset();
    }
    CharacterManager.getInstance().refresh();
    if (next != null) {
      next.execute();
    }
  }

  /**
   * 向CharacterManager添加组队事件
   * 
   */
  public final void execute() {
    CharacterManager.getInstance().addGroup(this);
  }

}
