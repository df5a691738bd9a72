/*
 * Starts a battle. execute resets every actor in CharacterManager's linked list, picks the enemy
 * names, and hands them with the glyph and this event to a MessageBox set as the next screen.
 * Outcomes run through executeOnYes, executeOnNo and executeOnDone. Their targets are set
 * directly, or stored as indices by read and resolved by link, where -1 leaves a branch empty.
 */
package event;

import java.util.Vector;

import garredor.GameCanvas;
import unnamed.Actor;
import unnamed.CharacterManager;
import unnamed.MessageBox;
import unnamed.RandomUtil;

/**
 * 进入战斗：与一组敌人交战（启用时随机抽取其中几个），胜利后按几率掉落装备
 */
public final class CompositeEvent extends EventNode
{
	private String[] enemies;
	private short glyph;
	private byte onYesIndex = -1;
	private byte onNoIndex = -1;
	private byte onDoneIndex = -1;
	private EventNode onYes,onNo,onDone;
	private boolean randomEnemies;
	private short[] dropIds;
	private byte escapeChance;

	private byte dropChance;
	/**
	 * Weights for fighting one, two or three enemies when randomEnemies is set; only the first
	 * min(3, enemies.length) entries are summed.
	 */
	private static final byte[] GROUP =
	{
		10,40,50
	};
	
	public CompositeEvent(String[] enemies,short glyph,byte dropChance,boolean randomEnemies,byte escapeChance ,short[] dropIds)
	{
		this.enemies = enemies;
		this.glyph = glyph;
		this.dropChance = dropChance;
		this.randomEnemies=randomEnemies;
		this.escapeChance = escapeChance;
		this.dropIds = dropIds;
	}

	/**
	 * Builds a new event from the same constructor data and array references; successor links and
	 * indices are not carried over, so they stay unset.
	 */
	public CompositeEvent copy(){
		return new CompositeEvent(enemies,glyph,dropChance,randomEnemies,escapeChance,dropIds);
	}
	public  short[] getDropIds() {
		return dropIds;
	}
	public  byte getEscapeChance() {
		return escapeChance;
	}
	
	public byte  getDropChance(){
		return dropChance;
	}
	public void setOnYes(EventNode onYes)
	{
		this.onYes = onYes;
	}
	public void setOnDone(EventNode onDone){
		this.onDone = onDone;
	}
	public void setOnNo(EventNode onNo)
	{
		this.onNo = onNo;
	}

	public void setOnDoneIndex(byte onDoneIndex)
	{
		this.onDoneIndex = onDoneIndex;
	}
	
	public void setOnYesIndex(byte onYesIndex)
	{
		this.onYesIndex = onYesIndex;
	}

	public void setOnNoIndex(byte onNoIndex)
	{
		this.onNoIndex = onNoIndex;
	}
	/**
	 * Scratch list shared by every instance; it is emptied at the start of each random draw.
	 */
	private static Vector deck=new Vector();
	public void execute()
	{
		for(Actor actor=CharacterManager.getInstance().getFirstActor();actor!=null;actor=actor.getNext()){
			actor.reset();
		}
		if (randomEnemies){
			deck.removeAllElements();
			for(int i=0;i!=enemies.length;i++){
				deck.addElement(enemies[i]);
			}
			int total=0;
			// Example with three or more enemies: prefix is {10,50,100}, and a roll s of 30 is
			// first below 50, so n is 2. With two enemies prefix is {10,50}; a roll below no
			// prefix leaves n at 1.
			int count=enemies.length > 3 ? 3 : enemies.length;
			int[] prefix=new int[count];
			for(int i=0;i<count;i++){
				total+=GROUP[i];
				prefix[i]=total;
			}
			int s=RandomUtil.nextInt(total,true);
			int n=1;
			for(int i=0;i<count;i++){
				if (s<prefix[i]) {n=i+1; break;}
			}
			String[] chosen=new String[n];
			for(int i=0;i<n;i++){
				int idx=RandomUtil.nextInt(deck.size(),true);
				chosen[i]=(String)deck.elementAt(idx);
				// Removing each picked name means no deck position is drawn twice.
				deck.removeElementAt(idx);
			}
			GameCanvas.setNextScreen(new MessageBox(chosen,glyph,this));
		}
		else
		{
			GameCanvas.setNextScreen(new MessageBox(enemies,glyph,this));
		}
	}

	public void executeOnYes()
	{
		if (onYes!=null) onYes.execute();
	}
	
	public void executeOnNo()
	{
		if (onNo!=null) onNo.execute();
	}

	public EventNode getOnDone() {
		return onDone;
	}

	public void executeOnDone()
	{
		if (onDone!=null) onDone.execute();
	}

	protected void link(EventNode[] events)
	{
		if (onYesIndex!=-1) onYes=events[onYesIndex];
		if (onNoIndex!=-1) onNo=events[onNoIndex];
		if (onDoneIndex!=-1) onDone=events[onDoneIndex];
	}
}
