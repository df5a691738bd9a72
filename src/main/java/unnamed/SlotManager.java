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

    public static SlotManager getInstance() {
        return instance;
    }

    public final void resizeSlots(int count) {
        releaseSlots();
        this.slots = new Scene[count];
    }

    public final void releaseSlots() {
        for (int i = 0; this.slots != null && i < this.slots.length; i++) {
            if (this.slots[i] != null) {
                this.slots[i].release();
            }
        }
        this.selectedSlot = null;
    }

    public final void save(DataOutputStream output) throws IOException {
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
        this.pendingIndex = -1;
    }

    public final void refreshBindings() {
        if (this.pendingTarget != null) {
            Actor actor = CharacterManager.getInstance().getFirstActor();
            while (actor != null) {
                actor.placeAt(this.pendingTarget.getTargetX(), this.pendingTarget.getTargetY(), this.pendingTarget.getTargetDirection());
                actor = actor.getNext();
            }
            this.pendingTarget = null;
            return;
        }
        Actor actor2 = CharacterManager.getInstance().getFirstActor();
        while (actor2 != null) {
            actor2.placeAt((short) actor2.getX(), (short) actor2.getY(), actor2.getDirection());
            actor2 = actor2.getNext();
        }
    }

    public final void setPendingIndex(short index) {
        this.pendingIndex = index;
    }

    public final void setPendingTarget(ActorSprite target) {
        this.pendingTarget = target;
        this.pendingIndex = target.getRange();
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
