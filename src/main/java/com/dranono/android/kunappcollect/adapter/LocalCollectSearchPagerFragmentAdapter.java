/*
 * Supplies the pages of a ViewPager from the tab titles in mTab (only "本地采集" at present); each
 * page is a SearchLocalCollectPagerFragment created for its position. Live fragments are tracked
 * in a SparseArray by position, added in instantiateItem and removed in destroyItem, so
 * getFragment returns the fragment that is attached now, or null when that page is not in place.
 */
package com.dranono.android.kunappcollect.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.SparseArray;
import android.view.ViewGroup;

import com.dranono.android.kunappcollect.ui.fragment.SearchLocalCollectPagerFragment;

public class LocalCollectSearchPagerFragmentAdapter  extends FragmentPagerAdapter {
    private String[] mTab = {"本地采集"};
    private SparseArray<Fragment> fragments;

    public LocalCollectSearchPagerFragmentAdapter(FragmentManager fm) {
        super(fm);
        // getCount can be called in the constructor because mTab is set by its field initializer
        // before the constructor body runs.
        fragments = new SparseArray<Fragment>(getCount());
    }

    @Override
    public Fragment getItem(int position) {


        // Both branches create the same fragment type; only the position passed to newInstance
        // differs.
        if (position == 0)
            return SearchLocalCollectPagerFragment.newInstance(position);
        else
            return SearchLocalCollectPagerFragment.newInstance(position);
    }

    @Override
    public int getCount() {
        return mTab.length;
    }

    @Override
    //指定每个Tab的标题内容
    public CharSequence getPageTitle(int position) {
        // Only positions below getCount, currently just 0, are valid here.
        return mTab[position];
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        // The superclass may return a fragment the FragmentManager restored instead of a new one
        // from getItem, so the fragment it returns is the one recorded.
        Fragment fragment = (Fragment) super.instantiateItem(container, position);

        fragments.put(position, fragment);

        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {

        super.destroyItem(container, position, object);

        fragments.remove(position);
    }

    public Fragment getFragment(int position) {
        return fragments.get(position);
    }
}
