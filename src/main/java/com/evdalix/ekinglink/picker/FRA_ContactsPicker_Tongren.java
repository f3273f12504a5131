/*
 * Shows a colleague list in one container and swaps a search fragment into that same container
 * when needed. initData puts a new list fragment into layout_user_list through the host activity's
 * fragment manager. onSearchTouched replaces it with a fresh search fragment and sets
 * tongRenSearching. A back press, caught through the interceptor that is registered only between
 * onResume and onPause, puts the same list instance back and clears the flag.
 */
package com.evdalix.ekinglink.picker;

import android.os.Bundle;
import android.view.View;

import com.evdalix.ekinglink.R;
import com.evdalix.ekinglink.common.fragment.FRA_Base;
import com.evdalix.ekinglink.fragment.FRA_NewTongRenList;
import com.evdalix.ekinglink.fragment.FRA_TongRenSearch;
import com.evdalix.ekinglink.util.SearchBarHelper;

public class FRA_ContactsPicker_Tongren extends FRA_Base implements View.OnClickListener
        , ACT_ContactsPicker.BackPressInterceptor
        , SearchBarHelper.OnSearchClickListener {

    /**
     * Kept after initData so that leaving search can put this same instance back instead of
     * building a new list.
     */
    private FRA_NewTongRenList tongRenListFragment;

    private boolean tongRenSearching = false;

    @Override
    protected void initView(View rootView, Bundle savedInstanceState) {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.ui_act_tongren;
    }

    @Override
    protected void initListeners() {

    }

    @Override
    protected void initData() {
        tongRenListFragment = new FRA_NewTongRenList();
        tongRenListFragment.setDelegate(this);
        // commitAllowingStateLoss does not throw if the activity has already saved its state; the
        // search swaps below use commit, which throws IllegalStateException in that case.
        getActivity().getSupportFragmentManager().beginTransaction()
            .replace(R.id.layout_user_list, tongRenListFragment, "FRA_TONGREN_LIST_KEY")
            .setTransition(4097) // FragmentTransaction.TRANSIT_FRAGMENT_OPEN
            .commitAllowingStateLoss();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getActivity() instanceof ACT_ContactsPicker) {
            ((ACT_ContactsPicker) getActivity()).addBackPressInterceptor(this);
        }
        getActivity().setTitle(getString(R.string.contact_tongren_lab));
    }

    @Override
    public void onPause() {
        super.onPause();
        if (getActivity() instanceof ACT_ContactsPicker) {
            ((ACT_ContactsPicker) getActivity()).removeBackPressInterceptor(this);
        }
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onSearchTouched() {
        // The flag is set before the swap so that onBackIntercepted knows the container now holds
        // the search fragment. Each touch builds a new search fragment.
        tongRenSearching = true;
        FRA_TongRenSearch searchFragment = new FRA_TongRenSearch();
        getActivity().getSupportFragmentManager().beginTransaction()
                .replace(R.id.layout_user_list, searchFragment, "FRA_TONGREN_SEARCH_KEY")
                .commit();
    }

    @Override
    public boolean onBackIntercepted() {
        // This returns true only after the list is restored. Outside search it returns false and
        // leaves the back press alone.
        if (tongRenSearching) {
            tongRenSearching = false;
            getActivity().getSupportFragmentManager().beginTransaction()
                    .replace(R.id.layout_user_list, tongRenListFragment, "FRA_TONGREN_LIST_KEY")
                    .commit();
            return true;
        }
        return false;
    }
}
