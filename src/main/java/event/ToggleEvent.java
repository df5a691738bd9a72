/*
 * Toggle node. Mode 0 switches GameData between disable and enable, and mode 1 switches scrolling
 * between disableScroll and enableScroll. reverse chooses the enabling call, and next always runs
 * afterwards.
 */
package event;

import unnamed.GameData;

public final class ToggleEvent extends ChainEvent {
  // 执行模式
  private int mode;
  // 是否启用反向执行
  private boolean reverse;

  public ToggleEvent(int argInt, boolean argBoolean) {
    this.mode = argInt;
    this.reverse = argBoolean;
  }

  /**
   * 根据初始化时候的不同模式执行对应的逻辑,并判断是否存在下一个事件，如果存在则执行下一个事件 <br>
   * 模式0：reverse为false时调用GameData的disable()，否则调用enable() <br>
   * 模式1：reverse为false时调用GameData的disableScroll()，否则调用enableScroll()
   */
  public final void execute() {
    // Modes other than 0 and 1 change nothing, but the chain still continues.
    if (this.mode == 0) {
      if (!this.reverse) {
        GameData.getInstance().disable();
      } else {
        GameData.getInstance().enable();
      }
    } else if (this.mode == 1) {
      if (!this.reverse) {
        GameData.getInstance().disableScroll();
      } else {
        GameData.getInstance().enableScroll();
      }
    }
    if (next != null) {
      next.execute();
    }
  }

}
