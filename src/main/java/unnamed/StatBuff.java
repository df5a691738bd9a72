/*
 * Timed stat modifier. execute() gives a separate copy to each target that is still alive. That
 * copy's apply() adds percent of the chosen stat and remembers the amount, so revert() subtracts
 * exactly what was added.
 */
package unnamed;

public final class StatBuff extends TimedEffect {
    private byte statIndex;
    private byte percent;
    private int appliedAmount;

    public StatBuff(byte statIndex, byte percent) {
        this.statIndex = statIndex;
        this.percent = percent;
    }

    public StatBuff(byte statIndex, byte percent, int duration) {
        super(duration);
        this.statIndex = statIndex;
        this.percent = percent;
    }

    public final void reinitialize(byte statIndex, byte percent, int duration) {
        setDuration(duration);
        this.statIndex = statIndex;
        this.percent = percent;
    }

    public final Command2 copy() {
        StatBuff buff;
        if (this.untimed) {
            buff = new StatBuff(this.statIndex, this.percent);
        } else {
            // Duration is held in ticks, 20 per turn, so it is divided back into turns for the
            // constructor. 60 ticks become 3 turns and 60 again, but 50 ticks set through
            // reinitialize become 2 turns, or 40 ticks.
            buff = new StatBuff(this.statIndex, this.percent, this.duration / 20);
        }
        buff.action = this.action;
        return buff;
    }

    public final void apply(BattleUnit stats) {
        // Integer division truncates: a stat of 37 at 10% gains 3. Applying again overwrites
        // appliedAmount, so revert removes only the latest gain.
        this.appliedAmount = (stats.getStats()[this.statIndex] * this.percent) / 100;
        stats.getStats()[this.statIndex] = stats.getStats()[this.statIndex] + this.appliedAmount;
    }

    public final void revert(BattleUnit stats) {
        stats.getStats()[this.statIndex] = stats.getStats()[this.statIndex] - this.appliedAmount;
    }

    public final void execute() {
        if (this.singleTarget) {
            applyTo(this.target);
            return;
        }
        for (int i = 0; i < this.targets.length; i++) {
            if (this.targets[i] != null) {
                applyTo(this.targets[i]);
            }
        }
    }

    private void applyTo(BattleUnit unit) {
        if (unit != null && unit.getHp2() > 0) {
            // Each unit gets its own copy, so every unit keeps its own appliedAmount; units at 0
            // HP or less are skipped.
            unit.addStatusEffect((StatBuff) copy());
        }
    }

    public final boolean isDone() {
        // The command finishes as soon as it has run; the lasting part lives in the copies.
        return true;
    }
}
