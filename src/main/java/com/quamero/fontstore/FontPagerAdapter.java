/*
 * Provides one pager page for each url. Page 0 is a FontDetailFragment for the first url, and each
 * later page is a FontListFragment for its own url with no designer id.
 */
package com.quamero.fontstore;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

final class FontPagerAdapter extends FragmentPagerAdapter {
    private final String[] urls;

    FontPagerAdapter(FragmentManager fm, String[] urls) {
        super(fm);
        this.urls = urls;
    }

    @Override
    public Fragment getItem(int position) {
        return position == 0 ? FontDetailFragment.newInstance(urls[position]) : FontListFragment.newInstance(urls[position], null);
    }

    @Override
    public int getCount() {
        return urls.length;
    }
}
