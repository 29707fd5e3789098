/*
 * Carries a single integer status to the receivers of this event, passed in at construction.
 */
package com.dranono.android.kunappcollect.event;

public class AddCollectEvent {
    public int status; //done  cancel
    public AddCollectEvent(int status){
        this.status = status;
    }

    public int getStatus() {
        return status;
    }
}
