/*
 * Grid node with a cost (0 until set) and a parent link. Following getParent from a node walks
 * back through the nodes that led to it.
 */
package unnamed;

// A*寻路的节点
public final class PathNode {
	private int x;
	private int y;
	private int cost;
	private PathNode parent;

	public PathNode(int x, int y) {
		this.x = x;
		this.y = y;
	}

	public final int getX() {
		return x;
	}

	public final int getY() {
		return y;
	}

	public final int getCost() {
		return cost;
	}

	public final void setCost(int cost) {
		this.cost = cost;
	}

	public final PathNode getParent() {
		return parent;
	}

	public final void setParent(PathNode parent) {
		this.parent = parent;
	}
}
