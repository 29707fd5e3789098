/*
 * Supplies a two-page fragment pager whose titles come from a fixed array. It creates each page's
 * fragment by position and seeds it with the current scroll offset.
 */
package com.dranono.android.kunappcollect.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.ViewGroup;

import com.dranono.android.kunappcollect.ui.fragment.FlexibleSpaceWithImageBaseFragment;
import com.dranono.android.kunappcollect.ui.fragment.FlexibleSpaceWithImageGridViewFragment;
import com.dranono.android.kunappcollect.ui.fragment.FlexibleSpaceWithImageListViewFragment;
import com.dranono.android.kunappcollect.ui.fragment.FlexibleSpaceWithImageRecyclerViewFragment;
import com.dranono.android.kunappcollect.ui.fragment.FlexibleSpaceWithImageScrollViewFragment;
import com.dranono.android.kunappcollect.ui.view.observableScrollView.CacheFragmentStatePagerAdapter;

public class NavigationAdapter extends CacheFragmentStatePagerAdapter {

    /**
     * Both title arrays are indexed directly by page position, so any position other than 0 or 1
     * throws ArrayIndexOutOfBoundsException.
     */
    private static String TITLES[] = new String[] { "图片", "记录"};
    private static String TITLESNUMBER[] = new String[] { "0", "0"};
    private int mScrollY;

    public NavigationAdapter(FragmentManager fm) {
        super(fm);
    }

    /**
     * Only fragments created after this call receive the new offset; pages that already exist keep
     * the value they were given.
     */
    public void setScrollY(int scrollY) {
        mScrollY = scrollY;
    }

    @Override
    protected android.support.v4.app.Fragment createItem(int position) {
        Fragment f;
        // position % 4 selects one of four fragment kinds; with two pages, position 0 yields the
        // grid fragment and position 1 the list fragment.
        final int pattern = position % 4;
        switch (pattern) {
            case 0:
                f = new FlexibleSpaceWithImageGridViewFragment();
                break;
            case 1:
                f = new FlexibleSpaceWithImageListViewFragment();
                break;
            case 2:
                f = new FlexibleSpaceWithImageRecyclerViewFragment();
                break;
            case 3:
            default:
                f = new FlexibleSpaceWithImageScrollViewFragment();
                break;
        }
        ((FlexibleSpaceWithImageBaseFragment) f).setArguments(mScrollY);
        return f;
    }

    @Override
    public int getCount() {
        return TITLES.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return TITLES[position];
    }

    public CharSequence getPageTitleNumber(int position) {
        return TITLESNUMBER[position];
    }

    /**
     * The empty body skips the parent's removal logic, so fragments are not torn down here when
     * the pager drops a page.
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
    }
}
