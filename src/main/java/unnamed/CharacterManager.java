/*
 * Tracks the party, the other map actors and the queued NPC groups. relink chains the party
 * members through Actor.next in order and gives each the current walk speed. NPCs register with
 * AudioManager's stage, optionally with a WanderAi. update runs each queued NpcGroupEvent until
 * all its NPC events report done and then ticks the active AIs; queuing a group pauses the AIs
 * until refresh.
 */
package unnamed;

import java.util.Vector;

import event.NPCEvent;
import event.NpcGroupEvent;

// 队伍(按顺序用Actor.next连成行走的队列), 地图上其余活动的角色及其游走AI, 排队中的NpcGroupEvent
public final class CharacterManager {
	private static CharacterManager instance;
	/**
	 * Party order matters: index 0 leads and each member follows the one before it.
	 */
	private Vector party = new Vector();
	private Vector npcs = new Vector();
	/**
	 * Each WanderAi names its host actor through host.
	 */
	private Vector ais = new Vector();
	private Vector groups = new Vector();
	// 队伍行走速度, 乘风诀加倍
	private int walkSpeed = 2;

	public static CharacterManager getInstance() {
		if (instance == null) {
			instance = new CharacterManager();
		}
		return instance;
	}

	// 领队, 没有队伍时为null
	public final Actor getFirstActor() {
		return party.isEmpty() ? null : (Actor) party.elementAt(0);
	}

	public final Vector getNpcList() {
		return npcs;
	}

	public final Character getCharacter(int i) {
		// The index must be below getCount.
		return (Character) party.elementAt(i);
	}

	public final int getCount() {
		return party.size();
	}

	public final boolean isInParty(Character c) {
		return party.contains(c);
	}

	// 没有战斗单位的队员不参战
	public final boolean isExcluded(Character c) {
		return c.unitName == null;
	}

	public final void addActor(Actor a) {
		// The npcs list and the stage both ignore duplicates.
		if (!npcs.contains(a)) {
			npcs.addElement(a);
		}
		AudioManager.getInstance().attach(a);
	}

	// kind: WanderAi的种类(0慢 1快)
	public final void addActor(Actor a, int kind) {
		addActor(a);
		// Every call adds another WanderAi, even for an actor that already has one.
		ais.addElement(new WanderAi(a, (byte) kind));
	}

	public final void removeActor(Actor a) {
		drop(a);
		AudioManager.getInstance().detach(a);
	}

	private void drop(Actor a) {
		npcs.removeElement(a);
		// Removes every AI hosted by a and unhooks it as an applier; iterating from the end keeps
		// indices valid.
		for (int i = ais.size() - 1; i >= 0; i--) {
			WanderAi ai = (WanderAi) ais.elementAt(i);
			if (ai.host == a) {
				a.removeApplier(ai);
				ais.removeElementAt(i);
			}
		}
	}

	// 入队: 新的领队由镜头跟随; 跟随者站到领队身边
	public final void addCharacter(Character c) {
		if (party.contains(c)) {
			return;
		}
		// A character that was an NPC leaves the npc list and loses its AI before joining.
		drop(c);
		party.addElement(c);
		relink();
		Actor leader = getFirstActor();
		Vector stage = AudioManager.getInstance().getActors();
		if (leader == c) {
			// The first member becomes leader, and with a null listener the camera snaps to it
			// instead of panning.
			DialogManager2.getInstance().follow(null, c);
		} else if (stage.contains(leader) && !stage.contains(c)) {
			// A member joining while the leader is on stage appears on the leader's cell, facing
			// the same way.
			c.placeAt(leader.getTileX(), leader.getTileY(), leader.getDirection());
			AudioManager.getInstance().attach(c);
		}
	}

	public final void removeCharacter(Character c) {
		if (!party.removeElement(c)) {
			return;
		}
		c.setNext(null);
		((Actor) c).speed = 2;
		relink();
		AudioManager.getInstance().detach(c);
		if (!party.isEmpty()) {
			// The camera snaps to whoever now leads.
			DialogManager2.getInstance().follow(null, getFirstActor());
		}
	}

	private void relink() {
		for (int i = 0; i < party.size(); i++) {
			Actor a = (Actor) party.elementAt(i);
			// The last member's next becomes null, ending the chain.
			a.setNext(i + 1 < party.size() ? (Actor) party.elementAt(i + 1) : null);
			a.speed = walkSpeed;
		}
	}

	// 事件中的角色动作进行时, 游走AI暂停
	public final void addGroup(NpcGroupEvent group) {
		groups.addElement(group);
		// Every AI pauses while any group is queued.
		for (int i = 0; i < ais.size(); i++) {
			((WanderAi) ais.elementAt(i)).deactivate();
		}
	}

	public final boolean isBusy() {
		return !groups.isEmpty();
	}

	public final void refresh() {
		// The loop condition makes this do nothing while any group is still queued.
		for (int i = 0; groups.isEmpty() && i < ais.size(); i++) {
			((WanderAi) ais.elementAt(i)).activate();
		}
	}

	// 每帧: 推进各组角色动作, 全部完成的组结束; 驱动游走AI
	public final void update() {
		for (int i = 0; i < groups.size();) {
			NpcGroupEvent group = (NpcGroupEvent) groups.elementAt(i);
			NPCEvent[] events = group.getNpcEvents();
			boolean done = true;
			for (int j = 0; j < events.length; j++) {
				// execute runs for every event on every frame, because &= always evaluates its
				// right side.
				done &= events[j].execute();
			}
			if (done) {
				groups.removeElementAt(i);
				// Removed before finish is called; i does not advance, so the next group shifts
				// into this index.
				group.finish();
			} else {
				i++;
			}
		}
		for (int i = 0; i < ais.size(); i++) {
			WanderAi ai = (WanderAi) ais.elementAt(i);
			if (ai.isActive()) {
				ai.update();
			}
		}
	}

	// 乘风诀: 队伍行走速度加倍
	public final void reset() {
		walkSpeed = 4;
		// relink pushes the new speed to every member.
		relink();
	}

	public final void clearAll() {
		// Unlinks the chain before emptying the lists; the stage in AudioManager is not touched.
		for (int i = 0; i < party.size(); i++) {
			((Actor) party.elementAt(i)).setNext(null);
		}
		party.removeAllElements();
		npcs.removeAllElements();
		ais.removeAllElements();
		groups.removeAllElements();
		walkSpeed = 2;
	}
}
