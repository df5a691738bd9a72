/*
 * Weights an AI action by whether any right-side unit carries a given effect: when that presence
 * matches the required flag, the weight gets an extra bonus.
 */
package unnamed;

/**
 * 权重行为，继承自Behavior：当右侧单位中是否存在指定效果与要求一致时，
 * 在基础值上加上额外值。
 */
public final class BonusEffect extends Behavior
{
	private boolean requireMatch;
	private byte attribute;
	private int bonus;

	public BonusEffect(int base, boolean requireMatch, byte attribute, int bonus)
	{
		super(base);
		this.requireMatch = requireMatch;
		this.attribute = attribute;
		this.bonus = bonus;
	}

	/**
	 * Returns this same instance; no field changes after construction.
	 */
	public final Behavior copy()
	{
		return this;
	}

	/**
	 * Scans right units, skipping null slots, and stops at the first one whose findEffect returns
	 * non-null for the attribute. Example: inherited param 10, bonus 5, requireMatch false, no
	 * unit with the effect, so found is false, it matches, and the result is 15.
	 */
	public final int apply(BattleUnit unit)
	{
		boolean found = false;
		BattleUnit[] units = BattleController.getInstance().getRightUnits();

		for (int index = 0; index < units.length; ++index)
		{
			if (units[index] != null && units[index].findEffect(this.attribute) != null)
			{
				found = true;
				break;
			}
		}

		if (this.requireMatch == found)
		{
			return this.param + this.bonus;
		}
		else
		{
			return this.param;
		}
	}

	/**
	 * Nothing to advance after this behavior's action is chosen.
	 */
	public final void update()
	{
	}
}
