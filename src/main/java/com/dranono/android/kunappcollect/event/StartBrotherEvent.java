/*
 * Carries one SupportFragment reference, set by the constructor, for a receiver to act on.
 */
package com.dranono.android.kunappcollect.event;

import me.yokeyword.fragmentation.SupportFragment;

public class StartBrotherEvent {
    public SupportFragment targetFragment;

    public StartBrotherEvent(SupportFragment targetFragment) {
        this.targetFragment = targetFragment;
    }
}
