/*
 * Carries a finished flag, taken from the constructor, and a position that stays 0 until
 * setPosition is called.
 */
package com.dranono.android.kunappcollect.event;

public class AutoSyncCollectFinishEvent {
    /**
     * This false default is always replaced by the constructor argument.
     */
    public boolean isfinish = false;
    public int position;
    public AutoSyncCollectFinishEvent(boolean isfinish){
        this.isfinish = isfinish;
    }

    public boolean isIsfinish() {
        return isfinish;
    }

    public void setIsfinish(boolean isfinish) {
        this.isfinish = isfinish;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }
}
