/*
 * Builds an event graph from a binary script. read consumes a count byte, then for each event a
 * type byte matching one of the EVENT_ codes and that type's fields, in the exact order the stream
 * stores them. Each event first holds only byte indices of its successors; once the whole array is
 * built, link is called on every node, so indices may point to any slot. Subclasses implement
 * execute to perform their action and run successors, either at once or from a later callback such
 * as finish. GameData must already hold the NPCs, items, gear, messages and main actors that ids
 * in the stream resolve to.
 */
package event;

import unnamed.Actor;
import unnamed.Character;
import unnamed.DataReader;
import unnamed.Equipment;
import unnamed.ConsumableItem;
import unnamed.GameData;
import unnamed.Material;
import unnamed.ActorRef;

public abstract class EventNode
{
	/**
	 * Performs the event; each implementation decides whether and when its linked successors run.
	 */
	public abstract void execute();
	/**
	 * Second pass of read: turns stored successor indices into references against the full array,
	 * called once per node after every slot is filled.
	 */
	protected abstract void link(EventNode[] events);
	
	public static EventNode read(DataReader stream)
	{
		// The first byte is the event count; every successor index stored inside an event is a
		// position in this array, and read returns slot 0 as the entry point.
		EventNode[] events=new EventNode[stream.readByte()];
		for(int i=0;i!=events.length;i++)
		{
			EventNode event=null;
			byte type=stream.readByte();
			if (type==EVENT_DIALOG)
			{
				String speaker=stream.readString();
				String lines=stream.readString();
				boolean withPortrait=stream.readBoolean();
				if (withPortrait)
				{
					short portraitId=stream.readShort();			
					event=new DialogEvent(speaker,lines,portraitId);
				}
				else event=new DialogEvent(speaker,lines);
				// Common chain tail: a flag, then, if set, the next event's index; -1 means no
				// successor. Most chain types below end with this same pair.
				if (stream.readBoolean())
					((ChainEvent)event).setNextIndex(stream.readByte());
				else ((ChainEvent)event).setNextIndex((byte)-1);
			}
			else if(type==EVENT_CHOICE){	
				String info=stream.readString();
				String[] menuInfos=new String[stream.readByte()];
				for(int j=0;j<menuInfos.length;j++){ 
					menuInfos[j]=stream.readString();
				}
				// This byte is passed to ChoiceEvent as its own argument, separate from the option
				// count read above; the yes and no indices follow, each behind a presence flag.
				byte length=stream.readByte();
				byte onYes=-1;
				byte onNo=-1;
				if (stream.readBoolean()){
					onYes=stream.readByte();
				}
				if (stream.readBoolean()){
					onNo=stream.readByte();
				}
				event=new ChoiceEvent(info,menuInfos,length,onYes,onNo);
			}
			else if(type==EVENT_MENU){	
				String info=stream.readString();
				String[] menuInfos=new String[stream.readByte()];
				// Each menu entry carries an optional target index, stored as -1 when its flag is
				// false, so menuPointes stays parallel to menuInfos.
				byte[] menuPointes=new byte[menuInfos.length];
				for(int j=0;j<menuInfos.length;j++){ 
					menuInfos[j]=stream.readString();
					if(stream.readBoolean()){
						menuPointes[j]=stream.readByte();
					}else{
						menuPointes[j]=-1;
					}
				}
				event=new MenuEvent(info,menuInfos,menuPointes);
			}
			else if (type==EVENT_CAMERA)
			{
				// The subtype byte picks the DialogEvent2 constructor: 2 reads no extra fields, 0
				// reads one short, 1 reads two shorts.
				byte t=stream.readByte();
				if (t==2){
					event=new DialogEvent2();
				}else if (t==0){
					event=new DialogEvent2(stream.readShort());
				}
				else if (t==1){
					event=new DialogEvent2(stream.readShort(),stream.readShort());
				}
				if (stream.readBoolean())
					((ChainEvent)event).setNextIndex(stream.readByte());
				else ((ChainEvent)event).setNextIndex((byte)-1);
			}
			else if(type==EVENT_ACTOR){
				// Field order is category, notice flag, then NPC id, while ItemSlotEvent takes the
				// id before the flag.
				byte category=stream.readByte();
				boolean isNotice=stream.readBoolean();
				short npcId = stream.readShort();
				event=new ItemSlotEvent(category,npcId,isNotice);
				if (stream.readBoolean())
					((ChainEvent)event).setNextIndex(stream.readByte());
				else ((ChainEvent)event).setNextIndex((byte)-1);
			}
			else if(type==EVENT_NPC_GROUP)
			{
				// Each NPC entry starts with a kind byte (0, 1 or 2) that fixes which fields
				// follow; ids resolve through GameData.getNpc and pose bytes through that NPC's
				// getPose.
				NPCEvent[] npcEvents=new NPCEvent[stream.readByte()];
				for(int j = 0; j < npcEvents.length; j++){
					byte kind=stream.readByte();
					if (kind==0)
					{
						short npcId=stream.readShort();
						Actor npc=GameData.getInstance().getNpc(npcId);
						short tileX=stream.readShort();
						short tileY=stream.readShort();
						byte direction=stream.readByte();
						byte posType=stream.readByte();
						boolean randType=stream.readBoolean();
						// When randType is set, one more byte names a second pose, passed as the
						// last argument.
						if(!randType){
							npcEvents[j]=new NPCEvent(npc,tileX,tileY,npc.getPose(posType),direction);
						}
						else{
							byte res=stream.readByte();
							npcEvents[j]=new NPCEvent(npc,tileX,tileY,npc.getPose(posType),direction,npc.getPose(res));
						}
					}
					else if (kind==1) {
						short npcId=stream.readShort();
						Actor npc=GameData.getInstance().getNpc(npcId);
						// Kind 1 has no tile position and reads pose before direction, the reverse
						// of kind 0, where direction comes first.
						byte posType=stream.readByte();
						byte direction=stream.readByte();
						npcEvents[j]=new NPCEvent(npc,npc.getPose(posType),direction);
					}
					else if (kind==2) {
						short npcId=stream.readShort();
						Actor npc=GameData.getInstance().getNpc(npcId);
						// Kind 2 branches twice: firstType adds a tile position, pose and
						// direction, and a second flag adds a sprite id and a byte; the four
						// combinations use four constructors.
						boolean firstType=stream.readBoolean();
						if(firstType){
							short tileX=stream.readShort();
							short tileY=stream.readShort();
							byte posType=stream.readByte();
							byte direction=stream.readByte();
							boolean nextTargetBool=stream.readBoolean();
							if(nextTargetBool){
								short spriteId=stream.readShort();
								byte res=stream.readByte();
								npcEvents[j]=new NPCEvent(npc,tileX,tileY,npc.getPose(posType),direction,spriteId,res);
							}else{	
								// firstType is always true on this path and serves to pick this
								// constructor overload.
								npcEvents[j]=new NPCEvent(npc,firstType,tileX,tileY,npc.getPose(posType),direction);
							}
						}else{
							boolean nextTargetBool=stream.readBoolean();
							if(nextTargetBool){
								short spriteId=stream.readShort();
								byte res=stream.readByte();
								npcEvents[j]=new NPCEvent(npc,spriteId,res);
							}else{								
								npcEvents[j]=new NPCEvent(npc);
							}
						}
					}
				}
				event=new NpcGroupEvent(npcEvents);
				if (stream.readBoolean())
					((ChainEvent)event).setNextIndex(stream.readByte());
				else ((ChainEvent)event).setNextIndex((byte)-1);
			}
			else if(type==EVENT_SHOW_MISSION)
			{
				String info=stream.readString();
				event=new TaskEvent(info);
				if (stream.readBoolean())
					((ChainEvent)event).setNextIndex(stream.readByte());
				else ((ChainEvent)event).setNextIndex((byte)-1);
			}
			else if(type==EVENT_CHANGE_SCENE){
				short cost = stream.readShort();
				event=new ValueEvent(cost);
				if (stream.readBoolean())
					((ChainEvent)event).setNextIndex(stream.readByte());
				else ((ChainEvent)event).setNextIndex((byte)-1);
			}
			else if(type==EVENT_REWARD){
				// Layout: a boolean, an int fee, then cost entries (item id short, count byte) and
				// offer entries (gear id short, count byte). The fail index is read before the
				// success index here, unlike EVENT_BUY.
				boolean horl=stream.readBoolean();
				int fee=stream.readInt();
				ActorRef[] costItems=new ActorRef[stream.readByte()];
				for (int j=0;j<costItems.length;j++){
					costItems[j] = new ActorRef(GameData.getInstance().getItem(stream.readShort()),stream.readByte());
				}
				ConsumableItem[] offers=new ConsumableItem[stream.readByte()];
				for (int j=0;j<offers.length;j++){
					offers[j] = new ConsumableItem(GameData.getInstance().getGear(stream.readShort()),stream.readByte());
				}
				event=new RewardEvent(horl,costItems,offers,fee);
				if (stream.readBoolean())
					((RewardEvent)event).setFailIndex(stream.readByte());
				else ((RewardEvent)event).setFailIndex((byte)-1);
				if (stream.readBoolean())
					((RewardEvent)event).setSuccessIndex(stream.readByte());
				else ((RewardEvent)event).setSuccessIndex((byte)-1);
			}
			else if (type==EVENT_CAPTION){
				String info=stream.readString();
				// The flag picks the ChoiceEvent2 mode: with glyph and options it opens the
				// scrolling text screen, without them it carries only the text.
				if(stream.readBoolean()){
					short glyph=stream.readShort();
					String[] choices=new String[stream.readByte()];
					for(int j=0;j<choices.length;j++){
						choices[j]=stream.readString();
					}
					event=new ChoiceEvent2(info,choices,glyph);
				}else{
					event=new ChoiceEvent2(info);
				}
				if (stream.readBoolean())
					((ChainEvent)event).setNextIndex(stream.readByte());
				else ((ChainEvent)event).setNextIndex((byte)-1);
			}
			else if (type==EVENT_SHOP){
				// The flag picks the list content: true reads item ids through getItem, false
				// reads gear ids through getGear; both become an ItemListEvent.
				if(stream.readBoolean()){
					Material[] items=new Material[stream.readByte()];
					for(int j=0;j<items.length;j++){
						short itemID=stream.readShort();
						items[j]=GameData.getInstance().getItem(itemID);
					}
					event=new ItemListEvent(items);
				}else{
					Equipment[] offers=new Equipment[stream.readByte()];
					for (int j=0;j<offers.length;j++){
						offers[j] = GameData.getInstance().getGear(stream.readShort());
					}
					event=new ItemListEvent(offers);
				}
				if (stream.readBoolean())
					((ChainEvent)event).setNextIndex(stream.readByte());
				else ((ChainEvent)event).setNextIndex((byte)-1);
			}
			else if (type==EVENT_BATTLE) {
				// Battle layout: enemy names, glyph, drop chance, random flag, escape chance, then
				// drop ids, each list preceded by its count byte.
				String[] enemies = new String[stream.readByte()];
				for(int j = 0; j < enemies.length; j++){
					enemies[j] = stream.readString();
				}
				short glyph = stream.readShort();
				byte dropChance = stream.readByte();
				boolean randomEnemies = stream.readBoolean();
				byte escapeChance = stream.readByte();
				short[] dropIds = new short[stream.readByte()];
				for(int j = 0; j < dropIds.length; j++){
					dropIds[j] = stream.readShort();
				}
				event=new CompositeEvent(enemies,glyph,dropChance,randomEnemies,escapeChance,dropIds);
				// Battle successors are three optional indices in the order yes, no, done, each
				// behind its own flag.
				if (stream.readBoolean()) {
					((CompositeEvent)event).setOnYesIndex(stream.readByte());
				}
				else {
					((CompositeEvent)event).setOnYesIndex((byte)-1);
				}
				if (stream.readBoolean()) {
					((CompositeEvent)event).setOnNoIndex(stream.readByte());
				}
				else {
					((CompositeEvent)event).setOnNoIndex((byte)-1);
				}
				if (stream.readBoolean()) {
					((CompositeEvent)event).setOnDoneIndex(stream.readByte());
				}
				else {
					((CompositeEvent)event).setOnDoneIndex((byte)-1);
				}
			}
			else if(type==EVENT_COMMAND){	
				ActionCommand[] batchEvents=new ActionCommand[stream.readByte()];
				for(int j = 0; j < batchEvents.length; j++){
					// Kind 0 resolves the id to an Actor and reads one byte; kind 1 keeps the raw
					// id with one byte; any other kind reads the id and two bytes.
					byte kind=stream.readByte();
					if (kind==0){
						short npcId=stream.readShort();
						Actor weapon=GameData.getInstance().getNpc(npcId);
						byte type2=stream.readByte();
						batchEvents[j]=new ActionCommand(weapon,type2);
					}
					else if (kind == 1) {
						short npcId=stream.readShort();
						byte animType=stream.readByte();
						batchEvents[j]=new ActionCommand(npcId,animType);
					}else {
						short npcId=stream.readShort();
						byte animType1=stream.readByte();
						byte animType2=stream.readByte();
						batchEvents[j]=new ActionCommand(npcId,animType1,animType2);
					}
				}
				event=new BatchEvent(batchEvents);
				if (stream.readBoolean())
					((ChainEvent)event).setNextIndex(stream.readByte());
				else ((ChainEvent)event).setNextIndex((byte)-1);
			}
			else if (type == EVENT_SCREEN) {
				// The byte is widened to int and cast back, so ScriptEvent receives the same
				// value.
				int eid = stream.readByte();
				event=new ScriptEvent((byte)eid);
				if (stream.readBoolean())
					((ChainEvent)event).setNextIndex(stream.readByte());
				else ((ChainEvent)event).setNextIndex((byte)-1);
			}
			else if (type == EVENT_RESTORE) {
				event=new RestoreEvent();
				if (stream.readBoolean())
					((ChainEvent)event).setNextIndex(stream.readByte());
				else ((ChainEvent)event).setNextIndex((byte)-1);
			}
			else if (type == EVENT_ANIMATION) {
				// Stream order is x, y, kind, index, while WalkEvent takes index first.
				short x = stream.readShort(); short y = stream.readShort();
				byte kind = stream.readByte();
				short index = stream.readShort();
				event=new WalkEvent(index,x,y,kind);
				if (stream.readBoolean())
					((ChainEvent)event).setNextIndex(stream.readByte());
				else ((ChainEvent)event).setNextIndex((byte)-1);
			}
			else if (type==EVENT_SOUND) {
				// With the flag set the event plays the track at the given index; without it the
				// event stops playback.
				if (stream.readBoolean()) {
					byte index = stream.readByte();
					event=new ShowEvent(index);
				}
				else {
					event=new ShowEvent();
				}
				if (stream.readBoolean())
					((ChainEvent)event).setNextIndex(stream.readByte());
				else ((ChainEvent)event).setNextIndex((byte)-1);
			}
			else if(type==EVENT_BUY){
				// label indexes GameData's message tables; message arg1 becomes the count and arg2
				// the cost in PurchaseEvent's (item, type, count, cost) order. The success index
				// is read before the failure index.
				byte label=stream.readByte();
				GameData gd = GameData.getInstance();
				event=new PurchaseEvent(gd.getMessage(label),gd.getMessageType(label),gd.getMessageArg1(label),gd.getMessageArg2(label));
				if(stream.readBoolean()){
					((PurchaseEvent)event).setSuccessIndex(stream.readByte());
				}else{
					((PurchaseEvent)event).setSuccessIndex((byte)-1);
				}
				if(stream.readBoolean()){
					((PurchaseEvent)event).setFailureIndex(stream.readByte());
				}else{
					((PurchaseEvent)event).setFailureIndex((byte)-1);
				}
			}
			else if(type==EVENT_LEARN_SKILL){
				// The first byte indexes getMainActors; then come the flag choosing extraStatsA or
				// extraStatsB and the slot to clear.
				Character chractor=GameData.getInstance().getMainActors()[stream.readByte()];
				boolean  isGlobal=stream.readBoolean();
				int loaclID=stream.readByte();
				event=new ResetFlagEvent(chractor,isGlobal,loaclID);
				if(stream.readBoolean()){
					((ResetFlagEvent)event).setNextIndex(stream.readByte());
				}else{
					((ResetFlagEvent)event).setNextIndex((byte)-1);
				}
			}
			else if (type == EVENT_RANDOM) {
				// A count byte, then that many target indices, handed over through initIndexMap
				// rather than the constructor; this type has no chain tail.
				int[] indexM = new int[stream.readByte()];
				for(int j = 0; j < indexM.length; j++){
					indexM[j] = stream.readByte();
				}
				event = new RandomBranchEvent();
				((RandomBranchEvent) event).initIndexMap(indexM);
			}
			else if (type == EVENT_ITEM_RANGE) {
				// An item id, then per range a from and a to short plus an optional target index
				// (-1 when absent), followed by an optional fallback index.
				Material item = GameData.getInstance().getItem(stream.readShort());
				int[] from = new int[stream.readByte()];
				int[] to = new int[from.length];
				int[] desIndex = new int[from.length];
				for (int j = 0; j < from.length; j++) {
					from[j] = stream.readShort();
					to[j] = stream.readShort();
					if (stream.readBoolean()) {
						desIndex[j] = stream.readByte();
					}else {
						desIndex[j] = -1;
					}
				}
				byte elseDes = -1;
				if (stream.readBoolean()) {
					elseDes = (byte) stream.readByte();
				}
				event = new RangeSwitchEvent(item, from, to, desIndex, elseDes);
			}
			else if (type == EVENT_CHECK) {
				// This byte becomes ConditionEvent's condition type; only 0 is tested there.
				byte itemId = stream.readByte();
				byte onSuccess = -1, onFail = -1;
				if (stream.readBoolean()) {
					onSuccess = (byte) stream.readByte();	
				}
				if (stream.readBoolean()) {		
					onFail = (byte) stream.readByte();	
				}
				event = new ConditionEvent(itemId, onSuccess, onFail);	
			}
			else if (type == EVENT_ONOFF) {
				byte working = stream.readByte();
				boolean turnOn = stream.readBoolean();
				// A byte and an on or off flag feed ToggleEvent, followed by the usual chain tail.
				event = new ToggleEvent(working, turnOn);
				if (stream.readBoolean()) 
					((ChainEvent)event).setNextIndex(stream.readByte());
				else
					((ChainEvent)event).setNextIndex((byte)-1);	
			}
			
			events[i]=event;
		}
		// Linking runs only after every slot is filled, so a successor index may name an event
		// read later in the stream.
		for(int i=0;i<events.length;i++)
			events[i].link(events);
		return events[0];
	}
	
	/**
	 * Type codes as stored in the stream; they are not declared in numeric order, and codes 0
	 * through 22 each map to one branch of read.
	 */
	private static final byte EVENT_DIALOG=0;
	private static final byte EVENT_CHOICE=1;
	private static final byte EVENT_MENU=2;
	private static final byte EVENT_CAMERA=3;
	private static final byte EVENT_NPC_GROUP=6;
	private static final byte EVENT_SHOW_MISSION=7;
	private static final byte EVENT_REWARD=4;
	private static final byte EVENT_ACTOR=5;
	private static final byte EVENT_SHOP = 11;
	private static final byte EVENT_BUY = 17;
	private static final byte EVENT_CHANGE_SCENE=8;
	private static final byte EVENT_CAPTION=10;
	private static final byte EVENT_BATTLE=12;
	private static final byte EVENT_COMMAND=9;
	
	private static final byte EVENT_SCREEN = 13;
	private static final byte EVENT_RESTORE = 14;
	private static final byte EVENT_ANIMATION = 15;
	private static final byte EVENT_SOUND=16;
	private static final byte EVENT_LEARN_SKILL=18;
	private static final byte EVENT_RANDOM = 19;
	private static final byte EVENT_ITEM_RANGE = 20;
	private static final byte EVENT_CHECK = 21;
	private static final byte EVENT_ONOFF = 22;
}
