/*
 * Provides a two-tab pager: GuijiLocalFragment at position 0 and GuijiCloudFragment at position 1,
 * with titles from mTab. Fragments from instantiateItem are kept by position in a SparseArray and
 * removed when destroyItem lets the base class detach them. getFragment therefore returns the
 * fragment currently attached at a position, or null.
 */
package com.dranono.android.kunappcollect.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.SparseArray;
import android.view.ViewGroup;

import com.dranono.android.kunappcollect.GuijiCloudFragment;
import com.dranono.android.kunappcollect.GuijiLocalFragment;

public class GuijiFragmentAdapter extends FragmentPagerAdapter {
    private String[] mTab = {"本地轨迹", "云端轨迹"};
    /**
     * Field order matters here: mTab is initialized above, so getCount() already returns 2 and the
     * array is sized for two entries.
     */
    private SparseArray<Fragment> fragments = new SparseArray<>(this.getCount());

    public GuijiFragmentAdapter(FragmentManager fm) {
        super(fm);
    }
    @Override
    public Fragment getItem(int position) {
        // getCount is 2, so only positions 0 and 1 occur. Any other position would fall to the
        // local fragment.
        if(position==0){
            return GuijiLocalFragment.newInstance();
        }else if(position==1){
            return GuijiCloudFragment.newInstance();
        }else{
            return GuijiLocalFragment.newInstance();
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
    public Object instantiateItem(ViewGroup container, int position) {
        // Runs for both newly created and reused fragments, so the map always holds the instance
        // the pager is actually showing.
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        fragments.put(position, fragment);
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The base class detaches the fragment first, then the entry is dropped so getFragment no
        // longer returns it.
        super.destroyItem(container, position, object);
        fragments.remove(position);
    }

    public Fragment getFragment(int position) {
        return fragments.get(position);
    }
}
