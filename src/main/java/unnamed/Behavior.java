/*
 * Base for data-driven battle behaviors. Each subclass holds one int parameter, can copy itself,
 * applies to a BattleUnit to produce an int, and has a per-tick update. read decodes one behavior
 * from a DataReader by its leading type byte. count is a shared helper that tallies living units
 * at or below a health or mana threshold.
 */
package unnamed;

public abstract class Behavior {

    protected int param;

    public Behavior(int _value) {
        this.param = _value;
    }

    public abstract Behavior copy();

    public abstract int apply(BattleUnit unit);

    public abstract void update();

    // 一方(targetType同BattleAction:0/1己方,2/3对方,4全体,5自身)存活单位中生命(mp时为法力)不高于percent%的数目
    protected static int count(BattleUnit actor, byte targetType, int percent, boolean mp) {
        BattleController controller = BattleController.getInstance();
        // For the two side codes, the comparison is true when a same-side code (0 or 1) meets a
        // left-side actor, or an other-side code meets a right-side actor; that picks the left
        // array, otherwise the right one.
        BattleUnit[] units = targetType == 5 ? new BattleUnit[] { actor } : targetType == 4 ? controller.getAllUnits()
                : (targetType < 2) == controller.isLeftUnit(actor) ? controller.getLeftUnits() : controller.getRightUnits();
        int n = 0;
        for (int i = 0; i < units.length; i++) {
            BattleUnit u = units[i];
            // Cross-multiplies instead of dividing: hp 30 of max 100 with percent 30 gives 3000 <=
            // 3000 and counts. Units with hp 0 or below are skipped even in mp mode.
            if (u != null && u.getHp2() > 0 && (mp ? u.getMp2() * 100 <= u.getMaxMp2() * percent : u.getHp2() * 100 <= u.getMaxHp2() * percent)) {
                n++;
            }
        }
        return n;
    }

    public static Behavior read(DataReader reader) {
        byte type = reader.readByte();
        short arg1 = reader.readShort();

        switch (type) {
            case 0: {
                byte targetType = reader.readByte();
                short small = reader.readShort();
                return new DamageBehavior(arg1, targetType, small);
            }
            case 1: {
                byte targetType = reader.readByte();
                short small = reader.readShort();
                return new HealBehavior(arg1, targetType, small);
            }
            case 2: {
                byte targetType = reader.readByte();
                short small = reader.readShort();
                return new StatBehavior(arg1, targetType, small);
            }
            case 3: {
                short small = reader.readShort();
                return new SteppedCounter(arg1, small);
            }
            case 4: {
                boolean flag = reader.readBoolean();
                byte targetType = reader.readByte();
                short small = reader.readShort();
                return new BonusEffect(arg1, flag, targetType, small);
            }
            case 5: {
                short small = reader.readShort();
                return new DelayBehavior(arg1, small);
            }
            case 6: return new TriggerBehavior(arg1);
            default: return null;
        }
    }
}
