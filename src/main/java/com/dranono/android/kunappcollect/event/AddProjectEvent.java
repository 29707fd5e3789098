/*
 * Carries a single integer status to the receivers of this event, passed in at construction.
 */
package com.dranono.android.kunappcollect.event;

public class AddProjectEvent {
    public int status; //done  cancel
    public AddProjectEvent(int status){
        this.status = status;
    }

    public int getStatus() {
        return status;
    }
}
