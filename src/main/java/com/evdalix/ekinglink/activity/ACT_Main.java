package com.evdalix.ekinglink.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;

import com.evdalix.ekinglink.R;
import com.evdalix.ekinglink.ad.HomeAdManager;
import com.evdalix.ekinglink.adapter.MainFragmentAdapter;
import com.evdalix.ekinglink.common.activity.ACT_Base;
import com.evdalix.ekinglink.fragment.FRA_MainContact;
import com.evdalix.ekinglink.fragment.FRA_MainMsg;
import com.evdalix.ekinglink.fragment.FRA_Mine;
import com.evdalix.ekinglink.base.ToastHelper;
import com.evdalix.ekinglink.lightapp.fragment.FRA_UCWorkMoudle;
import com.evdalix.ekinglink.push.PushManager;
import com.evdalix.ekinglink.session.ForceLogoutFlag;
import com.evdalix.ekinglink.util.ActivityNavigator;
import com.evdalix.ekinglink.webpage.HomeAdItem;
import com.im.notify.NotifyManager;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;
import org.simple.eventbus.ThreadMode;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Main screen after sign-in: pages the message, contacts, work and mine tabs with a tab strip at
 * the bottom. The base layout's root stays the blur layout that the tabs use for their hovers.
 */
public class ACT_Main extends ACT_Base {

    /** Group-create picker started by the message tab with this activity. */
    private static final int REQUEST_CREATE_GROUP = 49153;
    /** Settings screen started by the mine tab; RESULT_OK carries the chosen "language". */
    private static final int REQUEST_SETTING = 1201;

    private ViewPager viewPager;
    private TabLayout tabLayout;
    private FRA_MainMsg msgFragment;
    private HomeAdManager.AdCallback adCallback;

    @Override
    protected int getContentLayoutId() {
        return R.layout.ui_main;
    }

    @Override
    protected void onContentViewReady(View contentView) {
        setTitleBarVisible(false);
        viewPager = (ViewPager) contentView.findViewById(R.id.main_viewpager);
        tabLayout = (TabLayout) contentView.findViewById(R.id.main_tablayout);

        msgFragment = new FRA_MainMsg();
        List<Fragment> fragments = new ArrayList<>();
        fragments.add(msgFragment);
        fragments.add(new FRA_MainContact());
        fragments.add(new FRA_UCWorkMoudle());
        fragments.add(new FRA_Mine());

        List<String> titles = new ArrayList<>();
        titles.add(getString(R.string.main_tab_msg));
        titles.add(getString(R.string.main_tab_contact_book));
        titles.add(getString(R.string.main_tab_work));
        titles.add(getString(R.string.main_tab_mine));

        List<Integer> icons = new ArrayList<>();
        icons.add(R.drawable.lightapp_icon_msg);
        icons.add(R.drawable.team_blue);
        icons.add(R.drawable.icon_todo);
        icons.add(R.drawable.main_default_contact_head);

        MainFragmentAdapter adapter = new MainFragmentAdapter(this, getSupportFragmentManager(), fragments, titles, icons);
        viewPager.setOffscreenPageLimit(fragments.size());
        viewPager.setAdapter(adapter);
        tabLayout.setupWithViewPager(viewPager);
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            if (tab != null) {
                tab.setCustomView(adapter.getTabView(i));
            }
        }
        View first = adapter.getTabView(0);
        first.setSelected(true);
        // the IM sign-out (ConnectionManager.onLogout) and kick-off events end the session here
        EventBus.getDefault().register(this);
        PushManager.getInstance().connect(this);
        // each sign-in's home ad (InitService's fetch, heard until this screen goes): its page opens once in the web screen
        HomeAdManager.getInstance().addCallback(this, adCallback = new HomeAdManager.AdCallback() {
            @Override
            public void onAdLoaded(HomeAdItem ad) {
                if (ad != null && !isDestroyed()) {
                    HomeAdManager.getInstance().recordAd(ad);
                    ActivityNavigator.openWebUrl(ACT_Main.this, ad.getType());
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        HomeAdManager.getInstance().removeCallback(adCallback);
        super.onDestroy();
    }

    /** The user signed out (mine tab): the IM connection is closed; the session is cleared, back to login. */
    @Subscriber(mode = ThreadMode.MAIN, tag = "com.yuntongxun.ECDemo_logout")
    public void onEventLogout(String message) {
        ForceLogoutFlag.clearEnvironment(true);
        toLogin();
    }

    /** The account signed in on another device: the IM server put this one off; the session is cleared, back to login. */
    @Subscriber(mode = ThreadMode.MAIN, tag = "com.yuntongxun.Intent_ACTION_KICK_OFF")
    public void onEventKickOff(String message) {
        ForceLogoutFlag.clearEnvironment(true);
        ToastHelper.getInstance().show(getString(R.string.login_errmsg_otherpalce));
        toLogin();
    }

    /** CLEAR_TOP: ACT_Login finishes every other activity of the stack. */
    private void toLogin() {
        Intent intent = new Intent(this, ACT_Login.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    @Override
    protected void loadData() {
    }

    @Override
    protected void bindListeners() {
    }

    @Override
    protected void onResume() {
        super.onResume();
        openPendingNotice();
    }

    /**
     * A notice tapped before sign-in was kept by ACT_NotifyIntent in NotifyManager; it is opened
     * once the main screen shows.
     */
    private void openPendingNotice() {
        Bundle extras = NotifyManager.getInstance().getExtras();
        if (extras != null) {
            NotifyManager.getInstance().setExtras(null);
            Intent intent = ACT_NotifyIntent.resolveNotifyIntent(this, extras);
            if (intent != null) {
                startActivity(intent);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CREATE_GROUP) {
            if (msgFragment != null && msgFragment.isAdded()) {
                msgFragment.onActivityResult(requestCode, resultCode, data);
            }
        } else if (requestCode == REQUEST_SETTING && resultCode == Activity.RESULT_OK) {
            String language = data != null ? data.getStringExtra("language") : null;
            if (!TextUtils.isEmpty(language)) {
                applyLanguage(language);
            }
            recreate();
        }
    }

    /** "zh_CN", "zh_TW" or "en" as ACT_Language returns them. */
    private void applyLanguage(String language) {
        String[] parts = language.split("_");
        Locale locale = parts.length > 1 ? new Locale(parts[0], parts[1]) : new Locale(parts[0]);
        Locale.setDefault(locale);
        Configuration config = new Configuration(getResources().getConfiguration());
        config.setLocale(locale);
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        getResources().updateConfiguration(config, metrics);
        getApplicationContext().getResources().updateConfiguration(config, metrics);
    }
}
