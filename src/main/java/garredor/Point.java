/*
 * Holds an integer x and y pair, set at construction and read through getters.
 */
package garredor;

public final class Point {
	private int x;
	private int y;

	public Point(int x, int y) {
		this.x = x;
		this.y = y;
	}

	public final int getX() {
		return x;
	}

	public final int getY() {
		return y;
	}
}
