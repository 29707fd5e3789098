/*
 * Carries three boolean flags, SyncPic, onlyUpcollect and onlyUpguiji, all set by the constructor,
 * plus a position that stays 0 unless setPosition is called.
 */
package com.dranono.android.kunappcollect.event;

public class AutoSyncPicSelectedEvent {
    public int position;
    /**
     * Order matters: isSel goes to SyncPic, upcollect to onlyUpcollect, upguiji to onlyUpguiji.
     * Swapping two booleans still compiles.
     */
    public AutoSyncPicSelectedEvent(boolean isSel, boolean upcollect, boolean upguiji){
        this.SyncPic = isSel;
        this.onlyUpcollect = upcollect;
        this.onlyUpguiji = upguiji;
    }

    public boolean isOnlyUpcollect() {
        return onlyUpcollect;
    }

    public void setOnlyUpcollect(boolean onlyUpcollect) {
        this.onlyUpcollect = onlyUpcollect;
    }

    public boolean isOnlyUpguiji() {
        return onlyUpguiji;
    }

    public void setOnlyUpguiji(boolean onlyUpguiji) {
        this.onlyUpguiji = onlyUpguiji;
    }

    public boolean isSyncPic() {
        return SyncPic;
    }

    public void setSyncPic(boolean syncPic) {
        SyncPic = syncPic;
    }
    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    /**
     * These false initializers run before the constructor body, so the constructor always
     * overwrites them.
     */
    public boolean  SyncPic= false;
    public boolean  onlyUpcollect = false;
    public boolean  onlyUpguiji = false;


}
