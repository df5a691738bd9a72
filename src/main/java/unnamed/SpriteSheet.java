/*
 * Builds a sprite sheet from a stream and draws rectangular regions of its single image,
 * optionally rotated or mirrored. The stream holds a name, then a count of regions, each with
 * source x, y, width and height as shorts, then an int length followed by that many image bytes.
 * loadWithDecoder passes those bytes through a ByteTransform before the image is made. Drawing
 * clips the graphics to the region's box so only that region of the image shows.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SpriteSheet
{
    private short[] srcX;
    private short[] srcY;
    short[] regionWidths;
    short[] regionHeights;
    private Image image;

    /**
     * Returns null if reading the stream throws an IOException.
     */
    static SpriteSheet load(final SpriteBank spriteBank, final InputStream inputStream) {
        try {
            final SpriteSheet spriteSheet = new SpriteSheet();
            final DataReader dataReader = new DataReader(inputStream);
            final String name = dataReader.readString();
            if (spriteBank.getListener() != null) {
                new StringBuffer("load ").append(name).toString();
            }
            readRegions(dataReader, spriteSheet);
            // Everything after the region table is the encoded image, sized by the int read here.
            final byte[] data = new byte[dataReader.readInt()];
            dataReader.readFully(data);
            dataReader.close();
            spriteSheet.image = Image.createImage(data, 0, data.length);
            if (spriteBank.getListener() != null) {
                new StringBuffer("load ").append(name).append(" success").toString();
            }
            return spriteSheet;
        }
        catch (IOException ex) {
            ex.printStackTrace();
            return null;
        }
    }

    static SpriteSheet loadWithDecoder(final SpriteBank spriteBank, final InputStream inputStream, final ByteTransform byteTransform) {
        try {
            final SpriteSheet spriteSheet = new SpriteSheet();
            final DataReader dataReader = new DataReader(inputStream);
            final String name = dataReader.readString();
            if (spriteBank.getListener() != null) {
                new StringBuffer("load ").append(name).toString();
            }
            readRegions(dataReader, spriteSheet);
            final byte[] data = new byte[dataReader.readInt()];
            dataReader.readFully(data);
            dataReader.close();
            // The stored bytes pass through the transform, and only the result is handed to
            // Image.createImage.
            final byte[] decoded = byteTransform.transform(data);
            spriteSheet.image = Image.createImage(decoded, 0, decoded.length);
            if (spriteBank.getListener() != null) {
                new StringBuffer("load ").append(name).append(" success").toString();
            }
            return spriteSheet;
        }
        catch (IOException ex) {
            ex.printStackTrace();
            return null;
        }
    }

    private static void readRegions(final DataReader dataReader, final SpriteSheet spriteSheet) {
        // Four parallel arrays share one index per region; a count of 0 leaves them all empty.
        final short count = dataReader.readShort();
        spriteSheet.srcX = new short[count];
        spriteSheet.srcY = new short[count];
        spriteSheet.regionWidths = new short[count];
        spriteSheet.regionHeights = new short[count];
        for (int i = 0; i < count; ++i) {
            spriteSheet.srcX[i] = dataReader.readShort();
            spriteSheet.srcY[i] = dataReader.readShort();
            spriteSheet.regionWidths[i] = dataReader.readShort();
            spriteSheet.regionHeights[i] = dataReader.readShort();
        }
    }

    private SpriteSheet() {
    }

    /**
     * clipWidth and clipHeight are the region's size after the transform, so the clip box starts
     * at x, y and covers exactly the drawn area.
     */
    final void draw(final Graphics graphics, final int region, final int x, final int y, final int transform) {
        // odd transforms rotate by 90 degrees, so width and height swap
        if (transform == 1 || transform == 3 || transform == 5 || transform == 7) {
            this.drawClipped(graphics, region, x, y, transform, x, y, this.regionHeights[region], this.regionWidths[region]);
            return;
        }
        this.drawClipped(graphics, region, x, y, transform, x, y, this.regionWidths[region], this.regionHeights[region]);
    }

    /**
     * Unlike draw, this lets the caller pass a separate clip rectangle, which is intersected with
     * the region's drawn box before setClip is called.
     */
    final void drawClipped(final Graphics graphics, final int region, final int x, final int y, final int transform, final int clipX, final int clipY, final int clipWidth, final int clipHeight) {
        int i = region;
        int drawTransform = 0;
        int width = this.regionWidths[i];
        int height = this.regionHeights[i];
        final int offsetX = this.srcX[i];
        final int offsetY = this.srcY[i];
        if (this.image != null) {
            // Maps transform numbers to MIDP Sprite transform constants: 1 is ROT90, 2 ROT180, 3
            // ROT270, 4 MIRROR, 5 MIRROR_ROT90, 6 MIRROR_ROT180 and 7 MIRROR_ROT270. The
            // quarter-turn cases swap width and height.
            switch (transform) {
                case 3: {
                    drawTransform = 6;
                    width = this.regionHeights[i];
                    height = this.regionWidths[i];
                    break;
                }
                case 5: {
                    drawTransform = 7;
                    width = this.regionHeights[i];
                    height = this.regionWidths[i];
                    break;
                }
                case 2: {
                    drawTransform = 3;
                    break;
                }
                case 6: {
                    drawTransform = 1;
                    break;
                }
                case 1: {
                    drawTransform = 5;
                    width = this.regionHeights[i];
                    height = this.regionWidths[i];
                    break;
                }
                case 4: {
                    drawTransform = 2;
                    break;
                }
                case 7: {
                    drawTransform = 4;
                    width = this.regionHeights[i];
                    height = this.regionWidths[i];
                    break;
                }
            }
            int clippedX = x;
            int clippedY = y;
            int clippedWidth = width;
            int clippedHeight = height;
            // Example: x 5 with width 20 and a clip starting at 10 with width 8 give clippedX 10
            // and width 15, which is then trimmed to 10 + 8 - 10 = 8.
            if (x < clipX) {
                clippedX = clipX;
                clippedWidth -= clipX - x;
            }
            if (y < clipY) {
                clippedY = clipY;
                clippedHeight -= clipY - y;
            }
            if (clippedX + clippedWidth > clipX + clipWidth) {
                clippedWidth = clipX + clipWidth - clippedX;
            }
            if (clippedY + clippedHeight > clipY + clipHeight) {
                clippedHeight = clipY + clipHeight - clippedY;
            }
            // setClip replaces any earlier clip and is not restored here, so later drawing stays
            // clipped until the caller sets a new clip.
            graphics.setClip(clippedX, clippedY, clippedWidth, clippedHeight);
            if (transform != 0) {
                // drawRegion takes the untransformed source rectangle and places the transformed
                // result with its top-left corner at x, y, using anchor LEFT|TOP.
                graphics.drawRegion(this.image, this.srcX[i], this.srcY[i], this.regionWidths[i], this.regionHeights[i], drawTransform, x, y, 4 | 0x10);
            }
            else {
                // Without a transform, the whole image is drawn shifted by the region's source
                // position, so the region lands at x, y and the clip hides the rest of the image.
                graphics.drawImage(this.image, x - offsetX, y - offsetY, 4 | 0x10);
            }
        }
        else {
            System.out.println("image  is null");
        }
    }
}
