/*
 * Pairs a position with a MarkerBean so both reach the event's receivers together. Either can be
 * replaced through its setter.
 */
package com.dranono.android.kunappcollect.event;

import com.dranono.android.kunappcollect.model.MarkerBean;

/**
 * The markerBean field holds one MarkerBean, stored as given rather than copied.
 */
public class EditMakerPicEvent {
    private int position;
    private MarkerBean markerBean;
    public EditMakerPicEvent(int position, MarkerBean markerBean){
        this.position = position;
        this.markerBean = markerBean;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    /**
     * Returns that same object, so changes a receiver makes to it are seen by every other holder.
     */
    public MarkerBean getMarkerBean() {
        return markerBean;
    }

    public void setMarkerBean(MarkerBean markerBean) {
        this.markerBean = markerBean;
    }
}
