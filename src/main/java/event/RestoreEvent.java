/*
 * Sets each managed character's HP and MP to their maximums, by index up to getCount, then runs
 * the chained next event.
 */
package event;

import unnamed.Character;
import unnamed.CharacterManager;

public final class RestoreEvent extends ChainEvent{
	public void execute()
	{
		int size = CharacterManager.getInstance().getCount();
		for(int i = 0; i < size;i++){
			Character ch = CharacterManager.getInstance().getCharacter(i);
			ch.setHp(ch.getMaxHp());
			ch.setMp(ch.getMaxMp());
		}
		if (next!=null) next.execute();
	}
}
