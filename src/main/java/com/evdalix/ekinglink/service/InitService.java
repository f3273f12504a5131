/*
 * Runs app start-up work in a started service selected by the integer "service_opt_code" extra: 1
 * for first initialization, 2 for work after login, 4 for a delayed advertisement fetch. Static
 * helpers build and send these intents; initializeApp guards code 1 with a process-wide flag,
 * while startPostLogin and startAdvertisementLoad may send their codes any number of times. Code 2
 * starts many cache refreshes and light-app loads, marks account and contacts readiness in
 * InitStateManager when those loads finish, and copies phone history into the call table when
 * pendingUserId matches the current account. The advertisement path posts screen data, parses the
 * reply and stores the ad or downloads its image.
 */
package com.evdalix.ekinglink.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;

import com.evdalix.ekinglink.webpage.AdvertInfo;
import com.evdalix.ekinglink.ad.AdvertInfoDao;
import com.evdalix.ekinglink.ad.HomeAdManager;
import com.evdalix.ekinglink.parser.AdInfoParser;
import com.evdalix.ekinglink.api.DocumentToDoManager;
import com.evdalix.ekinglink.api.FinanceReportRefresher;
import com.evdalix.ekinglink.api.FunctionMenuLoader;
import com.evdalix.ekinglink.api.InspectTaskRefresher;
import com.evdalix.ekinglink.api.NetworkManager;
import com.evdalix.ekinglink.api.NoteDocSync;
import com.evdalix.ekinglink.api.ReportListRefresher;
import com.evdalix.ekinglink.api.ScheduleRefresher;
import com.evdalix.ekinglink.api.SoapRequest;
import com.evdalix.ekinglink.application.MainApplication;
import com.evdalix.ekinglink.base.DensityUtil2;
import com.evdalix.ekinglink.base.FileUtil2;
import com.evdalix.ekinglink.base.Logger2;
import com.evdalix.ekinglink.base.ThreadPoolManager;
import com.evdalix.ekinglink.dao.EkCallDao;
import com.evdalix.ekinglink.httpparse.IPInfoBean;
import com.evdalix.ekinglink.httpparse.IpInfoFetcher;
import com.evdalix.ekinglink.javabean.DbEkCall;
import com.evdalix.ekinglink.javabean.VipInfoManager;
import com.evdalix.ekinglink.lightapp.download.DownloadCleaner;
import com.evdalix.ekinglink.lightapp.javabean.LightAppItem;
import com.evdalix.ekinglink.lightapp.javabean.WorkMoudleListBean;
import com.evdalix.ekinglink.lightapp.utils.LightAppHelper;
import com.evdalix.ekinglink.lightapp.utils.LightAppListManager;
import com.evdalix.ekinglink.lightapp.utils.LightAppManager;
import com.evdalix.ekinglink.location.LocationReporter;
import com.evdalix.ekinglink.log.AppLog;
import com.evdalix.ekinglink.pn.biz.MessageActions;
import com.evdalix.ekinglink.session.InitStateManager;
import com.evdalix.ekinglink.share.ShareConfig;
import com.evdalix.ekinglink.steps.service.StepService;
import com.evdalix.ekinglink.util.ContactsUtil;
import com.evdalix.ekinglink.util.DatabaseInitializer;
import com.evdalix.ekinglink.util.DeviceFlags;
import com.evdalix.ekinglink.util.ImageUtils;
import com.evdalix.ekinglink.util.PinyinDict;
import com.evdalix.ekinglink.util.UserApi2;
import com.evdalix.ekinglink.util.UserSession;
import com.evdalix.ekinglink.util.VoiceInputHelper;
import com.evdalix.ekinglink.util.imagefill.ImageFillUtils;
import com.evdalix.ekinglink.widget.phonewidget.PinyinConverter;
import com.evdalix.net.callback.MessageListener;
import com.drabera.file.launch.FileLoader;
import com.drabera.mobile.android.frameworks.service.GKNetWorkUtil;
import com.drabera.mobile.android.frameworks.service.tracking.AddressCache;
import com.drabera.mobile.android.frameworks.service.tracking.WebAddress;
import com.im.dao.GroupManager;
import com.im.dao.PhoneHistoryDao;
import com.evtavia.javabean.PhoneHistory;
import com.im.message.ConnectionManager;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.tencent.smtt.sdk.QbSdk;

import java.util.List;

/**
 * Application initialization service
 */
public class InitService extends Service {

    /**
     * Process-wide and never reset, so code 1 is sent at most once per process through
     * initializeApp.
     */
    private static boolean initialized = false;
    /**
     * Set elsewhere; when it equals the current account, the next code 2 run copies phone history
     * and then clears it.
     */
    public static String pendingUserId = "";

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        dispatchOptCode(intent);
        return super.onStartCommand(intent, flags, startId);
    }

    private void dispatchOptCode(Intent intent) {
        // Null intents and a missing or zero code do nothing; unknown codes fall to the default
        // branch.
        if (intent == null) return;
        int code = intent.getIntExtra("service_opt_code", 0);
        if (code == 0) return;

        switch (code) {
            case 1: {
                ShareConfig.init(this);
                VoiceInputHelper.initSpeechUtility(MainApplication.getInstance());
                LocationService.start(this);
                StepService.startFromContext(this);
                QbSdk.canLoadX5(this);
                QbSdk.initX5Environment(this, null);
                NetworkManager.reportStartupInfo(this);

                // Reports the fetched IP and location through addVisitDetail; a lookup error is
                // ignored here.
                IpInfoFetcher.fetchIpInfo(new IpInfoFetcher.IpInfoCallback() {
                    @Override
                    public void onIpInfo(IPInfoBean info) {
                        if (info != null) {
                            GKNetWorkUtil.getInstance(MainApplication.getInstance()).addVisitDetail(
                                info.getIp(), info.getCountry(), info.getArea(), info.getRegion(),
                                info.getCity(), info.getCounty(), info.getIsp(),
                                info.getCountry_id(), info.getArea_id(), info.getRegion_id(),
                                info.getCity_id(), info.getCounty_id(), info.getIsp_id(), true);
                        }
                    }
                    @Override
                    public void onError(String error) { }
                });

                try {
                    // Default contacts are inserted only when DeviceFlags reports a product build;
                    // failures here and in the database step are only printed so the remaining
                    // start-up steps still run.
                    if (DeviceFlags.isProduct(MainApplication.getInstance())) {
                        ContactsUtil.insertDefaultContacts(this);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    DatabaseInitializer.ensureDatabase(this);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Load pinyin data asynchronously
                ThreadPoolManager.getInstance().getExecutor().execute(new Runnable() {
                    @Override
                    public void run() {
                        try { PinyinConverter.getInstance().toPinyin("加速加载pinyin4j"); } catch (Exception e) { e.printStackTrace(); }
                        try { PinyinDict.getInstance().loadChar('加'); } catch (Exception e) { e.printStackTrace(); }
                        DownloadCleaner.clearAllDownloads();
                    }
                });
                break;
            }
            case 2: {
                UserApi2.syncContacts(this);

                // The IP lookup runs only when no valid cached web address exists. On a null
                // result or an error addVisitDetail is still called, with empty strings and false
                // as the last argument; reporting exceptions are swallowed.
                WebAddress webAddr = AddressCache.INSTANCE.getWebAddress();
                if (webAddr == null || !webAddr.isValidWeb()) {
                    IpInfoFetcher.fetchIpInfo(new IpInfoFetcher.IpInfoCallback() {
                        @Override
                        public void onIpInfo(IPInfoBean info) {
                            try {
                                if (info != null) {
                                    GKNetWorkUtil.getInstance(MainApplication.getInstance()).addVisitDetail(
                                        info.getIp(), info.getCountry(), info.getArea(), info.getRegion(),
                                        info.getCity(), info.getCounty(), info.getIsp(),
                                        info.getCountry_id(), info.getArea_id(), info.getRegion_id(),
                                        info.getCity_id(), info.getCounty_id(), info.getIsp_id(), true);
                                } else {
                                    GKNetWorkUtil.getInstance(MainApplication.getInstance()).addVisitDetail(
                                        "", "", "", "", "", "", "", "", "", "", "", "", "", false);
                                }
                            } catch (Exception e) { }
                        }
                        @Override
                        public void onError(String error) {
                            try {
                                GKNetWorkUtil.getInstance(MainApplication.getInstance()).addVisitDetail(
                                    "", "", "", "", "", "", "", "", "", "", "", "", "", false);
                            } catch (Exception e) { }
                        }
                    });
                }

                // These refreshes are started without waiting for each other; the boolean passed
                // is true for each except FinanceReportRefresher, which gets false.
                HomeAdManager.getInstance().fetchAd(this);
                DocumentToDoManager.getInstance().refresh(this, true);
                FinanceReportRefresher.refreshIfDue(this, false);
                ScheduleRefresher.refreshDeskListIfDue(this, true);
                ScheduleRefresher.refreshExchangeCalendarIfDue(this, true);
                InspectTaskRefresher.refreshIfDue(this, true);
                ReportListRefresher.refreshReportListIfDue(this, true);
                NoteDocSync.refreshNoteDocsIfDue(this, true);
                VipInfoManager.INSTANCE.refreshIfStale(this, true);

                GroupManager.fetchWatermark(this, null);

                // Success and failure are handled the same: after 500 ms cached (type 2) light
                // apps are updated, the work module list is reloaded and the account is marked
                // ready, so readiness is set even when loading fails.
                LightAppManager.getInstance().loadModules(this, true, new LightAppManager.LoadCallback() {
                    @Override
                    public void onSuccess(List<LightAppItem> modules) {
                        // Handler() binds to the looper of the thread running this callback, so
                        // the callback must run on a thread that has one.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                new LightAppUpdateHelper(InitService.this).updateCachedApps();
                            }
                        }, 500);
                        WorkMoudleListBean.getInstance(InitService.this).reload();
                        InitStateManager.getInstance().setAccountReady(true);
                    }

                    @Override
                    public void onFailure() {
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                new LightAppUpdateHelper(InitService.this).updateCachedApps();
                            }
                        }, 500);
                        WorkMoudleListBean.getInstance(InitService.this).reload();
                        InitStateManager.getInstance().setAccountReady(true);
                    }
                });

                LightAppListManager.getInstance().loadLocalAppsIfEmpty();
                // Mirrors the module load for offline (type 3) apps and marks contacts ready on
                // success and on error alike.
                LightAppListManager.getInstance().requestApps(this, true, new LightAppListManager.LightAppListCallback() {
                    @Override
                    public void onSuccess(List<LightAppItem> result) {
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                new LightAppUpdateHelper(InitService.this).updateOfflineApps();
                            }
                        }, 500);
                        InitStateManager.getInstance().setContactsReady(true);
                    }

                    @Override
                    public void onError() {
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                new LightAppUpdateHelper(InitService.this).updateOfflineApps();
                            }
                        }, 500);
                        InitStateManager.getInstance().setContactsReady(true);
                    }
                });
                // Fetches details for the two configured feedback and IT modules and downloads
                // them as type 3, independent of the list requests above.
                new LightAppUpdateHelper(this).fetchAppList();
                LightAppHelper.getInstance().refreshAdList(this);

                // Code 1 starts the step and location services; after login both are stopped, and
                // LocationReporter begins reporting.
                StepService.stopFromContext(this);
                MessageActions.refreshSessionList();
                MessageActions.fixMsgTimeIssue();
                LocationReporter.getInstance().startReporting();
                LocationService.stop();

                FunctionMenuLoader.loadFunctions(this);

                // One start per source: three file sources and the organization data.
                FileLoader.startFileService(this, "File");
                FileLoader.startFileService(this, "Organ");
                FileLoader.startFileService(this, "Today");
                FileLoader.startFileService(this, "FileOrg");

                // pendingUserId is cleared after the attempt even when reading or saving history
                // threw, so the copy is tried once per setting of pendingUserId.
                if (UserSession.getCurrentUserAccount().equals(pendingUserId)) {
                    try {
                        List<PhoneHistory> records = PhoneHistoryDao.getPhoneHistoryList();
                        if (records != null) {
                            for (PhoneHistory item : records) {
                                // Each PhoneHistory record is wrapped in a DbEkCall and saved one
                                // at a time.
                                EkCallDao.save(new DbEkCall(item));
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    pendingUserId = "";
                }
                break;
            }
            case 4: {
                // onStartCommand runs on the main thread, so this Handler delays the ad request by
                // 2000 ms on the main looper.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loadAdvertisement();
                    }
                }, 2000);
                break;
            }
            default:
                break;
        }
    }

    public static Intent buildOptIntent(Context ctx, int optCode) {
        Intent intent = new Intent(ctx, InitService.class);
        intent.putExtra("service_opt_code", optCode);
        return intent;
    }

    /**
     * The flag is set before any work, so a second call, even one made while this one is still
     * running, returns at once. Code 1 is sent only after the user name, logging, page tracking,
     * city number and connection manager are set up.
     */
    public static void initializeApp(Context ctx) {
        if (!initialized) {
            initialized = true;
            UserSession.restoreUserName(ctx);
            AppLog.init(ctx);
            GKNetWorkUtil.getInstance(MainApplication.getInstance()).getPageTracker().setReportEnabled(true);
            NetworkManager.fetchCityNum(ctx);
            ConnectionManager.getInstance().init(ctx);
            ctx.startService(buildOptIntent(ctx, 1));
        }
    }

    public static void startPostLogin(Context ctx) {
        ctx.startService(buildOptIntent(ctx, 2));
    }

    /**
     * Load advertisement
     */
    public static void startAdvertisementLoad(Context ctx) {
        ctx.startService(buildOptIntent(ctx, 4));
    }

    /**
     * The body holds the sum of screen width and height, then "*", then the density: a 1080 by
     * 1920 screen gives "<pixel>3000*" followed by the density and "</pixel>".
     */
    private void loadAdvertisement() {
        String sb = "<pixel>" +
                (DensityUtil2.getScreenWidth(this) + DensityUtil2.getScreenHeight(this)) + "*" +
                DensityUtil2.getDensity(this) +
                "</pixel>";

        final AdInfoParser task = new AdInfoParser(new SoapRequest(), this);
        NetworkManager.postRequest(this, "GetAdvertisementPic", sb,
                new MessageListener() {
                    @Override
                    public void onMessage(String result) {
                        task.parse(result);
                        // The parser leaves its result in current; only a reply with status code
                        // "0" is processed.
                        AdvertInfo info = (AdvertInfo) task.current;
                        if (info != null && "0".equals(info.getStatusCode())) {
                            processAdvertisement(info);
                        }
                    }

                    @Override
                    public void onEvent(String code, String message, String detail) {
                    }
                });
    }

    /**
     * An ad with an empty ID clears all stored ads. An ad equal to the stored one whose image file
     * still exists is re-saved as stored. An ad without an image URL replaces any stored copy and
     * is saved without an image. Otherwise the image is downloaded and the ad is saved only once
     * its file exists.
     */
    private void processAdvertisement(final AdvertInfo advert) {
        if (advert != null && TextUtils.isEmpty(advert.getID())) {
            // No ad available, clear all
            AdvertInfoDao.clearAll();
            Logger2.error("---广告全部下架了，全部清空");
            return;
        }

        AdvertInfo existing = AdvertInfoDao.findById(advert.getID());
        if (advert.equals(existing) && FileUtil2.exists(existing.getLocalSaveImageFilePath())) {
            AdvertInfoDao.save(existing);
            return;
        }

        if (TextUtils.isEmpty(advert.getImgUrl())) {
            if (existing != null) {
                // The stored copy is deleted before the new record is saved, so the same ID keeps
                // only the record without an image.
                AdvertInfoDao.deleteById(advert.getID());
            }
            Logger2.error("---图片地址为空，该广告作废， 但是也需要保存，取出来的时候再做处理");
            AdvertInfoDao.save(advert);
        } else {
            Logger2.error("---开始下载广告");
            Target callback = new Target() {
                @Override
                public void onPrepareLoad(Drawable placeHolder) { }

                @Override
                public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                    try {
                        String path = advert.getLocalSaveImageFilePath();
                        ImageUtils.saveBitmap(bitmap, path);
                        // The ad is saved only if the bitmap file is actually on disk; otherwise
                        // it is dropped and a log line written.
                        if (FileUtil2.exists(path)) {
                            Logger2.error("---图片保存成功，保存广告");
                            // The local path is recorded on the ad before saving so the stored
                            // record points at the downloaded image.
                            advert.setLocalPath(path);
                            AdvertInfoDao.save(advert);
                        } else {
                            Logger2.error("---图片保存失败，该广告作废");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Logger2.error("---图片保存失败，该广告作废");
                    }
                }

                @Override
                public void onBitmapFailed(Exception e, Drawable errorDrawable) {
                    Logger2.error("---图片下载失败，该广告作废");
                }
            };

            new ImageFillUtils(this)
                    .setUrl(advert.getImgUrl())
                    .intoTarget(callback);
        }
    }
}
