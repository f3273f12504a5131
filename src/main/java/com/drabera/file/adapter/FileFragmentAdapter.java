/*
 * Serves a given list of fragments as pager pages, looked up by position. The list is held by
 * reference, so the caller can add or remove fragments and then call notifyDataSetChanged.
 * getItemPosition then tells the pager which pages to keep and which to rebuild.
 */
package com.drabera.file.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.List;

public class FileFragmentAdapter extends FragmentStatePagerAdapter {

    private Context context;
    private List<Fragment> fragments;

    public FileFragmentAdapter(Context _context, FragmentManager fm, List<Fragment> arr) {
        super(fm);
        context  = _context;
        fragments = arr;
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
    public int getItemPosition(Object object) {
        // A page whose fragment is no longer in the list is made again from the list.
        int position = fragments.indexOf(object);
        // indexOf compares with equals. A fragment still in the list reports its current index, so
        // it moves rather than being rebuilt.
        return position < 0 ? POSITION_NONE : position;
    }

}
