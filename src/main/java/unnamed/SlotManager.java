/*
 * Singleton owning the array of Scene slots, which getSlot creates on first use, plus the choice
 * of which scene to enter next and where the party should stand. A caller names the destination
 * with setPendingTarget or setPendingIndex, and optionally a cell with setPendingCell.
 * commitPending then makes that scene the selected slot. refreshBindings places every actor in the
 * chain from CharacterManager at the pending spot and clears it, so each pending spot is used
 * once.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class SlotManager {
    private static SlotManager instance = new SlotManager();
    private Scene[] slots;
    private Scene selectedSlot;
    private ActorSprite pendingTarget;
    private short pendingIndex;
    private int[] pendingCell;

    public static SlotManager getInstance() {
        return instance;
    }

    /**
     * Resizing first releases every existing scene and clears the selected slot, so the old
     * contents are lost.
     */
    public final void resizeSlots(int count) {
        releaseSlots();
        this.slots = new Scene[count];
    }

    public final void releaseSlots() {
        // The null check on slots lets this run before the first resize.
        for (int i = 0; this.slots != null && i < this.slots.length; i++) {
            if (this.slots[i] != null) {
                this.slots[i].release();
            }
        }
        this.selectedSlot = null;
    }

    public final void save(DataOutputStream output) throws IOException {
        // Writes the count as a short, then for each slot a presence flag followed by that scene's
        // own state. load() reads the same order back.
        output.writeShort(this.slots.length);
        for (int i = 0; i < this.slots.length; i++) {
            if (this.slots[i] != null) {
                output.writeBoolean(true);
                this.slots[i].writeState(output);
            } else {
                output.writeBoolean(false);
            }
        }
    }

    public final void load(DataInputStream input) throws IOException {
        short slotCount = input.readShort();
        resizeSlots(slotCount);
        for (int i = 0; i < slotCount; i++) {
            if (input.readBoolean()) {
                // getSlot creates the scene, so readState fills a fresh Scene for each flagged
                // slot.
                Scene slot = getSlot((short) i);
                slot.readState(input);
            }
        }
    }

    public final Scene getSlot(short slotIndex) {
        if (this.slots[slotIndex] == null) {
            this.slots[slotIndex] = new Scene(slotIndex);
        }
        return this.slots[slotIndex];
    }

    public final void commitPending() {
        this.selectedSlot = getSlot(this.pendingIndex);
        // -1 is the no-pending value that hasPendingIndex tests.
        this.pendingIndex = -1;
    }

    public final void refreshBindings() {
        // Order of precedence: a pending target sprite first, then a pending cell, and otherwise
        // each actor is placed again at its own tile and direction.
        if (this.pendingTarget != null) {
            Actor actor = CharacterManager.getInstance().getFirstActor();
            while (actor != null) {
                actor.placeAt(this.pendingTarget.getTargetX(), this.pendingTarget.getTargetY(), this.pendingTarget.getDirection());
                actor = actor.getNext();
            }
            this.pendingTarget = null;
            return;
        }
        if (this.pendingCell != null) {
            for (Actor actor = CharacterManager.getInstance().getFirstActor(); actor != null; actor = actor.getNext()) {
                actor.placeAt(this.pendingCell[0], this.pendingCell[1], this.pendingCell[2]);
            }
            this.pendingCell = null;
            return;
        }
        Actor actor2 = CharacterManager.getInstance().getFirstActor();
        while (actor2 != null) {
            actor2.placeAt((short) actor2.getTileX(), (short) actor2.getTileY(), actor2.getDirection());
            actor2 = actor2.getNext();
        }
    }

    public final void setPendingIndex(short index) {
        this.pendingIndex = index;
    }

    // 读档：队伍在进入场景时站到存档时的格上
    public final void setPendingCell(int x, int y, int direction) {
        this.pendingCell = new int[] {x, y, direction};
    }

    public final void setPendingTarget(ActorSprite target) {
        this.pendingTarget = target;
        // The target also supplies the scene index, so commitPending enters that sprite's scene.
        this.pendingIndex = target.getTargetScene();
    }

    public final Scene getSelectedSlot() {
        return this.selectedSlot;
    }

    public final boolean hasPendingIndex() {
        if (this.pendingIndex != -1) {
            return true;
        }
        return false;
    }
}
