package unnamed;

public final class ToggleMenu extends Controller
{

    private boolean flags[];

    public ToggleMenu(boolean flag, boolean values[])
    {
        super(flag);
        flags = values;
    }

    public final boolean[] getFlags()
    {
        return flags;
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
            ToggleMenu togglemenu = this;
        }

    }
}
