/*
 * Carries one public int position, set by the constructor and read directly as a field.
 */
package com.dranono.android.kunappcollect.event;

public class MapLayoutSelectedEvent {
    public MapLayoutSelectedEvent(int position) {
        this.position = position;
    }

    public int position;
}
