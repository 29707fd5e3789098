// Stand-in for Fragmentation 1.3.x: the fragment transactions shared by SupportActivity and SupportFragment,
// done with the support FragmentManager and executed at once so state is current after each call.
package me.yokeyword.fragmentation;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import java.util.List;

/**
 * This stub's SupportHelper is package-private with its own helpers, unlike the library's public
 * SupportHelper utility, so app code cannot call these methods directly.
 */
final class SupportHelper {

    private SupportHelper() {
    }

    static void execute(FragmentManager fm) {
        try {
            fm.executePendingTransactions();
        } catch (IllegalStateException e) {
            // Already inside a transaction of this manager: the commit runs when it finishes.
        }
    }

    static void loadRoot(FragmentManager fm, int containerId, ISupportFragment to, boolean addToBackStack) {
        Fragment f = (Fragment) to;
        String tag = f.getClass().getName();
        FragmentTransaction ft = fm.beginTransaction().add(containerId, f, tag);
        if (addToBackStack) {
            ft.addToBackStack(tag);
        }
        ft.commitAllowingStateLoss();
        execute(fm);
    }

    static void loadMultipleRoot(FragmentManager fm, int containerId, int showPosition, ISupportFragment... tos) {
        FragmentTransaction ft = fm.beginTransaction();
        for (int i = 0; i < tos.length; i++) {
            Fragment f = (Fragment) tos[i];
            ft.add(containerId, f, f.getClass().getName());
            if (i != showPosition) {
                ft.hide(f);
            }
        }
        ft.commitAllowingStateLoss();
        execute(fm);
    }

    static void showHide(FragmentManager fm, ISupportFragment show, ISupportFragment hide) {
        if (show == hide) {
            return;
        }
        FragmentTransaction ft = fm.beginTransaction().show((Fragment) show);
        if (hide != null) {
            ft.hide((Fragment) hide);
        }
        ft.commitAllowingStateLoss();
        execute(fm);
    }

    /** The most recently added SupportFragment of fm, or null. */
    static SupportFragment getTop(FragmentManager fm) {
        List<Fragment> list = fm.getFragments();
        for (int i = list.size() - 1; i >= 0; i--) {
            Fragment f = list.get(i);
            if (f instanceof SupportFragment && f.isAdded()) {
                return (SupportFragment) f;
            }
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    static <T> T find(FragmentManager fm, Class<T> cls) {
        List<Fragment> list = fm.getFragments();
        for (int i = list.size() - 1; i >= 0; i--) {
            Fragment f = list.get(i);
            if (f != null && f.getClass().getName().equals(cls.getName())) {
                return (T) f;
            }
        }
        return null;
    }

    /** Starts to over from (from's manager and container). */
    static void start(FragmentManager fm, SupportFragment from, ISupportFragment to, int launchMode, int requestCode) {
        SupportFragment target = (SupportFragment) to;
        String tag = target.getClass().getName();
        if (launchMode == ISupportFragment.SINGLETASK || launchMode == ISupportFragment.SINGLETOP) {
            SupportFragment stack = find(fm, target.getClass());
            if (stack != null && (launchMode == ISupportFragment.SINGLETASK || stack == from)) {
                if (stack != from) {
                    fm.popBackStackImmediate(tag, 0);
                }
                Bundle args = new Bundle();
                if (target.getArguments() != null) {
                    args.putAll(target.getArguments());
                }
                if (target.mNewBundle != null) {
                    args.putAll(target.mNewBundle);
                    target.mNewBundle = null;
                }
                stack.onNewBundle(args);
                return;
            }
        }
        if (requestCode != 0 && from != null) {
            target.mResultRequestCode = requestCode;
            target.mResultTarget = from;
        }
        int containerId = from != null ? from.getId() : 0;
        FragmentTransaction ft = fm.beginTransaction().add(containerId, target, tag);
        if (from != null) {
            ft.hide(from);
        }
        ft.addToBackStack(tag);
        ft.commitAllowingStateLoss();
        execute(fm);
    }

    /** The deepest visible SupportFragment under fm, for Back dispatch. */
    static SupportFragment getActive(FragmentManager fm) {
        List<Fragment> list = fm.getFragments();
        for (int i = list.size() - 1; i >= 0; i--) {
            Fragment f = list.get(i);
            if (f instanceof SupportFragment && f.isAdded() && !f.isHidden() && f.getUserVisibleHint()) {
                SupportFragment child = getActive(f.getChildFragmentManager());
                return child != null ? child : (SupportFragment) f;
            }
        }
        return null;
    }

    /** Offers Back to the active fragment, then its parents; true if one consumed it. */
    static boolean dispatchBack(FragmentManager fm) {
        Fragment f = getActive(fm);
        while (f != null) {
            if (f instanceof SupportFragment && ((SupportFragment) f).onBackPressedSupport()) {
                return true;
            }
            f = f.getParentFragment();
        }
        return false;
    }
}
