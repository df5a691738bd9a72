/*
 * Trade or reward node. In grant mode it adds gold, item stacks and equipment to the Inventory.
 * Otherwise it first checks that enough gold and every required stack and equipment are present,
 * and deducts them only if all checks pass. Each change builds a TaskEvent notice, and the notices
 * are chained head to tail with successEvent attached last. On a failed check, failEvent runs
 * instead and nothing is deducted. Follow-up nodes are resolved by link from byte indexes, where
 * -1 leaves them unset.
 */
package event;

import unnamed.ActorRef;
import unnamed.ConsumableItem;
import unnamed.Inventory;

public final class RewardEvent extends EventNode {
  // 执行模式
  private boolean grantMode;
  // 涉及的道具
  private ActorRef[] requiredItems;
  // 背包中对应的道具
  private ActorRef[] resolvedItems;
  // 涉及的装备
  private ConsumableItem[] requiredEquips;
  // 背包中对应的装备
  private ConsumableItem[] resolvedEquips;
  // 金钱数量
  private int gold;
  // 处理完成后执行的事件
  private event.EventNode successEvent;
  // 处理完成后执行的事件索引
  private byte successIndex;
  // 条件不满足时执行的事件
  private event.EventNode failEvent;
  // 条件不满足时执行的事件索引
  private byte failIndex;
  private String gainLabel;
  private String lossLabel;
  private String itemLabel;
  private String equipLabel;
  private String moneyLabel;
  private String separator;

  /**
   * Both follow-up indexes start at -1, so link leaves success and fail unset until their setters
   * are called. The label strings only build notice text: the gain label is used in grant mode and
   * the loss label when deducting.
   */
  public RewardEvent(boolean paramBoolean, ActorRef[] paramArrayOfBagEntry,
      ConsumableItem[] paramArrayOfItem, int paramInt) {
    this.successIndex = -1;
    this.failIndex = -1;
    this.gainLabel = "\u83b7\u5f97";
    this.lossLabel = "\u5931\u53bb";
    this.itemLabel = "\u9053\u5177 ";
    this.equipLabel = "\u88c5\u5907";
    this.moneyLabel = "\u91d1\u94b1";
    this.separator = " X ";
    this.grantMode = paramBoolean;
    this.requiredItems = paramArrayOfBagEntry;
    this.requiredEquips = paramArrayOfItem;
    this.gold = paramInt;
  }

  public final void setSuccessIndex(byte argByte) {
    this.successIndex = argByte;
  }

  public final void setFailIndex(byte argByte) {
    this.failIndex = argByte;
  }

  /**
   * 链接对应位置的事件节点
   * 1.针对两个后续事件的索引进行链接
   * 
   * @param argArray 章节拥有的事件节点列表
   */
  protected final void link(EventNode[] argArray) {
    if (successIndex != -1)
      successEvent = argArray[successIndex];
    if (failIndex != -1)
      failEvent = argArray[failIndex];
  }

  /**
   * 根据执行模式和所需金钱、道具以及装备，向玩家发出相应的任务事件
   * 
   */
  public final void execute() {
    Inventory localInventory = Inventory.getInstance();
    // 提示链的头节点
    TaskEvent localNoticeEvent1 = null;
    // 提示链的尾节点
    TaskEvent localNoticeEvent2 = null;

    if (!this.grantMode) {
      // Gold is compared with >=, so a cost of 0 always passes this check.
      if (localInventory.getGold() >= this.gold) {
        int i = 1;
        ActorRef localBagEntry;
        label147: if (this.requiredItems != null) {
          this.resolvedItems = new ActorRef[this.requiredItems.length];
          localInventory = Inventory.getInstance();

          // Every required item must match a bag stack holding at least the required count. A
          // missing stack fails even when the required count is 0. On the first failure,
          // resolvedItems is dropped and the loop breaks.
          for (int j = 0; j < this.requiredItems.length; ++j) {
            localBagEntry = localInventory
                .findStack(this.requiredItems[j].getItem());
            if ((localBagEntry == null)
                || (localBagEntry.getCount() < this.requiredItems[j]
                    .getCount())) {
              i = 0;
              this.resolvedItems = null;
              break label147;
            }
            this.resolvedItems[j] = localBagEntry;
          }

        }

        // The equipment check runs only if the items passed, and it fills resolvedEquips the same
        // way, through findEquipment.
        if (i != 0) {
          i = 1;
          ConsumableItem localItem;
          label331: if (this.requiredEquips != null) {
            this.resolvedEquips = new ConsumableItem[this.requiredEquips.length];
            localInventory = Inventory.getInstance();

            for (int j = 0; j < this.requiredEquips.length; ++j) {
              localItem = localInventory
                  .findEquipment(this.requiredEquips[j].getItem());
              if ((localItem == null)
                  || (localItem.getCount() < this.requiredEquips[j].getCount())) {
                i = 0;
                this.resolvedEquips = null;
                break label331;
              }
              this.resolvedEquips[j] = localItem;
            }

          }

          // Reaching this point means all checks passed, so deductions start only now. A shortage
          // found earlier therefore leaves the inventory untouched.
          if (i != 0) {
            // 满足条件时扣除对应的金钱、道具和装备并依次显示提示
            if (this.gold > 0) {
              localInventory.removeGold(this.gold);
              localNoticeEvent2 = new TaskEvent(this.lossLabel
                  + this.moneyLabel + this.gold);
              localNoticeEvent1 = localNoticeEvent2;
            }

            if (this.requiredItems != null) {
              for (int j = 0; j < this.resolvedItems.length; ++j) {
                localInventory.reduceStack(this.resolvedItems[j],
                    this.requiredItems[j].getCount());
                // Items of kind 2, and entries with a count of 0 or less, are still reduced but
                // get no notice.
                if ((this.requiredItems[j].getCount() > 0)
                    && (this.requiredItems[j].getItem().getKind() != 2)) {
                  if (localNoticeEvent1 == null) {
                    localNoticeEvent2 = localNoticeEvent1 = new TaskEvent(
                        this.lossLabel
                            + this.itemLabel
                            + this.resolvedItems[j].getItem().getName()
                            + this.separator + this.requiredItems[j].getCount());
                  } else {
                    TaskEvent localNoticeEvent3 = new TaskEvent(
                        this.lossLabel
                            + this.itemLabel
                            + this.resolvedItems[j].getItem().getName()
                            + this.separator + this.requiredItems[j].getCount());

                    // The new notice is appended after the current tail and then becomes the tail.
                    // The head keeps pointing at the first notice.
                    localNoticeEvent2.setNext(localNoticeEvent3);
                    localNoticeEvent2 = localNoticeEvent3;
                  }
                }
              }
            }

            if (this.requiredEquips != null) {
              for (int j = 0; j < this.resolvedEquips.length; ++j) {
                localInventory.reduceEquipment(this.resolvedEquips[j],
                    this.requiredEquips[j].getCount());
                // Equipment gets a notice for any positive count, with no kind filter.
                if (this.requiredEquips[j].getCount() > 0) {
                  if (localNoticeEvent1 == null) {
                    localNoticeEvent2 = localNoticeEvent1 = new TaskEvent(
                        this.lossLabel
                            + this.equipLabel
                            + this.resolvedEquips[j].getItem().getName()
                            + this.separator + this.requiredEquips[j].getCount());
                  } else {
                    TaskEvent localNoticeEvent3 = new TaskEvent(
                        this.lossLabel
                            + this.equipLabel
                            + this.resolvedEquips[j].getItem().getName()
                            + this.separator + this.requiredEquips[j].getCount());
                    localNoticeEvent2.setNext(localNoticeEvent3);
                    localNoticeEvent2 = localNoticeEvent3;
                  }
                }
              }
            }

            // Example: gold 50 and one item needing 2 give the notices money 50, then item name X
            // 2, and then successEvent. Without notices, successEvent runs directly.
            if ((localNoticeEvent1 != null) && (localNoticeEvent2 != null)) {
              // 提示链结束后执行后续事件
              localNoticeEvent2.setNext(this.successEvent);
              localNoticeEvent1.execute();

            } else if (this.successEvent != null) {
              this.successEvent.execute();
            }

            return;
          }

        }
      }

      // Reached when gold is short, or when any item or equipment check failed.
      if (this.failEvent != null) {
        this.failEvent.execute();
      }

      return;
    } else {
      // 获得金钱、道具和装备
      if (this.gold > 0) {
        localInventory.addGold(this.gold);
        localNoticeEvent2 = new TaskEvent(this.gainLabel + this.moneyLabel
            + this.gold);
        localNoticeEvent1 = localNoticeEvent2;
      }

      if (this.requiredItems != null) {
        for (int i = 0; i < this.requiredItems.length; ++i) {
          // A new ActorRef with the same item and count is added, rather than the stored
          // reference.
          localInventory.addStack(new ActorRef(this.requiredItems[i].getItem(), this.requiredItems[i].getCount()));
          // As in deduction, kind 2 items are added without a notice.
          if (this.requiredItems[i].getItem().getKind() != 2) {
            if (localNoticeEvent1 == null) {
               localNoticeEvent2 = localNoticeEvent1 = new TaskEvent(
                  this.gainLabel
                      + this.itemLabel
                      + this.requiredItems[i].getItem()
                          .getName() + this.separator
                      + this.requiredItems[i].getCount());
            } else {
              TaskEvent localNoticeEvent3 = new TaskEvent(
                  this.gainLabel + this.itemLabel
                      + this.requiredItems[i].getItem()
                          .getName() + this.separator
                      + this.requiredItems[i].getCount());
              localNoticeEvent2.setNext(localNoticeEvent3);
              localNoticeEvent2 = localNoticeEvent3;
            }
          }
        }
      }

      if (this.requiredEquips != null) {
        for (int i = 0; i < this.requiredEquips.length; ++i) {
          // Every granted equipment entry gets a notice, whatever its count.
          localInventory.addEquipment(new ConsumableItem(this.requiredEquips[i].getItem(), this.requiredEquips[i].getCount()));
          if (localNoticeEvent1 == null) {
             localNoticeEvent2 = localNoticeEvent1 = new TaskEvent(
                this.gainLabel
                    + this.equipLabel
                    + this.requiredEquips[i].getItem().getName()
                    + this.separator + this.requiredEquips[i].getCount());
          } else {
            TaskEvent localNoticeEvent3 = new TaskEvent(
                this.gainLabel + this.equipLabel
                    + this.requiredEquips[i].getItem().getName()
                    + this.separator + this.requiredEquips[i].getCount());
            localNoticeEvent2.setNext(localNoticeEvent3);
            localNoticeEvent2 = localNoticeEvent3;
          }
        }
      }
      // When at least one notice exists, successEvent runs after the last notice; otherwise it
      // runs at once.
      if ((localNoticeEvent1 != null) && (localNoticeEvent2 != null)) {
        // 提示链结束后执行后续事件
        localNoticeEvent2.setNext(this.successEvent);
        localNoticeEvent1.execute();

      } else if (this.successEvent != null) {
        this.successEvent.execute();
        return;
      }

    }

  }

}
