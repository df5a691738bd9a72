/*
 * Draws and animates a pop-up menu panel 116 pixels wide and 159 high, centred on the screen,
 * whose rows of text all come from one image. state runs from 3 (closed), through open() to 1
 * (growing), then 0 (shown), then through close() to 2 (shrinking) and back to 3. animate()
 * advances the grow, the shrink and the highlight, and paint() draws the current stage. loadImages
 * must run before open, because open sizes its tiles and rows from the images, and paint uses the
 * images whenever state isn't 3. The selection moves with selectPrevious and selectNext and is
 * read through getSelection.
 */
package unnamed;

import java.io.IOException;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SelectMenu
{

    /**
     * 3 is closed, 1 opening, 0 fully open and 2 closing; the constructor starts at 3.
     */
    private byte state;
    private byte selection;
    /**
     * Currently visible height: it grows from 0 to 159 while opening and shrinks back to 0 while
     * closing.
     */
    private int panelHeight;
    private int padding;
    /**
     * Top of the visible band, recomputed as (screenHeight - panelHeight) / 2 so the panel stays
     * vertically centred as it grows or shrinks.
     */
    private int offsetY;
    private int offsetX;
    /**
     * Top of the fully opened panel. Tiles, borders and the inner box are laid out from here and
     * only revealed by the clip, so they don't move during the animation.
     */
    private int baseY;
    private Image topImage;
    private Image bottomImage;
    private Image borderImage;
    private Image bgImage1;
    private Image bgImage2;
    private Image textImage;
    private Image selectImages[];
    private int borderColor;
    private int bg1Width;
    private int bg1Height;
    /**
     * Tile counts are rounded up, so partly covered tiles at the edges are still drawn and then
     * clipped.
     */
    private int bgColumns;
    private int bgRows;
    private int bg2Width;
    private int bg2Height;
    private int bg2Columns;
    private int bg2Rows;
    private int borderWidth;
    private int borderHeight;
    private int borderRows;
    private int textWidth;
    private int itemHeight;
    private int itemGap;
    private int textX;
    private int textY;
    private int itemCount;
    /**
     * Per highlight frame: x offsets from the screen centre, and y offsets from the selected row's
     * top.
     */
    private int selectOffsetX[] = {
        -18, -6, 14
    };
    private int selectOffsetY[] = {
        4, 0, -4
    };
    /**
     * Number of highlight images drawn. animate raises it by one per call up to 3, and a selection
     * change resets it to 0 so the highlight builds up again.
     */
    private int selectFrame;

    public SelectMenu()
    {
        padding = 15;
        borderColor = 11375467;
        state = 3;
    }

    public final void loadImages() throws IOException
    {
        textImage = Image.createImage("/resources/menu/text.png");
        topImage = Image.createImage("/resources/menu/top.png");
        bottomImage = Image.createImage("/resources/menu/bottom.png");
        borderImage = Image.createImage("/resources/menu/border.png");
        borderWidth = borderImage.getWidth();
        borderHeight = borderImage.getHeight();
        bgImage1 = Image.createImage("/resources/menu/bg1.png");
        bg1Width = bgImage1.getWidth();
        bg1Height = bgImage1.getHeight();
        bgImage2 = Image.createImage("/resources/menu/bg2.png");
        bg2Width = bgImage2.getWidth();
        bg2Height = bgImage2.getHeight();
        selectImages = new Image[3];
        for(int i = 0; i < selectImages.length; i++)
        {
            // Loads select1.png, select2.png and select3.png into slots 0 to 2.
            selectImages[i] = Image.createImage((new StringBuffer()).append("/resources/menu/select").append(i + 1).append(".png").toString());
        }

    }

    /**
     * After this, open and the drawing part of paint fail until loadImages runs again. paint
     * returns before touching images only while state is 3.
     */
    public final void unloadImages()
    {
        textImage = null;
        topImage = null;
        bottomImage = null;
        borderImage = null;
        bgImage1 = null;
        bgImage2 = null;
        if(selectImages != null)
        {
            for(int i = 0; i < selectImages.length; i++)
            {
                selectImages[i] = null;
            }

        }
        selectImages = null;
    }

    public final void paint(Graphics graphics)
    {
        if(state == 3)
        {
            return;
        }
        // Opens the clip to the full screen so the caps above and below the panel can be drawn
        // outside its rectangle.
        graphics.setClip(0, 0, LoadingScreen.screenWidth, LoadingScreen.screenHeight);
        int centerX = offsetX + 58;
        // Anchor 40 is BOTTOM|RIGHT and 36 is BOTTOM|LEFT, so the two halves meet at the centre
        // just above offsetY. 24 (TOP|RIGHT) and 20 (TOP|LEFT) place the bottom pair just below
        // the current bottom edge.
        graphics.drawImage(topImage, centerX, offsetY, 40);
        SpriteBank.getInstance().drawImageFlipped(graphics, topImage, centerX, offsetY, 36, 4);
        graphics.drawImage(bottomImage, centerX, offsetY + panelHeight, 24);
        SpriteBank.getInstance().drawImageFlipped(graphics, bottomImage, centerX, offsetY + panelHeight, 20, 4);
        // From here on, drawing is clipped to the current panel band, which reveals the fixed
        // layout step by step while opening and closing.
        graphics.setClip(offsetX, offsetY, 116, panelHeight);
        int bgStartX = offsetX + borderImage.getWidth();
        for(int col = 0; col < bgColumns; col++)
        {
            for(int row = 0; row < bgRows; row++)
            {
                graphics.drawImage(bgImage1, bgStartX + col * bg1Width, baseY + row * bg1Height, 20);
            }

        }

        // For each row down from baseY, draws the left border at offsetX and a copy anchored
        // TOP|RIGHT at the panel's right edge.
        for(int row = 0; row < borderRows; row++)
        {
            int rowY = baseY + row * borderHeight;
            graphics.drawImage(borderImage, offsetX, rowY, 20);
            SpriteBank.getInstance().drawImageFlipped(graphics, borderImage, offsetX + 116, rowY, 24, 4);
        }

        // << binds looser than +, so this is 116 - 2 * (border width + padding); for example,
        // border 8 and padding 15 give 116 - 46 = 70.
        int innerWidth = 116 - (borderImage.getWidth() + padding << 1);
        int innerHeight = 159 - (padding << 1);
        int innerX = offsetX + borderImage.getWidth() + padding;
        int innerY = baseY + padding;
        int clipY;
        int clipHeight;
        // While the panel is no taller than the inner box, the clip is the panel band itself. Once
        // panelHeight passes 129, the clip becomes the inner box, so the second background stays
        // inside it.
        if(innerHeight > panelHeight)
        {
            clipY = offsetY;
            clipHeight = panelHeight;
        } else
        {
            clipY = innerY;
            clipHeight = innerHeight;
        }
        graphics.setClip(innerX, clipY, innerWidth, clipHeight);
        for(int col = 0; col < bg2Columns; col++)
        {
            for(int row = 0; row < bg2Rows; row++)
            {
                graphics.drawImage(bgImage2, innerX + col * bg2Width, innerY + row * bg2Height, 20);
            }

        }

        // setClip replaces the clip rather than narrowing it, so the panel clip used during inner
        // tiling has to be set again.
        graphics.setClip(offsetX, offsetY, 116, panelHeight);
        graphics.setColor(borderColor);
        graphics.drawRect(innerX, innerY, innerWidth, innerHeight);
        // The highlight shows only while fully open. Frames 0 to selectFrame - 1 are layered, so
        // it builds up over three animate calls.
        if(state == 0)
        {
            graphics.setClip(offsetX, offsetY, 116, panelHeight);
            for(int frame = 0; frame < selectFrame; frame++)
            {
                graphics.drawImage(selectImages[frame], LoadingScreen.screenWidth / 2 + selectOffsetX[frame], textY + selection * (itemHeight + itemGap) + selectOffsetY[frame], 20);
            }

        }
        for(int item = 0; item < itemCount; item++)
        {
            int itemTop = textY + item * (itemHeight + itemGap);
            int itemBottom = itemTop + itemHeight;
            // Only rows overlapping the visible band are drawn, each clipped to that overlap, so
            // text doesn't show outside the band while the panel grows.
            if(offsetY < itemBottom && offsetY + panelHeight > itemTop)
            {
                int visibleTop = Math.max(itemTop, offsetY);
                int visibleBottom = Math.min(itemBottom, offsetY + panelHeight);
                // With the clip on this slot, drawing the strip at textY + item * itemGap puts
                // image row item, which starts item * itemHeight down the image, exactly at
                // itemTop. For example, item 2 with height 16 and gap 3 draws the strip at textY +
                // 6, so the row lands at textY + 38.
                graphics.setClip(textX, visibleTop, textWidth, visibleBottom - visibleTop);
                // shift the text strip so that its row for this item lands on the item slot
                graphics.drawImage(textImage, textX, textY + item * (itemHeight + itemGap) - item * itemHeight, 20);
            }
        }

    }

    /**
     * Starts the opening animation from zero height with the first item selected, and sizes all
     * tiling and text layout from the loaded images, so loadImages must have run.
     */
    public final void open()
    {
        state = 1;
        panelHeight = 0;
        selection = 0;
        offsetX = (LoadingScreen.screenWidth - 116) / 2;
        baseY = (LoadingScreen.screenHeight - 159) / 2;
        offsetY = (LoadingScreen.screenHeight - panelHeight) / 2;
        // Division rounded up: for example, a border height of 20 gives 159 / 20 = 7 with a
        // remainder, so 8 rows.
        borderRows = 159 / borderHeight;
        if(159 % borderHeight != 0)
        {
            borderRows++;
        }
        // Width between the two side borders. After both paddings are subtracted below, it equals
        // innerWidth in paint.
        int i = 116 - (borderWidth << 1);
        bgColumns = i / bg1Width;
        if(i % bgImage1.getWidth() != 0)
        {
            bgColumns++;
        }
        bgRows = 159 / bg1Height;
        if(159 % bg1Height != 0)
        {
            bgRows++;
        }
        i -= padding << 1;
        bg2Columns = i / bgImage2.getWidth();
        if(i % bgImage2.getWidth() != 0)
        {
            bg2Columns++;
        }
        i = 159 - (padding << 1);
        bg2Rows = i / bg2Height;
        if(i % bg2Height != 0)
        {
            bg2Rows++;
        }
        textWidth = textImage.getWidth();
        // textImage holds its rows stacked vertically, each a sixth of its height by integer
        // division. For example, height 96 gives rows of 16, and itemCount = 96 / 16 = 6.
        itemHeight = textImage.getHeight() / 6;
        itemGap = 3;
        itemCount = textImage.getHeight() / itemHeight;
        // Height of all rows plus 3-pixel gaps between them, for example 6 * 16 + 5 * 3 = 111,
        // used to centre the block on the screen.
        int textBlockHeight = itemCount * itemHeight + (itemCount - 1) * itemGap;
        textX = (LoadingScreen.screenWidth - textWidth) / 2;
        textY = (LoadingScreen.screenHeight - textBlockHeight) / 2;
    }

    /**
     * Only starts the shrink; isClosed turns true once animate has finished it.
     */
    public final void close()
    {
        state = 2;
    }

    /**
     * Stops at the first row without wrapping; each move restarts the highlight build-up.
     */
    public final void selectPrevious()
    {
        if(selection > 0)
        {
            selection--;
            selectFrame = 0;
        }
    }

    /**
     * Stops at the last row, itemCount - 1, which open sets; before open, itemCount is 0 and the
     * selection can't move.
     */
    public final void selectNext()
    {
        if(selection < itemCount - 1)
        {
            selection++;
            selectFrame = 0;
        }
    }

    public final byte getSelection()
    {
        return selection;
    }

    /**
     * True only once opening has finished, not while the panel is growing or shrinking.
     */
    public final boolean isOpen()
    {
        if(state == 0)
        {
            return true;
        } else
        {
            return false;
        }
    }

    /**
     * True in the initial state and after close has shrunk the panel to nothing.
     */
    public final boolean isClosed()
    {
        if(state == 3)
        {
            return true;
        } else
        {
            return false;
        }
    }

    /**
     * Opening adds half the remaining gap to 159, rounded down: 0, 79, 119, 139, 149, 154, 156,
     * 157, then it snaps to 159 and becomes open. The i - 2 threshold matters because at 158 the
     * half step (159 - 158) / 2 is 0 and the height would stall.
     */
    public final void animate()
    {
        if(state == 1)
        {
            int i = 159;
            int j = panelHeight;
            if(j < i - 2)
            {
                panelHeight += (i - panelHeight) / 2;
                offsetY = (LoadingScreen.screenHeight - panelHeight) / 2;
            } else
            {
                panelHeight = i;
                state = 0;
            }
        } else
        if(state == 2)
        {
            // Closing halves the height each call (159, 79, 39, 19, 9, 4, 2, 1), then snaps to 0
            // and enters the closed state.
            int k = panelHeight;
            if(k > 1)
            {
                panelHeight /= 2;
                offsetY = (LoadingScreen.screenHeight - panelHeight) / 2;
            } else
            {
                panelHeight = 0;
                state = 3;
            }
        } else
        if(state == 0 && selectFrame < selectImages.length)
        {
            selectFrame++;
        }
    }
}
