/*
 * Drives the game's paid offers through a player's key presses and the payment form, and checks
 * that each refused payment grants nothing. answerUnpaid holds the shared step: it waits for a new
 * form, confirms it, waits for the network check to report failure, confirms again and returns to
 * the game canvas. It records the form it answered in last so the next call waits for a fresh one.
 * The script test reaches an offer by talking to an actor; the shop test walks seven products in
 * the shop screen.
 */
package unnamed;

import static org.junit.Assert.*;

import garredor.Player;

import java.util.Vector;

import javax.microedition.lcdui.Display;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class PurchaseTest {
  static final int DOWN = KeyCodes.KEY_DOWN, FIRE = KeyCodes.KEY_FIRE, SOFT_LEFT = KeyCodes.KEY_LEFT_SOFT;

  static String join(String[] lines) {
    StringBuffer text = new StringBuffer();
    for (int i = 0; i < lines.length; i++)
      text.append(lines[i]);
    return text.toString();
  }

  /**
   * The form answered by the previous call; answerUnpaid waits until the engine holds a different
   * one, so a form left from an earlier offer is not answered twice.
   */
  static PaymentForm last;

  /** Answers the payment form as a player does: 确定, the network check fails, 确定; returns the item it offered. */
  static String answerUnpaid() throws Exception {
    GameEngine engine = (GameEngine) SaveTest.field(MIDletBridge.getCurrentMIDlet(), "engine");
    Display display = Display.getDisplay(MIDletBridge.getCurrentMIDlet());
    // Waits up to 100 × 50 ms, about 5 s, until the engine holds a form other than last and that
    // form is on the display; the assert below fails if it never appears.
    for (int i = 0; i < 100 && (engine.payment == last || display.getCurrent() != engine.payment.form); i++)
      Thread.sleep(50);
    PaymentForm payment = engine.payment;
    assertSame("the payment form shows", payment.form, display.getCurrent());
    payment.commandAction(payment.okCommand, payment.form);
    // Polls while the status still begins with the checking text, so the assert reads the final
    // result and not the message shown during the check.
    for (int i = 0; i < 100 && payment.statusItem.getText().startsWith("联网验证中"); i++)
      Thread.sleep(50);
    assertEquals("联网验证失败，未能完成支付", payment.statusItem.getText());
    payment.commandAction(payment.okCommand, payment.form);
    for (int i = 0; i < 100 && display.getCurrent() != Player.canvas; i++)
      Thread.sleep(50);
    assertSame(Player.canvas, display.getCurrent());
    last = payment;
    // Gives the game half a second to act on the failed answer before the caller reads its
    // screens.
    Thread.sleep(500);
    return payment.purchaseItem.getText();
  }

  @Test
  public void scriptPurchaseTakesTheFailureBranch() throws Exception {
    SaveTest.newGame();
    CharacterManager.getInstance().getFirstActor().placeAt(21, 20, 1); // beside the 神秘人, facing him
    SaveTest.keys(FIRE, FIRE); // talk; 激活
    assertEquals("激活完整版游戏", answerUnpaid());
    TextBox box = (TextBox) SaveTest.field(SceneManager.getInstance(), "scene");
    assertEquals("激活失败，请检查话费余额。", join((String[]) SaveTest.field(box, "lines")));
    assertFalse(GameData.getInstance().getDone());
  }

  @Test
  public void shopProductsAnsweredUnpaid() throws Exception {
    MapScene map = SaveTest.newGame();
    long money = Inventory.getInstance().getGold();
    // The sum of both scale values is taken before any offer so the end of the test can show that
    // no refused product changed them.
    int scale = GameData.getInstance().getDoubledScaleX() + GameData.getInstance().getDoubledScaleY();
    SaveTest.keys(SOFT_LEFT, DOWN, DOWN, DOWN, FIRE); // 商城
    ShopScreen shop = (ShopScreen) SaveTest.field(map, "shopScreen");
    Vector offered = new Vector();
    // Each of the seven products must offer an item not seen before, and each must answer with the
    // same failure message; the item text is the assert's message, so a failure names the product.
    for (int i = 0; i < 7; i++) {
      Player.press(FIRE);
      String item = answerUnpaid();
      assertFalse(offered.contains(item));
      offered.addElement(item);
      MessageBox2 dialog = (MessageBox2) SaveTest.field(shop, "dialog");
      assertEquals(item, "发送失败！请检查话费余额是否足够和是否已允许游戏程序发送短信！", join(dialog.lines));
      // FIRE closes the failure message and DOWN moves to the next product.
      SaveTest.keys(FIRE, DOWN); // close the message, next product
    }
    assertEquals(money, Inventory.getInstance().getGold());
    assertEquals(1, CharacterManager.getInstance().getCharacter(0).getLevel());
    assertEquals(scale, GameData.getInstance().getDoubledScaleX() + GameData.getInstance().getDoubledScaleY());
    assertFalse(GameData.getInstance().getResetRequested() || GameData.getInstance().getVisited()
        || GameData.getInstance().getPaused());
  }
}
