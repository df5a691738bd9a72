/*
 * Stand-in for the SMS billing SDK's verification time-out.
 */
package unnamed;

import java.util.TimerTask;

import javax.microedition.lcdui.Display;

final class VerifyTask extends TimerTask {
	private GameEngine engine;

	VerifyTask(GameEngine engine) {
		this.engine = engine;
	}

	public void run() {
		engine.payment.verifier.state = 2;
		Display.getDisplay(engine.app).callSerially(engine.payment);
	}
}
