/*
 * Carries one boolean selection flag from the constructor and a position that stays 0 unless
 * setPosition is called.
 */
package com.dranono.android.kunappcollect.event;

public class AutoSyncGuijiSelectedEvent {
    public int position;
    public AutoSyncGuijiSelectedEvent(boolean isSel){
        this.SyncGuiji = isSel;
    }

    public boolean isSyncGuiji() {
        return SyncGuiji;
    }

    public void setSyncGuiji(boolean syncGuiji) {
        SyncGuiji = syncGuiji;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    /**
     * This initializer runs before the constructor body, so false never survives construction.
     */
    public boolean SyncGuiji = false;
}
