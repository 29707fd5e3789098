package com.dranono.android.kunappcollect.event;

/**
 * Posted by MarkPointActivity after a delete: the list position the mark was opened from and its row id.
 */
public class DelMarkPointEvent {
    public int clickpos;
    public int dbId;

    public DelMarkPointEvent(int clickpos, int dbId) {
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
