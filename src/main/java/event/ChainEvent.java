/*
 * Base for event nodes that continue to a single follow-up node. The follow-up is either set
 * directly, or looked up later by link from a byte index into the chapter's node array. An index
 * of -1, the constructor default, leaves next as it is.
 */
package event;

public abstract class ChainEvent extends EventNode {
  // 下一个事件
  protected EventNode next;
  // 下一个事件索引
  private byte nextIndex;

  public ChainEvent() {
    this.nextIndex = -1;
    this.next = null;
  }

  public final void setNext(EventNode argEventNode) {
    this.next = argEventNode;
  }

  public final void setNextIndex(byte argByte) {
    this.nextIndex = argByte;
  }

  /**
   * 链接对应位置的事件节点
   * 如果nextIndex不为-1，则将事件列表中对应位置的事件设为下一个事件
   * 
   * @param argArray 章节拥有的事件节点列表
   */
  protected final void link(EventNode[] argArray) {
    if (this.nextIndex != -1)
      this.next = argArray[this.nextIndex];
  }

}
