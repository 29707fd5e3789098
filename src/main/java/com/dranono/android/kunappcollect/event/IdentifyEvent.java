/*
 * Carries a single int, pos, passed to the constructor and read through getPos.
 */
package com.dranono.android.kunappcollect.event;

public class IdentifyEvent {
    public int pos; //判断标志
    public IdentifyEvent(int pos){
        this.pos = pos;
    }

    public int getPos() {
        return pos;
    }
}
