package event;

import unnamed.RandomUtil;

public final class RandomBranchEvent extends EventNode {
  // 事件分支队列
  private event.EventNode[] branches;
  // 分支索引队列
  private int[] indexMap;

  /**
   * 初始化随机分支事件的所有分支的index队列
   * 
   * @param argArray 随机分支所需的分支index队列
   */
  public final void initIndexMap(int[] argArray) {
    // Both link and execute need this to be called first.
    this.indexMap = argArray;
    this.branches = new EventNode[this.indexMap.length];
  }

  /**
   * 功能:随机抽取一个值，用来判断执行哪个事件 1.所需参数： 。1.1.随机数 。1.2.事件分支队列 。1.3.概率 2.逻辑顺序： 。2.1.定义初始参数：sum=100,rent=branches.length
   * ，n=sum/rent; 。2.2.计算n的结果为随机数需要的数值 。2.3.调用RandomUtil的next(n,true)方法得到随机整数,然后除以前面给 n的值得到值0~rent
   * 。2.4.如果选择的分支事件不为空，则执行对应事件
   */
  public final void execute() {
    final int sum = 100;
    int rent = this.branches.length;
    // There must be 1 to 100 branches, otherwise n is 0 and the division throws. With 3 branches,
    // n = 33 and the bound is 99, so results 0–32 pick branch 0.
    int n = sum / rent;
    int r = RandomUtil.nextInt(rent * n, true) / n;
    if (this.branches[r] != null) {
      this.branches[r].execute();
    }
  }

  /**
   * 链接对应位置的事件节点
   * 1.需要对分支事件进行索引mapping <br>
   * 2.遍历分支index队列，将对应index的分支事件取出
   * 
   * @param argArray 章节拥有的事件节点列表
   */
  protected final void link(EventNode[] argArray) {
    for (int i = 0; i < this.indexMap.length; ++i) {
      // Every entry must be a valid chapter index. -1 is not skipped here.
      branches[i] = argArray[indexMap[i]];
    }
  }

}
