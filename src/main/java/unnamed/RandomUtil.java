/*
 * Wraps one shared Random. With n ≤ 0 the value is 0; chance(0) is always false and chance(100)
 * always true.
 */
package unnamed;

import java.util.Random;

public final class RandomUtil {
	private static Random random = new Random();

	// positive: [0, n)；否则 (-n, n)
	public static int nextInt(int n, boolean positive) {
		int value = n > 0 ? random.nextInt(n) : 0;
		return positive || random.nextInt(2) == 0 ? value : -value;
	}

	// 百分之percent的几率
	public static boolean chance(int percent) {
		return random.nextInt(100) < percent;
	}
}
