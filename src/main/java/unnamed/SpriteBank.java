/*
 * Caches the game's images behind a small index file. load reads a header that sizes the sprite,
 * actor, animation and palette tables and maps flat image ids to an owner and a frame. Callers
 * queue the images they need, which only sets dirty flags and optional byte transforms.
 * loadPending then reads the matching resource files, applies the queued transforms and clears the
 * flags. The draw and measure methods read these caches, so each needs its slot loaded first.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class SpriteBank {
	// cached image arrays
	private SpriteSheet[] sprites;
	private Actor2[] actors;
	private TileMap[] animations;
	private Palette[] palettes;

	// frame lookup tables
	private byte[] actorIds;
	/**
	 * actorIds and actorFrames are parallel: entry n maps flat actor image id n to an actor index
	 * and a frame within that actor.
	 */
	private byte[] actorFrames;
	private byte[] animIds;
	/**
	 * animIds and animFrames map a flat animation image id the same way, to an animation index and
	 * a group within it.
	 */
	private byte[] animFrames;

	private static SpriteBank instance;

	// flip lookup table
	private final int[] flipTable = {Sprite.TRANS_NONE,
			Sprite.TRANS_ROT90, 
			Sprite.TRANS_ROT180,
			Sprite.TRANS_ROT270, 
			Sprite.TRANS_MIRROR, 
			Sprite.TRANS_MIRROR_ROT90,
			Sprite.TRANS_MIRROR_ROT180, 
			Sprite.TRANS_MIRROR_ROT270 };

	// flags which slots need to be updated
	private boolean[] spriteDirty;
	
	/**
	 * Dirty tables mirror the cache shapes: actorDirty[a][f] flags frame f of actor a, and
	 * animDirty[a][g] flags group g of animation a.
	 */
	private boolean[][] actorDirty;
	private boolean[][] animDirty;
	private boolean[] paletteDirty;

	// string prefixes
	private static String picPrefix = "pic_";
	private static String actorPrefix = "actor_";
	private static String animPrefix = "ani_";
	private static String colorPrefix = "color_";
	private static String binExtension = ".bin";

	// transforms queued for the next load
	private ByteTransform[] pendingSprites;
	/**
	 * pendingActors and pendingAnims share those shapes, and a null entry means the slot loads
	 * without a transform.
	 */
	private ByteTransform[][] pendingActors;
	private ByteTransform[][] pendingAnims;

	private ResourceLoader loader;
	
	private boolean loaded = false;
		
	public SpriteBank() {
		this.loader = new CacheLoader(this);
	}

	public static SpriteBank getInstance() {
		if(instance == null) {
			instance = new SpriteBank();
		}
		return instance;
	}
	
	public static void setInstance(SpriteBank instance) {
		SpriteBank.instance = instance;
	}
	
	public final Listener getListener() {
		return null;
	}
	
	/**
	 * The header is read in this order: an int sprite count, then a byte actor count followed by
	 * one byte frame count per actor. Next come an int actor image count with an (actor, frame)
	 * byte pair per image, a byte animation count with one byte group count per animation, an int
	 * animation image count with its pairs, and a byte palette count. Only the tables are sized
	 * here, and no image data is read.
	 */
	public final void load(String filepath) {
		try {
			InputStream fileStream = this.getClass().getResourceAsStream(filepath);
			DataReader reader = new DataReader(fileStream);

			int numSprites = reader.readInt();
			this.sprites = new SpriteSheet[numSprites];
			this.spriteDirty = new boolean[numSprites];
			this.pendingSprites = new ByteTransform[numSprites];
			
			// actor count
			int numActors = reader.readByte();
			this.actors = new Actor2[numActors];
			this.actorDirty = new boolean[numActors][];
			this.pendingActors = new ByteTransform[numActors][];
			
			for(int i = 0; i < numActors; i++) {
				// frame count per actor
				int numFrames = reader.readByte();
				this.actorDirty[i] = new boolean[numFrames];
				this.pendingActors[i] = new ByteTransform[numFrames];
			}

			// read actor images data
			int numActorImages = reader.readInt();
			this.actorIds = new byte[numActorImages];
			this.actorFrames = new byte[numActorImages];
			for(int i = 0; i < numActorImages; i++) {
				this.actorIds[i] = reader.readByte();
				this.actorFrames[i] = reader.readByte();
			}

			int numAnims = reader.readByte();
			this.animations = new TileMap[numAnims];
			this.animDirty = new boolean[numAnims][];
			this.pendingAnims = new ByteTransform[numAnims][];
			
			for(int i = 0; i < numAnims; i++) {
				// group count per animation
				int numGroups = reader.readByte();
				this.animDirty[i] = new boolean[numGroups];
				this.pendingAnims[i] = new ByteTransform[numGroups];
			}

			// read tileMap images data
			int numAnimImages = reader.readInt();
			this.animIds = new byte[numAnimImages];
			this.animFrames = new byte[numAnimImages];
			for(int i = 0; i < numAnimImages; i++) {
				this.animIds[i] = reader.readByte();
				this.animFrames[i] = reader.readByte();
			}

			// palettes count
			int numPalette = reader.readByte();
			this.palettes = new Palette[numPalette];
			this.paletteDirty = new boolean[numPalette];
			
			fileStream.close();
			// If reading throws part way, tables assigned so far keep their new sizes and this
			// call does not set loaded.
			this.loaded = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Example: with actorIds[5] = 2 and actorFrames[5] = 3, id 5 flags frame 3 of actor 2. The
	 * lookups are null until load has run.
	 */
	public final void queueActorImage(int actorImageID, ByteTransform transform) {
		// mark the required actor as dirty
		actorDirty[actorIds[actorImageID]][actorFrames[actorImageID]] = true;

		// queue image data retrieval
		if(transform != null) {
			// A null transform keeps any transform queued earlier for the same frame.
			pendingActors[actorIds[actorImageID]][actorFrames[actorImageID]] = transform;
		}
	}
	
	public final void queueAnimImage(int bitmapID, ByteTransform transform) {
		// mark the required animation as dirty
		animDirty[animIds[bitmapID]][animFrames[bitmapID]] = true;

		// queue the animation for retrieval, with transform info
		if(transform != null) {
			pendingAnims[animIds[bitmapID]][animFrames[bitmapID]] = transform;
		}
	}
	
	/**
	 * Works like queueSpriteImage with a null transform, so an already cached sheet is kept rather
	 * than reloaded.
	 */
	public final void markSpriteDirty(int bitmapID) {
		// mark the sprite dirty, without a new transform
		spriteDirty[bitmapID] = true;
	}
	
	public final void queueSpriteImage(int bitmapID, ByteTransform transform) {
		// mark the sprite dirty
		spriteDirty[bitmapID] = true;

		// queue the sprite for retrieval, with transform info
		if(transform != null) {
			pendingSprites[bitmapID] = transform;
		}
	}

	/**
	 * Runs passes over animations, actors, palettes and then sprites. Each pass loads a file named
	 * path + prefix + index + ".bin", so path "/res/" and animation 3 give "/res/ani_3.bin". A
	 * slot's file is opened only while the slot is empty; later dirty entries just revisit the
	 * cached object.
	 */
	public final void loadPending(String path) {
		StringBuffer folder = new StringBuffer();

		// load all dirty animation frames
		for(int i = 0; i < animDirty.length; i++) {
			for(int x = 0; x < animDirty[i].length; x++) {
				if(animDirty[i][x] == true) {
					// load the animation data
					if(animations[i] == null) {
						folder.delete(0, folder.length());
						folder.append(path);
						folder.append(animPrefix);
						folder.append(i);
						folder.append(binExtension);
						animations[i] = TileMap.load(this, this.getClass().getResourceAsStream(folder.toString()));
					}

					// Each dirty group is visited with its queued transform or null. Then the flag
					// and the transform are both cleared, so the next call skips that group.
					animations[i].visitGroup(x, pendingAnims[i][x]);
					animDirty[i][x] = false;
					pendingAnims[i][x] = null;
				}
			}
		}

		// load all dirty actor frames
		for(int i = 0; i < actorDirty.length; i++) {
			for(int x = 0; x < actorDirty[i].length; x++) {
				if(actorDirty[i][x] == true) {
					if(actors[i] == null) {
						// load the actor data
						folder.delete(0, folder.length());
						folder.append(path);
						folder.append(actorPrefix);
						folder.append(i);
						folder.append(binExtension);
						actors[i] = Actor2.load(this, this.getClass().getResourceAsStream(folder.toString()));
					}

					actors[i].visitFrame(x, pendingActors[i][x]);
					actorDirty[i][x] = false;
					pendingActors[i][x] = null;
				}
			}
		}
		
		// load dirty palettes and the pictures that use them
		for(int i = 0; i < paletteDirty.length; i++) {
			if(paletteDirty[i] == true) {
				if(palettes[i] == null) {
					// load the color palette
					folder.delete(0, folder.length());
					folder.append(path);
					folder.append(colorPrefix);
					folder.append(i);
					folder.append(binExtension);
					InputStream fileStream = this.getClass().getResourceAsStream(folder.toString());
					DataReader reader = new DataReader(fileStream);

					try {
						// A palette file holds a short picture id, an int byte count, that many
						// bytes used as the decoding key, and a boolean saying whether the decoded
						// picture also fills the sprite slot.
						short imageId = reader.readShort();

						byte[] rgb = new byte[reader.readInt()];
						reader.readFully(rgb);

						boolean mark = reader.readBoolean();
						
						reader.close();

						// load the picture with the palette as decoder
						folder.delete(0, folder.length());
						folder.append(path);
						folder.append(picPrefix);
						folder.append(imageId);
						folder.append(binExtension);
						// The picture is chosen by the id read from the palette file, not by i.
						SpriteSheet atlas = SpriteSheet.loadWithDecoder(this, this.getClass().getResourceAsStream(folder.toString()), new KeyedTransform(rgb));

						palettes[i] = new Palette(atlas, imageId);

						if(mark) {
							sprites[imageId] = atlas;
							spriteDirty[imageId] = false;
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
					
					// Cleared even after an IOException, so a failing palette is not retried on
					// every call.
					paletteDirty[i] = false;
				}
			}
		}
		
		// load all dirty cached sprites
		for(int i = 0; i < spriteDirty.length; i++) {
			if(spriteDirty[i] == true) {
				// A cached sheet is reloaded only when a new transform is queued. Otherwise its
				// flag is just cleared.
				if(sprites[i] == null || pendingSprites[i] != null) {
					// load the sprite's bitmap data
					folder.delete(0, folder.length());
					folder.append(path);
					folder.append(picPrefix);
					folder.append(i);
					folder.append(binExtension);
					
					if(pendingSprites[i] != null) {
						System.out.println("" + i + " change ");
						// use the queued transform in loading
						sprites[i] = SpriteSheet.loadWithDecoder(this, this.getClass().getResourceAsStream(folder.toString()), pendingSprites[i]);

						// no longer require the transform, clear cache
						pendingSprites[i] = null;
					} else {
						sprites[i] = SpriteSheet.load(this, this.getClass().getResourceAsStream(folder.toString()));
					}
				}
				spriteDirty[i] = false;
			}
		}
	}

	/**
	 * Drops the cached objects but keeps the header tables. Any slot then loads again from its
	 * file once it is queued and loadPending runs. The null checks let this run before load or
	 * after reset.
	 */
	public final void unloadAll() {
		for(int i = 0; sprites != null && i < sprites.length; i++) {
			sprites[i] = null;
		}
		for(int i = 0; actors != null && i < actors.length; i++) {
			actors[i] = null;
		}
		for(int i = 0; animations != null && i < animations.length; i++) {
			animations[i] = null;
		}
		for(int i = 0; palettes != null && i < palettes.length; i++) {
			palettes[i] = null;
		}
	}

	/**
	 * Returns the bank to its state before load. Until load runs again, the queue and draw methods
	 * index null tables.
	 */
	public final void reset() {
		this.unloadAll();
		this.sprites = null;
		this.spriteDirty = null;
		this.pendingSprites = null;

		this.actors = null;
		this.actorDirty = null;
		this.pendingActors = null;
		this.animations = null;
		this.animDirty = null;
		this.pendingAnims = null;

		this.actorIds = null;
		this.actorFrames = null;

		this.animIds = null;
		this.animFrames = null;

		this.palettes = null;
		this.paletteDirty = null;
		this.loaded = false;
	}

	public final boolean isLoaded() {
		return loaded;
	}

	// combines two of the eight frame orientations
	static int mirrorFrame(int frameId, int dir) {
		// Frames 0 to 3 add dir modulo 4 and move into 4 to 7 when dir is 4 or more, so frame 1
		// with dir 2 gives 3 and with dir 5 gives 6. Frames 4 to 7 first turn dir into 8 - dir and
		// subtract 4 from the frame. Frame 5 with dir 2 becomes dir 6 and frame 1, giving 7 % 4 +
		// 4 = 7. A frameId outside 0 to 7 yields -1.
		switch(frameId) {
		case 0: case 1: case 2: case 3:
			return (dir < 4) ? (dir + frameId) % 4 : ((dir + frameId) % 4) + 4;
		case 4: case 5: case 6: case 7:
			dir = 8 - dir;
			frameId -= 4;
			
			return (dir <= 4) ? (dir + frameId) % 4 : ((dir + frameId) % 4) + 4;			
		}
		return -1;
	}
	
	final SpriteSheet getSprite(int spriteID) {
		return sprites[spriteID];
	}

	public final void drawImageFlipped(Graphics dc, Image image, int x, int y, int anchor, int transform) {
		// transform is an index into flipTable from 0 to 7, not a Sprite constant. Index 0 skips
		// drawRegion and draws the image unchanged.
		if(transform == Sprite.TRANS_NONE) {
			dc.drawImage(image, x, y, anchor);
			return;
		}
		dc.drawRegion(image, 0, 0, image.getWidth(), image.getHeight(), flipTable[transform], x, y, anchor);
	}

	/**
	 * The TileMap's own row is returned, so writes to it change the cached data.
	 */
	public final short[] getFrameShorts(int imageID) {
		return animations[animIds[imageID]].groupItems[animFrames[imageID]];
	}

	public final byte[] getFrameBytes(int imageID) {
		return animations[animIds[imageID]].groupLevels[animFrames[imageID]];
	}
	
	/**
	 * animID is a flat animation image id mapped through animIds. The first tile seeds the
	 * minimum, so offsets 4, -2 and 7 give -2, and an empty tile list gives 0.
	 */
	public final int getMinOffset(int animID, int animState, int frameID) {
		TileMap map = animations[animIds[animID]];
		int retValue = 0;
		
		for(int i = 0; i < map.childLists[animState].length; i++) {
			short tile = map.childLists[animState][i];
						
			if(i == 0 || retValue > map.getOffsetX(frameID, tile)) {	
				retValue = map.getOffsetX(frameID, tile);
			}
		}

		return retValue;
	}
	
	public final int getMinExtent(int animID, int animState, int frameID) {
		TileMap map = animations[animIds[animID]];
		int retValue = 0;
		
		for(int i = 0; i < map.childLists[animState].length; i++) {
			short tile = map.childLists[animState][i];
						
			if(i == 0 || retValue > map.getOffsetY(frameID, tile)) {	
				retValue = map.getOffsetY(frameID, tile);
			}
		}

		return retValue;
	}
	
	public final int getFrameWidth(int imageID, int animState, int frameID) {
		return animations[animIds[imageID]].getWidth(animState, frameID);
	}

	public final int getFrameHeight(int imageID, int animState, int frameID) {
		return animations[animIds[imageID]].getHeight(animState, frameID);
	}

	/**
	 * The actor measure and draw methods go through the actorIds and actorFrames lookups and need
	 * that actor loaded by loadPending.
	 */
	public final int getActorFrameWidth(int actorFrameID) {
		return actors[actorIds[actorFrameID]].getWidth(actorFrames[actorFrameID]);
	}

	public final int getActorFrameHeight(int actorFrameID) {
		return actors[actorIds[actorFrameID]].getHeight(actorFrames[actorFrameID]);
	}
	
	/**
	 * bitmapID indexes sprites directly with no lookup table, and the slot must already hold a
	 * sheet.
	 */
	public final void drawSprite(Graphics dc, int bitmapID, int frame, int x, int y, int transform, int clipX, int clipY, int clipWidth, int clipHeight) {
		sprites[bitmapID].drawClipped(dc, frame, x, y, transform, clipX, clipY, clipWidth, clipHeight);
	}

	public final void drawActorFrame(Graphics dc, int actorFrameID, int x, int y, int anchor) {
		actors[actorIds[actorFrameID]].draw(dc, actorFrames[actorFrameID], x, y, anchor);
	}

	public final void drawAnimFrame(Graphics dc, int animID, int animState, int x, int y, int anchor) {
		animations[animIds[animID]].draw(dc, animState, x, y, anchor);
	}

	public final void drawActorPart(Graphics dc, int actorFrameID, int x, int y, int anchor, int clipRoiX, int clipRoiY, int clipRoiWidth, int clipRoiHeight) {
		actors[actorIds[actorFrameID]].drawClipped(dc, actorFrames[actorFrameID], x, y, anchor, clipRoiX, clipRoiY, clipRoiWidth, clipRoiHeight);
	}
}
