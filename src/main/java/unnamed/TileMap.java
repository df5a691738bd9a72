package unnamed;

import java.io.InputStream;

import javax.microedition.lcdui.Graphics;

public final class TileMap
{
	short[][] groupItems;
	byte[][] groupLevels;
	short[][] childLists;
	private boolean[] isImage;
	private short[] refIndex;
	private short[] posX;
	private short[] posY;
	private byte[] transforms;
	private short[] pictureIds;
	private byte[] pictureFrames;
	private int[] imageIds;
	private short[][] groupOffsets;
	private byte[] flags;
	private short[] boundX;
	private short[] boundY;
	private short[] boundW;
	private short[] boundH;
	private SpriteBank world;
	
	static TileMap load(SpriteBank world, InputStream fileData)
	{
		TileMap map = new TileMap(world);
		DataReader reader = new DataReader(fileData);
		// Stream order: group table, child lists, group offsets, parts, picture references, image
		// references, bounds. Inner list counts are signed bytes, so each list holds at most 127
		// entries.
		int groups = reader.readInt();
		
		// 그룹별 항목 목록
		map.groupItems = new short[groups][];
		map.groupLevels = new byte[groups][];
		
		// 모든 그룹별
		for (int i = 0; i < groups; ++i)
		{
			byte count = reader.readByte();
			
			map.groupItems[i] = new short[count];
			map.groupLevels[i] = new byte[count];
			
			for (int j = 0; j < count; ++j)
			{
				map.groupItems[i][j] = reader.readShort();
				map.groupLevels[i][j] = reader.readByte();
			}
		}
		
		// 파트 목록
		int children = reader.readInt();
		map.childLists = new short[children][];
		
		for (int i = 0; i < children; ++i)
		{
			byte count = reader.readByte();
			
			map.childLists[i] = new short[count]; 
			
			for (int j = 0; j < count; ++j)
			{
				map.childLists[i][j] = reader.readShort();
			}
		}
		
		// 그룹 오프셋 목록
		map.groupOffsets = new short[children][];
		
		for (int i = 0; i < children; ++i)
		{
			byte count = reader.readByte();
			map.groupOffsets[i] = new short[count];
			
			for (int j = 0; j < count; ++j)
			{
				map.groupOffsets[i][j] = reader.readShort();
			}
		}
		
		 
		// 파트 정보
		int sprites = reader.readInt();
		
		// Each part has a refIndex into pictureIds/pictureFrames when isImage is true, and into
		// imageIds otherwise.
		map.isImage = new boolean[sprites];
		map.refIndex = new short[sprites];
		map.posX = new short[sprites];
		map.posY = new short[sprites];
		map.transforms = new byte[sprites];
		
		for (int i = 0; i < sprites; ++i)
		{
			map.isImage[i] = reader.readBoolean();
			map.refIndex[i] = reader.readShort();
			map.posX[i] = reader.readShort();
			map.posY[i] = reader.readShort();
			map.transforms[i] = reader.readByte();
		}
		
		// 그림 참조
		int pics = reader.readInt();
		
		map.pictureIds = new short[pics];
		map.pictureFrames = new byte[pics];
		for (int i = 0; i < pics; ++i)
		{
			map.pictureIds[i] = reader.readShort();
			map.pictureFrames[i] = reader.readByte();
		}
		
		// 이미지 참조
		int anims = reader.readInt();
		map.imageIds = new int[anims];
		
		for (int i = 0; i < anims; ++i)
		{
			map.imageIds[i] = reader.readInt();
		}
		
		// 영역 정보
		int items = reader.readInt();
		map.flags = new byte[items];
		map.boundX = new short[items];
		map.boundY = new short[items];
		map.boundW = new short[items];
		map.boundH = new short[items];
		
		for (int i = 0; i < items; ++i)
		{
			map.flags[i] = reader.readByte();
			map.boundX[i] = reader.readShort();
			map.boundY[i] = reader.readShort();
			map.boundW[i] = reader.readShort();
			map.boundH[i] = reader.readShort();
		}
		
		reader.close();
		return map;
	}
	
	private TileMap(SpriteBank world)
	{
		this.world = world;
	}
	
	final void visitGroup(int childId, ByteTransform loader)
	{
		// childId indexes groupItems. Each entry there indexes childLists, whose entries index the
		// part arrays.
		for (int i = 0; i < groupItems[childId].length; ++i)
		{
			short group = groupItems[childId][i];
			
			// 각 그룹의 파트가 쓰는 이미지 등록
			for (int j = 0; j < childLists[group].length; ++j) 
			{	
				short component = childLists[group][j];
				if (isImage[component])
				{
					world.queueSpriteImage(pictureIds[refIndex[component]], loader);
				}
				else
				{
					world.queueActorImage(imageIds[refIndex[component]], loader);
				}
			}
		}
	}	
	
	/**
	 * Odd modes take x from posY. The negated cases use the far edge, so a part at posX 10 with
	 * width 16 lands at -26 under mode 2.
	 */
	final int getOffsetX(int flipMode, int group)
	{
		switch (flipMode) 
		{
		case 0x01: 
		case 0x05: 
			return -(posY[group] + partOffsetY(group));
	
		case 0x02: 
		case 0x04: 
			return -(posX[group] + partOffsetX(group));
	
		case 0x03: 
		case 0x07: 
			 return posY[group];
	
		case 0x00:
		case 0x06: 
		default: 
			return posX[group];
		}
	}
	
	final int getOffsetY(int flipMode, int group)
	{
		switch (flipMode) 
		{
		case 0x01: 
		case 0x07: 
			return posX[group];
	
		case 0x02: 
		case 0x06: 
			return -(posY[group] + partOffsetY(group));
		    
		case 0x03: 
		case 0x05: 
			return -(posX[group] + partOffsetX(group));
	
		case 0x00: 
		case 0x04: 
		default: 
			return posY[group];
		}
	}
	
	final int getWidth(int childId, int flipMode)
	{
		// Odd modes swap width and height.
		if (flipMode == 0x01 || flipMode == 0x03 || flipMode == 0x05 || flipMode == 0x07)
		{
			return getHeight(childId, 0);
		}
		else
		{
			// min and max are taken from the first part, so an empty list gives 0.
			short min = 0;
			int max = 0;
			
			for (int i = 0; i < childLists[childId].length; ++i) 
			{
				short group = childLists[childId][i];
				int dw = partOffsetX(group);
	
				if (i == 0 || min > posX[group])
				{
					min = posX[group];
				}
	
				if (i == 0 || max < posX[group] + dw)
				{
					max = posX[group] + dw;
				}
			}
			return max - min;
		}
	}
	
	final int getHeight(int childId, int flipMode)
	{
		if (flipMode == 0x01 || flipMode == 0x03 || flipMode == 0x05 || flipMode == 0x07)
		{
			return getWidth(childId, 0);
		}
		else
		{
			short min = 0;
			int max = 0;
			
			for (int i = 0; i < this.childLists[childId].length; ++i) 
			{
				short group = this.childLists[childId][i];
				int dh = partOffsetY(group);
	
				if (i == 0 || min > posY[group]) 
				{
					min = posY[group];
				}
	
				if (i == 0 || max < posY[group] + dh) 
				{
					max = posY[group] + dh;
				}
			}
			return max - min;
		}
	}
	
	// 홀수 변환(회전)이면 가로와 세로가 바뀐다
	private int partOffsetX(int part)
	{
		byte flipMode;
		// Returns the part's extent along x after its own transform; odd transforms use the
		// frame's height.
		if ((flipMode = this.transforms[part]) != 0x01 && flipMode != 0x03 && flipMode != 0x05 && flipMode != 0x07)
		{
			if (isImage[part])
			{
				return world.getSprite(pictureIds[refIndex[part]]).regionWidths[pictureFrames[refIndex[part]]];
			}
			else
			{
				return world.getActorFrameWidth(imageIds[refIndex[part]]);
			}
		}
		else
		{
			if (isImage[part])
			{
				return world.getSprite(pictureIds[refIndex[part]]).regionHeights[pictureFrames[refIndex[part]]];
			}
			else
			{
				return world.getActorFrameHeight(imageIds[refIndex[part]]);
			}
		}
	}
	
	private int partOffsetY(int part)
	{
		byte flipMode;
		
		if ((flipMode = this.transforms[part]) == 0x01 || flipMode == 0x03 || flipMode == 0x05 || flipMode == 0x07)
		{
			if (isImage[part])
			{
				return world.getSprite(pictureIds[refIndex[part]]).regionWidths[pictureFrames[refIndex[part]]];
			}
			else
			{
				return world.getActorFrameWidth(imageIds[refIndex[part]]);
			}
		}
		else
		{
			if (isImage[part])
			{
				return world.getSprite(pictureIds[refIndex[part]]).regionHeights[pictureFrames[refIndex[part]]];
			}
			else
			{
				return world.getActorFrameHeight(imageIds[refIndex[part]]);
			}
		}
	}
	
	final void draw(Graphics gl, int childId, int x, int y, int mirrorCode)
	{
		for (int i = 0; i < childLists[childId].length; ++i) 
		{
			short group = this.childLists[childId][i];
			boolean isImage = this.isImage[group];
			int imageX = x + this.getOffsetX(mirrorCode, group);
			int imageY = y + this.getOffsetY(mirrorCode, group);
			// Combines the map-level mirror code with the part's own transform.
			int reflect = SpriteBank.mirrorFrame(mirrorCode, this.transforms[group]);
			short refIndex = this.refIndex[group];
			
			if (isImage) 
			{
				// A missing sprite is logged and skipped; actor frames are drawn without any such
				// check.
				if (this.world.getSprite(pictureIds[refIndex]) != null)
				{
					this.world.getSprite(pictureIds[refIndex]).draw(gl, pictureFrames[refIndex], imageX, imageY, reflect);
				}
				else
				{
					System.out.println("pic " + pictureIds[refIndex] + " is null");
				} 
			}
			else
			{
				this.world.drawActorFrame(gl, imageIds[refIndex], imageX, imageY, reflect);
			}
		}
	}
}
