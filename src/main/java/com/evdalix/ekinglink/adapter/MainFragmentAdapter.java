/*
 * Feeds a fixed list of fragments to a state-saving pager and builds one icon-and-title tab view
 * per page. titles and icons are indexed by the same positions as fragments.
 */
package com.evdalix.ekinglink.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.View;

import com.evdalix.ekinglink.widget.MainIconTabView;

import java.util.List;

public class MainFragmentAdapter extends FragmentStatePagerAdapter {

    private Context context;
    private List<Fragment> fragments;
    private List<String> titles;
    private View[] tabViews;
    private List<Integer> icons;

    public MainFragmentAdapter(Context context, FragmentManager fm, List<Fragment> fragments, List<String> titles, List<Integer> iconsId) {
        super(fm);
        this.context = context;
        this.fragments = fragments;
        this.titles = titles;
        this.icons = iconsId;
        // The tab cache is sized to the fragment count at construction, so fragments added later
        // have no slot.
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
     * Builds the tab the first time a position is asked for and then returns that same view, so
     * title and icon are applied only once.
     */
    public View getTabView(int position) {
        View view = tabViews[position];
        if (view == null) {
            MainIconTabView tabView = new MainIconTabView(context);
            view = tabView;
            tabView.setTitle(getPageTitle(position).toString());
            tabView.setIcon(icons.get(position));
            tabViews[position] = view;
        }
        return view;
    }
}
