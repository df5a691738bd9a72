/*
 * Shows the static message through one reused TaskEvent, creating it on the first call and
 * afterwards only updating its text.
 */
package unnamed;

import event.TaskEvent;

public final class Notice {
	public static String message = "任务提示";
	private static TaskEvent taskEvent; 
	public static void show() {
		if(taskEvent == null) {
			taskEvent = new TaskEvent(message);
		}
		else {
			taskEvent.setText(message);
		}
		taskEvent.execute();
	}
	
}
