/*
 * Carries one boolean selection flag from the constructor and a position that stays 0 unless
 * setPosition is called.
 */
package com.dranono.android.kunappcollect.event;

public class AutoSyncCollectSelectedEvent {
    public int position;
    public AutoSyncCollectSelectedEvent(boolean isSel){
        this.SyncCollect = isSel;
    }

    public boolean isSyncCollect() {
        return SyncCollect;
    }

    public void setSyncCollect(boolean syncCollect) {
        SyncCollect = syncCollect;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    /**
     * Although declared last, this initializer runs before the constructor body, so the
     * constructor's value replaces false.
     */
    public boolean SyncCollect = false;
}
