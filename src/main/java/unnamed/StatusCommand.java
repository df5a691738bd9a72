/*
 * Attempts to apply one status effect with a given probability to the single target or to each
 * target. isDone returns true, so the command finishes after one execute.
 */
package unnamed;

public final class StatusCommand extends Command2
{
    private byte statusId;
    private byte probability;

    public StatusCommand(byte statusId, byte probability)
    {
        this.statusId = statusId;
        this.probability = probability;
    }

    public final Command2 copy()
    {
        return new StatusCommand(statusId, probability);
    }

    public final void execute()
    {
        if (singleTarget)
        {
            applyTo(target);
            return;
        }
        for (int i = 0; i < targets.length; i++)
            applyTo(targets[i]);
    }

    private void applyTo(BattleUnit target)
    {
        // Null, dead units (hp2 not above zero) and units whose flag for this status is set are
        // skipped; an effect already present is reset instead of being added again.
        if (target != null && target.getHp2() > 0 && !target.getFlags()[statusId])
        {
            if (RandomUtil.chance(probability))
            {
                Skill statusEffect;
                if ((statusEffect = target.findEffect(statusId)) != null)
                {
                    statusEffect.reset();
                    return;
                }
                target.addEffect(Skill.create(statusId, target));
            }
        }
    }

    public final boolean isDone()
    {
        return true;
    }
}
