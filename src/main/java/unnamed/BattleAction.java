/*
 * Describes one battle action and runs it as a sequence of Command2 steps. read parses the action
 * from a data stream, choosing a Command2 subclass per step kind. copy makes a per-use instance
 * with copied steps. Before each use, setTarget or setTargets sets the targets and rewinds to step
 * 0. The battle then polls isDone, which wires each step to the owner and targets, executes it
 * once, and advances when the step reports done; finish ends the action early or after completion.
 */
package unnamed;

// 战斗行动：名字、目标类型、法力消耗和依次执行的步骤(Command2)
public final class BattleAction {
	// 恢复物品、解除状态物品、增益物品的行动和拔剑变身(table.bin)
	public static BattleAction statItemAction, skillItemAction, specialItemAction, swordAction;

	// 敌方AI的权重，为null时AI不会选择
	public Behavior behavior;
	/**
	 * Created fresh alongside behavior in copy.
	 */
	public ActionData targetSelector;

	private String name;
	// 0 己方一个, 1 己方全体, 2 对方一个, 3 对方全体, 4 全体, 5 自身
	private byte targetType;
	private short mpCost;
	/**
	 * allowDead lets canConfirm accept a target with no HP.
	 */
	private boolean unlocked, special, allowDead;
	private Command2[] steps;
	/**
	 * focus is the unit under selection, checked only by canConfirm.
	 */
	private BattleUnit owner, target, focus;
	private BattleUnit[] targets;
	/**
	 * singleTarget picks target over targets; started marks that the current step has executed;
	 * exclusive is set by start; finished stops all further steps.
	 */
	private boolean singleTarget, started, exclusive, finished;
	/**
	 * Index of the step being run.
	 */
	private int step;

	private BattleAction(String name, byte targetType, short mpCost, boolean unlocked, boolean special, boolean allowDead, Command2[] steps) {
		this.name = name;
		this.targetType = targetType;
		this.mpCost = mpCost;
		this.unlocked = unlocked;
		this.special = special;
		this.allowDead = allowDead;
		this.steps = steps;
	}

	/**
	 * Record layout: name, target type, MP cost, unlocked, special, step count byte, then for each
	 * step a kind byte and that kind's fields.
	 */
	public static BattleAction read(DataReader reader) {
		String name = reader.readString();
		byte targetType = reader.readByte();
		short mpCost = reader.readShort();
		boolean unlocked = reader.readBoolean();
		boolean special = reader.readBoolean();
		boolean allowDead = false;
		Command2[] steps = new Command2[reader.readByte()];
		for (int i = 0; i < steps.length; i++) {
			byte kind = reader.readByte();
			// 0-4: 可选的执行单元名字
			String key = kind < 5 && reader.readBoolean() ? reader.readString() : null;
			switch (kind) {
			case 0:
				steps[i] = new ScriptCommand(key, reader.readByte());
				break;
			case 1: {
				short anim = reader.readShort();
				boolean forward = reader.readBoolean();
				// Optional second effect: a short, then a byte count and that many frame bytes.
				if (reader.readBoolean()) {
					short spark = reader.readShort();
					byte[] frames = new byte[reader.readByte()];
					for (int j = 0; j < frames.length; j++) {
						frames[j] = reader.readByte();
					}
					steps[i] = new EventTrigger(key, anim, spark, frames, forward);
				} else {
					steps[i] = new EventTrigger(key, anim, forward);
				}
				break;
			}
			case 2:
				steps[i] = new ReadyAction(key);
				break;
			case 3:
				steps[i] = new ContinueAction(key);
				break;
			case 4:
				steps[i] = new SkillAction(key, reader.readShort());
				break;
			case 5:
				// The unit is resolved through BattleController while reading, so it must be able
				// to load units at this point.
				steps[i] = new SetFlagAction(reader.readBoolean(), BattleController.getInstance().loadUnit(reader.readString()));
				break;
			case 6: {
				byte mode = reader.readByte();
				// MODE_ALL has no following byte; other modes read one more.
				steps[i] = mode == ItemAction.MODE_ALL ? new ItemAction(mode) : new ItemAction(mode, reader.readByte());
				break;
			}
			case 7:
				steps[i] = new StatusCommand(reader.readByte(), reader.readByte());
				break;
			case 8:
				if (reader.readBoolean()) {
					boolean dead = reader.readBoolean();
					// OR-ed across steps: one step with the flag set lets the whole action target
					// the dead.
					allowDead |= dead;
					steps[i] = new SpriteTransform(dead, reader.readBoolean(), reader.readInt(), reader.readInt());
				} else {
					byte chance = reader.readByte();
					boolean[] cure = new boolean[reader.readByte()];
					for (int j = 0; j < cure.length; j++) {
						cure[j] = reader.readBoolean();
					}
					steps[i] = new SpriteTransform(chance, cure);
				}
				break;
			case 9:
				steps[i] = new ResetAction();
				break;
			case 10:
			// Kinds 10 and 11 share a layout; when timed is set, an int duration follows.
			case 11: {
				byte stat = reader.readByte();
				byte percent = reader.readByte();
				boolean timed = reader.readBoolean();
				if (kind == 10) {
					steps[i] = timed ? new StatBuff(stat, percent, reader.readInt()) : new StatBuff(stat, percent);
				} else {
					steps[i] = timed ? new AttributeModifier(stat, percent, reader.readInt()) : new AttributeModifier(stat, percent);
				}
				break;
			}
			// Every kind not listed above, including 12 and higher, is read as a damage step.
			default:
				steps[i] = new DamageCommand(reader.readByte(), reader.readShort());
			}
		}
		return new BattleAction(name, targetType, mpCost, unlocked, special, allowDead, steps);
	}

	/**
	 * Steps are copied through their own copy, so each use has its own step state; owner, targets
	 * and progress start empty.
	 */
	public final BattleAction copy() {
		Command2[] copies = new Command2[steps.length];
		for (int i = 0; i < steps.length; i++) {
			copies[i] = steps[i].copy();
		}
		BattleAction copy = new BattleAction(name, targetType, mpCost, unlocked, special, allowDead, copies);
		if (behavior != null) {
			copy.behavior = behavior.copy();
			// A copy gets a fresh ActionData only when behavior is set; otherwise both stay null.
			copy.targetSelector = new ActionData();
		}
		return copy;
	}

	public final void dispose() {
		steps = null;
		owner = null;
		target = null;
		focus = null;
		targets = null;
		behavior = null;
		targetSelector = null;
	}

	public final String getName() {
		return name;
	}

	public final int getTargetType() {
		return targetType;
	}

	public final boolean isUnlocked() {
		return unlocked;
	}

	// 特殊招式：开始和每次命中时有全屏效果
	public final boolean isSpecial() {
		return special;
	}

	public final BattleUnit getOwner() {
		return owner;
	}

	public final void setOwner(BattleUnit owner) {
		this.owner = owner;
	}

	public final boolean isUsable() {
		// Needs owner to be set first.
		return owner.getMp2() >= mpCost;
	}

	public final void focusTarget(BattleUnit unit) {
		focus = unit;
	}

	public final boolean canConfirm() {
		// Null focus never confirms; a dead focus confirms only when allowDead is set.
		return focus != null && (focus.getHp2() > 0 || allowDead);
	}

	public final void setTarget(BattleUnit unit) {
		target = unit;
		targets = null;
		singleTarget = true;
		restart();
	}

	public final void setTargets(BattleUnit[] units) {
		targets = units;
		target = null;
		singleTarget = false;
		restart();
	}

	// 进入队列前重新从第一步开始
	private void restart() {
		step = 0;
		started = false;
		exclusive = false;
		finished = false;
	}

	public final void setStatParams(boolean all, boolean allowDead, boolean percent, int hp, int mp) {
		// Overwrites the shared template's target type: 1 (all allies) or 0 (one ally). Only
		// SpriteTransform steps are adjusted.
		targetType = (byte) (all ? 1 : 0);
		this.allowDead = allowDead;
		for (int i = 0; i < steps.length; i++) {
			if (steps[i] instanceof SpriteTransform) {
				((SpriteTransform) steps[i]).setScale(allowDead, percent, hp, mp);
			}
		}
	}

	public final void setSkillParams(boolean all, boolean[] cure) {
		targetType = (byte) (all ? 1 : 0);
		for (int i = 0; i < steps.length; i++) {
			if (steps[i] instanceof SpriteTransform) {
				((SpriteTransform) steps[i]).setTargets(100, cure);
			}
		}
	}

	public final void setSpecialParams(boolean all, byte stat, byte percent, int duration) {
		targetType = (byte) (all ? 1 : 0);
		for (int i = 0; i < steps.length; i++) {
			if (steps[i] instanceof StatBuff) {
				((StatBuff) steps[i]).reinitialize(stat, percent, duration);
			}
		}
	}

	// 成为独占行动(ResetAction)时调用
	public final void start() {
		exclusive = true;
	}

	// 每次轮询推进一步：开始时执行，完成后进入下一步
	public final boolean isDone() {
		// Advances at most one step per call. Example: three steps that each finish at once return
		// false, false, true on three calls.
		if (!finished && step < steps.length) {
			Command2 command = steps[step];
			if (!started) {
				if (step == 0) {
					// MP is taken once, when step 0 first starts; a fresh setTarget rewinds to
					// step 0, so the next run charges again.
					owner.setMp2(owner.getMp2() - mpCost);
				}
				command.action = this;
				command.current = owner;
				command.target = target;
				command.targets = targets;
				command.singleTarget = singleTarget;
				started = true;
				command.execute();
			}
			// A step that is not done is polled again on later calls without re-executing.
			if (command.isDone()) {
				started = false;
				step++;
			}
		}
		return finished || step >= steps.length;
	}

	public final void finish() {
		// Guarded so that repeat calls do not reset the gauge or MessageBox twice.
		if (!finished) {
			finished = true;
			owner.resetGauge();
			if (exclusive) {
				MessageBox.reset();
			}
		}
	}
}
