/*
 * Hosts three fragments (FRA_AppJingPin, FRA_AppPaiHang, FRA_KindList) in a MyViewPager, with a
 * clickable tab header for each. Tab clicks and page swipes both go through switchTab, which
 * updates the shared currentTab. updateTabStyles then highlights the matching tab and moves the
 * pager if it is on another page. onContentViewReady must bind the tab views before loadData,
 * because loadData builds the pager and styles the tabs.
 */
package com.evdalix.ekinglink.lightapp.activity;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.evdalix.ekinglink.R;
import com.evdalix.ekinglink.adapter.Me_LeaderFragmentAdapter;
import com.evdalix.ekinglink.common.activity.ACT_Base;
import com.evdalix.ekinglink.lightapp.fragment.FRA_AppJingPin;
import com.evdalix.ekinglink.lightapp.fragment.FRA_AppPaiHang;
import com.evdalix.ekinglink.lightapp.fragment.FRA_KindList;
import com.evdalix.ekinglink.widget.MyViewPager;

import java.util.ArrayList;
import java.util.List;

public class ACT_AppMarKet extends ACT_Base implements ViewPager.OnPageChangeListener, View.OnClickListener {
    /**
     * Ranges from 0 to 2 and is the index of both the tab and the pager page.
     */
    private int currentTab = 0;
    private MyViewPager viewPager;
    private Me_LeaderFragmentAdapter pagerAdapter;
    /**
     * The order in which fragments are added fixes their page index: 0, 1, 2.
     */
    private List<Fragment> fragments = new ArrayList<Fragment>();
    private View jingPinTab;
    private View paiHangTab;
    private View fenLeiTab;
    private TextView jingPinText;
    private TextView paiHangText;
    private TextView fenLeiText;
    private FRA_AppJingPin jingPinFragment;
    private FRA_AppPaiHang paiHangFragment;
    private FRA_KindList kindListFragment;

    @Override
    protected void onContentViewReady(View root) {
        setTitle(getString(R.string.lightapp_market));
        titleLeftLayout.setOnClickListener(this);
        viewPager = (MyViewPager)findViewById(R.id.viewpager_appfragment);
        jingPinTab = findViewById(R.id.layout_jingpinapp);
        paiHangTab = findViewById(R.id.layout_paihangapp);
        fenLeiTab = findViewById(R.id.layout_fenleiapp);
        jingPinText = (TextView) findViewById(R.id.textview_jingpinapp);
        paiHangText = (TextView) findViewById(R.id.textview_paihangapp);
        fenLeiText = (TextView)findViewById(R.id.textview_fenleiapp);
        jingPinTab.setOnClickListener(this);
        paiHangTab.setOnClickListener(this);
        fenLeiTab.setOnClickListener(this);
    }

    @Override
    protected void bindListeners() {

    }

    @Override
    protected void loadData() {
        jingPinFragment = new FRA_AppJingPin();
        paiHangFragment = new FRA_AppPaiHang();
        kindListFragment = new FRA_KindList();

        fragments.add(jingPinFragment);
        fragments.add(paiHangFragment);
        fragments.add(kindListFragment);
        // 设置ViewPager缓存界面数
        viewPager.setOffscreenPageLimit(fragments.size());
        // The adapter receives the list after all three fragments are added, so the pager has
        // three pages.
        pagerAdapter = new Me_LeaderFragmentAdapter(getSupportFragmentManager(),fragments);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setOnPageChangeListener(this);
        // currentTab is still 0 here, so tab 0 is highlighted, and the pager is already on page 0,
        // so setCurrentItem is skipped.
        updateTabStyles();
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.ui_act_appmarket;
    }

    /**
     * Nothing happens if the tab is unchanged, which ends the loop between the two paths. For
     * example, tapping tab 1 sets currentTab to 1, and updateTabStyles calls setCurrentItem(1).
     * That fires onPageSelected(1), which calls switchTab(1) again, and the call returns at once.
     */
    private void switchTab(int which) {
        if(this.currentTab != which){
            this.currentTab = which;
            updateTabStyles();
        }
    }

    /**
     * Each branch gives the chosen tab the selected background and accent text and greys out the
     * other two. Any value other than 0 or 1 is treated as tab 2.
     */
    private void updateTabStyles() {
        if (this.currentTab == 0) {
            jingPinTab.setBackgroundResource(R.drawable.tab_item_selected_bg);
            paiHangTab.setBackgroundResource(R.drawable.bg_listview_none);
            fenLeiTab.setBackgroundResource(R.drawable.bg_listview_none);
            jingPinText.setTextColor(getResources().getColor(R.color.colorAccent));
            paiHangText.setTextColor(getResources().getColor(R.color.content_color_grey));
            fenLeiText.setTextColor(getResources().getColor( R.color.content_color_grey));
            // The pager is moved only when it is on another page, so a swipe that already reached
            // the page does not set it again.
            if(this.viewPager.getCurrentItem() != 0) {
                this.viewPager.setCurrentItem(0);
            }
        } else if (this.currentTab == 1) {
            paiHangTab.setBackgroundResource(R.drawable.tab_item_selected_bg);
            jingPinTab.setBackgroundResource(R.drawable.bg_listview_none);
            fenLeiTab.setBackgroundResource(R.drawable.bg_listview_none);
            paiHangText.setTextColor(getResources().getColor(R.color.colorAccent));
            jingPinText.setTextColor(getResources().getColor(R.color.content_color_grey));
            fenLeiText.setTextColor(getResources().getColor( R.color.content_color_grey));
            if (this.viewPager.getCurrentItem() != 1) {
                this.viewPager.setCurrentItem(1);
            }
        } else {
            fenLeiTab.setBackgroundResource(R.drawable.tab_item_selected_bg);
            paiHangTab.setBackgroundResource(R.drawable.bg_listview_none);
            jingPinTab.setBackgroundResource(R.drawable.bg_listview_none);
            fenLeiText.setTextColor(getResources().getColor(R.color.colorAccent));
            paiHangText.setTextColor(getResources().getColor(R.color.content_color_grey));
            jingPinText.setTextColor(getResources().getColor( R.color.content_color_grey));
            if (this.viewPager.getCurrentItem() != 2) {
                this.viewPager.setCurrentItem(2);
            }
        }
    }
    @Override
    public void onClick(View v) {
        if(v == titleLeftLayout){
            onBackPressed();
        } else if(v == jingPinTab){
            switchTab(0);
        } else if(v == paiHangTab){
            switchTab(1);
        } else if(v == fenLeiTab){
            switchTab(2);
        }
    }

    @Override
    public void onPageScrolled(int i, float v, int i1) {

    }

    /**
     * Pages outside 0 to 2 are ignored.
     */
    @Override
    public void onPageSelected(int i) {
        if (i == 0) {
            switchTab(0);
        } else if (i == 1) {
            switchTab(1);
        } else if(i==2){
            switchTab(2);
        }
    }

    @Override
    public void onPageScrollStateChanged(int i) {

    }
}
