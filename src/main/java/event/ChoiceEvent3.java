/*
 * Branching node whose behaviour depends on mode. Mode 0 checks GameData.needsRefresh and runs
 * either the else branch, or the optional cost steps followed by the then branch. Mode 2 adds
 * 10000 gold, saves to slot 0, calls GarreDorMidlet.cost(2) and runs the then branch. Mode 3
 * applies the main actor and removes the battle screen's sword option without running either
 * branch. Both branches come from the setters, so link does nothing.
 */
package event;

import garredor.GarreDorMidlet;

import unnamed.ActionManager;
import unnamed.BattleScreen;
import unnamed.GameData;
import unnamed.Inventory;

public final class ChoiceEvent3 extends EventNode {
  // 选择事件的分支节点
  private event.EventNode thenEvent;
  private event.EventNode elseEvent;
  // 选择事件的模式
  private byte mode;
  // 是否跳过消耗
  private boolean skipCost;

  public ChoiceEvent3(byte mode, boolean skipMode) {
    this.mode = mode;
    this.skipCost = skipMode;
  }

  /**
   * 分支节点由setter设置，此处无需链接事件节点
   * 
   * @param argArray 章节拥有的事件节点列表
   */
  protected final void link(EventNode[] argArray) {
  }

  /**
   * 事件执行时根据模式执行对应的逻辑 <br>
   * 模式0：如果GameData的needsRefresh()为真则执行else分支，否则在不跳过消耗时调用markDirty()、
   * ActionManager的run(0)和BloodSwordMidlet的cost(2)，然后执行then分支 <br>
   * 模式2：调用Inventory的addGold(10000)、ActionManager的run(0)和BloodSwordMidlet的cost(2)，然后执行then分支 <br>
   * 模式3：调用GameData的applyMainActor()，并在战斗界面存在时移除其剑选项
   * 
   */
  public final void execute() {
    // Modes other than 0, 2 and 3 fall through every test, so nothing runs and the chain stops
    // here.
    if (mode == 0) {
      if (GameData.getInstance().needsRefresh()) {
        if (elseEvent != null) {
          elseEvent.execute();
        }
      } else {
        // With skipCost set, the markDirty, save and cost steps are skipped, but the then branch
        // still runs.
        if (!skipCost) {
          GameData.getInstance().markDirty();
          ActionManager.getInstance().saveToSlot(0);
          GarreDorMidlet.cost(2);
        }

        if (thenEvent != null) {
          thenEvent.execute();
        }

      }
    } else if (mode == 2) {
      Inventory.getInstance().addGold(10000);
      ActionManager.getInstance().saveToSlot(0);
      GarreDorMidlet.cost(2);
      if (thenEvent != null) {
        thenEvent.execute();
      }
    }
    // This is a separate if, but mode cannot match both tests, so the result equals an else-if;
    // this mode ends the chain without running either branch.
    if (mode == 3) {
      GameData.getInstance().applyMainActor();
      // The sword option is removed only when a battle screen instance exists; otherwise only
      // applyMainActor takes effect.
      if (BattleScreen.getInstance() != null) {
        BattleScreen.getInstance().removeSwordOption();
      }
    }

  }

  /**
   * 设置else事件节点
   * 
   * @param argEventNode 新的else事件节点
   */
  public final void setElseEvent(event.EventNode argEventNode) {
    this.elseEvent = argEventNode;
  }

  /**
   * 设置then事件节点
   * 
   * @param argEventNode 新的then事件节点
   */
  public final void setThenEvent(event.EventNode argEventNode) {
    this.thenEvent = argEventNode;
  }

}
