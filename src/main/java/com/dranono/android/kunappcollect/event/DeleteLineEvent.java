package com.dranono.android.kunappcollect.event;

/**
 * Posted by RecordShowActivity after a local track is deleted: the track row id and the list
 * position the track was opened from.
 */
public class DeleteLineEvent {
    private int id;
    private int pos;

    public DeleteLineEvent(int id, int pos) {
        this.id = id;
        this.pos = pos;
    }

    public int getId() {
        return id;
    }

    public int getPos() {
        return pos;
    }
}
