/*
 * Stand-in for the SMS billing SDK: no billing server is reachable here, so every purchase is answered unpaid.
 */
package unnamed;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

public final class GameEngine {
	MIDlet app;
	String appId;
	Displayable returnScreen;
	boolean cancelled;
	boolean paymentPending;
	PaymentForm payment;

	public GameEngine(MIDlet app, Displayable returnScreen, String title, String appId, int leftSoftKey,
			int rightSoftKey, boolean fullScreen, int mode, boolean paid) {
		this.app = app;
		this.returnScreen = returnScreen;
		this.appId = appId;
	}

	// 显示计费界面，等到玩家离开它；结果总是未支付
	public boolean buy(String name, int fee) {
		payment = new PaymentForm(this);
		payment.purchaseItem.setText(name);
		payment.priceItem.setText(fee + "元");
		cancelled = false;
		paymentPending = true;
		Display.getDisplay(app).setCurrent(payment.form);
		synchronized (this) {
			while (paymentPending) {
				try {
					wait();
				} catch (InterruptedException e) {
					paymentPending = false;
				}
			}
		}
		return false;
	}

	// 更多游戏：这里连不上门户，游戏画面保持不变（再设一次当前画面会让模拟器把它当作隐藏）
	public void more() {
		if (Display.getDisplay(app).getCurrent() != returnScreen) {
			Display.getDisplay(app).setCurrent(returnScreen);
		}
	}

	synchronized void onPaymentResult(Object result, Object detail) {
		paymentPending = false;
		notifyAll();
	}

	void close() {
		Display.getDisplay(app).setCurrent(returnScreen);
		onPaymentResult(null, null);
	}
}
