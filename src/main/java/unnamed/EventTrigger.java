package unnamed;

public final class EventTrigger extends Command2 {
    private short triggerId;
    private String resourceName;
    private byte[] tileTypes;
    private short effectValue;
    private boolean repeatable;

    public EventTrigger(String resourceName, short triggerId, boolean repeatable) {
        this.resourceName = resourceName;
        this.triggerId = triggerId;
        this.repeatable = repeatable;
    }

    public EventTrigger(String resourceName, short triggerId, short effectValue, byte[] tileTypes, boolean repeatable) {
        this.resourceName = resourceName;
        this.triggerId = triggerId;
        this.tileTypes = tileTypes;
        this.effectValue = effectValue;
        this.repeatable = repeatable;
    }

    public final Command2 copy() {
        if (this.tileTypes != null) {
            return new EventTrigger(this.resourceName, this.triggerId, this.effectValue, this.tileTypes, this.repeatable);
        }
        return new EventTrigger(this.resourceName, this.triggerId, this.repeatable);
    }

    public final void execute() {
        if (this.resourceName != null) {
            this.current = BattleController.getInstance().getUnitByName(this.resourceName);
        }
        this.current.playAnim(this.triggerId, this.repeatable);
    }

    public final boolean isDone() {
        if (this.current.getState() == 1) {
            return true;
        }
        // the effect is applied on each listed animation frame
        if (this.tileTypes != null && this.current.getFrameTick() == 0) {
            for (int i = 0; i < this.tileTypes.length; i++) {
                if (this.tileTypes[i] == this.current.getFrameIndex()) {
                    if (this.singleTarget) {
                        this.target.castSkill(this.effectValue);
                    } else {
                        for (int i2 = 0; i2 < this.targets.length; i2++) {
                            if (this.targets[i2] != null) {
                                this.targets[i2].castSkill(this.effectValue);
                            }
                        }
                    }
                    if (this.action.getOwner().containsEquip(this.action) || this.action.isSpecial()) {
                        MessageBox.show((byte) 1);
                    }
                }
            }
        }
        return false;
    }
}
