/*
 * A Controller that stores a boolean array given together with its forAll flag, and reports that
 * it can act on all characters but on no single one.
 */
package unnamed;

public final class ToggleMenu extends Controller
{

    private boolean cures[];

    public ToggleMenu(boolean forAll, boolean cures[])
    {
        super(forAll);
        this.cures = cures;
    }

    /**
     * Returns the stored array itself, so changes through either reference are shared.
     */
    public final boolean[] getCures()
    {
        return cures;
    }

    public final void apply(Character character)
    {
    }

    public final boolean canApplyToAll()
    {
        return true;
    }

    public final boolean canApply(Character character)
    {
        return false;
    }

    public final void applyToAll()
    {
        for(int i = 0; i < CharacterManager.getInstance().getCount(); i++)
        {
            CharacterManager.getInstance().getCharacter(i);
        }

    }
}
