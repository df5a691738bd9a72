/*
 * Stand-in for the SMS billing SDK's network check: no billing server is reachable here, so it fails.
 */
package unnamed;

import javax.microedition.lcdui.Display;

final class NetVerifier extends Thread {
	private GameEngine engine;
	private String channelId;
	private String tid;
	private String userId;
	byte hostIndex;
	int state;	// 2:失败

	NetVerifier(GameEngine engine) {
		this.engine = engine;
	}

	void setChannelId(String channelId) {
		this.channelId = channelId;
	}

	void setTid(String tid) {
		this.tid = tid;
	}

	void setUserId(String userId) {
		this.userId = userId;
	}

	public void run() {
		System.out.println("no billing server " + hostIndex + ": " + channelId + " " + tid + " " + userId);
		state = 2;
		Display.getDisplay(engine.app).callSerially(engine.payment);
	}
}
