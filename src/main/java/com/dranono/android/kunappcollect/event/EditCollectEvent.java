/*
 * Carries a single integer status to the receivers of this event, passed in at construction.
 */
package com.dranono.android.kunappcollect.event;

public class EditCollectEvent {
    public int status; //done  cancel
    public EditCollectEvent(int status){
        this.status = status;
    }

    public int getStatus() {
        return status;
    }
}
