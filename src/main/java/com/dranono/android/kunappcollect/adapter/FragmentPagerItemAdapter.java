/*
 * Supplies ViewPager pages from a FragmentPagerItems list. Each page's fragment is built from its
 * item on demand, and its title comes from the same item. Fragments returned by instantiateItem
 * are stored by position as weak references, so getPage can return a live fragment without keeping
 * it from being garbage-collected. destroyItem does nothing, so pages scrolled out of range are
 * not detached by the base class.
 */
package com.dranono.android.kunappcollect.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.util.SparseArrayCompat;
import android.view.ViewGroup;

import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItem;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItems;

import java.lang.ref.WeakReference;

/**
 * Implementation of {@link FragmentPagerAdapter} to represent a list of {@link FragmentPagerItem}s.
 */
public class FragmentPagerItemAdapter extends FragmentPagerAdapter {

    private final FragmentPagerItems pages;
    /**
     * Position-to-fragment map. The weak references clear once a fragment is collected.
     */
    private final SparseArrayCompat<WeakReference<Fragment>> holder;

    /**
     * Create a new PagerAdapter instance.
     *
     * @param fm    Fragment manager used to manage the Fragments.
     * @param pages List of {@link FragmentPagerItem}s that holds the item information.
     */
    public FragmentPagerItemAdapter(FragmentManager fm, FragmentPagerItems pages) {
        super(fm);
        this.pages = pages;
        // Initial capacity equals the page count, one slot per possible position.
        this.holder = new SparseArrayCompat<WeakReference<Fragment>>(pages.size());
    }

    @Override
    public int getCount() {
        return pages.size();
    }

    @Override
    public Fragment getItem(int position) {
        FragmentPagerItem current = getPagerItem(position);
        // The base class calls getItem only when the FragmentManager holds no fragment for this
        // position yet. Otherwise the existing fragment is reused.
        return current.instantiate(pages.getContext(), position);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        return;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        final Object item = super.instantiateItem(container, position);
        // The base class returns an Object, so only Fragment results are recorded.
        if (item instanceof Fragment) {
            holder.put(position, new WeakReference<Fragment>((Fragment) item));
        }
        return item;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        FragmentPagerItem page = getPagerItem(position);
        return page.getTitle();
    }

    @Override
    public float getPageWidth(int position) {
        return super.getPageWidth(position);
    }


    public Fragment getPage(int position) {
        final WeakReference<Fragment> ref = holder.get(position);
        // Null when the position was never instantiated or its fragment has been
        // garbage-collected.
        return ref != null ? ref.get() : null;
    }

    protected FragmentPagerItem getPagerItem(int position) {
        return pages.get(position);
    }
}
