package com.dranono.android.kunappcollect.event;

/**
 * Posted by MarkPointActivity after an edit: the list position the mark was opened from and its row id.
 */
public class EditMarkPointEvent {
    public int clickpos;
    public int dbId;

    public EditMarkPointEvent(int clickpos, int dbId) {
        this.clickpos = clickpos;
        this.dbId = dbId;
    }

    public int getClickpos() {
        return clickpos;
    }

    public int getDbId() {
        return dbId;
    }
}
