/*
 * Runs every ActionCommand in array order, then continues to the chained next event.
 */
package event;

public final class BatchEvent extends ChainEvent{
	private ActionCommand[] events;
	public BatchEvent(ActionCommand[] events)
	{
		this.events=events;
	}
	public void execute()
	{
		for(int i=0; i<events.length; i++)
			events[i].execute();
		if (next!=null) next.execute();
	}
}
