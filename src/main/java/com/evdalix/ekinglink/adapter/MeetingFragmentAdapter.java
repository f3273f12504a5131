/*
 * Supplies a fixed list of fragments to a state-saving pager and creates a title-only tab view for
 * each page the first time it is requested.
 */
package com.evdalix.ekinglink.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.View;

import com.evdalix.ekinglink.widget.MainTabView;

import java.util.List;

public class MeetingFragmentAdapter extends FragmentStatePagerAdapter {

    private Context context;
    private List<Fragment> fragments;
    private List<String> titles;
    private View[] tabViews;

    public MeetingFragmentAdapter(Context context, FragmentManager fm, List<Fragment> fragments, List<String> titles) {
        super(fm);
        this.context = context;
        this.fragments = fragments;
        this.titles = titles;
        // Sized once to the fragment count; titles must cover the same positions.
        tabViews = new View[fragments.size()];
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

    /**
     * Caches each tab in tabViews, so repeated calls for a position return the same view with the
     * title it got first.
     */
    public View getTabView(int position) {
        View view = tabViews[position];
        if (view == null) {
            MainTabView tabView = new MainTabView(context);
            view = tabView;
            tabView.setTitle(getPageTitle(position).toString());
            tabViews[position] = view;
        }
        return view;
    }
}
