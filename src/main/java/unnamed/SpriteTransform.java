/*
 * Battle command with two modes, fixed by whichever constructor or setter ran last. The first
 * restores HP and MP by fixed amounts or by percentages of the maximums. The second removes chosen
 * status effects, subject to a chance roll. execute applies the mode to the single target or to
 * every non-null entry of targets, and isDone waits until none of them is busy.
 */
package unnamed;

public final class SpriteTransform extends Command2 {

    private boolean scaleMode;      // true = restore HP/MP, false = remove effects
    private boolean forceApply;     // apply even if dead
    private boolean percentMode;    // values are percentages
    private int widthValue;         // HP amount or percentage
    private int heightValue;        // MP amount or percentage
    private int layerMask;          // chance of removing the effects
    private boolean[] selected;     // which effects to remove

    public SpriteTransform(boolean _applyDead, boolean _isPercent, int _width, int _height) {
        this.setScale(_applyDead, _isPercent, _width, _height);
    }

    public SpriteTransform(int _layers, boolean[] _selected) {
        this.setTargets(_layers, _selected);
    }

    /**
     * The copy receives the same selected array reference, so the original and the copy share it.
     */
    public final Command2 copy() {
        return this.scaleMode
                ? new SpriteTransform(this.forceApply, this.percentMode, this.widthValue, this.heightValue)
                : new SpriteTransform(this.layerMask, this.selected);
    }

    public final void setScale(boolean _applyDead, boolean _isPercent, int _width, int _height) {
        this.percentMode = _isPercent;
        this.widthValue = _width;
        this.heightValue = _height;
        this.forceApply = _applyDead;
        this.scaleMode = true;
    }

    public final void setTargets(int _layers, boolean[] _selected) {
        this.layerMask = _layers;
        this.scaleMode = false;
        this.selected = _selected;
    }

    public final void execute() {
        // singleTarget, target and targets are inherited from Command2 and must be set before
        // execute runs.
        if (this.singleTarget) {
            this.applyTo(this.target);
        } else {
            for (int i = 0; i < this.targets.length; ++i) {
                if (this.targets[i] != null) {
                    this.applyTo(this.targets[i]);
                }
            }
        }

    }

    private void applyTo(BattleUnit unit) {
        if (this.scaleMode) {
            // Units with hp 0 or below are skipped unless forceApply is set.
            if (!this.forceApply && unit.getHp2() <= 0) {
                return;
            }

            // Exactly one restore runs. When both values are positive, applyDelta gets both;
            // otherwise whichever single value is positive is used, and zero or negative values do
            // nothing. In percent mode, max HP 400 with widthValue 25 heals 100.
            if (this.percentMode) {
                if (this.widthValue > 0 && this.heightValue > 0) {
                    unit.applyDelta(unit.getMaxHp2() * this.widthValue / 100,
                            unit.getMaxMp2() * this.heightValue / 100);
                    return;
                }

                if (this.widthValue > 0) {
                    unit.heal(unit.getMaxHp2() * this.widthValue / 100);
                    return;
                }

                if (this.heightValue > 0) {
                    unit.healMp(unit.getMaxMp2() * this.heightValue / 100);
                    return;
                }
            } else {
                if (this.widthValue > 0 && this.heightValue > 0) {
                    unit.applyDelta(this.widthValue, this.heightValue);
                    return;
                }

                if (this.widthValue > 0) {
                    unit.heal(this.widthValue);
                    return;
                }

                if (this.heightValue > 0) {
                    unit.healMp(this.heightValue);
                    return;
                }
            }
        } else if (RandomUtil.chance(this.layerMask)) {
            for (int i = 0; i < this.selected.length; ++i) {
                if (this.selected[i]) {
                    Skill effect = unit.findEffect(i);
                    if (effect != null) {
                        unit.removeEffect(effect);
                    }
                }
            }
        }

    }

    public final boolean isDone() {
        if (this.singleTarget) {
            return !this.target.isBusy();
        } else {
            // Stops at the first busy target. Null entries count as done, so an all-null array is
            // done at once.
            boolean allDone = true;

            for (int i = 0; i < this.targets.length; ++i) {
                if (this.targets[i] != null && this.targets[i].isBusy()) {
                    allDone = false;
                    break;
                }
            }

            return allDone;
        }
    }
}
