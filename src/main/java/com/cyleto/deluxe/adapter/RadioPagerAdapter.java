/*
 * Serves a ViewPager from fragments the caller already created. getItem hands back the fragment at
 * that position, and getCount follows the list's size.
 */
package com.cyleto.deluxe.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.cyleto.deluxe.base.BaseFragment;

import java.util.List;

/**
 * One page per fragment, in list order.
 */
public class RadioPagerAdapter extends FragmentPagerAdapter {
    /**
     * The field keeps the caller's list itself, so that list is the page list.
     */
    private final List<BaseFragment> fragments;

    public RadioPagerAdapter(FragmentManager fragmentManager, List<BaseFragment> fragments) {
        super(fragmentManager);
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
}
