package event;

import unnamed.ListManager;
import unnamed.Rewards;

public final class ItemListEvent extends ChainEvent
{

	private Rewards[] items;

	public ItemListEvent(Rewards[] items){
		this.items = items;
	}

	public void finish()
	{
		ListManager.getInstance().hide();
		if (next!=null) next.execute();
	}
	
	public void execute()
	{
		ListManager.getInstance().show(this);
	}

	public Rewards[] getItems() {
		return items;
	}
}
