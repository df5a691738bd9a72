/*
 * Holds constants only. Digit keys use their character codes ('0' is 48, '9' is 57), while the
 * arrow, fire and soft keys use negative codes.
 */
package unnamed;

/**
 * Key codes: KEY_* are the raw codes of MicroEmulator's default phone (GameCanvas compares them with
 * keyCode, GarreDorMidlet hands the soft keys on); MASK_* are one bit per key, tested by the screens with &.
 */
public final class KeyCodes {
  public static final int KEY_UP = -1;
  public static final int KEY_DOWN = -2;
  public static final int KEY_LEFT = -3;
  public static final int KEY_RIGHT = -4;
  public static final int KEY_FIRE = -5;
  public static final int KEY_LEFT_SOFT = -6;
  public static final int KEY_RIGHT_SOFT = -7;
  public static final int KEY_NUM0 = 48;
  public static final int KEY_NUM1 = 49;
  public static final int KEY_NUM2 = 50;
  public static final int KEY_NUM3 = 51;
  public static final int KEY_NUM4 = 52;
  public static final int KEY_NUM5 = 53;
  public static final int KEY_NUM6 = 54;
  public static final int KEY_NUM7 = 55;
  public static final int KEY_NUM8 = 56;
  public static final int KEY_NUM9 = 57;
  public static final int KEY_STAR = 42;
  public static final int KEY_POUND = 35;

  /**
   * Each mask is a separate bit, so held keys can be combined in one int. A screen can then test a
   * whole group in a single expression, as in (mask & (MASK_UP | MASK_NUM2)) != 0, which treats
   * the arrow and the digit alike.
   */
  public static final int MASK_UP = 1;
  public static final int MASK_DOWN = 1 << 1;
  public static final int MASK_LEFT = 1 << 2;
  public static final int MASK_RIGHT = 1 << 3;
  public static final int MASK_FIRE = 1 << 4;
  public static final int MASK_LEFT_SOFT = 1 << 5;
  public static final int MASK_RIGHT_SOFT = 1 << 6;
  /**
   * The digits take consecutive bits starting at 7, so MASK_NUM5 is 1 << 12, or 4096.
   */
  public static final int MASK_NUM0 = 1 << 7;
  public static final int MASK_NUM1 = 1 << 8;
  public static final int MASK_NUM2 = 1 << 9;
  public static final int MASK_NUM3 = 1 << 10;
  public static final int MASK_NUM4 = 1 << 11;
  public static final int MASK_NUM5 = 1 << 12;
  public static final int MASK_NUM6 = 1 << 13;
  public static final int MASK_NUM7 = 1 << 14;
  public static final int MASK_NUM8 = 1 << 15;
  public static final int MASK_NUM9 = 1 << 16;
  /**
   * MASK_POUND at bit 18 is the highest mask, so all of them fit well within a positive int.
   */
  public static final int MASK_STAR = 1 << 17;
  public static final int MASK_POUND = 1 << 18;
}
