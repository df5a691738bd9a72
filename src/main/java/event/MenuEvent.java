/*
 * Menu node: execute hands the menu to DialogManager's text panel, which reads the title and
 * labels. selectBranch then clears the panel and runs the branch at the chosen position. The
 * branches are either given directly, or resolved by link from byte indexes into the chapter's
 * node array.
 */
package event;

import unnamed.DialogManager;

public final class MenuEvent extends EventNode {
  private String[] labels;
  private event.EventNode[] branches;
  private byte[] branchIndexes;
  private String title;

  /**
   * Branch nodes are used exactly as given, and branchIndexes stays unset.
   */
  public MenuEvent(String arg1, String[] arg2, EventNode[] arg3) {
    this.title = arg1;
    this.labels = arg2;
    this.branches = arg3;
  }

  public MenuEvent(String arg1, String[] arg2, byte[] arg3) {
    this.title = arg1;
    this.labels = arg2;
    this.branchIndexes = arg3;
    // The array is sized to the index list. Entries whose index is -1 stay null, so choosing them
    // just clears the panel.
    this.branches = new EventNode[this.branchIndexes.length];
  }

  /**
   * 功能:链接对应位置的事件节点 1.将每个不为-1的分支索引对应的事件节点链接到分支
   */
  protected final void link(EventNode[] argArray) {
    for (int i = 0; i < this.branchIndexes.length; ++i) {
      if (this.branchIndexes[i] != -1) {
        this.branches[i] = argArray[this.branchIndexes[i]];
      }
    }
  }

  public final String getTitle() {
    return this.title;
  }

  public final String[] getLabels() {
    return labels;
  }

  public final void execute() {
    DialogManager.getInstance().showTextPanel(this);
  }

  /**
   * 根据参数argInt执行对应到的分支事件
   * 1.参数argInt:根据画面的话术索引获取对应位置的分支事件
   * 如果该分支不为空，则执行该分支事件
   * 
   * @param argInt 分支索引
   */
  public final void selectBranch(int argInt) {
    DialogManager.getInstance().clear();
    // argInt must lie within the branches array; the panel has already been cleared even when the
    // branch is null.
    if (this.branches[argInt] != null) {
      this.branches[argInt].execute();
    }
  }

}
