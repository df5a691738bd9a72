/*
 * Shows its text in the DialogManager event panel and waits for finish, which clears the dialog
 * and runs the chained next event.
 */
package event;

import unnamed.DialogManager;
import unnamed.Notice;

public final class TaskEvent extends ChainEvent
{
	private String info;
	
	public TaskEvent(String info)
	{
		this.info=info;
	}

	public void setText(String text) {
		this.info = text;
	}
	public String getText() {
		return info;
	}
	public void execute()
	{
		DialogManager.getInstance().showEventPanel(this);
		// For text longer than the prefix that starts with it and holds a colon, Notice.message
		// becomes the prefix, '$', then the text after the first ASCII colon, or after the first
		// full-width one if no ASCII colon exists; e.g. prefix+"：go east" gives prefix+"$go east".
		if(info.length()>"任务提示".length()){
			if(info.substring(0, "任务提示".length()).equals("任务提示")){
				if(info.indexOf(':')!=-1||info.indexOf('：')!=-1){
					StringBuffer buff = new StringBuffer("任务提示");
					buff.append('$');
					int index = info.indexOf(':')==-1?info.indexOf('：'):info.indexOf(':');
					buff.append(info.substring(index+1,info.length()));
					Notice.message=buff.toString();
				}
			}
		}
	}
	
	public void finish()
	{
		DialogManager.getInstance().clear();		
		if (next!=null) next.execute();	
	}
}
