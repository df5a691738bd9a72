/*
 * Zeroes one stat slot of a character, in extraStatsA when isGlobal is true and extraStatsB
 * otherwise, then runs the chained next event.
 */
package event;

import unnamed.Character;

public final class ResetFlagEvent extends ChainEvent {
	private Character chracter;
	private boolean isGlobal;
	private int loaclID;
	
	public ResetFlagEvent(Character chracter, boolean isGlobal, int loaclID) {
		super();
		this.chracter = chracter;
		this.isGlobal = isGlobal;
		this.loaclID = loaclID;
	}

	public void execute()
	{
		if(isGlobal){
			chracter.extraStatsA[loaclID]=0;
		}else{
			chracter.extraStatsB[loaclID]=0;
		}
		if (next!=null) next.execute();
	}
}
