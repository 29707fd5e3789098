/*
 * Event that carries one integer status, public and also readable through its getter.
 */
package com.dranono.android.kunappcollect.event;

public class UpdatePicMarkerEvent {
    public int status;

    public UpdatePicMarkerEvent(int status) {
        this.status = status;
    }

    public int getStatus() {
        return status;
    }
}
