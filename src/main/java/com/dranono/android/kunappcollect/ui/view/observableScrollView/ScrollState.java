package com.dranono.android.kunappcollect.ui.view.observableScrollView;

/**
 * Direction of the last drag when the finger is lifted: STOP when the view did not move.
 */
public enum ScrollState {
    STOP,
    UP,
    DOWN
}
