/*
 * Carries one public int position, passed to the constructor and read directly as a field.
 */
package com.dranono.android.kunappcollect.event;

public class TabSelectedEvent {
    public TabSelectedEvent(int position) {
        this.position = position;
    }

    public int position;
}
