/*
 * Stores a layered tile map and its passability grid and draws single cells. Each layer cell holds
 * a tile group, -1 for empty. The group picks a flag and whether the tile is extended, and
 * tileLookup turns it into a slot in extendedIds/extendedFrames or in frameIds. Cell coordinates
 * past the map size wrap by modulo.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

// 地图
public final class TileMap2 {

	private int tileWidth;
	private int tileHeight;
	
	private int width;
	private int height;
	
	// 各层的图块编号，-1表示空
	private byte[][][] layers;
	
	private short[] tileLookup;
	
	private boolean[] extendedTiles;
	
	private byte[] flags;
	
	private short[] extendedIds;
	
	private byte[] extendedFrames;
		
	private int[] frameIds;
	
	// 不可通行的格子
	private boolean[][] blocked;


	TileMap2(int tileWidth, int tileHeight, int width, int height,
			boolean[] extendedTiles, byte[] flags, short[] tileLookup, 
			byte[][][] layers, short[] extendedIds, byte[] extendedFrames, 
			int[] frameIds, boolean[][] blocked) {
		
		this.tileWidth = tileWidth;
		this.tileHeight = tileHeight;
		
		this.width = width;
		this.height = height;
		
		this.layers = layers;
		this.tileLookup = tileLookup;
		
		this.extendedTiles = extendedTiles;
		this.flags = flags;
		
		this.extendedIds = extendedIds;
		this.extendedFrames = extendedFrames;
		
		this.frameIds = frameIds;
		this.blocked = blocked;
		
	}

	// 超出范围的坐标取模或截到0
	public final boolean isPassable(int x, int y) {
		 // Rows past the end wrap and negative rows clamp to 0: with 10 rows, y = 23 checks row 3
		 // and y = -2 checks row 0; columns are then handled the same way against that row's
		 // length.
		 if (y >= this.blocked.length) {
			 y = y % this.blocked.length;
		 } else if (y <= 0) {
			 y = 0;
		 }
		 
		 if (x >= this.blocked[y].length) {
			 x = x % this.blocked[y].length;
		 } else if (x < 0) {
			 x = 0;
		 }
		 
		 if (!this.blocked[y][x]) {
			 return true;
		 } else {
			 return false;
		 }
	}

	public final int getWidth() {
		return this.width;
	}
	
	public final int getHeight() {
		return this.height;
	}
	
	public final int getTileWidth() {
		return this.tileWidth;
	}
	
	public final int getTileHeight() {
		return this.tileHeight;
	}

	public final int getLayerCount() {
		return this.layers.length;
	}
	
	// 绘制所有层在(cellX, cellY)处的图块
	public final void drawCell(Graphics g, int screenX, int screenY, int cellX, int cellY) {
		SpriteBank bank = SpriteBank.getInstance();
		
	    // Only coordinates at or past the size wrap: width 20 and cellX 45 draw column 5.
	    if (cellX >= this.width) { 
	         cellX %= this.width;
	    }

	    if (cellY >= this.height) {
	        cellY %= this.height;
	     }

	    // Layers are drawn in index order, so later layers cover earlier ones.
	    for (int i = 0; i < this.layers.length; i++) {
	        byte group;
	        if ((group = this.layers[i][cellY][cellX]) != -1) {
	            short tileSlot = this.tileLookup[group];
	            
	            // Extended groups draw a sprite frame and the rest draw an actor part; both are
	            // clipped to one tile at the screen position.
	            if (this.extendedTiles[group]) { 
	                bank.drawSprite(g, this.extendedIds[tileSlot], this.extendedFrames[tileSlot], 
	                		 screenX, screenY, this.flags[group], screenX, screenY, this.tileWidth, this.tileHeight);
	            } else {
	            	bank.drawActorPart(g, this.frameIds[tileSlot], screenX, screenY, 
	                		this.flags[group], screenX, screenY, this.tileWidth, this.tileHeight);
	            }
	        }
	    }
	}
	
	/**
	 * Draws the cell at (cellX, cellY) of the given layer
	 */
	public final void drawLayerCell(Graphics g, 
			int startX, int startY, int currentLayer, int cellX, int cellY) {
		SpriteBank bank = SpriteBank.getInstance();
		
	    if (cellX >= this.width) {
	        cellX %= this.width;
	     }

	    if (cellY >= this.height) {
	        cellY %= this.height;
	     }

        byte tileY;
        // Same lookup and draw as one pass of drawCell's loop, restricted to currentLayer.
        if ((tileY = this.layers[currentLayer][cellY][cellX]) != -1) {
            short tileSlot = this.tileLookup[tileY];
            
            if (this.extendedTiles[tileY]) {
                bank.drawSprite(g, this.extendedIds[tileSlot], this.extendedFrames[tileSlot], 
                		startX, startY, this.flags[tileY], startX, startY, this.tileWidth, this.tileHeight);
            } else {
            	bank.drawActorPart(g, this.frameIds[tileSlot], startX, startY, 
                		this.flags[tileY], startX, startY, this.tileWidth, this.tileHeight);
            }
        }
	}


}
