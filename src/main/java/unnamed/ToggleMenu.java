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

    public final void perform(Character character)
    {
    }

    public final boolean tick()
    {
        return true;
    }

    public final boolean tryApply(Character character)
    {
        return false;
    }

    public final void reset()
    {
        for(int i = 0; i < CharacterManager.getInstance().getCount(); i++)
        {
            CharacterManager.getInstance().getCharacter(i);
            ToggleMenu togglemenu = this;
        }

    }
}
