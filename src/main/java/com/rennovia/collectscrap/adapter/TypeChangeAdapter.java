/*
 * FragmentPagerAdapter serving a fixed list of fragments, with each page title taken from a
 * parallel list at the same index.
 */
package com.rennovia.collectscrap.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * 首页商品类型切换，标题给 TabLayout
 */
public class TypeChangeAdapter extends FragmentPagerAdapter {

    private List<String> titles;
    private List<Fragment> fragments;

    /**
     * titles must hold at least as many entries as fragments, since getCount uses the fragment
     * list while getPageTitle indexes titles.
     */
    public TypeChangeAdapter(FragmentManager fm, List<String> titles, List<Fragment> fragments) {
        super(fm);
        this.titles = titles;
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position);
    }
}
