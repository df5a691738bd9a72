/*
 * Battle command that plays an animation on a unit. When hit frames are given, it hurts its single
 * target or each non-null target with sparkId as listed frames come up. execute() resolves the
 * unit by name when one was given and starts the animation. isDone() is then polled on that same
 * unit and reports completion only when its state is 1.
 */
package unnamed;

public final class EventTrigger extends Command2 {
    private short animId;
    private String unitName;
    private byte[] hitFrames;
    private short sparkId;
    private boolean forward;

    public EventTrigger(String unitName, short animId, boolean forward) {
        this.unitName = unitName;
        this.animId = animId;
        this.forward = forward;
    }

    public EventTrigger(String unitName, short animId, short sparkId, byte[] hitFrames, boolean forward) {
        this.unitName = unitName;
        this.animId = animId;
        this.hitFrames = hitFrames;
        this.sparkId = sparkId;
        this.forward = forward;
    }

    /**
     * The copy mirrors the constructor used: a trigger built without hit frames is copied without
     * them, so its sparkId stays 0.
     */
    public final Command2 copy() {
        if (this.hitFrames != null) {
            return new EventTrigger(this.unitName, this.animId, this.sparkId, this.hitFrames, this.forward);
        }
        return new EventTrigger(this.unitName, this.animId, this.forward);
    }

    public final void execute() {
        if (this.unitName != null) {
            this.current = BattleController.getInstance().getUnitByName(this.unitName);
        }
        // With no name, the command keeps whatever current unit was already assigned to it.
        this.current.playAnim(this.animId, this.forward);
    }

    public final boolean isDone() {
        if (this.current.getState() == 1) {
            return true;
        }
        // the effect is applied on each listed animation frame
        if (this.hitFrames != null && this.current.getFrameTick() == 0) {
            for (int i = 0; i < this.hitFrames.length; i++) {
                if (this.hitFrames[i] == this.current.getFrameIndex()) {
                    if (this.singleTarget) {
                        this.target.hurt(this.sparkId);
                    } else {
                        for (int j = 0; j < this.targets.length; j++) {
                            if (this.targets[j] != null) {
                                this.targets[j].hurt(this.sparkId);
                            }
                        }
                    }
                    // Message box 1 is shown for each hit when the action is among its owner's
                    // equipment or is special.
                    if (this.action.getOwner().containsEquip(this.action) || this.action.isSpecial()) {
                        MessageBox.show((byte) 1);
                    }
                }
            }
        }
        // Hitting frames never ends the command; only the unit reaching state 1 does.
        return false;
    }
}
