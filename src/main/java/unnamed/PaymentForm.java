/*
 * Shows a purchase form and, on OK, runs a network verification step before reporting the outcome
 * to the GameEngine. The constructor builds the form and loads or creates a user id kept in a
 * record store named after appId. startVerification arms a 40-second Timer task, starts the
 * NetVerifier with the channel, app and user ids, and moves state from 0 to 2. commandAction reads
 * both this form's state and the verifier's state to decide whether to start, retry with host
 * index 1, or hand control back.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Timer;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.rms.RecordStore;

public final class PaymentForm implements Runnable, CommandListener {
	byte state = 0;	// 0:未开始 2:联网验证中
	private GameEngine midlet;
	boolean verifyEnabled = true;
	private String uid;
	private String paymentText = "短信支付（点“确定”后如出现联网提示，请选择移动梦网cmwap接入，此处为联网验证环节，不收取费用）";
	NetVerifier verifier;
	Timer timer;
	private VerifyTask verifyTask;

	Form form;
	StringItem purchaseItem;
	StringItem priceItem;
	private StringItem paymentMethodItem;
	StringItem statusItem;
	Command okCommand;
	Command backCommand;
	int retryCount;
	/**
	 * -1 and the default 0 both start verification with host index 0; any other value is passed on
	 * as the host index.
	 */
	byte pendingMode;
	
	PaymentForm(GameEngine midlet) {
		verifier = new NetVerifier(midlet);
		this.midlet = midlet;
		form = new Form("掌控天下计费中心v4.3cs");
		
		statusItem = new StringItem("", "");
		purchaseItem = new StringItem("您正要购买：", "");
		priceItem = new StringItem("资费：", "");
		paymentMethodItem = new StringItem("支付方式：", paymentText);

		okCommand = new Command("确定", Command.OK, 0);
		backCommand = new Command("返回", Command.BACK, 0);

		form.append(statusItem);
		form.addCommand(okCommand);
		form.addCommand(backCommand);
		form.append(purchaseItem);
		form.append(priceItem);
		form.append(paymentMethodItem);
		form.setCommandListener(this);

		// 尝试从RMS读取用户原有USER_IDENTIFICATION
		PaymentForm load = this;
		try {
			// The store is opened without being created, so a missing store throws and falls to
			// the catch, which makes a new id.
			RecordStore storage = RecordStore.openRecordStore(load.midlet.appId + ".uid", false);
			byte[] buffer = storage.getRecord(1);

			ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(buffer);
			DataInputStream dataInputStream = new DataInputStream(byteArrayInputStream);
			String string = dataInputStream.readUTF();
			dataInputStream.close();
			byteArrayInputStream.close();
			storage.closeRecordStore();
			
			load.uid = string;
		} catch (Exception ex) {
			// 读取失败时，以当前时间生成新的USER_IDENTIFICATION并保存
			load.uid = "" + System.currentTimeMillis();
			// The new id is the current time in milliseconds as text. Record 1 is added when the
			// store is empty and overwritten otherwise. A failed save only prints the stack trace,
			// so the id then lasts for this run alone.
			try {
				PaymentForm save = load;
				String rmsName = save.midlet.appId + ".uid";
				RecordStore rms = RecordStore.openRecordStore(rmsName, true);
				ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
				DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream);
				dataOutputStream.writeUTF(save.uid);
				byte[] rec = byteArrayOutputStream.toByteArray();
				dataOutputStream.close();
				byteArrayOutputStream.close();
				
				int numRecords = rms.getNumRecords();
				if (numRecords == 0) {
					rms.addRecord(rec, 0, rec.length);
				} else {
					rms.setRecord(1, rec, 0, rec.length);
				}
				rms.closeRecordStore();
			} catch (Exception ex2) {
				ex2.printStackTrace();
			}
		}
		
		Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
		Font.getFont(Font.FACE_SYSTEM, Font.STYLE_UNDERLINED, Font.SIZE_SMALL);
	}
	
	public final void run() {
		// 联网验证结束（失败或超时）
		timer.cancel();
		statusItem.setText("联网验证失败，未能完成支付");
		// OK is put back because commandAction removed both commands when verification began.
		form.addCommand(okCommand);
	}

	private void startVerification(byte mode) {
		// Any earlier timer is cancelled first, so only one timeout task is pending.
		if (timer != null) {
			timer.cancel();
		}
		timer = null;
		verifyTask = null;
		timer = new Timer();
		verifyTask = new VerifyTask(midlet);
		// 设定验证超时
		timer.schedule(verifyTask, 40000);
		state = 2;
		
		String chid = midlet.app.getAppProperty("CHID");
		if (chid == null) {
			// A fixed channel id is used when the application property CHID is not set.
			chid = "022000";
		}

		// The verifier's state is reset to 0 before start(), because commandAction later acts only
		// when it reads 2.
		verifier.hostIndex = mode;
		verifier.state = 0;
		verifier.setChannelId(chid);
		verifier.setTid(midlet.appId);
		verifier.setUserId(uid);
		verifier.start();
	}

	public final void commandAction(Command c, Displayable d) {
		if (c == okCommand) {
			if (state == 0) {// 未支付
				if (verifyEnabled) {
					retryCount = 0;
					statusItem.setText("联网验证中，请稍后（本环节不收费）...");
					// Both commands are removed while verifying, so the request cannot be sent
					// twice.
					form.removeCommand(okCommand);
					form.removeCommand(backCommand);
					if (pendingMode == -1) {
						startVerification((byte) 0);
					} else {
						startVerification(pendingMode);
					}
					return;
				} else {
					// With verification disabled, the engine gets a null result at once and the
					// display returns to returnScreen.
					midlet.onPaymentResult(null, null);
					statusItem.setText(null);
					Display.getDisplay(midlet.app).setCurrent(midlet.returnScreen);
					return;
				}
			} else if (state == 2) {// 验证中
				// OK during verification does anything only once the verifier's state is 2. If
				// retryCount is 1, verification restarts with host index 1; any other count ends
				// with a null result, as on the disabled path.
				if (verifier.state == 2) {
					if (retryCount == 1) {
						statusItem.setText("联网验证中，请稍后（本环节不收费）...");
						form.removeCommand(okCommand);
						form.removeCommand(backCommand);
						startVerification((byte) 1);
						return;
					} else {
						midlet.onPaymentResult(null, null);
						statusItem.setText(null);
						Display.getDisplay(midlet.app).setCurrent(midlet.returnScreen);
						return;
					}
				}
			}
		} else if (c == backCommand && state == 0) {// 未支付,返回菜单
			// Back works only before verification starts: it flags cancelled, calls close() on the
			// engine and clears paymentPending.
			midlet.cancelled = true;
			midlet.close();
			statusItem.setText(" ");
			midlet.paymentPending = false;
		}
	}
}
