/*
 * Describes one pending placement of an actor: its start tile, the attack animation and attack
 * type it uses, an optional event callback, and whether it repeats after a delay. execute() takes
 * the actor out of CharacterManager, queues it back with the delay only when repeat is set, places
 * it at the start tile and attaches it to AudioManager. AttackAction reads kind, done and the
 * callback to decide when to fire that callback. done changes only from outside, through markDone.
 */
package unnamed;

import event.EventNode;

public final class ActionTask
{
    private Actor actor;
    private short startX;
    private short startY;
    private AnimationPlayer attack;
    private byte attackType;
    private EventNode callback;
    private boolean repeat;
    /**
     * 1 for tasks built without a duration and 0 for those built with one; AttackAction fires
     * callbacks only for kind 1.
     */
    private byte kind;
    private byte delay;
    private byte duration;
    private boolean done;

    public ActionTask(final Actor actor, final short startX, final short startY, final AnimationPlayer attack, final byte attackType, final boolean repeat, final EventNode callback, final byte delay) {
        this.done = false;
        this.actor = actor;
        this.startX = startX;
        this.startY = startY;
        this.attack = attack;
        this.attackType = attackType;
        this.repeat = repeat;
        this.kind = 1;
        this.callback = callback;
        this.delay = delay;
    }

    public ActionTask(final Actor actor, final short startX, final short startY, final AnimationPlayer attack, final byte attackType, final boolean repeat, final byte duration, final EventNode callback, final byte delay) {
        this.done = false;
        this.actor = actor;
        this.startX = startX;
        this.startY = startY;
        this.attack = attack;
        this.attackType = attackType;
        this.repeat = repeat;
        this.kind = 0;
        this.duration = duration;
        this.callback = callback;
        this.delay = delay;
    }

    /**
     * Must not be followed by execute, which dereferences the actor.
     */
    public final void release() {
        this.actor = null;
        this.attack = null;
        this.callback = null;
    }

    public final int getDuration() {
        return this.duration;
    }

    public final Actor getActor() {
        return this.actor;
    }

    public final AnimationPlayer getAttack() {
        return this.attack;
    }

    public final void execute() {
        CharacterManager.getInstance().removeActor(this.actor);
        if (this.repeat) {
            CharacterManager.getInstance().addActor(this.actor, this.delay);
        }
        this.actor.placeAt(this.startX, this.startY, this.attack, this.attackType);
        AudioManager.getInstance().attach(this.actor);
    }

    public final EventNode getCallback() {
        return this.callback;
    }

    public final byte getKind() {
        return this.kind;
    }

    public final boolean isDone() {
        return this.done;
    }

    public final void markDone(final boolean done) {
        this.done = done;
    }
}
