/*
 * Holds one map's runtime content and the progress that outlives it. load() parses the scene's
 * binary script into events, trigger tasks, zones, doors, NPCs, chests and decorations, each wired
 * to ActionTasks, and queues the images and audio the map needs. The progress is the entry index,
 * the zone event indices and the chest action indices. While a scene is unloaded this progress
 * sits in stateIndex, stateValues, chestStates and stateEntries, which writeState/readState
 * persist. readState or setStateValue must run before load() so saved values are applied to
 * freshly built zones and chests. unload()/release() copy live values back before discarding
 * objects, and finish() starts each object's current action and the entry event.
 */
package unnamed;

import garredor.GarreDorMidlet;
import garredor.GameCanvas;

import event.ActionCommand;
import event.BatchEvent;
import event.ChoiceEvent3;
import event.CompositeEvent;
import event.EventNode;
import event.MenuEvent;
import event.NPCEvent;
import event.NpcGroupEvent;
import event.PurchaseEvent;
import event.ScriptEvent;
import event.TaskEvent;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Scene
{
    /**
     * Index/value pairs received before any zone or stateValues array exists; readZones applies
     * them to zones when no stateValues array is present.
     */
    private Vector stateEntries = new Vector(5, 5);

    /**
     * Tasks read from the script, each also installed into its actor's action slot; finish() only
     * runs one while it is still that actor's current action.
     */
    private ActionTask[] sceneTriggers;
    private Actor[] npcs;
    private Actor[] chests;
    private Actor[] decorations;

    /**
     * Live only between load and unload/release; their current event indices are copied into
     * stateValues before the array is dropped.
     */
    private TriggerZone[] zones;

    private ActorSprite[] doors;
    private EventNode[] triggerEvents;
    /**
     * Every event the script defines; other script records refer to events by position here
     * through findEvent.
     */
    private EventNode[] events;
    /**
     * Selects which triggerEvents entry finish() runs on entry.
     */
    private int stateIndex;

    private short sceneId;
    private short[] preloadTiles;
    private short[] preloadSprites;
    private short[] preloadEffects;
    private short[] mapDataIds;
    private String name;
    /**
     * Saved zone event indices, one per zone, kept while zones are not built and re-applied by
     * readZones.
     */
    private int[] stateValues;
    /**
     * Saved current action index per chest; 0 selects the task carrying the interaction event and
     * 1 the task with none, as built in readChests.
     */
    private int[] chestStates;
    private static boolean loopBgm = true;
    private boolean usesBackground = true;
    /**
     * With usesBackground set, 1 tiles a night image over the screen and 0 draws particles.
     */
    private byte backgroundType;
    private Sparkle[] particles;

    /* ── Rendering ───────────────────────────────── */
    private Image backgroundImage;
    /**
     * Number of background image copies needed to cover the screen in each direction, rounded up
     * in initialize.
     */
    private int tilesX;
    private int tilesY;
    /**
     * Read from the script; selects the music path in initialize and is exposed by getHintType.
     */
    private byte hintType;
    /**
     * Texts of the chest purchase menu and its result prompts built in readChests.
     */
    private static String chestDescription = "箱中自有黄金屋,箱中自有颜如玉,永久开启游戏中的所有宝箱,免费得到所有宝箱中的超强道具!只需2元（不含通信费）";
    private static String[] yesNoOptions = { "是", "否" };
    private static String payFailedMessage = "支付失败，请检查手机话费余额是否足够支付！";
    private static String paySuccessMessage = "支付成功，请注意保存";
    private String unlockAllLabel = "永久开启所有宝箱";
    /**
     * Passed unchanged to each PurchaseEvent created in readChests.
     */
    private int promptSlots = 9;
    private int promptStyle = 1;
    private int promptMode = 1;

    /* ── Construction ────────────────────────────── */

    public Scene(short id)
    {
        this.sceneId = id;
    }

    /* ── Serialization ───────────────────────────── */

    public final void writeState(DataOutputStream out) throws IOException
    {
        // Written as one byte and read back signed, so only values in -128..127 survive the round
        // trip.
        out.writeByte(stateIndex);

        // Flag false means a count of index/value pairs follows; true means a plain array of
        // values follows.
        if (zones == null && stateValues == null)
        {
            out.writeBoolean(false);
            out.writeByte(stateEntries.size());
            for (int i = 0; i < stateEntries.size(); i++)
            {
                StateEntry entry = (StateEntry) stateEntries.elementAt(i);
                out.writeByte(entry.getIndex());
                out.writeByte(entry.getValue());
            }
        }
        else
        {
            out.writeBoolean(true);
            // Live zones take priority over stateValues, because stateValues is only refreshed
            // from zones in unload/release.
            if (zones != null)
            {
                out.writeByte(zones.length);
                for (int i = 0; i < zones.length; i++)
                    out.writeByte(zones[i].getEventIndex());
            }
            else
            {
                out.writeByte(stateValues.length);
                for (int i = 0; i < stateValues.length; i++)
                    out.writeByte(stateValues[i]);
            }
        }

        // Same rule as zones: live chests are read directly, otherwise the last saved chestStates
        // are written.
        if (chests != null)
        {
            out.writeBoolean(true);
            out.writeByte(chests.length);
            for (int i = 0; i < chests.length; i++)
                out.writeByte(chests[i].getActionIndex());
        }
        else if (chestStates != null)
        {
            out.writeBoolean(true);
            out.writeByte(chestStates.length);
            for (int i = 0; i < chestStates.length; i++)
                out.writeByte(chestStates[i]);
        }
        else
        {
            out.writeBoolean(false);
        }
    }

    public final void readState(DataInputStream in) throws IOException
    {
        stateIndex = in.readByte();

        // Mirrors writeState field by field; a true flag restores the array form that readZones
        // later pads and applies.
        if (in.readBoolean())
        {
            stateValues = new int[in.readByte()];
            for (int i = 0; i < stateValues.length; i++)
                stateValues[i] = in.readByte();
        }
        else
        {
            // Pairs are appended, not merged, so entries already in stateEntries stay in front of
            // them.
            byte len = in.readByte();
            for (int i = 0; i < len; i++)
            {
                byte idx = in.readByte();
                byte val = in.readByte();
                stateEntries.addElement(new StateEntry(this, idx, val));
            }
        }

        // Restored chest indices are applied to chests by readChests during the next load.
        if (in.readBoolean())
        {
            chestStates = new int[in.readByte()];
            for (int i = 0; i < chestStates.length; i++)
                chestStates[i] = in.readByte();
        }
    }

    /* ── Accessors ───────────────────────────────── */

    public final String getName()
    {
        return name;
    }

    public final short getSceneId()
    {
        return sceneId;
    }

    public final void setStateIndex(int index)
    {
        stateIndex = index;
    }

    public final void setStateValue(int index, int value)
    {
        // Writes go to the live zone, else into stateValues, else are queued as a pair. Growing
        // stateValues pads with zeros: length 3 and index 5 give a length-6 array where indices 3
        // and 4 read 0.
        if (zones != null)
        {
            zones[index].setEventIndex(value);
        }
        else if (stateValues != null)
        {
            if (index >= stateValues.length)
            {
                System.out.println(new StringBuffer().append("场景").append(name).append("存档数据与当前数据不匹配").toString());
                int[] expanded = new int[index + 1];
                for (int i = 0; i < stateValues.length; i++)
                    expanded[i] = stateValues[i];
                stateValues = expanded;
            }
            stateValues[index] = value;
        }
        else
        {
            stateEntries.addElement(new StateEntry(this, index, value));
        }
    }

    /* ── Script loading ──────────────────────────── */

    private void readEvents(DataReader reader)
    {
        // The array is only allocated when null, so a reload keeps the existing array while every
        // slot gets a freshly parsed event.
        short count = reader.readShort();
        if (events == null)
            events = new EventNode[count];

        for (int i = 0; i < count; i++)
        {
            events[i] = null;
            events[i] = EventNode.read(reader);
        }
    }

    private EventNode findEvent(int index)
    {
        // -1 in script data means no event.
        if (index == -1)
            return null;
        return events[index];
    }

    private void readTriggerEvents(DataReader reader)
    {
        byte count = reader.readByte();
        if (triggerEvents == null)
            triggerEvents = new EventNode[count];

        for (int i = 0; i < count; i++)
        {
            // The index is read even when the slot is already filled so the stream stays aligned
            // with the following records.
            short idx = reader.readShort();
            if (triggerEvents[i] == null)
                triggerEvents[i] = findEvent(idx);
        }
    }

    private void readZones(DataReader reader)
    {
        byte count = reader.readByte();
        if (zones == null)
            zones = new TriggerZone[count];

        // Each record is read in full even when the zone already exists, keeping the reader
        // positioned for the next section.
        for (int i = 0; i < count; i++)
        {
            short x = reader.readShort();
            short y = reader.readShort();
            short w = reader.readShort();
            short h = reader.readShort();

            EventNode[] evList = new EventNode[reader.readByte()];
            for (int j = 0; j < evList.length; j++)
                evList[j] = findEvent(reader.readShort());

            if (zones[i] == null)
                zones[i] = new TriggerZone(x, y, w, h, evList);
        }

        // First load without saved values: queued pairs are applied to the new zones, and a
        // zero-filled array is created for unload to store into.
        if (stateValues == null)
        {
            stateValues = new int[count];
            for (int i = 0; i < stateEntries.size(); i++)
            {
                StateEntry entry = (StateEntry) stateEntries.elementAt(i);
                zones[entry.getIndex()].setEventIndex(entry.getValue());
            }
        }
        else
        {
            // Saved data shorter than the zone count is padded with zeros: 4 saved values and 6
            // zones leave zones 4 and 5 at event index 0.
            if (count > stateValues.length)
            {
                System.out.println(new StringBuffer().append("场景").append(name).append("存档数据与当前数据不匹配").toString());
                int[] expanded = new int[count];
                for (int i = 0; i < stateValues.length; i++)
                    expanded[i] = stateValues[i];
                stateValues = expanded;
            }
            for (int i = 0; i < count; i++)
                zones[i].setEventIndex(stateValues[i]);
        }
    }

    private void readSceneObjects(DataReader reader)
    {
        short count = reader.readShort();
        if (sceneTriggers == null)
            sceneTriggers = new ActionTask[count];

        // Each record gives actor id, action slot, tile position, direction, priority, flash flag,
        // an optional duration defaulting to 1 and an event index; all fields are consumed even
        // when the task already exists.
        for (int i = 0; i < count; i++)
        {
            short actorId = reader.readShort();
            byte runSlot = reader.readByte();
            short tx = reader.readShort();
            short ty = reader.readShort();
            byte dir = reader.readByte();
            byte priority = reader.readByte();
            boolean flash = reader.readBoolean();

            boolean hasDuration = reader.readBoolean();
            byte duration = 1;
            if (hasDuration)
                duration = reader.readByte();

            short cbIdx = reader.readShort();
            Actor actor = GameData.getInstance().getNpc(actorId);
            AnimationPlayer skill = actor.getPose(dir);

            if (sceneTriggers[i] == null)
            {
                if (hasDuration)
                    sceneTriggers[i] = new ActionTask(actor, tx, ty, skill, priority, flash, duration, findEvent(cbIdx), (byte) 0);
                else
                    sceneTriggers[i] = new ActionTask(actor, tx, ty, skill, priority, flash, findEvent(cbIdx), (byte) 0);

                // Installs the task in the actor's own action array so the actor's current action
                // can be compared against it in finish().
                actor.getActions()[runSlot] = sceneTriggers[i];
            }
        }
    }

    private void readDoors(DataReader reader)
    {
        byte count = reader.readByte();
        if (doors == null)
            doors = new ActorSprite[count];

        // Visible doors are registered with AudioManager each time they are read, including on
        // reloads where the door object is reused.
        for (int i = 0; i < count; i++)
        {
            short tileX = reader.readShort();
            short tileY = reader.readShort();
            short targetX = reader.readShort();
            short targetY = reader.readShort();
            short targetScene = reader.readShort();
            byte direction = reader.readByte();
            boolean visible = reader.readBoolean();

            if (doors[i] == null)
                doors[i] = new ActorSprite(tileX, tileY, targetX, targetY, targetScene, direction, visible);

            if (doors[i].isVisible())
                AudioManager.getInstance().register(doors[i]);
        }
    }

    private void readPreloads(DataReader reader)
    {
        // Four count-prefixed id lists: tiles marked dirty, actor images and animation images
        // queued, and map data loaded, all in initialize.
        short count = reader.readShort();
        preloadTiles = new short[count];
        for (int i = 0; i < preloadTiles.length; i++)
            preloadTiles[i] = reader.readShort();

        count = reader.readShort();
        preloadSprites = new short[count];
        for (int i = 0; i < preloadSprites.length; i++)
            preloadSprites[i] = reader.readShort();

        count = reader.readShort();
        preloadEffects = new short[count];
        for (int i = 0; i < preloadEffects.length; i++)
            preloadEffects[i] = reader.readShort();

        count = reader.readShort();
        mapDataIds = new short[count];
        for (int i = 0; i < mapDataIds.length; i++)
            mapDataIds[i] = reader.readShort();
    }

    private void readNpcDialogs(DataReader reader)
    {
        // Optional block: one shared MapData and one dialog template for all NPCs that follow.
        if (reader.readBoolean())
        {
            MapData npc = GameData.getInstance().getActor(reader.readByte());
            CompositeEvent dialog = (CompositeEvent) EventNode.read(reader);

            // These two events are shared by every NPC's dialog copy; only the yes branch is built
            // per NPC.
            ScriptEvent npcDefault = new ScriptEvent((byte) 0);
            ScriptEvent done = new ScriptEvent((byte) 1);

            byte count = reader.readByte();
            if (npcs == null)
                npcs = new Actor[count];

            // Iterates over npcs.length, so on a reload with an existing array that length decides
            // how many records are read.
            for (int i = 0; i < npcs.length; i++)
            {
                short tx = reader.readShort();
                short ty = reader.readShort();
                byte dir = reader.readByte();

                if (npcs[i] == null)
                    npcs[i] = new Actor(npc);
                else
                    npcs[i].setActor(npc);

                AnimationPlayer skill = npcs[i].getPose(dir);
                CompositeEvent evt = dialog.copy();
                evt.setOnNo(npcDefault);
                evt.setOnDone(done);
                evt.setOnYes(new NpcGroupEvent(new NPCEvent[] { new NPCEvent(npcs[i]) }));

                // Priority comes from RandomUtil.nextInt(4, true), and the task is marked done as
                // soon as it is built.
                ActionTask task = new ActionTask(npcs[i], tx, ty, skill,
                        (byte) RandomUtil.nextInt(4, true), true, evt, (byte) 1);
                task.markDone(true);
                npcs[i].setActions(new ActionTask[] { task });
            }
        }
    }

    private void readDecorations(DataReader reader)
    {
        // Optional block; every decoration uses the same MapData, pose 0 and a single task
        // carrying its own script event.
        if (reader.readBoolean())
        {
            MapData deco = GameData.getInstance().getActor(reader.readByte());
            byte count = reader.readByte();
            if (decorations == null)
                decorations = new Actor[count];

            for (int i = 0; i < count; i++)
            {
                short tx = reader.readShort();
                short ty = reader.readShort();
                EventNode evt = EventNode.read(reader);

                if (decorations[i] == null)
                    decorations[i] = new Actor(deco);
                else
                    decorations[i].setActor(deco);

                AnimationPlayer skill = decorations[i].getPose(0);
                ActionTask task = new ActionTask(decorations[i], tx, ty, skill, (byte) 0, false, (byte) 1, evt, (byte) 0);
                decorations[i].setActions(new ActionTask[] { task });
            }
        }
    }

    private void readChests(DataReader reader)
    {
        // Reads open/close pose slots once, then one record per chest with its position and reward
        // event.
        if (reader.readBoolean())
        {
            MapData chest = GameData.getInstance().getActor(reader.readByte());
            byte openSlot = reader.readByte();
            byte closeSlot = reader.readByte();
            byte count = reader.readByte();

            if (chests == null)
                chests = new Actor[count];

            for (int i = 0; i < count; i++)
            {
                short tx = reader.readShort();
                short ty = reader.readShort();
                EventNode reward = EventNode.read(reader);

                if (chests[i] == null)
                    chests[i] = new Actor(chest);
                else
                    chests[i].setActor(chest);

                // closeGroup shows the close pose, then cleanup runs ActionCommand on the chest
                // with 1, then the reward event; every path that opens the chest ends in this
                // chain.
                NPCEvent closeNpc = new NPCEvent(chests[i], chests[i].getPose(closeSlot), (byte) 2);
                NpcGroupEvent closeGroup = new NpcGroupEvent(new NPCEvent[] { closeNpc });

                ChoiceEvent3 choice = null;
                // With needsRefresh false the open task asks first: ChoiceEvent3 either goes
                // straight to closeGroup or shows the menu. Its first option runs the purchase,
                // whose success prompt leads into closeGroup and whose failure shows failPrompt;
                // its second option has no event.
                if (!GameData.getInstance().needsRefresh())
                {
                    PurchaseEvent purchase = new PurchaseEvent(unlockAllLabel, promptSlots, promptStyle, promptMode);
                    TaskEvent failPrompt = new TaskEvent(payFailedMessage);
                    TaskEvent successPrompt = new TaskEvent(paySuccessMessage);

                    ChoiceEvent3 onSuccess = new ChoiceEvent3((byte) 0, false);
                    onSuccess.setThenEvent(successPrompt);

                    purchase.setOnSuccess(onSuccess);
                    purchase.setOnFailure(failPrompt);
                    successPrompt.setNext(closeGroup);

                    MenuEvent inquire = new MenuEvent(chestDescription, yesNoOptions, new EventNode[] { purchase, null });

                    choice = new ChoiceEvent3((byte) 0, true);
                    choice.setElseEvent(closeGroup);
                    choice.setThenEvent(inquire);
                }

                ActionCommand removePayment = new ActionCommand(chests[i], 1);
                BatchEvent cleanup = new BatchEvent(new ActionCommand[] { removePayment });
                closeGroup.setNext(cleanup);
                cleanup.setNext(reward);

                // Index 0 is the interactive task in the open pose; index 1 uses the close pose
                // and carries no event.
                ActionTask[] openClose = new ActionTask[2];
                openClose[0] = new ActionTask(chests[i], tx, ty, chests[i].getPose(openSlot),
                        (byte) 0, false, (byte) 1, choice == null ? (EventNode) closeGroup : choice, (byte) 0);
                openClose[1] = new ActionTask(chests[i], tx, ty, chests[i].getPose(closeSlot),
                        (byte) 0, false, (byte) 1, null, (byte) 0);
                chests[i].setActions(openClose);
            }

            // Restores each saved action index and re-places the chest at its tile so it shows the
            // pose of the restored task; the loop is bounded by the saved array's length.
            if (chestStates != null)
            {
                for (int i = 0; i < chestStates.length; i++)
                {
                    chests[i].setActionIndex(chestStates[i]);
                    chests[i].placeAt((short) chests[i].getTileX(), (short) chests[i].getTileY(),
                            chests[i].getAction().getAttack(), chests[i].getDirection());
                }
            }
            else
            {
                // First load allocates zeros so unload/release have somewhere to store chest
                // indices.
                chestStates = new int[chests.length];
            }
        }
    }

    /* ── Query ───────────────────────────────────── */

    public final byte getHintType()
    {
        return hintType;
    }

    /* ── Lifecycle ───────────────────────────────── */

    public final void unload()
    {
        // zones non-null implies readZones left stateValues at least as long as zones, so this
        // copy stays in bounds.
        if (zones != null)
        {
            for (int i = 0; i < zones.length; i++)
            {
                stateValues[i] = zones[i].getEventIndex();
                zones[i] = null;
            }
            zones = null;
        }
        if (sceneTriggers != null)
        {
            for (int i = 0; i < sceneTriggers.length; i++)
            {
                sceneTriggers[i].release();
                sceneTriggers[i] = null;
            }
            sceneTriggers = null;
        }
        // Unlike release(), chest, NPC and decoration arrays are kept, so the next load reuses
        // those actors through setActor.
        if (chests != null)
        {
            for (int i = 0; i < chests.length; i++)
            {
                chestStates[i] = chests[i].getActionIndex();
                chests[i].resetActions();
            }
        }
        for (int i = 0; npcs != null && i < npcs.length; i++)
            npcs[i].resetActions();
        for (int i = 0; decorations != null && i < decorations.length; i++)
            decorations[i].resetActions();
        doors = null;
        triggerEvents = null;
        events = null;
        backgroundImage = null;
        GameData.getInstance().clearCaches();
    }

    /**
     * Saves zone and chest progress like unload() but drops every actor array, so the next load
     * builds new actors; trigger tasks are discarded without release() or resetActions().
     */
    public final void release()
    {
        if (zones != null)
        {
            for (int i = 0; i < zones.length; i++)
            {
                stateValues[i] = zones[i].getEventIndex();
                zones[i] = null;
            }
            zones = null;
        }
        sceneTriggers = null;
        doors = null;
        triggerEvents = null;
        events = null;
        decorations = null;
        npcs = null;
        if (chests != null)
        {
            for (int i = 0; i < chests.length; i++)
            {
                chestStates[i] = chests[i].getActionIndex();
                chests[i] = null;
            }
            chests = null;
        }
        backgroundImage = null;
        GameData.getInstance().clearCaches();
    }

    private void initialize()
    {
        String mapResourcePath = new StringBuffer().append(GameCanvas.resourcePath).append("map/resources/").toString();

        if (usesBackground)
        {
            if (backgroundType == 1)
            {
                try
                {
                    backgroundImage = Image.createImage("/resources/mapeffect/night.png");
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
                if (backgroundImage != null)
                {
                    // Ceiling division: a 240-pixel screen and 64-pixel image give 3 remainder 48,
                    // so 4 columns.
                    tilesX = LoadingScreen.screenWidth / backgroundImage.getWidth();
                    if (LoadingScreen.screenWidth % backgroundImage.getWidth() != 0)
                        tilesX++;
                    tilesY = LoadingScreen.screenHeight / backgroundImage.getHeight();
                    if (LoadingScreen.screenHeight % backgroundImage.getHeight() != 0)
                        tilesY++;
                }
            }
            else if (backgroundType == 0)
            {
                particles = new Sparkle[10];
                for (int i = 0; i < particles.length; i++)
                    particles[i] = new Sparkle(this);
            }
        }

        // Everything is only queued here; loadPending below loads the queued images from the map
        // resource path.
        SpriteBank bank = SpriteBank.getInstance();
        for (int i = 0; i < preloadTiles.length; i++)
            bank.markSpriteDirty(preloadTiles[i]);
        for (int i = 0; i < preloadSprites.length; i++)
            bank.queueActorImage(preloadSprites[i], null);
        for (int i = 0; i < preloadEffects.length; i++)
            bank.queueAnimImage(preloadEffects[i], null);

        GameData data = GameData.getInstance();
        for (int i = 0; i < mapDataIds.length; i++)
            data.getActor(mapDataIds[i]).load();
        // Each main actor queues the two animation ids returned by its getX and getY.
        for (int i = 0; i < GameData.getInstance().getMainActors().length; i++)
        {
            Character mc = GameData.getInstance().getMainActors()[i];
            bank.queueAnimImage(mc.getX(), null);
            bank.queueAnimImage(mc.getY(), null);
        }

        for (Actor npc = CharacterManager.getInstance().getFirstActor(); npc != null; npc = npc.getNext())
            npc.getActor().load();
        Vector companions = CharacterManager.getInstance().getNpcList();
        for (int i = 0; i < companions.size(); i++)
            ((Actor) companions.elementAt(i)).getActor().load();

        bank.loadPending(mapResourcePath);
        AudioManager.getInstance().loadMap(mapResourcePath, sceneId, loopBgm, false, 1, 1);

        for (int i = 0; doors != null && i < doors.length; i++)
        {
            if (doors[i].isVisible())
                AudioManager.getInstance().register(doors[i]);
        }

        if (GameCanvas.soundOn)
            MusicPlayer.play(0, GameCanvas.soundPath(hintType));
    }

    public final void load()
    {
        DataReader reader = new DataReader(GarreDorMidlet.getInputStream(
                new StringBuffer().append(GameCanvas.resourcePath).append("map/script/script_").append(sceneId).append(".bin").toString()));

        // Calls follow the script file's section order, so reordering them misreads the stream.
        readPreloads(reader);

        name = reader.readString();
        usesBackground = reader.readBoolean();

        if (usesBackground)
            backgroundType = reader.readByte();

        hintType = reader.readByte();
        // Runs before the object sections because it needs the preload lists and background
        // settings read just above.
        initialize();

        // Events come first since later sections resolve event indices through findEvent.
        readEvents(reader);
        readTriggerEvents(reader);
        readSceneObjects(reader);
        readZones(reader);
        readDoors(reader);
        readNpcDialogs(reader);
        readChests(reader);
        readDecorations(reader);
    }

    /* ── Render ──────────────────────────────────── */

    public final void render(Graphics g)
    {
        if (usesBackground)
        {
            if (backgroundType == 0)
            {
                for (int i = 0; i < particles.length; i++)
                    particles[i].paint(g);
            }
            else if (backgroundType == 1)
            {
                // Anchor 20 is Graphics.TOP | Graphics.LEFT, so copies are laid out edge to edge
                // from the top-left corner.
                g.setClip(0, 0, LoadingScreen.screenWidth, LoadingScreen.screenHeight);
                for (int i = 0; i < tilesX; i++)
                {
                    for (int j = 0; j < tilesY; j++)
                        g.drawImage(backgroundImage, i * backgroundImage.getWidth(), j * backgroundImage.getHeight(), 20);
                }
            }
        }
    }

    /* ── Activation ──────────────────────────────── */

    public final void finish(boolean playTitle)
    {
        // A trigger runs only if it is still its actor's current action; triggers on characters
        // currently in the party are skipped.
        for (int i = 0; i < sceneTriggers.length; i++)
        {
            if (sceneTriggers[i].getActor() instanceof Character)
            {
                if (!CharacterManager.getInstance().isInParty((Character) sceneTriggers[i].getActor()))
                {
                    if (sceneTriggers[i].getActor().getAction() == sceneTriggers[i])
                        sceneTriggers[i].execute();
                }
            }
            else if (sceneTriggers[i].getActor().getAction() == sceneTriggers[i])
            {
                sceneTriggers[i].execute();
            }
        }

        // Each NPC, chest and decoration starts whichever task is current, so a chest restored to
        // index 1 runs its eventless close task.
        for (int i = 0; npcs != null && i < npcs.length; i++)
            npcs[i].getAction().execute();
        for (int i = 0; chests != null && i < chests.length; i++)
            chests[i].getAction().execute();
        for (int i = 0; decorations != null && i < decorations.length; i++)
            decorations[i].getAction().execute();

        Actor first = CharacterManager.getInstance().getFirstActor();
        if (first != null)
            DialogManager2.getInstance().follow(null, first);

        for (Actor npc = first; npc != null; npc = npc.getNext())
        {
            AudioManager.getInstance().attach(npc);
        }

        // The entry event wins; otherwise, when a lead actor exists, the scene name is shown if no
        // dialog or scene is active, and slot 0 is saved unless playTitle is set.
        if (triggerEvents.length > 0 && triggerEvents[stateIndex] != null)
        {
            triggerEvents[stateIndex].execute();
        }
        else if (CharacterManager.getInstance().getFirstActor() != null)
        {
            DialogManager2.getInstance().follow(null, CharacterManager.getInstance().getFirstActor());
            TaskEvent display = new TaskEvent(name);
            if (!DialogManager.getInstance().isActive() && !SceneManager.getInstance().hasScene())
                display.execute();
            if (!playTitle)
                ActionManager.getInstance().saveToSlot(0);
        }
    }

    /* ── Collision & interaction ──────────────────── */

    public final TriggerZone findZoneAt(Actor npc)
    {
        // Only zones with a current event can match; the first match in array order is returned.
        for (int i = 0; i < zones.length; i++)
        {
            TriggerZone zone = zones[i];
            if (zone.currentEvent() != null)
            {
                // Strict center-distance test with integer halves: zone x=32, width 32 has center
                // 48 and half 16, so pixel x 40 hits (8 < 16) but 64 misses (16 is not < 16).
                int hit = zone.getX() + zone.getWidth() / 2 - npc.getPixelX();
                if (Math.abs(hit) < zone.getWidth() / 2
                        && Math.abs(zone.getY() + zone.getHeight() / 2 - npc.getPixelY()) < zone.getHeight() / 2)
                    return zone;
            }
        }
        return null;
    }

    public final ActorSprite findDoorAt(Actor npc)
    {
        // Matches on exact tile coordinates; the first door at that tile wins.
        for (int i = 0; i < doors.length; i++)
        {
            if (doors[i].getTileX() == npc.getTileX() && doors[i].getTileY() == npc.getTileY())
                return doors[i];
        }
        return null;
    }

}
