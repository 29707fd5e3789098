// Stand-in for Fragmentation 1.3.x: an AppCompatActivity that hosts SupportFragments. Back goes to the active
// fragment's onBackPressedSupport (then its parents), else to onBackPressedSupport, which pops or finishes.
package me.yokeyword.fragmentation;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import me.yokeyword.fragmentation.anim.FragmentAnimator;

public class SupportActivity extends AppCompatActivity {

    private FragmentAnimator mFragmentAnimator;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mFragmentAnimator = onCreateFragmentAnimator();
    }

    public FragmentAnimator onCreateFragmentAnimator() {
        return new FragmentAnimator();
    }

    public FragmentAnimator getFragmentAnimator() {
        if (mFragmentAnimator == null) {
            mFragmentAnimator = onCreateFragmentAnimator();
        }
        return mFragmentAnimator;
    }

    @Override
    public void onBackPressed() {
        if (!SupportHelper.dispatchBack(getSupportFragmentManager())) {
            onBackPressedSupport();
        }
    }

    /** Back not handled by a fragment: pop the fragment stack while it holds more than one, else finish. */
    public void onBackPressedSupport() {
        if (getSupportFragmentManager().getBackStackEntryCount() > 1) {
            pop();
        } else {
            finish();
        }
    }

    public void pop() {
        getSupportFragmentManager().popBackStackImmediate();
    }

    public void loadRootFragment(int containerId, ISupportFragment toFragment) {
        loadRootFragment(containerId, toFragment, true, false);
    }

    public void loadRootFragment(int containerId, ISupportFragment toFragment, boolean addToBackStack, boolean allowAnim) {
        SupportHelper.loadRoot(getSupportFragmentManager(), containerId, toFragment, addToBackStack);
    }

    public void loadMultipleRootFragment(int containerId, int showPosition, ISupportFragment... toFragments) {
        SupportHelper.loadMultipleRoot(getSupportFragmentManager(), containerId, showPosition, toFragments);
    }

    public void showHideFragment(ISupportFragment showFragment, ISupportFragment hideFragment) {
        SupportHelper.showHide(getSupportFragmentManager(), showFragment, hideFragment);
    }

    /** Starts a fragment over the top fragment of this activity, in that fragment's container. */
    public void start(ISupportFragment toFragment) {
        start(toFragment, ISupportFragment.STANDARD);
    }

    public void start(ISupportFragment toFragment, int launchMode) {
        SupportHelper.start(getSupportFragmentManager(), SupportHelper.getTop(getSupportFragmentManager()),
                toFragment, launchMode, 0);
    }

    public ISupportFragment getTopFragment() {
        return SupportHelper.getTop(getSupportFragmentManager());
    }

    public <T extends ISupportFragment> T findFragment(Class<T> fragmentClass) {
        return SupportHelper.find(getSupportFragmentManager(), fragmentClass);
    }
}
