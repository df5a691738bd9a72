/*
 * Skill subclass that passes kind code 9 and its owner to Skill.
 */
package unnamed;

public final class AuraEffect extends Skill {
    public static int defaultLevel = 5;

    public AuraEffect(BattleUnit owner) {
        super((byte) 9, owner);
    }
}
