/*
 * Moves the camera by writing the view origin into ViewState on each update. The goal is either a
 * followed actor's pixel position or a fixed cell, centred on screen and clamped to the map. When
 * panning, the view moves at most PAN_SPEED pixels per axis each update; once it has arrived, the
 * waiting DialogEvent2 is finished and cleared.
 */
package unnamed;

import event.DialogEvent2;

// 镜头: 跟随一个角色或停在一格上(写入ViewState); 平移到位后结束DialogEvent2
public final class DialogManager2 {
	private static DialogManager2 instance = new DialogManager2();
	/**
	 * Pixels per update on each axis.
	 */
	private static final int PAN_SPEED = 8;
	private Actor target;
	private int pointX;
	private int pointY;
	private boolean panning;
	private DialogEvent2 listener;

	public static DialogManager2 getInstance() {
		return instance;
	}

	// 跟随actor; 有listener时平移过去, 否则直接对准
	public final void follow(DialogEvent2 listener, Actor actor) {
		this.target = actor;
		this.listener = listener;
		// Panning only when someone waits for the result; otherwise the next update snaps straight
		// to the goal.
		this.panning = listener != null;
	}

	// 对准格(cellX, cellY)
	public final void lookAt(DialogEvent2 listener, int cellX, int cellY, boolean smooth) {
		this.target = null;
		this.pointX = Actor.cellToPixelX(cellX);
		this.pointY = Actor.cellToPixelY(cellY);
		this.listener = listener;
		this.panning = smooth;
	}

	// 平移回领队
	public final void followLeader(DialogEvent2 listener) {
		follow(listener, CharacterManager.getInstance().getFirstActor());
	}

	public final void clearListener() {
		listener = null;
	}

	public final boolean isBusy() {
		return panning;
	}

	public final void update() {
		TileMap2 map = AudioManager.getInstance().getTileMap();
		ViewState view = ViewState.getInstance();
		// Centres the goal: the view origin is the goal pixel minus half the view size.
		int x = (target != null ? target.getPixelX() : pointX) - view.getViewWidth() / 2;
		int y = (target != null ? target.getPixelY() : pointY) - view.getViewHeight() / 2;
		x = clamp(x, map.getWidth() * map.getTileWidth() - view.getViewWidth());
		y = clamp(y, map.getHeight() * map.getTileHeight() - view.getViewHeight());
		if (panning) {
			// Judged before moving, so arrival is seen one update later: from 8 pixels away, the
			// first update reaches the goal and the second ends panning and finishes the listener.
			panning = x != view.getViewX() || y != view.getViewY();
			x = Actor.approach(view.getViewX(), x, PAN_SPEED);
			y = Actor.approach(view.getViewY(), y, PAN_SPEED);
		}
		view.setViewX(x);
		view.setViewY(y);
		if (!panning && listener != null) {
			DialogEvent2 done = listener;
			// Cleared before finish, so finish may install a new listener without having it
			// dropped.
			listener = null;
			done.finish();
		}
	}

	// 地图比屏幕小时居中
	private static int clamp(int v, int max) {
		// Example: a 320-pixel-wide map with a 240-pixel view gives max 80, so -10 becomes 0 and
		// 100 becomes 80; a 160-pixel map gives max -80, and -40 centres it.
		return max < 0 ? max / 2 : v < 0 ? 0 : v > max ? max : v;
	}
}
