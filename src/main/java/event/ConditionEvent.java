/*
 * Branches on a game-state test: with condition type 0 it runs onTrue when GameData.getDone is
 * true, and any other type always takes onFalse. link resolves the success and fail indices, where
 * -1 leaves that branch empty so nothing runs.
 */
package event;

import unnamed.GameData;

public final class ConditionEvent extends EventNode {
	private int conditionType;
	private int successIndex=-1;
	private int failIndex=-1;
	
	private EventNode onTrue;
	private EventNode onFalse;
	
	public ConditionEvent(int itemId, int onSuccess, int onFail) {
		this.conditionType = itemId;
		this.successIndex = onSuccess;
		this.failIndex = onFail;
	}

	@Override
	public void execute() {
		boolean isOK = false;
		if (conditionType == 0) {
			if(GameData.getInstance().getDone()){
				isOK=true;
			}
		}
		if (isOK) {
			if (onTrue!=null)
				onTrue.execute();
		} else {
			if(onFalse != null)
				onFalse.execute();
		}
	}

	@Override
	protected void link(EventNode[] events)
	{
		if (successIndex!=-1)
			onTrue=events[successIndex];
		if (failIndex!=-1)
			onFalse=events[failIndex];
	}
}
