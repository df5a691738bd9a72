/*
 * Immutable value object. Only package code can build one or read its record id, while name and
 * detail are public for display.
 */
package unnamed;

/**
 * 存档位的标题：场景名与说明（等级、存档时间），以及所在记录。
 */
public final class SaveSlot {
    private int recordId;
    private String name;
    private String detail;

    SaveSlot(int recordId, String name, String detail) {
        this.recordId = recordId;
        this.name = name;
        this.detail = detail;
    }

    final int getRecordId() {
        return this.recordId;
    }

    public final String getName() {
        return this.name;
    }

    public final String getDetail() {
        return this.detail;
    }
}
