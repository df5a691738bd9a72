/*
 * Rectangular map region that holds an ordered EventNode list and an index into it. currentEvent
 * returns the entry at that index, and setEventIndex moves it. draw outlines the rectangle in red.
 */
package unnamed;

import event.EventNode;

import javax.microedition.lcdui.Graphics;

public final class TriggerZone extends Combatant {

    private short zoneX;
    private short zoneY;
    private short zoneWidth;
    private short zoneHeight;
    private EventNode[] events;
    private int eventIndex;

    public TriggerZone(short _x, short _y, short _width, short _height, EventNode[] _events) {
        this.zoneX = _x;
        this.zoneY = _y;
        this.zoneWidth = _width;
        this.zoneHeight = _height;
        this.events = _events;
        // The zone's origin is also copied into the inherited pixel position, so the entity sits
        // where its rectangle starts.
        this.pixelX = _x;
        this.pixelY = _y;
    }

    public final EventNode currentEvent() {
        // An empty list yields null. Otherwise the index is not range-checked, so setEventIndex
        // must keep it inside the list.
        return this.events.length > 0 ? this.events[this.eventIndex] : null;
    }

    public final void setEventIndex(int _index) {
        this.eventIndex = _index;
    }

    public final int getEventIndex() {
        return this.eventIndex;
    }

    public final int getWidth() {
        return this.zoneWidth;
    }

    public final int getHeight() {
        return this.zoneHeight;
    }

    public final short getX() {
        return this.zoneX;
    }

    public final short getY() {
        return this.zoneY;
    }

    public final int getMinX() {
        return 0;
    }

    public final int getMinY() {
        return 0;
    }

    public final void draw(Graphics g, int posX, int posY) {
        // The clip is one pixel larger on each axis because drawRect covers width + 1 by height +
        // 1 pixels.
        g.setClip(posX, posY, this.zoneWidth + 1, this.zoneHeight + 1);
        g.setColor(255, 0, 0);
        g.drawRect(posX, posY, this.zoneWidth, this.zoneHeight);
    }
}
