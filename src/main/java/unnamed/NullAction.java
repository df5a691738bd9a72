package unnamed;

public final class NullAction extends Controller
{
	public NullAction(boolean enabled) {
		super(enabled);
	}

	@Override
	public final boolean tick() {
        return false;
    }

	@Override
    public final boolean tryApply(Character character) {
        return false;
    }

	@Override
    public final void reset() {
    }

	@Override
    public final void perform(Character character) {
    }
}
