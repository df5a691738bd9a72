/*
 * Holds the game's fixed definitions read from one binary stream and builds live objects from them
 * when first asked for. load fills parallel arrays section by section (messages, items, gear,
 * actor templates, main actors, NPCs, scene start, bonuses, main-actor override, event script);
 * getItem, getGear, getActor and getNpc then build and cache one object per index. The sections
 * must stay in that order, because main actors pull in templates and gear, and NPC entries can
 * point at main actors. writeSettings/readSettings and writeState/readState save and restore flags
 * and per-NPC progress in matching orders. getNpc and releaseNpc pass an NPC's action index back
 * and forth between its live Actor and the npcLevels array.
 */
package unnamed;

import garredor.GameCanvas;
import event.EventNode;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;

public final class GameData {
    /**
     * Created eagerly when the class loads, so getInstance never returns null, but the arrays stay
     * null until load runs.
     */
    private static GameData instance = new GameData();
    public static GameData getInstance() {
        return instance;
    }

    /**
     * Cache slots for getItem, one per item id; the arrays after it hold that item's raw fields at
     * the same index.
     */
    private Material[] items;
    private String[] itemNames, itemDescriptions;
    private short[] itemValues;
    private byte[] itemKinds, itemSubKinds;
    private boolean[] itemStackable, itemSellable, itemUsable;
    private short[] itemPrices, itemLevels;
    /**
     * Each row is sized to Skill.enabled.length at load time, so an item of sub-kind 1 must hold
     * exactly that many booleans in the stream.
     */
    private boolean[][] itemSkillFlags;

    private Equipment[] gears;
    private String[] gearNames, gearDescriptions;
    private byte[] gearTypes, gearSlots;
    private int[] gearValues;
    /**
     * Per-gear attribute lists: row i of the id, flag and value arrays always has the same length,
     * set by that gear's attribute count.
     */
    private byte[][] gearAttrIds;
    private boolean[][] gearAttrFlags;
    private short[][] gearAttrValues;

    /**
     * Template cache for getActor; each slot's value and level arrays hold four frames, with -1
     * marking an absent frame.
     */
    private MapData[] actors;
    private boolean[][] actorSlotFlags;
    private short[][][] actorSlotValues;
    private byte[][][] actorSlotLevels;
    private byte[] actorFaces;
    private byte[] actorHairs;
    private byte[] actorWeapons;

    /**
     * A slot is either a shared main Character (set during load and never cleared) or a lazily
     * built Actor that releaseNpc can drop again.
     */
    private Actor[] npcs;
    private Character[] mainActors;

    private boolean loaded = false;

    /**
     * Filled by load from decimal strings in the main-actor section and shared through static
     * access.
     */
    public static int startX,startY, criticalRate;

    private byte[] npcTypes;
    private byte[] npcSlotCounts;
    /**
     * Saved action index of each NPC while no live Actor exists for it; writeState writes it for
     * those entries.
     */
    private byte[] npcLevels;

    private boolean extraEnabled;
    private String[] messages;
    private int[] messageTypes, messageArg1, messageArg2;

    /**
     * All of these except autoSave are saved by writeSettings, so autoSave resets to true on a new
     * run.
     */
    private boolean resetRequested = false, dirty, enabled = true, done, paused, autoSave = true;
    private boolean loadedFlag;

    private int scaleX = 1, scaleY = 1;
    private boolean visited = false;

    private EventNode eventScript;
    private int maxLevel = 20;

    /**
     * Each is -1 when the stream leaves that bonus out.
     */
    private short hpBonus, mpBonus, atkBonus, defBonus;
    private byte mainActorIndex;
    private String mainActorName;
    /**
     * Kept from load's optional override block until applyMainActor copies the references onto the
     * chosen character.
     */
    private byte[] extraDataA;
    private byte[] extraDataB;
    private boolean extraDataFlag = false;

    /**
     * Drops only the built objects and keeps the raw arrays, so the next getItem, getGear or
     * getActor call rebuilds them. Live NPCs and main actors are left in place.
     */
    public final void clearCaches() {
        for (int i = 0; items != null && i < items.length; i++) {
            items[i] = null;
        }
        for (int i = 0; gears != null && i < gears.length; i++) {
            gears[i] = null;
        }
        for (int i = 0; actors != null && i < actors.length; i++) {
            actors[i] = null;
        }
    }

    /**
     * Drops the raw definition data as well; after this, any getter that indexes an array throws
     * NullPointerException until load runs again.
     */
    public final void reset() {
        items = null;
        itemNames = null;
        itemDescriptions = null;
        itemValues = null;
        itemKinds = null;
        itemStackable = null;
        itemSellable = null;
        itemUsable = null;
        itemPrices = null;
        itemLevels = null;
        itemSkillFlags = null;

        gears = null;
        gearNames = null;
        gearDescriptions = null;
        gearValues = null;
        gearTypes = null;
        gearSlots = null;
        gearAttrIds = null;
        gearAttrFlags = null;
        gearAttrValues = null;

        actors = null;
        actorSlotFlags = null;
        actorSlotValues = null;
        actorSlotLevels = null;
        actorFaces = null;
        actorHairs = null;
        actorWeapons = null;

        npcs = null;
        mainActors = null;
        loaded = false;

        npcTypes = null;
        npcSlotCounts = null;
    }

    /**
     * Reads fields in exactly the order writeSettings writes them; any change to one must be made
     * to the other or every later field shifts.
     */
    public final void readSettings(DataInputStream dis) throws IOException {
        resetRequested = dis.readBoolean();
        // A stored reset request also resets the character manager right away, as requestReset
        // does.
        if (resetRequested) {
            CharacterManager.getInstance().reset();
        }
        scaleX = dis.readInt();
        scaleY = dis.readInt();
        dirty = dis.readBoolean();
        enabled = dis.readBoolean();
        done = dis.readBoolean();
        visited = dis.readBoolean();
        paused = dis.readBoolean();
        scrollable = dis.readBoolean();
        extraDataFlag = dis.readBoolean();
        loadedFlag = dis.readBoolean();
        // Runs after loadedFlag is read and before extraEnabled, so the main actor override from
        // load must already be present when settings are restored.
        if (extraDataFlag) {
            applyMainActor();
        }
        extraEnabled = dis.readBoolean();
    }

    public final void writeSettings(DataOutputStream dos) throws IOException {
        dos.writeBoolean(resetRequested);
        dos.writeInt(scaleX);
        dos.writeInt(scaleY);
        dos.writeBoolean(dirty);
        dos.writeBoolean(enabled);
        dos.writeBoolean(done);
        dos.writeBoolean(visited);
        dos.writeBoolean(paused);
        dos.writeBoolean(scrollable);
        dos.writeBoolean(extraDataFlag);
        dos.writeBoolean(loadedFlag);
        dos.writeBoolean(extraEnabled);
    }

    /**
     * Requires load to have run: npcs and mainActors are indexed without null checks. Each NPC
     * takes one byte, its live action index if built, otherwise the saved level.
     */
    public final void writeState(DataOutputStream dos) throws IOException {
        dos.writeUTF(Notice.message);
        dos.writeShort(npcs.length);
        for (int i = 0; i < npcs.length; i++) {
            if (npcs[i] == null) {
                dos.writeByte(npcLevels[i]);
            } else {
                dos.writeByte(npcs[i].getActionIndex());
            }
        }
        for (int i = 0; i < mainActors.length; i++) {
            mainActors[i].writeState(dos);
        }
    }

    /**
     * Reads the NPC count from the stream rather than trusting the current npcs length. For
     * example, with 5 stored and 3 loaded, bytes 4 and 5 are read and skipped so the main actor
     * records that follow stay aligned.
     */
    public final void readState(DataInputStream dis) throws IOException {
        Notice.message = dis.readUTF();
        short l = dis.readShort();
        for (int i = 0; i < l; i++) {
            byte value = dis.readByte();
            // Zero and negative values are ignored, so such an entry keeps whatever level it
            // already had.
            if (i < npcs.length && value > 0) {
                npcLevels[i] = value;
                if (npcs[i]!=null) {
                    npcs[i].setActionIndex(value);
                }
            }
        }
        for (int i = 0; i < mainActors.length; i++) {
            mainActors[i].readState(dis);
        }
    }

    /**
     * True when either a change was marked or the data is disabled.
     */
    public final boolean needsRefresh() {
        return dirty || !enabled;
    }

    public final void markDirty() {
        dirty = true;
    }

    public final void enable() {
        enabled = true;
    }

    public final void disable() {
        enabled = false;
    }

    public final void markDone() {
        done = true;
    }

    public final boolean getDone() {
        return done;
    }

    /**
     * Returns twice the scale without storing it; doubleScaleX changes the stored value instead.
     */
    public final int getDoubledScaleX() {
        return scaleX * 2;
    }

    public final int getDoubledScaleY() {
        return scaleY * 2;
    }

    public final int getScaleY() {
        return scaleY;
    }

    public final int getScaleX() {
        return scaleX;
    }

    /**
     * A left shift by one doubles the value, e.g. 1, 2, 4; repeated calls can overflow int after
     * 31 shifts.
     */
    public final void doubleScaleX() {
        scaleX = scaleX << 1;
    }

    public final void doubleScaleY() {
        scaleY = scaleY << 1;
    }

    public final boolean getResetRequested() {
        return resetRequested;
    }

    public final void requestReset() {
        resetRequested = true;
        CharacterManager.getInstance().reset();
    }

    /**
     * The message arrays are parallel and sized by the byte count in load, so i must be below that
     * count.
     */
    public final String getMessage(int i) {
        return messages[i];
    }

    public final int getMessageArg1(int i) {
        return messageArg1[i];
    }

    public final int getMessageArg2(int i) {
        return messageArg2[i];
    }

    public final int getMessageType(int i) {
        return messageTypes[i];
    }

    /**
     * Compares by identity, so it returns -1 for an Actor that releaseNpc has already dropped,
     * even when its index is later rebuilt.
     */
    public final int indexOfNpc(Actor npc) {
        for (int i = 0; i < npcs.length; i++) {
            if (npcs[i] == npc) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Builds the NPC on first use from its template, with an empty action array of the stored slot
     * count, and restores its saved action index. Main-actor entries are never null here, so they
     * are returned as loaded.
     */
    public final Actor getNpc(int i) {
        if (npcs[i] == null) {
            npcs[i] = new Actor(getActor(npcTypes[i]));
            npcs[i].setActions(new ActionTask[npcSlotCounts[i]]);
            npcs[i].setActionIndex(npcLevels[i]);
        }
        return npcs[i];
    }

    /**
     * Main Characters are skipped so they stay in their slots; other NPCs save their action index
     * into npcLevels before the slot is cleared, and getNpc restores that index on the next
     * request.
     */
    public final void releaseNpc(Actor mapActor) {
        if (!(mapActor instanceof Character)) {
            for (int i = 0; i < npcs.length; i++) {
                if (npcs[i] == mapActor) {
                    npcLevels[i] = (byte)mapActor.getActionIndex();
                    mapActor.resetActions();
                    npcs[i] = null;
                    return;
                }
            }
        }
    }

    public final Character[] getMainActors() {
        return mainActors;
    }

    /**
     * Items whose kind is not 0 never read a sub-kind, so it stays 0 and they get a StatModifier
     * built from default false flags and zero price and level.
     */
    public final Material getItem(int i) {
        if (items[i] == null) {
            Controller effect;
            if (itemSubKinds[i] == 0) {
                effect = new StatModifier(itemStackable[i], itemSellable[i],itemUsable[i], itemPrices[i], itemLevels[i]);
            } else {
                // Passes this item's row of skill flags by reference, so the effect and the cache
                // share one array.
                effect = new ToggleMenu(itemStackable[i], itemSkillFlags[i]);
            }
            items[i] = new Material(i, itemNames[i], itemDescriptions[i], itemValues[i], itemKinds[i], effect);
        }
        return items[i];
    }

    /**
     * Attributes are added in stream order; a gear with a zero attribute count gets none.
     */
    public final Equipment getGear(int i) {
        if (gears[i] == null) {
            gears[i] = new Equipment(i, gearNames[i], gearDescriptions[i], gearTypes[i], gearSlots[i], gearValues[i]);
            for (int j = 0; j < gearAttrIds[i].length; j++) {
                gears[i].addAttribute(gearAttrIds[i][j], gearAttrFlags[i][j], gearAttrValues[i][j]);
            }
        }
        return gears[i];
    }

    public final MapData getActor(int i) {
        if (actors[i] == null) {
            // The slot flag picks the kind: true gives an AttackAction, false an ActorSlotPlain,
            // each with that slot's four frames.
            AnimationPlayer[] slots = new AnimationPlayer[actorSlotFlags[i].length];
            for (int j = 0; j < slots.length; j++) {
                if (actorSlotFlags[i][j]) {
                    slots[j] = new AttackAction(actorSlotValues[i][j], actorSlotLevels[i][j]);
                } else {
                    slots[j] = new ActorSlotPlain(actorSlotValues[i][j], actorSlotLevels[i][j]);
                }
            }
            actors[i] = new MapData(slots, actorFaces[i], actorHairs[i], actorWeapons[i]);
        }
        return actors[i];
    }

    public final int getMaxLevel() {
        return maxLevel;
    }

    public final boolean getVisited() {
        return visited;
    }

    public final void markVisited() {
        visited = true;
    }

    public final boolean getLoaded() {
        return loaded;
    }

    public final EventNode getEventScript() {
        return eventScript;
    }

    public final boolean getPaused() {
        return paused;
    }

    public final boolean getAutoSave() {
        return autoSave;
    }

    public final void setAutoSave(boolean flag) {
        autoSave = flag;
    }

    public final void pause() {
        paused = true;
    }

    public final short getHpBonus() {
        return hpBonus;
    }

    public final short getMpBonus() {
        return mpBonus;
    }

    public final short getAtkBonus() {
        return atkBonus;
    }

    public final short getDefBonus() {
        return defBonus;
    }

    /**
     * True when the override flag is set or scrolling has been turned off.
     */
    public final boolean isExtraDataRequired() {
        return extraDataFlag || !scrollable;
    }

    /**
     * Declared here but used by readSettings and writeSettings above; starts true.
     */
    private boolean scrollable = true;
    public final void disableScroll() {
        scrollable = false;
    }
    public final void enableScroll() {
        scrollable = true;
    }

    public final String getMainActorName() {
        return mainActorName;
    }

    /**
     * Looks the character up by the index from load's override block; the index is 0 when that
     * block was absent.
     */
    public final Character getMainActor() {
        return CharacterManager.getInstance().getCharacter(mainActorIndex);
    }

    /**
     * Assigns the loaded name and arrays by reference, so later changes to those arrays through
     * the character also change this object's copies.
     */
    public final void applyMainActor() {
        Character mainActor = CharacterManager.getInstance().getCharacter(mainActorIndex);
        mainActor.unitName = this.mainActorName;
        mainActor.extraStatsA = this.extraDataA;
        mainActor.extraStatsB = this.extraDataB;
    }

    public final boolean getLoadedFlag() {
        return loadedFlag;
    }

    public final void markLoaded() {
        loadedFlag = true;
    }

    public final boolean getExtraEnabled() {
        return this.extraEnabled;
    }

    public final void load(InputStream stream) {
        try {
            // Set before any parsing, so it stays true even if reading stops part way with an
            // exception.
            loaded = true;
            DataReader dis = new DataReader(stream);
            GameCanvas.setErrorMessage("load Message");
            // A byte count limits messages to 127; a negative count makes the array allocation
            // throw, which the catch passes on.
            byte messageCount = dis.readByte();
            messages = new String[messageCount];
            messageTypes = new int[messageCount];
            messageArg1 = new int[messageCount];
            messageArg2 = new int[messageCount];
            for (int i = 0; i < messageCount; i++) {
                messages[i] = dis.readString();
                messageTypes[i] = dis.readByte();
                messageArg1[i] = dis.readByte();
                messageArg2[i] = dis.readByte();
            }
            // Each section ends with a string that is printed to the console, so the reader must
            // consume it to reach the next section.
            System.out.println(dis.readString());

            // The label set before each section names the stage that was being read, for the
            // canvas error display.
            GameCanvas.setErrorMessage("load item");
            short itemCount = dis.readShort();
            items = new Material[itemCount];
            itemNames = new String[itemCount];
            itemDescriptions = new String[itemCount];
            itemValues = new short[itemCount];
            itemKinds = new byte[itemCount];
            itemSubKinds = new byte[itemCount];
            itemStackable = new boolean[itemCount];
            itemSellable = new boolean[itemCount];
            itemUsable = new boolean[itemCount];
            itemPrices = new short[itemCount];
            itemLevels = new short[itemCount];
            itemSkillFlags = new boolean[itemCount][Skill.enabled.length];
            for (int id = 0; id < itemCount; id++) {
                itemNames[id] = dis.readString();
                itemDescriptions[id] = dis.readString();
                itemValues[id] = dis.readShort();
                itemKinds[id] = dis.readByte();
                // Only kind 0 carries a sub-kind; other kinds store just the common fields, and
                // sub-kinds other than 0 or 1 read nothing further.
                if (itemKinds[id] == 0) {
                    itemSubKinds[id] = dis.readByte();
                    if (itemSubKinds[id] == 0) {
                        itemStackable[id] = dis.readBoolean();
                        itemSellable[id] = dis.readBoolean();
                        itemUsable[id] = dis.readBoolean();
                        itemPrices[id] = dis.readShort();
                        itemLevels[id] = dis.readShort();
                    } else if (itemSubKinds[id] == 1) {
                        itemStackable[id] = dis.readBoolean();
                        for (int j = 0; j < itemSkillFlags[id].length; j++) {
                            itemSkillFlags[id][j] = dis.readBoolean();
                        }
                    }
                }
            }
            System.out.println(dis.readString());

            GameCanvas.setErrorMessage("load Gear");
            short gearCount = dis.readShort();
            gears = new Equipment[gearCount];
            gearNames = new String[gearCount];
            gearDescriptions = new String[gearCount];
            gearTypes = new byte[gearCount];
            gearSlots = new byte[gearCount];
            gearValues = new int[gearCount];
            gearAttrIds = new byte[gearCount][];
            gearAttrFlags = new boolean[gearCount][];
            gearAttrValues = new short[gearCount][];
            for (int i = 0; i < gearCount; i++) {
                gearNames[i] = dis.readString();
                gearDescriptions[i] = dis.readString();
                gearTypes[i] = dis.readByte();
                gearSlots[i] = dis.readByte();
                gearValues[i] = dis.readInt();
                byte attributeCount = dis.readByte();
                gearAttrIds[i] = new byte[attributeCount];
                gearAttrFlags[i] = new boolean[attributeCount];
                gearAttrValues[i] = new short[attributeCount];
                for (int j = 0; j < attributeCount; j++) {
                    gearAttrIds[i][j] = dis.readByte();
                    gearAttrFlags[i][j] = dis.readBoolean();
                    gearAttrValues[i][j] = dis.readShort();
                }
            }
            System.out.println(dis.readString());

            GameCanvas.setErrorMessage("load temple");
            byte actorCount = dis.readByte();
            actors = new MapData[actorCount];
            actorSlotFlags = new boolean[actorCount][];
            actorSlotValues = new short[actorCount][][];
            actorSlotLevels = new byte[actorCount][][];
            actorFaces = new byte[actorCount];
            actorHairs = new byte[actorCount];
            actorWeapons = new byte[actorCount];
            for (int i = 0; i < actorCount; i++) {
                byte slotCount = dis.readByte();
                actorSlotFlags[i] = new boolean[slotCount];
                actorSlotValues[i] = new short[slotCount][];
                actorSlotLevels[i] = new byte[slotCount][];
                for (int slot = 0; slot < slotCount; slot++) {
                    actorSlotFlags[i][slot] = dis.readBoolean();
                    actorSlotValues[i][slot] = new short[4];
                    actorSlotLevels[i][slot] = new byte[4];
                    // Each slot always has four frames; a false presence flag stores -1 in both
                    // the value and the level instead of reading them.
                    for (int frame = 0; frame < 4; frame++) {
                        if (dis.readBoolean()) {
                            actorSlotValues[i][slot][frame] = dis.readShort();
                            actorSlotLevels[i][slot][frame] = dis.readByte();
                        } else {
                            actorSlotValues[i][slot][frame] = -1;
                            actorSlotLevels[i][slot][frame] = -1;
                        }
                    }
                }
                // Face, hair and weapon each use the same pattern: a presence flag, then either a
                // byte or -1.
                if (dis.readBoolean()) {
                    actorFaces[i] = dis.readByte();
                } else {
                    actorFaces[i] = -1;
                }
                if (dis.readBoolean()) {
                    actorHairs[i] = dis.readByte();
                } else {
                    actorHairs[i] = -1;
                }
                if (dis.readBoolean()) {
                    actorWeapons[i] = dis.readByte();
                } else {
                    actorWeapons[i] = -1;
                }
            }
            System.out.println(dis.readString());

            GameCanvas.setErrorMessage("load mainActor");
            // Overwrites the shared static base stat array in place; the stream must hold one
            // short per entry.
            for (int i = 0; i < Character.statBase.length; i++) {
                Character.statBase[i] = dis.readShort();
            }
            criticalRate = MathUtil.parseInt(dis.readString());
            startX = MathUtil.parseInt(dis.readString());
            startY = MathUtil.parseInt(dis.readString());
            MathUtil.parseInt(dis.readString());

            short mainActorCount = dis.readShort();
            mainActors = new Character[mainActorCount];
            for (int i = 0; i < mainActorCount; i++) {
                String name = dis.readString();
                String title = dis.readString();

                // Calls getActor, which needs the actor section above to be loaded already; the
                // byte is the template index.
                MapData data = getActor(dis.readByte());
                // Java evaluates arguments left to right, so the stream must hold a boolean, a
                // byte, then four shorts in this order.
                mainActors[i] = new Character(name, title, data, dis.readBoolean(), dis.readByte(), dis.readShort(), dis.readShort(), dis.readShort(), dis.readShort());
                for (int j = 0; j < mainActors[i].baseValues.length; j++) {
                    mainActors[i].baseValues[j] = dis.readShort();
                }
                for (int j = 0; j < mainActors[i].growthValues.length; j++) {
                    mainActors[i].growthValues[j] = dis.readShort();
                }
                for (int j = 0; j < mainActors[i].equipSlots.length; j++) {
                    if (dis.readBoolean()) {
                        // Uses getGear, so gear ids refer to the gear section above; a false flag
                        // leaves that slot as built by the constructor.
                        mainActors[i].equipSlots[j] = getGear(dis.readShort());
                    }
                }
                if (dis.readBoolean()) {
                    mainActors[i].unitName = dis.readString();
                    mainActors[i].extraStatsA = new byte[dis.readByte()];
                    for (int j = 0; j < mainActors[i].extraStatsA.length; j++) {
                        mainActors[i].extraStatsA[j] = dis.readByte();
                    }
                    mainActors[i].extraStatsB = new byte[dis.readByte()];
                    for (int j = 0; j < mainActors[i].extraStatsB.length; j++) {
                        mainActors[i].extraStatsB[j] = dis.readByte();
                    }
                }
                // HP and MP are set to full only after the entry's stats, gear and extra data have
                // been read.
                mainActors[i].setHp((mainActors[i].getMaxHp()));
                mainActors[i].setMp(mainActors[i].getMaxMp());
            }
            System.out.println(dis.readString());


            GameCanvas.setErrorMessage("load npc");
            short npcCount = dis.readShort();
            npcs = new Actor[npcCount];
            npcTypes = new byte[npcCount];
            npcSlotCounts = new byte[npcCount];
            npcLevels = new byte[npcCount];
            for (int i = 0; i < npcCount; i++) {
                if (dis.readBoolean()) {
                    // Shares the main Character object itself rather than a copy, so its npcTypes
                    // entry stays 0 and releaseNpc never clears it.
                    npcs[i] = mainActors[dis.readByte()];
                } else {
                    npcTypes[i] = dis.readByte();
                }
                npcSlotCounts[i] = dis.readByte();
                // Only main-actor entries get their action array now; the others get theirs in
                // getNpc.
                if (npcs[i] != null) {
                    npcs[i].setActions(new ActionTask[npcSlotCounts[i]]);
                }
            }
            System.out.println(dis.readString());

            GameCanvas.setErrorMessage("load scene num");
            short sceneCount = dis.readShort();
            // The scene count sizes the slot manager before the starting scene id is used to index
            // it.
            SlotManager.getInstance().resizeSlots(sceneCount);
            ActorSprite.setAnimator(new Sprite(dis.readShort()));

            // The starting scene is stored as pending and its slot gets the state index read next.
            short sceneId = (short)dis.readByte();
            SlotManager.getInstance().setPendingIndex(sceneId);
            SlotManager.getInstance().getSlot(sceneId).setStateIndex(dis.readByte());
            byte npcDataCount = dis.readByte();
            for (int i = 0; i < npcDataCount; i++) {
                // Each override goes through getNpc, so those NPCs are built now; the new index
                // lives on the Actor until releaseNpc copies it into npcLevels.
                getNpc(dis.readShort()).setActionIndex(dis.readByte());
            }
            System.out.println(dis.readString());

            // A false flag for a bonus stores -1 instead of a value.
            if (dis.readBoolean()) {
                hpBonus = dis.readShort();
            } else {
                hpBonus = -1;
            }
            if (dis.readBoolean()) {
                mpBonus = dis.readShort();
            } else {
                mpBonus = -1;
            }
            if (dis.readBoolean()) {
                atkBonus = dis.readShort();
            } else {
                atkBonus = -1;
            }
            if (dis.readBoolean()) {
                defBonus = dis.readShort();
            } else {
                defBonus = -1;
            }
            // When the flag is false, the index, name and both arrays keep their earlier values (0
            // and null on a first load).
            if (dis.readBoolean()) {
                mainActorIndex = dis.readByte();
                mainActorName = dis.readString();
                this.extraDataA = new byte[dis.readByte()];
                for (int i = 0; i < extraDataA.length; i++) {
                    this.extraDataA[i] = dis.readByte();
                }
                this.extraDataB = new byte[dis.readByte()];
                for (int i = 0; i < extraDataB.length; i++) {
                    this.extraDataB[i] = dis.readByte();
                }
            }
            eventScript = EventNode.read(dis);
            System.out.println(dis.readString());
            // Closed only on success; when an earlier read throws, the stream is left open.
            stream.close();
        } catch (Throwable t) {
            // rethrow always throws, so its RuntimeException return type is never produced;
            // writing throw here lets the compiler see that this path ends.
            throw rethrow(t);
        }
    }

    // Rethrows any throwable, checked ones included, without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // T is inferred as RuntimeException at the call site, so the compiler requires no throws
        // clause, and the unchecked cast does nothing at runtime, so the original throwable leaves
        // unchanged.
        throw (T) thrown;
    }
}
