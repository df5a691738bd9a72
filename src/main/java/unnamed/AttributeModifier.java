/*
 * Lowers one entry of a unit's stats array by a percentage and can add the same amount back.
 * execute gives each living target its own copy through addStatusEffect. Each copy records in
 * apply how much it subtracted, so revert on that same copy undoes exactly that change.
 */
package unnamed;

/**
 * Reduces a single attribute by a percentage
 * for a duration before it is restored again.
 */
public final class AttributeModifier extends TimedEffect {
	private byte attribute;
	private byte percent;
	
	private int appliedAmount;
	
	public AttributeModifier(byte attribute, byte percent) {
		this.attribute = attribute;
		this.percent = percent;
	}
	
	public AttributeModifier(byte attribute, byte percent, int seconds) {
		super(seconds);
		this.attribute = attribute;
		this.percent = percent;
	}
	
	public final Command2 copy() {
		AttributeModifier retValue;
		if(untimed) {
			retValue = new AttributeModifier(attribute, percent);
		} else {
			// Integer division drops any remainder, so a duration of 45 passes 2 seconds.
			retValue = new AttributeModifier(attribute, percent, duration / 20);
		}
		retValue.action = action;

		return retValue;
	}

	public final void revert(BattleUnit unit) {
		unit.getStats()[attribute] += appliedAmount;
	}
	
	public final void apply(BattleUnit unit) {
		// Integer math truncates: a stat of 50 at 20 percent gives 10, leaving 40, while a stat of
		// 7 gives 1.
		appliedAmount = unit.getStats()[attribute] * percent / 100;
		
		unit.getStats()[attribute] -= appliedAmount;
	}
	
	public final void execute() {
		if(singleTarget) {
			applyTo(target);
		} else {
			for(int i = 0; i < targets.length; i++) {
				if(targets[i] != null) {
					applyTo(targets[i]);
				}
			}
		}
	}

	private void applyTo(BattleUnit target) {
		if(target == null || target.getHp2() <= 0) {
			return;
		}
		// A separate copy per target keeps each unit's appliedAmount apart.
		target.addStatusEffect((AttributeModifier) this.copy());
	}
	
	public final boolean isDone() {
		return true;
	}
}
