/*
 * Shows meetings in two tabs, each a FRA_Mt_List fragment in a ViewPager with custom tab views:
 * not finished first, finished second. The page-change listener keeps each tab's bold text and
 * background in step with the selected page, and hides the keyboard in both lists. The title
 * button starts ACT_DoudouPhone for a new meeting as request 108. onActivityResult refreshes both
 * lists for that request, and for result 101 of requests 800 and 801, then passes every result on
 * to the fragment on the current page.
 */
package com.evdalix.ekinglink.meeting.activity;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.evdalix.ekinglink.R;
import com.evdalix.ekinglink.activity.ACT_DoudouPhone;
import com.evdalix.ekinglink.adapter.MeetingFragmentAdapter;
import com.evdalix.ekinglink.common.activity.ACT_Base;
import com.evdalix.ekinglink.common.analytics.EventReporter;
import com.evdalix.ekinglink.common.analytics.LifecycleTracker;
import com.evdalix.ekinglink.meeting.fragment.FRA_Mt_FinishList;
import com.evdalix.ekinglink.meeting.fragment.FRA_Mt_List;
import com.evdalix.ekinglink.meeting.fragment.FRA_Mt_NormalList;
import com.evdalix.ekinglink.widget.MainTabView;

import java.util.ArrayList;
import java.util.List;

public class ACT_Mt_List extends ACT_Base implements View.OnClickListener {

    private TabLayout tabLayout;
    private ViewPager viewPager;
    private MeetingFragmentAdapter adapter;

    /**
     * Both fragments are kept so both lists can be refreshed, or have the keyboard hidden,
     * whichever page is showing.
     */
    private FRA_Mt_List normalListFragment;
    private FRA_Mt_List finishListFragment;

    /**
     * Only onPageSelected does any work; scroll events are ignored.
     */
    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset,
                                   int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {

            // fragment切换，更新标签样式
            for (int index = 0; index < adapter.getCount(); index++) {
                View tabView = adapter.getTabView(index);
                if (tabView != null && tabView instanceof MainTabView) {
                    ((MainTabView) tabView).setTextBold((index == position));
                    if (index == position) {
                        tabView.setBackgroundColor(0xFFFFFFFF);
                    } else {
                        tabView.setBackgroundResource(R.drawable.mt_tab_unselected_bg);
                    }
                }
            }
            // Both lists hide the keyboard, not just the one being left.
            if (normalListFragment != null) {
                normalListFragment.hideSoftInput();
            }
            if (finishListFragment != null) {
                finishListFragment.hideSoftInput();
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    @Override
    protected int getContentLayoutId() {
        return R.layout.mt_act_list;
    }

    @Override
    protected void onContentViewReady(View contentView) {
        setTitle(R.string.mt_meetlist_title);
        titleRightText.setText(getString(R.string.main_business_conference));
        titleRightText.setVisibility(View.VISIBLE);
        tabLayout = (TabLayout) findViewById(R.id.tab_layout);
        viewPager = (ViewPager) findViewById(R.id.view_pager);
    }

    @Override
    protected void loadData() {
        // Titles and fragments are added in the same order, so index 0 is the not-finished list
        // and index 1 the finished list.
        List<String> tabTitles = new ArrayList<String>();
        tabTitles.add(getString(R.string.mt_meeting_not_finished_label));
        tabTitles.add(getString(R.string.mt_meeting_finished_label));

        List<Fragment> fragments = new ArrayList<>();

        normalListFragment = new FRA_Mt_NormalList();
        finishListFragment = new FRA_Mt_FinishList();
        fragments.add(normalListFragment);
        fragments.add(finishListFragment);

        adapter = new MeetingFragmentAdapter(this, getSupportFragmentManager(),
                fragments, tabTitles);
        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(pageChangeListener);
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.setTabsFromPagerAdapter(adapter);
        tabLayout.setTabMode(TabLayout.MODE_FIXED);

        // Each tab gets the adapter's view. The first tab starts selected with a white background
        // and the rest get the unselected drawable, the same styling onPageSelected applies later.
        for (int index = 0; index < tabLayout.getTabCount(); index++) {
            TabLayout.Tab tab = tabLayout.getTabAt(index);
            View v = adapter.getTabView(index);
            boolean actived = (index == 0);
            v.setSelected(actived);
            if(actived){
                v.setBackgroundColor(0xFFFFFFFF);
            }else{
                v.setBackgroundResource(R.drawable.mt_tab_unselected_bg);
            }
            tab.setCustomView(v);
        }

        // Bold text for the first tab is set here because the loop above sets only the selected
        // state and the background.
        View tabView = adapter.getTabView(0);
        if (tabView != null && tabView instanceof MainTabView) {
            ((MainTabView) tabView).setTextBold(true);
        }

    }

    @Override
    protected void bindListeners() {
        titleLeftLayout.setOnClickListener(this);
        titleRightText.setOnClickListener(this);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Requests 800 and 801 refresh only for result 101, the code ACT_Mt_Detail sets after
        // starting a new meeting. Request 108 comes from the title button's new-meeting screen and
        // refreshes on any result.
        if ((801 == requestCode && resultCode == 101)
                || (800 == requestCode && resultCode == 101)) {
            // 刷新两个fragment页面内容
            refreshFragments();
        } else if (108 == requestCode) {
            refreshFragments();
        }
        try{
            // Each result also goes to the fragment on the current page so it can handle its own
            // requests. Any exception is printed and not rethrown.
            Fragment currentFragment = adapter.getItem(viewPager.getCurrentItem());
            if(currentFragment != null && (currentFragment instanceof FRA_Mt_List)){
                ((FRA_Mt_List)currentFragment).handleActivityResult(requestCode,resultCode,data);
            }
        }catch(Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Public so other code can make both lists reload. Either fragment is null before loadData
     * runs, hence the checks.
     */
    public void refreshFragments() {
        if (normalListFragment != null)
            normalListFragment.refresh();
        if (finishListFragment != null)
            finishListFragment.refresh();
    }

    @Override
    public void onClick(View view) {
        if (view == titleLeftLayout) {
            onBackPressed();
        } else if (view == titleRightText) {
            // Starts the new-meeting screen with null, false and request 108, whose result
            // onActivityResult turns into a refresh of both lists.
            ACT_DoudouPhone.startForResult(this, null, false,
                    108);

            EventReporter.reportUserEvent("会议管理-发起会议");

            // 发起会议 事件点击
            LifecycleTracker.reportEvent("发起会议", "");
        }
    }


}
