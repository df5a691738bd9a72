/*
 * Adds actors to or removes them from CharacterManager, then always continues with next. The actor
 * is fetched from GameData by the stored slot number; category 0 works on plain actors, and any
 * other category works only on Character instances.
 */
package event;

import unnamed.Actor;
import unnamed.Character;
import unnamed.CharacterManager;
import unnamed.GameData;

public final class ItemSlotEvent extends ChainEvent {
  // 添加或移除模式
  private boolean addMode;
  // 行动者索引
  private int itemSlot;
  // 类别：0为行动者，其他为角色
  private int category;

  public ItemSlotEvent(int argInt1, int argInt2, boolean argBoolean) {
    this.category = argInt1;
    this.itemSlot = argInt2;
    this.addMode = argBoolean;
  }

  /**
   * 首先根据itemSlot的值从GameData中取得对应的Actor对象 <br>
   * 如果category为0，则根据addMode调用CharacterManager的removeActor或addActor <br>
   * 否则如果该行动者对象是角色类，则根据addMode调用CharacterManager的addCharacter或removeCharacter <br>
   * 最后判断是否存在下一个事件，如果存在则执行下一个事件
   */
  public final void execute() {
    // The slot value is passed to getNpc as an NPC id.
    Actor actor = GameData.getInstance().getNpc(this.itemSlot);
    if (this.category == 0) {
      if (this.addMode) {
        CharacterManager.getInstance().removeActor(actor);
      } else {
        CharacterManager.getInstance().addActor(actor);
      }
    } else if (actor instanceof Character) {
      if (this.addMode) {
        CharacterManager.getInstance().addCharacter((Character) actor);
      } else {
        CharacterManager.getInstance().removeCharacter((Character) actor);
      }
    }
    if (next != null) {
      next.execute();
    }
  }

}
