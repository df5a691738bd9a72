/*
 * Persists game data in one RecordStore named "garredor". Record 1 holds the settings and records
 * 2 to 5 hold the four save slots. init must run first: it creates missing records and caches each
 * slot's two title strings. saveToSlot writes the settings and then a slot record in a fixed field
 * order, and restore reads the fields back in that same order. Loading is split in two: loadFrom
 * only remembers the slot and switches to MenuScreen, and a later call to restore reads the
 * settings and the remembered slot. A separate static flag lets one caller ask once whether the
 * game must be reset.
 */
package unnamed;

import garredor.GameCanvas;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Calendar;

import javax.microedition.rms.RecordStore;

/**
 * 存档系统：记录 1 为设置（计费购买的开关），记录 2 起为存档位，0 号位为自动存档。
 */
public final class ActionManager {
    /**
     * Eager singleton, so getInstance never returns null, but store is null until init runs.
     */
    private static ActionManager instance = new ActionManager();
    /**
     * Static, so requestReset can raise it without the instance; needsReset consumes it.
     */
    private static boolean resetPending;
    private RecordStore store;
    /**
     * Index i maps to record i + 2. An entry stays null when its record has no data.
     */
    private SaveSlot[] slots = new SaveSlot[4];
    /**
     * Set by loadFrom and consumed by restore; null means the next restore only reads the
     * settings.
     */
    private SaveSlot pendingSlot;

    public static ActionManager getInstance() {
        return instance;
    }

    /** 打开存档并读出各存档位的标题 */
    public final void init() {
        try {
            this.store = RecordStore.openRecordStore("garredor", true);
            // Record ids start at 1, so this loop adds empty records until ids 1 to 5 exist, one
            // for the settings and four for the slots; later setRecord calls need them to exist.
            while (this.store.getNumRecords() <= this.slots.length) {
                this.store.addRecord(null, 0, 0);
            }
            for (int i = 0; i < this.slots.length; i++) {
                // read returns null for a record with no data, which is how an unused slot stays
                // null.
                DataInputStream in = read(i + 2);
                if (in != null) {
                    // Only the two leading title strings are read here, which is enough for the
                    // slot list.
                    this.slots[i] = new SaveSlot(i + 2, in.readUTF(), in.readUTF());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** 切换画面时是否要清空游戏（只回答一次） */
    public final boolean needsReset() {
        // Read-and-clear: after one call returns true, the next returns false until requestReset
        // runs again.
        boolean reset = resetPending;
        resetPending = false;
        return reset;
    }

    public static void requestReset() {
        resetPending = true;
    }

    /** 保存设置记录 */
    public final void clear() {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            GameData.getInstance().writeSettings(new DataOutputStream(bytes));
            write(1, bytes);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final SaveSlot[] getSaveSlots() {
        return this.slots;
    }

    /** 把当前游戏存入第 n 个存档位（连同设置） */
    public final void saveToSlot(int n) {
        // Writes the settings record first, so every slot save also persists the current settings.
        clear();
        try {
            Scene scene = SlotManager.getInstance().getSelectedSlot();
            Character leader = CharacterManager.getInstance().getCharacter(0);
            Calendar now = Calendar.getInstance();
            int minute = now.get(Calendar.MINUTE);
            // MONTH is zero-based, hence the +1, and minutes below 10 get a leading zero. Example:
            // level 12 on March 5 at 9:07 gives "Lv12  3/5 9:07".
            String detail = "Lv" + leader.getLevel() + "  " + (now.get(Calendar.MONTH) + 1) + "/"
                    + now.get(Calendar.DAY_OF_MONTH) + " " + now.get(Calendar.HOUR_OF_DAY) + (minute < 10 ? ":0" : ":") + minute;
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            // Field order of a slot record: scene name, detail, scene id, tile x, tile y,
            // direction, then each manager's block. restore reads them in exactly this order, so
            // any change must be mirrored there.
            out.writeUTF(scene.getName());
            out.writeUTF(detail);
            out.writeShort(scene.getSceneId());
            out.writeShort(leader.getTileX());
            out.writeShort(leader.getTileY());
            out.writeByte(leader.getDirection());
            GameData.getInstance().writeState(out);
            Inventory.getInstance().save(out);
            PlayerData.getInstance().write(out);
            SlotManager.getInstance().save(out);
            write(n + 2, bytes);
            // Refreshes the cached title so the slot list shows the new save without re-reading
            // the store.
            this.slots[n] = new SaveSlot(n + 2, scene.getName(), detail);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** 读档：清空游戏回到主菜单画面，由它载入数据后读出该存档位 */
    public final void loadFrom(SaveSlot slot) {
        this.pendingSlot = slot;
        GameCanvas.setNextScreen(new MenuScreen());
    }

    /** GameData.load 之后：读出设置，读档时再读出存档位；读了存档位时返回 true */
    public final boolean restore() {
        try {
            // The settings are restored on every call, whether or not a slot is waiting.
            DataInputStream in = read(1);
            if (in != null) {
                GameData.getInstance().readSettings(in);
            }
            if (this.pendingSlot == null) {
                return false;
            }
            in = read(this.pendingSlot.getRecordId());
            // Cleared before the fields are parsed, so a failed parse does not leave the same slot
            // pending for the next call.
            this.pendingSlot = null;
            // Skips the name and detail strings, which were only needed for the slot list.
            in.readUTF();
            in.readUTF();
            short sceneId = in.readShort();
            // Tile x, tile y and direction are handed to SlotManager as a pending cell instead of
            // placing the leader here.
            SlotManager.getInstance().setPendingCell(in.readShort(), in.readShort(), in.readByte());
            GameData.getInstance().readState(in);
            Inventory.getInstance().load(in);
            PlayerData.getInstance().read(in);
            SlotManager.getInstance().load(in);
            SlotManager.getInstance().setPendingIndex(sceneId);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    private DataInputStream read(int recordId) throws Exception {
        byte[] data = this.store.getRecord(recordId);
        return data == null ? null : new DataInputStream(new ByteArrayInputStream(data));
    }

    private void write(int recordId, ByteArrayOutputStream bytes) throws Exception {
        byte[] data = bytes.toByteArray();
        // setRecord replaces the whole record in place, so the record id must already exist, as
        // init ensures.
        this.store.setRecord(recordId, data, 0, data.length);
    }
}
