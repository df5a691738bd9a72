/*
 * Behavior that returns param plus a running offset, which grows by stride after each apply;
 * update sets the offset back to zero.
 */
package unnamed;

public final class SteppedCounter extends Behavior
{
	private int stride;
	
	private int offset;
	
	public SteppedCounter(int param, int stride)
	{
		super(param);
		this.stride = stride;
		this.offset = 0;
	}
	
	public final Behavior copy()
	{
		return new SteppedCounter(param, stride);
	}
	
	/**
	 * For example, param 10 and stride 3 give 10, 13, 16, and then 10 again after update.
	 */
	public final int apply(BattleUnit self)
	{
		int value = param + offset;
		offset += stride;
		return value;
	}
	
	public final void update()
	{
		offset = 0;
	}
}
