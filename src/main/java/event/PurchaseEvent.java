/*
 * Runs a purchase through GarreDorMidlet.buy and branches on its boolean result to the success or
 * failure event, both resolved from indices by link.
 */
package event;

import garredor.GarreDorMidlet;
import unnamed.ActionManager;
import unnamed.GameData;

/**
 * 购买事件，根据传入参数进行道具购买
 *
 */
public final class PurchaseEvent extends EventNode{

	private byte successIndex=-1;
	private byte failureIndex=-1;

	private EventNode onSuccess;
	private EventNode onFailure;
	private String item;		//购买物品内容
	private int type;			//购买物品类型
	private int cost;			//价格
	private int count;			//数量
	/**
	 * Parameter order is count before cost; read passes message arg1 as count and arg2 as cost.
	 */
	public PurchaseEvent(String item,int type,int count,int cost){
		this.item = item;
		this.type = type;
		this.count = count;
		this.cost = cost;
	}
	
	public void setOnFailure(EventNode onFailure)
	{
		this.onFailure=onFailure;
	}
	
	public void setOnSuccess(EventNode onSuccess)
	{
		this.onSuccess=onSuccess;
	}
	
	public void setFailureIndex(byte failureIndex)
	{
		this.failureIndex=failureIndex;
	}
	
	public void setSuccessIndex(byte successIndex)
	{
		this.successIndex=successIndex;
	}
	
	public void link(EventNode[] events)
	{
		if (successIndex!=-1) onSuccess=events[successIndex];
		if (failureIndex!=-1) onFailure=events[failureIndex];
	}

	public void execute() {
		// On success with type 0, GameData is marked done, ActionManager is cleared and saved to
		// slot 0, all before the success branch runs; cost reaches GarreDorMidlet.cost only after
		// that branch's execute returns.
		if (GarreDorMidlet.buy(item,type,count,cost)) {
			if(type ==0){
				GameData.getInstance().markDone();
				ActionManager.getInstance().clear();
				ActionManager.getInstance().saveToSlot(0);
			}
			if (onSuccess!=null) onSuccess.execute();
			GarreDorMidlet.cost(cost);
		}
		else
		{
			if (onFailure!=null) onFailure.execute();
		}
	}

}
