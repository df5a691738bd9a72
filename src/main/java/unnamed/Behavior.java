package unnamed;

public abstract class Behavior {

    protected int param;

    public Behavior(int _value) {
        this.param = _value;
    }

    public abstract Behavior copy();

    public abstract int apply(BattleUnit unit);

    public abstract void update();

    public static Behavior read(DataReader reader) {
        byte type = reader.readByte();
        short arg1 = reader.readShort();

        return switch (type) {
            case 0 -> {
                byte targetType = reader.readByte();
                short small = reader.readShort();
                yield new DamageBehavior(arg1, targetType, small);
            }
            case 1 -> {
                byte targetType = reader.readByte();
                short small = reader.readShort();
                yield new HealBehavior(arg1, targetType, small);
            }
            case 2 -> {
                byte targetType = reader.readByte();
                short small = reader.readShort();
                yield new StatBehavior(arg1, targetType, small);
            }
            case 3 -> {
                short small = reader.readShort();
                yield new SteppedCounter(arg1, small);
            }
            case 4 -> {
                boolean flag = reader.readBoolean();
                byte targetType = reader.readByte();
                short small = reader.readShort();
                yield new BonusEffect(arg1, flag, targetType, small);
            }
            case 5 -> {
                short small = reader.readShort();
                yield new DelayBehavior(arg1, small);
            }
            case 6 -> new TriggerBehavior(arg1);
            default -> null;
        };
    }
}
