/*
 * Shows a dialog holding a swipeable pager of three hint images. Each page is an ImageFragment
 * that reports touches back to this dialog through TouchListener, and any such touch dismisses the
 * dialog.
 */
package com.evdalix.ekinglink.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evdalix.ekinglink.R;

import java.util.ArrayList;
import java.util.List;

public class FRA_PhoneDialog extends DialogFragment implements ImageFragment.TouchListener {
    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            DisplayMetrics dm = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
            // The width is the full screen width from the display metrics and the height matches
            // the parent; sizing is skipped when there is no dialog.
            dialog.getWindow().setLayout(dm.widthPixels * 1, ViewGroup.LayoutParams.MATCH_PARENT);
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.ui_phone_hint_dialog, container);
        ViewPager vp = (ViewPager) view.findViewById(R.id.view_pager);
        List<Fragment> fragments = createHintFragments();
        // getChildFragmentManager is used because the page fragments live inside this dialog
        // fragment, not directly in the activity.
        FragmentListPagerAdapter adapter = new FragmentListPagerAdapter(getChildFragmentManager(), fragments);
        vp.setAdapter(adapter);

        // A transparent window background lets the hint images show without the default dialog
        // frame, and the back key still cancels.
        getDialog().getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        getDialog().setCancelable(true);
        return view;
    }

    private List<Fragment> createHintFragments() {
        List<Fragment> list = new ArrayList<Fragment>();
        // The dialog passes itself both as the fragment argument and as the touch listener, and
        // the pages appear in the order hint1, hint2, hint3.
        list.add(ImageFragment.newInstance(this, R.drawable.doudouphone_hint1, this));
        list.add(ImageFragment.newInstance(this, R.drawable.doudouphone_hint2, this));
        list.add(ImageFragment.newInstance(this, R.drawable.doudouphone_hint3, this));
        return list;
    }

    @Override
    public void onTouched() {
        dismiss();
    }

    /**
     * Adapter over a fixed list whose getCount follows the list size, so adding a page needs only
     * a change in createHintFragments.
     */
    class FragmentListPagerAdapter extends FragmentPagerAdapter {

        private List<Fragment> fragments;

        public FragmentListPagerAdapter(FragmentManager fragmentManager, List<Fragment> fragments) {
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
}
