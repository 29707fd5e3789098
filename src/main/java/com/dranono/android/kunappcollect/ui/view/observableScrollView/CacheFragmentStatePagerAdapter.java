/*
 * Extends FragmentStatePagerAdapter with a map from position to fragment that instantiateItem
 * fills and destroyItem empties, so getItemAt returns only pages currently built. saveState packs
 * the superclass state and each cached, added fragment into one Bundle through
 * FragmentManager.putFragment. restoreState reads those fragments back into the map and then gives
 * the superclass its nested state. Subclasses supply new pages through createItem.
 */
package com.dranono.android.kunappcollect.ui.view.observableScrollView;

import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.SparseArray;
import android.view.ViewGroup;

/**
 * FragmentStatePagerAdapter that keeps the pages it has built, so getItemAt(position) returns the
 * live fragment of a page. The cache is saved and restored with the pager's state.
 */
public abstract class CacheFragmentStatePagerAdapter extends FragmentStatePagerAdapter {

    /**
     * Bundle keys: the nested superclass state, the slot count, each slot's position, and each
     * fragment keyed by its position.
     */
    private static final String STATE_SUPER_STATE = "superState";
    private static final String STATE_PAGES = "pages";
    private static final String STATE_PAGE_INDEX_PREFIX = "pageIndex:";
    private static final String STATE_PAGE_KEY_PREFIX = "page:";

    private FragmentManager mFm;
    /**
     * Page position mapped to the fragment currently built for it.
     */
    private SparseArray<Fragment> mPages;

    public CacheFragmentStatePagerAdapter(FragmentManager fm) {
        super(fm);
        mPages = new SparseArray<>();
        mFm = fm;
    }

    @Override
    public Parcelable saveState() {
        Parcelable p = super.saveState();
        Bundle bundle = new Bundle();
        bundle.putParcelable(STATE_SUPER_STATE, p);
        // The count covers every slot, including those written as -1, so restore walks them all.
        bundle.putInt(STATE_PAGES, mPages.size());
        for (int i = 0; i < mPages.size(); i++) {
            int position = mPages.keyAt(i);
            Fragment f = mPages.valueAt(i);
            // Only fragments added to the manager are stored; any other entry is recorded as -1
            // and skipped on restore.
            if (f != null && f.isAdded()) {
                // With a map {0: A, 2: B} this writes pageIndex:0 = 0, page:0 = A, pageIndex:1 = 2
                // and page:2 = B.
                bundle.putInt(STATE_PAGE_INDEX_PREFIX + i, position);
                mFm.putFragment(bundle, STATE_PAGE_KEY_PREFIX + position, f);
            } else {
                bundle.putInt(STATE_PAGE_INDEX_PREFIX + i, -1);
            }
        }
        return bundle;
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
        // Assumes the state is the Bundle built by saveState.
        Bundle bundle = (Bundle) state;
        if (bundle == null) {
            super.restoreState(null, loader);
            return;
        }
        // A missing count reads as 0, so nothing is restored into the map.
        int pages = bundle.getInt(STATE_PAGES);
        for (int i = 0; i < pages; i++) {
            int position = bundle.getInt(STATE_PAGE_INDEX_PREFIX + i, -1);
            if (position < 0) {
                continue;
            }
            Fragment f = mFm.getFragment(bundle, STATE_PAGE_KEY_PREFIX + position);
            if (f != null) {
                mPages.put(position, f);
            }
        }
        Parcelable p = bundle.getParcelable(STATE_SUPER_STATE);
        super.restoreState(p, loader);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The superclass either reuses an existing fragment or builds one through getItem; either
        // way the map records the fragment in use.
        Fragment f = (Fragment) super.instantiateItem(container, position);
        mPages.put(position, f);
        return f;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removed from the map so getItemAt returns null once a page is destroyed.
        mPages.remove(position);
        super.destroyItem(container, position, object);
    }

    /**
     * The fragment built for this page, or null if the page has not been built (or was destroyed).
     */
    public Fragment getItemAt(int position) {
        return mPages.get(position);
    }

    @Override
    public Fragment getItem(int position) {
        // New pages come from the subclass's createItem.
        return createItem(position);
    }

    /**
     * Builds the fragment of a page.
     */
    protected abstract Fragment createItem(int position);
}
