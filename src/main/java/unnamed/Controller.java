package unnamed;

public abstract class Controller
{
	// 활성화 여부
	private boolean enabled;
	
	public Controller(boolean enabled)
	{
		this.enabled = enabled;
	}
	
	public final boolean isEnabled()
	{
		return enabled;
	}
	
	public abstract boolean tick();
	
	public abstract boolean tryApply(Character character);
	
	public abstract void reset();
	
	public abstract void perform(Character character);
}
