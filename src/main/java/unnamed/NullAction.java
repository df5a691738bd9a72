/*
 * A Controller that applies to nothing: both checks return false and both apply methods do
 * nothing.
 */
package unnamed;

public final class NullAction extends Controller
{
	public NullAction(boolean forAll) {
		super(forAll);
	}

	@Override
	public final boolean canApplyToAll() {
        return false;
    }

	@Override
    public final boolean canApply(Character character) {
        return false;
    }

	@Override
    public final void applyToAll() {
    }

	@Override
    public final void apply(Character character) {
    }
}
