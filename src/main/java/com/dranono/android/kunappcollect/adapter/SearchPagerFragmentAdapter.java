/*
 * Supplies a ViewPager with tabbed pages, titled from mTab and filled by
 * SearchSpeciesPagerFragment.newInstance(position). FragmentPagerAdapter decides when pages are
 * created or torn down. instantiateItem and destroyItem copy those events into a SparseArray, so
 * getFragment can return the fragment instance that is actually attached.
 */
package com.dranono.android.kunappcollect.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.SparseArray;
import android.view.ViewGroup;

import com.dranono.android.kunappcollect.ui.fragment.SearchSpeciesPagerFragment;

public class SearchPagerFragmentAdapter extends FragmentPagerAdapter {

    private String[] mTab = {"物种"};

    private SparseArray<Fragment> fragments;

    public SearchPagerFragmentAdapter(FragmentManager fm) {
        super(fm);
        // mTab is already set here because field initializers run right after super(fm), so
        // getCount() sizes the array at 1.
        fragments = new SparseArray<>(getCount());
    }

    @Override
    public Fragment getItem(int position) {
        if (position == 0) {
            return SearchSpeciesPagerFragment.newInstance(position);
        } else {
            return SearchSpeciesPagerFragment.newInstance(position);
        }
    }


    @Override
    public int getCount() {
        return mTab.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return mTab[position];
    }


    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        // The superclass reuses a fragment the FragmentManager already holds, so the recorded
        // instance may not come from getItem.
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        fragments.put(position, fragment);
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        super.destroyItem(container, position, object);
        fragments.remove(position);
    }

    /**
     * Returns null for a position that is not currently instantiated.
     */
    public Fragment getFragment(int position) {
        return fragments.get(position);
    }
}
