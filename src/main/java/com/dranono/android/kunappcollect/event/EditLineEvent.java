package com.dranono.android.kunappcollect.event;

/**
 * Posted after a local track was edited or synced: the list position the track was opened from
 * and the track row id.
 */
public class EditLineEvent {
    private int pos;
    private int id;

    public EditLineEvent(int pos, int id) {
        this.pos = pos;
        this.id = id;
    }

    public int getPos() {
        return pos;
    }

    public int getId() {
        return id;
    }
}
