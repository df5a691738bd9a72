/*
 * Shows its items through ListManager and waits; finish hides the list and only then runs the
 * chained next event.
 */
package event;

import unnamed.ListManager;
import unnamed.Action;

public final class ItemListEvent extends ChainEvent
{

	private Action[] items;

	public ItemListEvent(Action[] items){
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

	public Action[] getItems() {
		return items;
	}
}
