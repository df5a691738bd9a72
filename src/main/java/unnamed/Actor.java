/*
 * Moves one map character on a grid of half-tile cells. The tile cell changes at once, while the
 * pixel position slides toward that cell's target by speed pixels per step. Each pose is a clone
 * bound to this actor and calls step every frame; step advances the pixels and, when an A* path is
 * set, takes the next node once the actor stands on a cell. Characters in a party are chained
 * through next: each go makes the follower step into the cell the leader is leaving (its trail),
 * recursively down the chain. A move into a blocked cell is passed to the registered appliers
 * instead.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

// 地图上的一个角色: 所在格(半个图块), 像素位置, 朝向(0左 1右 2上 3下), 当前姿势, 任务列表, 队伍中的下一个
public class Actor {
	/**
	 * Unit offsets indexed by direction, so DX[1] = 1 and DY[1] = 0 move one cell to the right.
	 */
	private static final int[] DX = { -1, 1, 0, 0 };
	private static final int[] DY = { 0, 0, -1, 1 };

	private MapData def;
	/**
	 * Per-actor clones of def.slots, so actors sharing one MapData do not share animation state.
	 */
	private AnimationPlayer[] poses;
	private AnimationPlayer pose;
	private ActionTask[] actions;
	private int actionIndex;
	private int tileX;
	private int tileY;
	private int pixelX;
	private int pixelY;
	/**
	 * Pixel position of the current tile cell; step moves pixelX/pixelY toward it.
	 */
	private int targetX;
	private int targetY;
	/**
	 * Cell where placeAt last put the actor; walking never changes it.
	 */
	private int originX;
	private int originY;
	// 上一步之前所在的格, 跟随者走向这里
	private int trailX;
	private int trailY;
	private byte dir;
	// 每帧走的像素
	int speed = 2;
	private Actor next;
	private Vector appliers = new Vector();
	/**
	 * Remaining A* nodes, consumed by step through pathIndex; null means no path walk.
	 */
	private PathNode[] path;
	private int pathIndex;
	/**
	 * Pose and direction applied when the path runs out.
	 */
	private AnimationPlayer endPose;
	private byte endDir;

	public Actor(MapData def) {
		setActor(def);
	}

	// 格 → 像素
	public static int cellToPixelX(int cellX) {
		// A cell is half a tile: with 32-pixel tiles, cell 3 maps to pixel 48.
		return cellX * (AudioManager.getInstance().getTileMap().getTileWidth() / 2);
	}

	public static int cellToPixelY(int cellY) {
		return cellY * (AudioManager.getInstance().getTileMap().getTileHeight() / 2);
	}

	static int approach(int value, int to, int step) {
		// Moves by at most step without overshooting: value 10 to 15 with step 2 gives 12, and 14
		// gives 15.
		return value < to ? Math.min(value + step, to) : Math.max(value - step, to);
	}

	public final MapData getActor() {
		return def;
	}

	public final void setActor(MapData def) {
		this.def = def;
		poses = new AnimationPlayer[def.slots.length];
		for (int i = 0; i < poses.length; i++) {
			poses[i] = def.slots[i].clone();
			// Binds each clone to this actor so the pose can drive step.
			poses[i].setState(this);
		}
		pose = poses[0];
	}

	public final AnimationPlayer getPose(int i) {
		return poses[i];
	}

	public final ActionTask[] getActions() {
		return actions;
	}

	public final void setActions(ActionTask[] actions) {
		this.actions = actions;
	}

	public final void resetActions() {
		// Empties the slots but keeps the array and actionIndex.
		for (int i = 0; actions != null && i < actions.length; i++) {
			actions[i] = null;
		}
	}

	public final ActionTask getAction() {
		// Null when there are no actions or the index has run past the end.
		return actions != null && actionIndex < actions.length ? actions[actionIndex] : null;
	}

	public final int getActionIndex() {
		return actionIndex;
	}

	public final void setActionIndex(int value) {
		actionIndex = value;
	}

	public final void placeAt(int cx, int cy, AnimationPlayer pose, int dir) {
		this.pose = pose;
		placeAt(cx, cy, dir);
	}

	public final void placeAt(int cx, int cy, int dir) {
		// Cancels any path and resets origin and trail to the new cell, so a follower heads here
		// and not to an old trail cell.
		path = null;
		tileX = originX = trailX = cx;
		tileY = originY = trailY = cy;
		pixelX = targetX = cellToPixelX(cx);
		pixelY = targetY = cellToPixelY(cy);
		this.dir = (byte) dir;
		// Restarts the pose, which is why the three-argument placeAt sets pose first.
		pose.reset();
	}

	public final int getTileX() {
		return tileX;
	}

	public final int getTileY() {
		return tileY;
	}

	public final int getPixelX() {
		return pixelX;
	}

	public final int getPixelY() {
		return pixelY;
	}

	public final int getTargetX() {
		return targetX;
	}

	public final int getTargetY() {
		return targetY;
	}

	public final int getOriginX() {
		return originX;
	}

	public final int getOriginY() {
		return originY;
	}

	public final byte getDirection() {
		return dir;
	}

	public final void setDirection(int dir) {
		// The pose restarts only on a real change of direction, so repeated moves in one direction
		// keep the animation running.
		if (this.dir != dir) {
			this.dir = (byte) dir;
			pose.reset();
		}
	}

	public final void setAnimation(AnimationPlayer pose) {
		this.pose = pose;
		pose.reset();
	}

	public final Actor getNext() {
		return next;
	}

	public final void setNext(Actor next) {
		if (this.next != next) {
			// A new follower starts from this actor's current cell as its trail.
			trailX = tileX;
			trailY = tileY;
		}
		this.next = next;
	}

	public final void addApplier(Applier applier) {
		appliers.addElement(applier);
	}

	public final void removeApplier(Applier applier) {
		appliers.removeElement(applier);
	}

	public final boolean isOnCell() {
		return pixelX == targetX && pixelY == targetY;
	}

	public final boolean canMove(int dir) {
		// Asks AudioManager, which checks both the map and other actors standing on the cell.
		return AudioManager.getInstance().isPassable(tileX + DX[dir], tileY + DY[dir]);
	}

	// 向dir走一格; 走不通时交给各个Applier处理
	public final void move(int dir) {
		setDirection(dir);
		if (canMove(dir)) {
			go(dir);
		} else {
			// Iterating from the end keeps the remaining indices valid if an applier is removed
			// during handle.
			for (int i = appliers.size() - 1; i >= 0; i--) {
				((Applier) appliers.elementAt(i)).handle(this);
			}
		}
	}

	private void go(int dir) {
		// 回头时跟随者站到前一个人刚离开的格, 不与他重叠
		boolean back = tileX + DX[dir] == trailX && tileY + DY[dir] == trailY;
		if (next != null) {
			// The follower moves before trail is updated, because it must head to the old trail
			// cell.
			next.follow(back ? tileX : trailX, back ? tileY : trailY);
		}
		trailX = tileX;
		trailY = tileY;
		// The tile cell changes immediately; pixels catch up over the following steps.
		tileX += DX[dir];
		tileY += DY[dir];
		targetX = cellToPixelX(tileX);
		targetY = cellToPixelY(tileY);
	}

	// 跟随者走向前一个人的上一格, 不相邻时直接站过去
	private void follow(int cx, int cy) {
		int dx = cx - tileX;
		int dy = cy - tileY;
		// A Manhattan distance above 1 (for example after the leader was placed elsewhere) makes
		// the follower jump straight to the cell.
		if (Math.abs(dx) + Math.abs(dy) > 1) {
			placeAt(cx, cy, dir);
		} else if (dx != 0 || dy != 0) {
			// The horizontal offset wins: dx -1 gives 0 (left), dx 1 gives 1 (right), otherwise dy
			// picks 2 or 3.
			int d = dx < 0 ? 0 : dx > 0 ? 1 : dy < 0 ? 2 : 3;
			setDirection(d);
			go(d);
		}
	}

	// 沿A*路径走到(cx, cy), 到达后面向dir
	public final void moveTo(int cx, int cy, AnimationPlayer pose, int dir) {
		moveToWithAnimation(cx, cy, pose, dir, pose);
	}

	// 同moveTo, 到达后换成endPose
	public final void moveToWithAnimation(int cx, int cy, AnimationPlayer pose, int dir, AnimationPlayer endPose) {
		setAnimation(pose);
		this.endPose = endPose;
		this.endDir = (byte) dir;
		pathIndex = 0;
		path = AStarPathFinder.findPath(tileX, tileY, cx, cy);
		// No route found: the actor is placed at the destination at once with the end pose and
		// direction.
		if (path == null) {
			placeAt(cx, cy, endPose, dir);
		}
	}

	// 放弃剩下的路径, 走完这一格就停
	public final void stop() {
		// The target is left as it is, so the actor still finishes sliding into the current cell.
		path = null;
	}

	// 立即停在目标格上
	public final void reset() {
		path = null;
		// Snaps the pixels onto the cell the actor already occupies, since the tile was updated
		// when the move began.
		pixelX = targetX;
		pixelY = targetY;
	}

	public final void update() {
		pose.update();
	}

	// 每帧由姿势调用: 向目标格移动, 到格后沿路径走下一步
	public final void step() {
		pixelX = approach(pixelX, targetX, speed);
		pixelY = approach(pixelY, targetY, speed);
		// A new node is taken only once the pixels reach the cell. go does not re-check
		// passability here, so the path is followed as given.
		if (path != null && isOnCell()) {
			if (pathIndex < path.length) {
				PathNode node = path[pathIndex++];
				int d = node.getX() < tileX ? 0 : node.getX() > tileX ? 1 : node.getY() < tileY ? 2 : 3;
				setDirection(d);
				go(d);
			} else {
				path = null;
				// The pose changes before the direction; setDirection then restarts it again only
				// if endDir differs.
				setAnimation(endPose);
				setDirection(endDir);
			}
		}
	}

	final void draw(Graphics g, int viewX, int viewY) {
		// Converts from map pixels to screen pixels using the view origin.
		pose.draw(g, pixelX - viewX, pixelY - viewY);
	}
}
