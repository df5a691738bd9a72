/*
 * Keeps the current map stage. loadMap parses a binary map resource into a TileMap2 and decides
 * which NPCs survive a scene change. isPassable combines the map's blocked cells with actor
 * occupancy, excluding party followers. update drives each actor on the stage, and paint draws
 * actors and Combatant sprites together, sorted by pixel y and offset by the ViewState camera.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

// 地图舞台: 当前图块地图, 通行判断, 场上的角色和精灵(按y排序绘制)
public final class AudioManager {
	private static AudioManager instance;
	private TileMap2 map;
	private Vector actors = new Vector();
	private Vector sprites = new Vector();
	/**
	 * -1 means no scene is loaded, so the next loadMap always counts as a scene change.
	 */
	private int sceneId = -1;

	public static AudioManager getInstance() {
		if (instance == null) {
			instance = new AudioManager();
		}
		return instance;
	}

	public final TileMap2 getTileMap() {
		return map;
	}

	public final Vector getActors() {
		return actors;
	}

	// 读入场景的图块地图 map_<sceneId>.bin, 清空舞台; 换了场景时上个场景的角色退场, 否则重新上场
	public final void loadMap(String dir, int sceneId, boolean loop, boolean wrap, int scaleX, int scaleY) {
		// The resource is read strictly in sequence, so the order of the reads below is the file
		// format.
		DataReader reader = new DataReader(getClass().getResourceAsStream(dir + "map_" + sceneId + ".bin"));
		// The header holds the tile size, the map size in tiles, and the count of tile definitions
		// that follow.
		int tileW = reader.readShort();
		int tileH = reader.readShort();
		int cols = reader.readShort();
		int rows = reader.readShort();
		int n = reader.readShort();
		boolean[] isPic = new boolean[n];
		byte[] transforms = new byte[n];
		short[] slots = new short[n];
		for (int i = 0; i < n; i++) {
			isPic[i] = reader.readBoolean();
			transforms[i] = reader.readByte();
			slots[i] = reader.readShort();
		}
		// A layer count byte, then rows * cols tile bytes per layer, row by row.
		byte[][][] layers = new byte[reader.readByte()][rows][cols];
		for (int l = 0; l < layers.length; l++) {
			for (int y = 0; y < rows; y++) {
				for (int x = 0; x < cols; x++) {
					layers[l][y][x] = reader.readByte();
				}
			}
		}
		n = reader.readShort();
		short[] picIds = new short[n];
		byte[] regions = new byte[n];
		for (int i = 0; i < n; i++) {
			picIds[i] = reader.readShort();
			regions[i] = reader.readByte();
		}
		// Actor image entries are read as ints and passed on unchanged.
		int[] actorImages = new int[reader.readShort()];
		for (int i = 0; i < actorImages.length; i++) {
			actorImages[i] = reader.readInt();
		}
		// The blocking grid is at cell resolution, two cells per tile each way: a 10x8-tile map
		// has 20x16 entries.
		boolean[][] blocked = new boolean[rows * 2][cols * 2];
		for (int y = 0; y < blocked.length; y++) {
			for (int x = 0; x < blocked[y].length; x++) {
				blocked[y][x] = reader.readBoolean();
			}
		}
		reader.close();
		map = new TileMap2(tileW, tileH, cols, rows, isPic, transforms, slots, layers, picIds, regions, actorImages, blocked);

		// The stage is cleared first; only NPCs kept below come back.
		sprites.removeAllElements();
		actors.removeAllElements();
		Vector npcs = CharacterManager.getInstance().getNpcList();
		for (int i = npcs.size() - 1; i >= 0; i--) {
			// On a reload of the same scene, NPCs are put back on the stage. Otherwise removeActor
			// also drops their AI, and iterating from the end keeps indices valid as npcs shrinks.
			if (sceneId != this.sceneId) {
				CharacterManager.getInstance().removeActor((Actor) npcs.elementAt(i));
			} else {
				attach((Actor) npcs.elementAt(i));
			}
		}
		// Updated only after the comparison above.
		this.sceneId = sceneId;
	}

	// 地图可走且没有别的角色站在这格(队伍里的跟随者不挡路)
	public final boolean isPassable(int cx, int cy) {
		if (!map.isPassable(cx, cy)) {
			return false;
		}
		Actor leader = CharacterManager.getInstance().getFirstActor();
		for (int i = 0; i < actors.size(); i++) {
			Actor a = (Actor) actors.elementAt(i);
			if (a.getTileX() == cx && a.getTileY() == cy) {
				// Walks the party chain starting at the leader's follower. An occupant found in it
				// does not block, but the leader and every other actor do.
				Actor f = leader == null ? null : leader.getNext();
				while (f != null && f != a) {
					f = f.getNext();
				}
				if (f == null) {
					return false;
				}
			}
		}
		return true;
	}

	// 精灵画在(getHp, getMp)处
	public final void register(Combatant sprite) {
		// No duplicates, so registering twice draws once.
		if (!sprites.contains(sprite)) {
			sprites.addElement(sprite);
		}
	}

	public final void unregister(Combatant sprite) {
		sprites.removeElement(sprite);
	}

	public final void attach(Actor actor) {
		if (!actors.contains(actor)) {
			actors.addElement(actor);
		}
	}

	public final void detach(Actor actor) {
		actors.removeElement(actor);
	}

	public final void releaseAll() {
		map = null;
		actors.removeAllElements();
		sprites.removeAllElements();
		sceneId = -1;
	}

	public final void update() {
		// A snapshot, so actors attached or detached during an update do not disturb the loop; the
		// contains check skips any detached earlier in this pass.
		Actor[] list = new Actor[actors.size()];
		actors.copyInto(list);
		for (int i = 0; i < list.length; i++) {
			if (actors.contains(list[i])) {
				list[i].update();
			}
		}
	}

	// 角色和精灵按y从上到下画, 减去镜头位置; 同一行先上场的画在上面(领队盖住同格的跟随者)
	public final void paint(Graphics g) {
		int count = actors.size();
		Object[] list = new Object[count + sprites.size()];
		int[] ys = new int[list.length];
		// Actors fill the first count entries; sprites are appended inside the loop.
		actors.copyInto(list);
		for (int i = 0; i < list.length; i++) {
			if (i >= count) {
				list[i] = sprites.elementAt(i - count);
			}
			ys[i] = i < count ? ((Actor) list[i]).getPixelY() : ((Combatant) list[i]).getPixelY();
			// Insertion sort on the parallel ys array. Because the test uses >=, a new entry moves
			// in front of earlier ones with equal y and is therefore drawn before them.
			for (int j = i; j > 0 && ys[j - 1] >= ys[j]; j--) {
				int y = ys[j];
				ys[j] = ys[j - 1];
				ys[j - 1] = y;
				Object o = list[j];
				list[j] = list[j - 1];
				list[j - 1] = o;
			}
		}
		int vx = ViewState.getInstance().getViewX();
		int vy = ViewState.getInstance().getViewY();
		for (int i = 0; i < list.length; i++) {
			if (list[i] instanceof Actor) {
				((Actor) list[i]).draw(g, vx, vy);
			} else {
				Combatant c = (Combatant) list[i];
				// Sprites receive screen coordinates computed here, whereas Actor.draw subtracts
				// the view itself.
				c.draw(g, c.getPixelX() - vx, c.getPixelY() - vy);
			}
		}
	}
}
