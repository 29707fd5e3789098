/*
 * Pager adapter for a single-tab search screen titled from mTab. Every page is a
 * SearchAroundSpeciesPagerFragment created with its index. instantiateItem and destroyItem keep a
 * sparse array of the fragments currently attached, so callers can reach a live page through
 * getFragment.
 */
package com.dranono.android.kunappcollect.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.SparseArray;
import android.view.ViewGroup;

import com.dranono.android.kunappcollect.ui.fragment.SearchAroundSpeciesPagerFragment;

public class AroundSearchPagerFragmentAdapter  extends FragmentPagerAdapter {
    private String[] mTab = {  "周边" };
    /**
     * Sized from getCount(), which works here only because mTab is declared, and therefore
     * initialized, above this field.
     */
    private SparseArray<Fragment> fragments = new SparseArray<>(getCount());

    public AroundSearchPagerFragmentAdapter (FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int i) {
        Fragment fragment=null;
        if (i == 0) {
            fragment= SearchAroundSpeciesPagerFragment.newInstance(i);
        }else{
            fragment= SearchAroundSpeciesPagerFragment.newInstance(i);
        }
        return fragment;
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
    public Object instantiateItem(ViewGroup container, int position) {
        // The fragment returned by the base class is recorded before being handed back, so
        // getFragment sees it as soon as the pager adds it.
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
     * Returns null for a position whose fragment has not been instantiated yet or has already been
     * destroyed.
     */
    public Fragment getFragment(int position) {
        return fragments.get(position);
    }
}
