/*
 * Serves a fixed list of fragments to a ViewPager through FragmentPagerAdapter, which keeps the
 * created fragments in the FragmentManager.
 */
package com.evdalix.ekinglink.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

public class Me_LeaderFragmentAdapter extends FragmentPagerAdapter {

    private List<Fragment> fragments;

    public Me_LeaderFragmentAdapter(FragmentManager fm, List<Fragment> fragments) {
        super(fm);
        this.fragments = fragments;
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getItemPosition(Object object) {
        // Delegates to the default, which reports every page as unchanged, so notifyDataSetChanged
        // does not replace pages that already exist.
        return super.getItemPosition(object);
    }
}
