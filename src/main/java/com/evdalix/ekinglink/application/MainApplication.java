/*
 * Bootstraps process-wide state when the Android process starts. onCreate stores the instance,
 * applies platform-version switches, restores cookies and the account, then initializes SDKs and
 * singletons. Work inside the two mainProcess blocks runs only in the main process. Config
 * loading, networking, crash handling, toasts and the database run in every process. The crash
 * handler is set up after AppConfig.loadConfig so that its flag reflects the loaded config, and
 * its sendReport path calls reportException, which uploads the report under the current account.
 */
package com.evdalix.ekinglink.application;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.StrictMode;
import android.support.multidex.MultiDexApplication;
import android.support.v7.app.AppCompatDelegate;
import android.webkit.CookieSyncManager;

import com.baidu.mapapi.SDKInitializer;
import com.evdalix.android.ekingutils.DeviceId;
import com.evdalix.ekinglink.base.AppSettings;
import com.evdalix.ekinglink.base.Logger2;
import com.evdalix.ekinglink.base.ToastHelper;
import com.evdalix.ekinglink.base.event.EventMatchPolicy;
import com.evdalix.ekinglink.api.NetworkManager;
import com.evdalix.ekinglink.common.analytics.LifecycleTracker;
import com.evdalix.ekinglink.cordovaplugin.utils.AccountStore;
import com.evdalix.ekinglink.dao.DatabaseManager;
import com.evdalix.ekinglink.log.AppLog;
import com.evdalix.ekinglink.pn.tools.Flux;
import com.evdalix.ekinglink.push.PushManager;
import com.evdalix.ekinglink.session.ReadyState;
import com.evdalix.ekinglink.session.SwitchState;
import com.evdalix.ekinglink.steps.core.StepManager;
import com.evdalix.ekinglink.util.AppConfig;
import com.evdalix.ekinglink.util.CrashHandler;
import com.evdalix.ekinglink.util.DeviceFlags;
import com.evdalix.ekinglink.util.UserSession;
import com.evdalix.ekinglink.util.cache.PicassoCache;
import com.evdalix.net.callback.MessageListener;
import com.github.tamir7.contacts.Contacts;
import com.drabera.mobile.android.frameworks.service.GKNetWorkUtil;
import com.drabera.mobile.android.frameworks.service.util.MdmConfigLoader;
import com.drabera.sdk.biz.common.CommonApi;
import com.drabera.sdk.core.utils.AppUtils;
import com.im.cache.ImConfig;
import com.im.event.SubscriberHub;
import com.squareup.picasso.Picasso;
import com.tencent.smtt.sdk.WebView;

import org.simple.eventbus.EventBus;
import org.xutils.x;

public class MainApplication extends MultiDexApplication {

    /**
     * Assigned first thing in onCreate, so getInstance returns null before onCreate runs.
     */
    private static MainApplication instance;

    public static MainApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // Passes true only on Android 10 (API 29) and newer.
        DeviceId.setUseBuildInfo(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q);
        if (!DeviceFlags.isProduct(this) && android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT)
            WebView.setWebContentsDebuggingEnabled(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // An empty VmPolicy replaces the default one, so no VM-level checks apply, including
            // the file URI exposure check that Android 7.0 and newer enforce.
            StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
        }

        // Any failure enabling vector support on KitKat and older is swallowed so that startup
        // continues.
        try {
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT)
                AppCompatDelegate
                        .setCompatVectorFromResourcesEnabled(true);
        } catch (Exception e) {
        }

        initCookies();
        AccountStore.restoreAccount(this);

        // Computed once; it gates both main-process-only blocks below.
        boolean mainProcess = AppSettings.isMainProcess(this);

        // Level 6 equals Log.ERROR, so only Logger2.error output passes; debug, info, warn and
        // verbose calls are dropped.
        Logger2.setLogLevel(6);

        EventBus.getDefault().setMatchPolicy(new EventMatchPolicy());

        ReadyState.getInstance().setEnabled(false);
        SwitchState.getInstance().setEnabled(false);
        ImConfig.init(this);
        Contacts.initialize(this);

        if (mainProcess) {
            PushManager.getInstance().init(this);
            SDKInitializer.initialize(this);
            x.Ext.init(this);
            x.Ext.setDebug(false);

            UserSession.restoreUserName(this);
            SubscriberHub.getInstance().registerAll();
            // changeServerURL runs before CommonApi.init, so in non-product builds init sees the
            // switched setting.
            if (!DeviceFlags.isProduct(this)) {
                AppUtils.changeServerURL(true);
            }
            CommonApi.getInstance().init(this);
        }
        // These run in every process and after the main-process block, so the crash handler below
        // sees the loaded config.
        AppConfig.loadConfig(this);
        NetworkManager.initNetwork();

        CrashHandler handler = CrashHandler.getInstance();
        // hasLoadedConfig is read after loadConfig, so it reflects that call. The same flag also
        // gates uploads in sendReport below.
        handler.setEnabled(!AppConfig.hasLoadedConfig);
        // onCrash always logs the exception; uploading is left to sendReport, which the same flag
        // gates.
        handler.setCrashListener(new CrashHandler.CrashListener() {
            @Override
            public void onCrash(Throwable ex, String uncaughtException, String msg) {
                AppLog.logException(ex, msg);
            }

            @Override
            public void sendReport(Context context, String info) {
                if (!AppConfig.hasLoadedConfig) {
                    reportException(context, info);
                }
            }
        });
        // init comes after the flag and the listener are set, so the handler starts with both in
        // place.
        handler.init(this);

        // onCreate runs on the main thread, so this Handler is bound to the main looper. Two
        // separate ToastHelper classes are initialized here.
        ToastHelper.init(this, new Handler());
        com.evdalix.android.ekingutils.ToastHelper.init(this);
        // Called only to create the database singleton eagerly at startup.
        DatabaseManager.getInstance();

        if (mainProcess) {
            registerActivityLifecycleCallbacks(new LifecycleTracker());
            // Picasso.setSingletonInstance throws if the default instance already exists, so this
            // must run before any other Picasso use.
            Picasso.setSingletonInstance(new Picasso.Builder(this).memoryCache(new PicassoCache(this)).build());
            Flux.initialize();
            StepManager.getInstance().setHandler(new Handler());
        }
    }

    private void initCookies() {
        // Before Lollipop (API 21), CookieSyncManager must be created before cookies are used;
        // both the platform and the smtt WebView versions are created.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            CookieSyncManager.createInstance(this);
            com.tencent.smtt.sdk.CookieSyncManager.createInstance(this);
        }
    }

    @Override
    public void onTerminate() {
        // The platform calls onTerminate only in emulated processes, so on devices this unregister
        // step does not run.
        super.onTerminate();
        SubscriberHub.getInstance().unregisterAll();
    }

    public static void reportException(Context context, String info) {
        // A missing account is sent as an empty string, and the account is set on MdmConfigLoader
        // before the upload is queued.
        String account = UserSession.getCurrentUserAccount();
        if (account == null) {
            account = "";
        }
        MdmConfigLoader.getInstance().setAccount(account);

        GKNetWorkUtil.getInstance(context).addException(info, new MessageListener() {
            @Override
            public void onMessage(String response) {
                // Logged at debug level, which the startup level of 6 suppresses, so only the
                // onEvent error line shows.
                Logger2.debug("----resultCallback:" + response);
            }

            @Override
            public void onEvent(String response, String method, String url) {
                Logger2.error("----resultCodeCallback:" + response + "-" + method + "-" + url);
            }
        });
    }
}
