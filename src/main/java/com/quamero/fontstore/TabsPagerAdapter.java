package com.quamero.fontstore;

import android.util.SparseArray;
import android.view.ViewGroup;

import java.lang.ref.WeakReference;

final class TabsPagerAdapter extends android.support.v4.app.q {
    /**
     * Weak references, so this lookup never keeps a destroyed fragment alive.
     */
    private final SparseArray<WeakReference<android.support.v4.app.h>> fragmentRefs = new SparseArray<>();

    TabsPagerAdapter(android.support.v4.app.m fm) {
        super(fm);
    }

    @Override
    public android.support.v4.app.h a(int position) {
        switch (position) {
            case 0:
                return new FontDownloaderFragment();
            case 1:
                return new FontManagerFragment();
            default:
                return new ErrorFragment();
        }
    }

    @Override
    public Object a(ViewGroup container, int position) {
        android.support.v4.app.h fragment = (android.support.v4.app.h) super.a(container, position);
        // Records whatever super returns, so getFragment yields the instance actually shown.
        fragmentRefs.put(position, new WeakReference<>(fragment));
        return fragment;
    }

    @Override
    public void a(ViewGroup container, int position, Object object) {
        // The entry is dropped when its page is removed.
        fragmentRefs.remove(position);
        super.a(container, position, object);
    }

    @Override
    public int b() {
        return 2;
    }

    /**
     * Returns null if the page was never created, has been removed, or was collected.
     */
    public android.support.v4.app.h getFragment(final int position) {
        WeakReference<android.support.v4.app.h> ref = fragmentRefs.get(position);
        if (ref != null) {
            return ref.get();
        }
        return null;
    }
}
