package com.quamero.fontstore;

final class FontPagerAdapter extends android.support.v4.app.q {
    private final String[] urls;

    FontPagerAdapter(android.support.v4.app.m fm, String[] urls) {
        super(fm);
        this.urls = urls;
    }

    @Override
    public android.support.v4.app.h a(int position) {
        // Page 0 is a detail fragment; every other page is a list with no designer filter.
        return position == 0 ? FontDetailFragment.newInstance(urls[position]) : FontListFragment.newInstance(urls[position], null);
    }

    @Override
    public int b() {
        return urls.length;
    }
}
