// Stand-in for Fragmentation 1.3.x: a support Fragment with lazy init, visibility callbacks, Back handling,
// start/startForResult/launch modes and root loading, all as real support FragmentManager transactions.
package me.yokeyword.fragmentation;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.util.List;

import me.yokeyword.fragmentation.anim.FragmentAnimator;

public class SupportFragment extends Fragment implements ISupportFragment {

    protected FragmentActivity _mActivity;

    /**
     * The animator is only created and handed out by getFragmentAnimator in this stub; no
     * transaction applies it, unlike the library, which animates start and pop with it.
     */
    private FragmentAnimator mFragmentAnimator;
    private boolean mIsSupportVisible;
    private boolean mLazyInitDone;
    private Bundle mSavedState;

    Bundle mNewBundle;
    SupportFragment mResultTarget;
    int mResultRequestCode;
    private int mResultCode = RESULT_CANCELED;
    private Bundle mResultData;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof FragmentActivity) {
            _mActivity = (FragmentActivity) context;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSavedState = savedInstanceState;
        mFragmentAnimator = onCreateFragmentAnimator();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (isMeantVisible()) {
            dispatchSupportVisible(true);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!mIsSupportVisible && isMeantVisible()) {
            dispatchSupportVisible(true);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mIsSupportVisible) {
            dispatchSupportVisible(false);
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (isResumed()) {
            dispatchSupportVisible(!hidden && isMeantVisible());
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isResumed()) {
            dispatchSupportVisible(isVisibleToUser && isMeantVisible());
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mIsSupportVisible = false;
        if (mResultTarget != null && isRemoving()) {
            SupportFragment target = mResultTarget;
            mResultTarget = null;
            target.onFragmentResult(mResultRequestCode, mResultCode, mResultData);
        }
    }

    private boolean isMeantVisible() {
        if (isHidden() || !getUserVisibleHint()) {
            return false;
        }
        Fragment parent = getParentFragment();
        return !(parent instanceof SupportFragment) || ((SupportFragment) parent).isSupportVisible();
    }

    private void dispatchSupportVisible(boolean visible) {
        if (visible == mIsSupportVisible) {
            return;
        }
        mIsSupportVisible = visible;
        if (visible) {
            if (!mLazyInitDone) {
                mLazyInitDone = true;
                onLazyInitView(mSavedState);
            }
            onSupportVisible();
        } else {
            onSupportInvisible();
        }
        if (!isAdded()) {
            return;
        }
        List<Fragment> children = getChildFragmentManager().getFragments();
        for (Fragment child : children) {
            if (child instanceof SupportFragment && child.isAdded() && child.isResumed()
                    && !child.isHidden() && child.getUserVisibleHint()) {
                ((SupportFragment) child).dispatchSupportVisible(visible);
            }
        }
    }

    // ---- callbacks for subclasses ----

    public void onLazyInitView(Bundle savedInstanceState) {
    }

    public void onSupportVisible() {
    }

    public void onSupportInvisible() {
    }

    @Override
    public boolean isSupportVisible() {
        return mIsSupportVisible;
    }

    public FragmentAnimator onCreateFragmentAnimator() {
        if (_mActivity instanceof SupportActivity) {
            return ((SupportActivity) _mActivity).getFragmentAnimator().copy();
        }
        return new FragmentAnimator();
    }

    public FragmentAnimator getFragmentAnimator() {
        return mFragmentAnimator;
    }

    /** Back pressed while this fragment is the active one; true when handled here. */
    @Override
    public boolean onBackPressedSupport() {
        return false;
    }

    @Override
    public void onNewBundle(Bundle args) {
    }

    @Override
    public void putNewBundle(Bundle newBundle) {
        mNewBundle = newBundle;
    }

    @Override
    public void onFragmentResult(int requestCode, int resultCode, Bundle data) {
    }

    @Override
    public void setFragmentResult(int resultCode, Bundle bundle) {
        mResultCode = resultCode;
        mResultData = bundle;
    }

    // ---- navigation ----

    public void start(ISupportFragment toFragment) {
        start(toFragment, STANDARD);
    }

    public void start(ISupportFragment toFragment, int launchMode) {
        SupportHelper.start(getFragmentManager(), this, toFragment, launchMode, 0);
    }

    public void startForResult(ISupportFragment toFragment, int requestCode) {
        SupportHelper.start(getFragmentManager(), this, toFragment, STANDARD, requestCode);
    }

    public void pop() {
        getFragmentManager().popBackStackImmediate();
    }

    public void popChild() {
        getChildFragmentManager().popBackStackImmediate();
    }

    public void loadRootFragment(int containerId, ISupportFragment toFragment) {
        loadRootFragment(containerId, toFragment, true, false);
    }

    /**
     * allowAnim is ignored in this stub and the root is added without animation, while the
     * library's loadRootFragment plays or skips the root's enter animation by this flag.
     */
    public void loadRootFragment(int containerId, ISupportFragment toFragment, boolean addToBackStack, boolean allowAnim) {
        SupportHelper.loadRoot(getChildFragmentManager(), containerId, toFragment, addToBackStack);
    }

    public <T extends ISupportFragment> T findFragment(Class<T> fragmentClass) {
        return getFragmentManager() == null ? null : SupportHelper.find(getFragmentManager(), fragmentClass);
    }

    public <T extends ISupportFragment> T findChildFragment(Class<T> fragmentClass) {
        return SupportHelper.find(getChildFragmentManager(), fragmentClass);
    }

    public void hideSoftInput() {
        if (_mActivity == null) {
            return;
        }
        View focus = _mActivity.getCurrentFocus();
        View view = focus != null ? focus : getView();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) _mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}
