// Stand-in for Fragmentation-SwipeBack 1.3.x: a SupportActivity with the swipe-to-close switch. There is no
// edge-swipe gesture here; the switch and the priority rule are kept for the callers.
package me.yokeyword.fragmentation;

public class SwipeBackActivity extends SupportActivity {

    private boolean mSwipeBackEnable = true;

    public void setSwipeBackEnable(boolean enable) {
        mSwipeBackEnable = enable;
    }

    public boolean isSwipeBackEnable() {
        return mSwipeBackEnable;
    }

    /** True when the activity, not a fragment, should take the swipe: at most one fragment on the stack. */
    public boolean swipeBackPriority() {
        return getSupportFragmentManager().getBackStackEntryCount() <= 1;
    }
}
