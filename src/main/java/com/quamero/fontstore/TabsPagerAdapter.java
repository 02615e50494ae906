/*
 * Creates the two tab fragments and keeps a weak reference to each fragment the pager
 * instantiates, keyed by its position. instantiateItem records the reference and destroyItem
 * removes it, so getFragment returns the live fragment or null.
 */
package com.quamero.fontstore;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.SparseArray;
import android.view.ViewGroup;

import java.lang.ref.WeakReference;

final class TabsPagerAdapter extends FragmentPagerAdapter {
    private final SparseArray<WeakReference<Fragment>> fragmentRefs = new SparseArray<>();

    TabsPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0:
                return new DownloaderFragment();
            case 1:
                return new ManagerFragment();
            default:
                return new ErrorFragment();
        }
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The superclass may hand back a fragment the FragmentManager already holds instead of
        // calling getItem, so the reference is taken here and not in getItem.
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        fragmentRefs.put(position, new WeakReference<>(fragment));
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        fragmentRefs.remove(position);
        super.destroyItem(container, position, object);
    }

    @Override
    public int getCount() {
        return 2;
    }

    public Fragment getFragment(final int position) {
        WeakReference<Fragment> ref = fragmentRefs.get(position);
        if (ref != null) {
            // This also returns null once the fragment has been garbage collected, even before
            // destroyItem has run.
            return ref.get();
        }
        return null;
    }
}
