/*
 * Shows the user's file organizations as scrollable tabs over a pager, with one FRA_HnaFiles page
 * per organization. loadData fills orgs from the local DAO when it has entries, and otherwise from
 * FileLoader behind a loading dialog. Both paths drop orgs whose type is "care" (ignoring case),
 * then setupTabs builds the pages and binds the TabLayout. orgs, fragments and selectedOrgId are
 * shared by the loaders, setupTabs and the tab listener, and each tab's tag maps back into orgs.
 * Returning from ACT_FocusOrg with request code 10 reloads from the server and preselects the
 * returned org id.
 */
package com.drabera.file.activity;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;

import com.evdalix.ekinglink.R;
import com.evdalix.ekinglink.base.DensityUtil2;
import com.evdalix.ekinglink.base.Logger2;
import com.evdalix.ekinglink.base.ToastHelper;
import com.evdalix.ekinglink.common.activity.ACT_Base;
import com.evdalix.ekinglink.common.analytics.LifecycleTracker;
import com.evdalix.ekinglink.dao.HnaFileDao;
import com.evdalix.ekinglink.util.AppSettings;
import com.evdalix.ekinglink.util.ActivityNavigator;
import com.evdalix.ekinglink.util.DebouncedClickListener;
import com.evdalix.ekinglink.widget.MyViewPager;
import com.evdalix.ekinglink.widget.LoadingDialog;
import com.evdalix.ekinglink.widget.highlight.HighLight;
import com.evdalix.ekinglink.widget.highlight.shape.HighLightShape;
import com.evdalix.ekinglink.widget.highlight.tip.HighLightTipOptions;
import com.evdalix.ekinglink.widget.highlight.tip.HighLightTipBuilder;
import com.drabera.file.adapter.FileFragmentAdapter;
import com.drabera.file.fragment.FRA_Catalog;
import com.drabera.file.fragment.FRA_HnaFiles;
import com.drabera.file.javabean.FileOrgInfo;
import com.drabera.file.launch.FileCountSyncer;
import com.drabera.file.launch.FileLoader;

import java.util.ArrayList;
import java.util.List;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;
import org.simple.eventbus.ThreadMode;

public class ACT_HnaFiles extends ACT_Base implements View.OnClickListener {
    private TabLayout tabLayout;
    private MyViewPager viewPager;
    private FileFragmentAdapter adapter;
    /**
     * Filtered organizations in tab order; index i here is tab i and page i.
     */
    private List<FileOrgInfo> orgs;
    /**
     * One page per entry of orgs, rebuilt by every setupTabs call and walked by the "setFileRead"
     * subscriber.
     */
    private List<Fragment> fragments;
    private FRA_Catalog catalogFragment;
    private ImageView addOrgButton;
    private HighLight highLight;
    /**
     * Set from the ACT_FocusOrg result; setupTabs moves the pager to the first org whose id equals
     * it.
     */
    private String selectedOrgId = "";

    @Override
    protected void onContentViewReady(View contentView) {
        // Registered here and unregistered in onDestroy, so "setFileRead" events reach this
        // activity only while it exists.
        EventBus.getDefault().register(this);
        setTitle(getString(R.string.file_name));
        titleRightImage.setImageResource(R.drawable.ic_menu_more_black);
        int padding = DensityUtil2.dip2px(this, 2.0F);
        titleRightImage.setPadding(padding, padding, padding, padding);
        // The catalog icon is hidden and only the search icon is shown.
        titleRightImage.setVisibility(View.GONE);
        titleRightImage2.setImageResource(R.drawable.ic_menu_search_blue);
        titleRightImage2.setPadding(padding, padding, padding, padding);
        titleRightImage2.setVisibility(View.VISIBLE);
        tabLayout = (TabLayout) contentView.findViewById(R.id.tab_layout);
        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        viewPager = (MyViewPager) contentView.findViewById(R.id.view_pager);
        addOrgButton = (ImageView) contentView.findViewById(R.id.image_add_special_org);
    }

    @Override
    protected void loadData() {
        FileCountSyncer.refreshFileCounts(this, "File");
        orgs = new ArrayList<FileOrgInfo>();
        fragments = new ArrayList<Fragment>();
        // The cache path builds the tabs at once; the server path builds them later in its
        // callback, after the dialog is shown.
        if (!loadOrgsFromCache()) {
            loadOrgsFromServer();
        } else {
            setupTabs();
        }
        // Created once and reused across later loadData calls.
        if (catalogFragment == null) {
            catalogFragment = new FRA_Catalog();
        }
    }

    private void loadOrgsFromServer() {
        LoadingDialog.showDialogOnMainThread(this, "", false);
        FileLoader.loadEntities(this, new FileLoader.EntityListCallback() {
            @Override
            public void onSuccess(List<FileOrgInfo> entities) {
                // Cleared first because onActivityResult reloads into the same list that already
                // holds the current tabs.
                orgs.clear();
                for (int i = 0; i < entities.size(); i++) {
                    FileOrgInfo org = entities.get(i);
                    if (!org.getOrgType().equalsIgnoreCase("care")) {
                        orgs.add(org);
                    }
                }
                setupTabs();
                LoadingDialog.dismiss();
            }

            @Override
            public void onFailure() {
                // On failure, orgs and the existing tabs are left as they were.
                LoadingDialog.dismiss();
                ToastHelper.getInstance().showToast(
                        getString(R.string.file_error));
            }
        });
    }

    private boolean loadOrgsFromCache() {
        // Returns true whenever the DAO list is non-empty, even if every entry is of type "care"
        // and orgs stays empty, so no server load follows.
        List<FileOrgInfo> entities = HnaFileDao.getOrgs();
        if (!entities.isEmpty()) {
            for (int i = 0; i < entities.size(); i++) {
                FileOrgInfo org = entities.get(i);
                if (!org.getOrgType().equalsIgnoreCase("care")) {
                    orgs.add(org);
                }
            }
            return true;
        } else {
            return false;
        }
    }

    @Subscriber(tag = "setFileRead", mode = ThreadMode.MAIN)
    public void onEventSetFileRead(String fileId) {
        // Forwards the file id to every page, so whichever organization lists the file marks it
        // read.
        for (int i = 0; i < fragments.size(); i++) {
            Fragment fra = fragments.get(i);
            if (fra instanceof FRA_HnaFiles) {
                ((FRA_HnaFiles) fra).markFileRead(fileId);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    private void setupTabs() {
        // New fragment instances are made on every call; the old ones are dropped from the list.
        fragments.clear();
        for (int i = 0; i < orgs.size(); i++) {
            FileOrgInfo org = orgs.get(i);
            FRA_HnaFiles fragment = new FRA_HnaFiles();
            fragment.setOrg(org);
            fragments.add(fragment);
        }
        // The adapter and tab listener are set up only once. Later calls refill fragments and rely
        // on notifyDataSetChanged.
        if (adapter == null) {
            adapter = new FileFragmentAdapter(this, getSupportFragmentManager(),
                    fragments);
            viewPager.setAdapter(adapter);
            tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                @Override
                public void onTabSelected(TabLayout.Tab tab) {
                    int position;
                    try {
                        // The tag is the index set by the loop below. A missing tag fails the
                        // Integer unboxing, which is caught, and the tap is then neither paged nor
                        // reported.
                        position = (Integer) tab.getTag();
                        viewPager.setCurrentItem(position, true);
                    } catch (Exception e) {
                        Logger2.debug("onTabSelected null" + e.getMessage());
                        return;
                    }

                    try {
                        FileOrgInfo info = orgs.get(position);
                        // The analytics event name is the prefix followed by the organization's
                        // name.
                        LifecycleTracker.reportEvent(
                                "点击文件机构-" + info.getOrganName(), "");
                    } catch (Exception ignored) {
                    }
                }

                @Override
                public void onTabUnselected(TabLayout.Tab tab) {

                }

                @Override
                public void onTabReselected(TabLayout.Tab tab) {

                }
            });
        } else {
            adapter.notifyDataSetChanged();
        }
        // setupWithViewPager recreates the tabs from the adapter, so text and tags must be applied
        // again after it on every call.
        tabLayout.setupWithViewPager(viewPager);
        // The tag holds the page index used when a tab is selected
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            // The tab count comes from the adapter's pages, one per org, so i stays inside orgs.
            FileOrgInfo org = orgs.get(i);
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            tab.setText(org.getOrgTypeName());
            tab.setTag(i);
        }
        // For example, with orgs [A, B, C] and selectedOrgId equal to B's id, the pager moves to
        // page 1; if nothing matches, the page stays where it is.
        for (int i = 0; i < orgs.size(); i++) {
            if (orgs.get(i).getOrgId().equals(selectedOrgId)) {
                viewPager.setCurrentItem(i);
                break;
            }
        }
    }

    @Override
    protected void bindListeners() {
        titleLeftLayout.setOnClickListener(this);
        titleRightImage.setOnClickListener(this);
        titleRightImage2.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onSafeClick(View view) {
                ActivityNavigator.openActivity(ACT_HnaFiles.this, ACT_FileSearch.class);

            }
        });
        addOrgButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onSafeClick(View view) {
                Intent intent = new Intent(ACT_HnaFiles.this, ACT_FocusOrg.class);
                // Request code 10 is the one onActivityResult checks before reloading.
                startActivityForResult(intent, 10);
            }
        });
    }

    @Override
    public void onClick(View view) {
        // Only the back area and the hidden right icon are routed here; the other clickable views
        // have their own listeners.
        switch (view.getId()) {
            case R.id.layout_title_left:
                onBackPressed();
                break;
            case R.id.image_title_right:
                catalogFragment.show(getSupportFragmentManager(), "FRA_Catalog");
                break;
            default:
                break;
        }
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.ui_hna_files;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled pick leaves both the tabs and selectedOrgId unchanged.
        if (resultCode == RESULT_OK && requestCode == 10) {
            // The "str_org_pos" extra is compared against getOrgId when the tabs are rebuilt after
            // the reload.
            selectedOrgId = data.getStringExtra("str_org_pos");
            loadOrgsFromServer();
        }
    }

    //user guide
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // The flag is cleared before the guide is shown, so the guide appears only on the first
        // focus gain ever.
        if (AppSettings.isFirstStartFileList(this)) {
            AppSettings.setFirstStartFileList(this, false);
            showGuide();
        }
    }

    private void showGuide() {
        highLight = new HighLight(this);
        // Highlights the tab strip and then the add button, using a 20dp shape for the button.
        highLight.addHighLight(tabLayout, R.layout.view_file_case_tab,
                new HighLightShape(), new HighLightTipOptions())
                .addHighLight(addOrgButton, R.layout.view_file_case_add,
                        new HighLightShape(DensityUtil2.dip2px(this, 20.0F)),
                        new HighLightTipBuilder())
                .show();
    }

    @Override
    public void onBackPressed() {
        // While the guide is showing, back removes it instead of leaving the activity.
        if (highLight != null && highLight.isShowing()) {
            highLight.remove();
        } else {
            super.onBackPressed();
        }
    }
}
