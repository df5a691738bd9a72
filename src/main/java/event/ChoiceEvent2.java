/*
 * Caption event with two modes set by the constructor: with choices and a glyph, execute opens a
 * ScrollingTextScreen that is given this event; with text only, it shows itself through
 * ChoiceManager. finish runs the chained next event, and in the text-only mode hides ChoiceManager
 * first.
 */
package event;

import garredor.GameCanvas;
import unnamed.ChoiceManager;
import unnamed.ScrollingTextScreen;

public final class ChoiceEvent2 extends ChainEvent{
	private short glyph;
	private String[] choices;
	private String info;
	private boolean isFirst;
	public ChoiceEvent2(String info,String[] choices,short glyph){
		this.choices = choices;
		this.glyph = glyph;
		this.info = info;
		this.isFirst = true;
	}
	public ChoiceEvent2(String info){
		this.info = info;
		this.isFirst = false;
	}
	public String getTitle(){
		return info;
	}
	public void finish()
	{
		if(!isFirst){
			ChoiceManager.getInstance().hide();
		}
		if (next!=null) next.execute(); 
	}
	public void execute()
	{
		if(isFirst){			
			GameCanvas.setNextScreen(new ScrollingTextScreen(this,info,choices,glyph));
		}else{
			ChoiceManager.getInstance().show(this);
		}
	}
}
