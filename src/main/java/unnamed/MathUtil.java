/*
 * Values keep their fraction in the low 16 bits, so add and subtract are plain int arithmetic.
 */
package unnamed;

/**
 * 16.16 定点数运算。
 */
public final class MathUtil {

    public static int toFixed(int i) {
        return i << 16;
    }

    public static int toInt(int f) {
        // The arithmetic shift rounds toward negative infinity, so -1.5 (-98304) gives -2.
        return f >> 16;
    }

    public static int add(int a, int b) {
        return a + b;
    }

    public static int subtract(int a, int b) {
        return a - b;
    }

    public static int multiply(int a, int b) {
        // The product is taken as a long before shifting back, so 1.5 × 2 = 98304 × 131072 >> 16 =
        // 196608, which is 3.0.
        return (int) (((long) a * b) >> 16);
    }

    public static int divide(int a, int b) {
        // Dividing by zero throws ArithmeticException.
        return (int) (((long) a << 16) / b);
    }

    /** 十进制字符串转整数 */
    public static int parseInt(String s) {
        return Integer.parseInt(s.trim());
    }
}
