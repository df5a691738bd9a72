/*
 * Controls music: built with an index, it plays that sound path only while GameCanvas.soundOn is
 * set; built without one, it stops playback. Either way the chain continues.
 */
package event;

import garredor.GameCanvas;
import unnamed.MusicPlayer;

public final class ShowEvent extends ChainEvent
{
	private boolean playEvent;
	private byte index;
	
	public  ShowEvent(byte index){
		this.index = index;
		this.playEvent = true;
	}

	public ShowEvent(){
		this.playEvent=false;
	}

	public void execute()
	{
		if(playEvent){
			if(GameCanvas.soundOn) MusicPlayer.play(0,GameCanvas.soundPath(index));
		}
		else MusicPlayer.stop();
		if (next!=null) next.execute();
	}
}
