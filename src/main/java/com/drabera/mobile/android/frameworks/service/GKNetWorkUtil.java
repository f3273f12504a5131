package com.drabera.mobile.android.frameworks.service;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.view.WindowManager;

import com.evdalix.android.ekingutils.TraceLog;
import com.evdalix.net.callback.MessageListener;
import com.evdalix.net.callback.RequestListener;
import com.evdalix.net.callback.TextResponseCallback;
import com.evdalix.net.log.RequestLogger;
import com.evdalix.net.request.EncryptedParam;
import com.evdalix.net.util.ApiException;
import com.evdalix.net.util.AppInfoProvider;
import com.evdalix.net.util.DeviceUtils;
import com.drabera.mobile.android.frameworks.service.httpimpl.GKHttpImpl;
import com.drabera.mobile.android.frameworks.service.parser.RequestBuilder;
import com.drabera.mobile.android.frameworks.service.parser.RequestParams2;
import com.drabera.mobile.android.frameworks.service.parser.WebRequest;
import com.drabera.mobile.android.frameworks.service.statistic.StatisticExtra;
import com.drabera.mobile.android.frameworks.service.statistic.StatisticHolder;
import com.drabera.mobile.android.frameworks.service.statistic.StatisticPageId;
import com.drabera.mobile.android.frameworks.service.tracking.AddressCache;
import com.drabera.mobile.android.frameworks.service.tracking.MapAddress;
import com.drabera.mobile.android.frameworks.service.tracking.PageTracker;
import com.drabera.mobile.android.frameworks.service.tracking.RecordQueue;
import com.drabera.mobile.android.frameworks.service.tracking.WebAddress;
import com.drabera.mobile.android.frameworks.service.util.AppEnvironment;
import com.drabera.mobile.android.frameworks.service.util.CommandXmlParser;
import com.drabera.mobile.android.frameworks.service.util.LanguageConstants;
import com.evdalix.ekinglink.util.url.ServerConfig;

import java.io.IOException;
import java.io.StringReader;
import java.util.List;

import okhttp3.Call;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * 网络工具类<br/>
 *
 * @see GKHttpImpl
 */

public class GKNetWorkUtil extends GKHttpImpl {
    private PageTracker pageTracker = new PageTracker();
    private static GKNetWorkUtil instance;

    public static GKNetWorkUtil getInstance(Context context) {
        if (null == instance) {
            instance = new GKNetWorkUtil(context);
        }
        return instance;
    }

    public static GKNetWorkUtil getSharedInstance(Context context) {
        if (null == instance) {
            instance = new GKNetWorkUtil(context);
        }
        return instance;
    }

    public GKNetWorkUtil(Context context) {
        super(context);
        AddressCache.INSTANCE.addListener(RecordQueue.INSTANCE);
        pageTracker.initialize(context);
    }

    public PageTracker getPageTracker() {
        return pageTracker;
    }


    public void fetchCityNum() {
        requestCityNum();
    }


    private void requestCityNum() {
        if (checkNetwork(appContext, null)) {
            RequestParams2 params = RequestBuilder.buildParams(appContext, appConfig, appInfo,
                                                               "GetCityNum", "");
            RequestListener listener = new RequestListener() {
                @Override
                public void onSuccess(RequestLogger logger) {
                    String params = logger.getParams();
                    String cityNum = "";
                    if (!TextUtils.isEmpty(params)) {
                        cityNum = DeviceUtils.extractTagBetween(params, "int xmlns=\"http://tempuri" +
                                ".org/\"", "int");
                    }
                    AppEnvironment.getInstance().setCityNum(cityNum);
                    checkInfo(false);
                }

                @Override
                public void onError(RequestLogger logger) {
                    AppEnvironment.getInstance().setCityNum("");
                    checkInfo(false);
                }
            };
            WebRequest request = new WebRequest(ServerConfig.getControlUrl().substring(0, ServerConfig.getControlUrl().lastIndexOf('/')) + "/GetCityNumBridge.asmx/GetCityNum", params);
            enqueueWithListener(request, new TextResponseCallback(listener) {

                @Override protected void onBody(String body) {
                    RequestLogger loggerInner = new RequestLogger();
                    loggerInner.setResponse(body);
                    if (TextUtils.isEmpty(body)) {
                        loggerInner.setErrorCode("ERROR_INTERFACE_RESULT_NULL");
                        loggerInner.setErrorMessage("业务接口无返回数据");
                        listener.deliverError(loggerInner);
                        return;
                    }
                    String params = DeviceUtils.unescapeXml(body);
                    loggerInner.setParams(params);
                    listener.deliverSuccess(loggerInner);
                }
            });
        } else {
            TraceLog.error("网络连接失败");
        }
    }

    /**
     * 检查信息
     */
    public void checkInfo(boolean hasChecked) {

        StringBuilder params = new StringBuilder();
        params.append("<Params>");
        if (AppEnvironment.getInstance().isForceReload()) {
            params.append("<AppDownload>AppDownload</AppDownload>");
        }
        String usedDevice = "com.evdalix.andoird.control";
        if (DeviceUtils.isPackageInstalled(appContext, usedDevice)) {
            params.append("<MDMManagedFlag>MDMManaged</MDMManagedFlag>");
        }
        params.append("<CityNum>").append(AppEnvironment.getInstance().getCityNum())
                .append("</CityNum>").append("</Params>");
        postRequest("checkInfo", params.toString(), new MessageListener() {
            @Override
            public void onMessage(String s) {
                if (!TextUtils.isEmpty(s)) {
                    String commands = DeviceUtils.extractTag(s, "Commands");
                    if (!TextUtils.isEmpty(commands)) {
                        StatisticHolder statisticHolder =
                                CommandXmlParser.parseCommands("<Commands>" + commands + "</Commands>");
                        try {
                            if (!hasChecked) {
                                handleCommands(statisticHolder);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

                if (!hasChecked) {
                    updateDeviceToken(null);
                }

            }

            @Override
            public void onEvent(String s, String s1, String s2) {

            }
        });

    }

    private void handleCommands(final StatisticHolder statisticHolder) {
        if (!TextUtils.isEmpty(statisticHolder.getQueryDev())) {
            String param = DeviceUtils.buildDeviceInfoXml(appContext);
            String paramBuilder = "<Params>" + param + "</Params>";
            postRequest(statisticHolder.getQueryDev(), paramBuilder, new MessageListener() {
                @Override
                public void onMessage(String s) {

                }

                @Override
                public void onEvent(String s, String s1, String s2) {

                }
            });

        }

        StatisticExtra extra = statisticHolder.getExtra();
        if (extra != null) {
            String verUpgradeId = extra.getVerUpgradeId();
            if ("2".equals(verUpgradeId) || "3".equals(verUpgradeId)) {
                showUpdateDialog(Integer.parseInt(verUpgradeId), statisticHolder);
            }
        }
    }


    private void showUpdateDialog(final int flag, final StatisticHolder statisticHolder) {

        String dialogTitleString = appConfig.getLanguage().equalsIgnoreCase(LanguageConstants.chinese) ? "发现新版本" : "New Version";
        String dialogMassageString = appConfig.getLanguage().equalsIgnoreCase(LanguageConstants.chinese) ?
                "V " + statisticHolder.getExtra().getVerNumber() + " 发布了\n" + statisticHolder.getExtra().getVerDescCn() :
                "V " + statisticHolder.getExtra().getVerNumber() + " released\n" + statisticHolder.getExtra().getVerDescEn();
        String positiveString = appConfig.getLanguage().equalsIgnoreCase(LanguageConstants.chinese) ? "立即升级" : "Upgrade Now";
        String negativeString =  "";


        Drawable icon = null;
        List<PackageInfo> packages;
        PackageManager pm;
        String packageName = appContext.getPackageName();
        pm = appContext.getPackageManager();
        packages = pm.getInstalledPackages(0);
        for (int i = 0; i < packages.size(); i++) {
            PackageInfo packageInfo = packages.get(i);
            if (packageInfo.packageName.equalsIgnoreCase(packageName)) {
                icon = packageInfo.applicationInfo.loadIcon(appContext.getPackageManager());
                break;
            }
        }


        if (flag == 2) {
            negativeString = appConfig.getLanguage().equalsIgnoreCase(LanguageConstants.chinese) ?
                    "以后再说" : "Later";
        } else if (flag == 3) {
            negativeString = appConfig.getLanguage().equalsIgnoreCase(LanguageConstants.chinese) ? "取消" : "Cancel";
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(appContext);
        builder.setMessage(dialogMassageString)
                .setTitle(dialogTitleString);
        builder.setIcon(icon);
        builder.setPositiveButton(positiveString, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(statisticHolder.getExtra().getVerUrl()));
                intent.setClassName("com.android.browser", "com.android.browser.BrowserActivity");
                appContext.startActivity(intent);
                appContext.stopService(intent);

            }
        }).setNegativeButton(negativeString, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                if (flag == 3) {
                    Intent intent = new Intent(Intent.ACTION_MAIN);
                    intent.addCategory(Intent.CATEGORY_HOME);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    appContext.startActivity(intent);
                    android.os.Process.killProcess(android.os.Process.myPid());
                }

            }
        });
        AlertDialog dialog = builder.create();
        dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_DIALOG);
        dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }


    /**
     * 更新token值
     *
     * @param listener message
     */
    private void updateDeviceToken(MessageListener listener) {

        String language =
                appConfig.getLanguage().equals(LanguageConstants.english) ? "EN" : "CN";
        postRequest("UpdateDeviceAppToken",
                    "<Params><TokenValue>" + appInfo.getDeviceId(appContext) + "_" +
                            appInfo
                                    .getPackageName(appContext) + "</TokenValue " +
                            "><PushLanguage>" + language + "</PushLanguage></Params>",
                    listener);
    }

    /**
     * 记录登录后的相关信息
     *
     * @param account         账号
     * @param whetherToRecord 是否记录
     * @param loginCode       登陆码
     * @param loginResult     登陆结果
     * @param platform        登录平台
     */
    public void recordLogin(final String account, final boolean whetherToRecord,
                            String loginCode, String
                                    loginResult, String
                                    platform,
                            final MessageListener listener) {

        String params = "<Params>"
                + "<LoginCode>" + loginCode + "</LoginCode>"
                + "<LoginResult>" + loginResult + "</LoginResult>"
                + "<Platform>" + platform + "</Platform>"
                + "</Params>";

        if (!TextUtils.isEmpty(account)) {
            appConfig.setAccount(account);
        }

        postRequest("LoginRecord", params, new MessageListener() {
            @Override
            public void onMessage(String s) {
                if (!TextUtils.isEmpty(s)) {
                    String recordId = DeviceUtils.extractTag(s, "LoginRecord");
                    if (!TextUtils.isEmpty(recordId)) {
                        if (whetherToRecord) {
                            pageTracker.forgetObject(recordId);
                        }
                        RecordQueue.INSTANCE.enqueueRecord(appContext, recordId);
                    }
                }

                if (listener != null) {
                    listener.onMessage(s);
                }
            }

            @Override
            public void onEvent(String s, String s1, String s2) {
                if (listener != null) {
                    listener.onEvent(s, s1, s2);
                }
            }
        });
    }



    public void updateLoginInfo(String loginRecordId, String country, String province, String city, String longitude,
                                String latitude, String networkType, final MessageListener listener) {
        String url = "UpdateLoginInfo";
        String xml = "<Params><Info><LoginRecordID>" + loginRecordId + "</LoginRecordID><Country>" + country + "</Country>" +
                "<Province>" + province + "</Province><City>" + city + "</City><Longitude>" + longitude + "</Longitude>" +
                "<Latitude>" + latitude + "</Latitude><NetworkType>" + networkType + "</NetworkType></Info></Params>";
        postRequest(url, xml, listener);
    }

    /**
     * 绑定账户
     *
     * @param useAccount 要绑定的账户
     * @param listener   message
     */
    public void changeDevAccountBind(String useAccount, final MessageListener listener) {
        if (!TextUtils.isEmpty(useAccount)) {
            appConfig.setAccount(useAccount);
        }
        postRequest("ChangeDevAccountBind",
                    "<Params>" + "<UseAccount>" + useAccount + "</UseAccount>" + "<DeviceId>" +
                            appInfo.getDeviceId(appContext) + "</DeviceId>" + "</Params>",
                    listener);
    }

    /**
     * 更新访问应用时间
     *
     * @param listener message
     */
    public void updateVisitTime(final MessageListener listener) {
        String params = "<Params>" + "<VisitRecordID>" + AppEnvironment.getInstance().getVisitRecordId() +
                "</VisitRecordID>" + "</Params>";
        MapAddress address = AddressCache.INSTANCE.getMapAddress();
        WebAddress detail = AddressCache.INSTANCE.getWebAddress();
        if (address != null) {
            params = "<Params><VisitRecordID>" + AppEnvironment.getInstance().getVisitRecordId() +
                    "</VisitRecordID><Country>" + address.getCountry() + "</Country><Province>" + address.getProvince() +
                    "</Province><City>" + address.getCity() + "</City><Longitude>" + address.getLongitude() +
                    "</Longitude><Latitude>" + address.getLatitude() + "</Latitude></Params>";

        } else if (detail != null) {
            params = "<Params><VisitRecordID>" + AppEnvironment.getInstance().getVisitRecordId() +
                    "</VisitRecordID><Country>" + detail.getCountry() + "</Country><Province>" + detail.getArea() +
                    "</Province><City>" + detail.getCity() + "</City><Longitude></Longitude><Latitude></Latitude></Params>";

        }

        postRequest("UpdateVisitTime", params, listener);
    }

    /**
     * 版本更新
     *
     * @param listener message
     */
    public void checkAppVersion(String appid, String version, final MessageListener listener) {
        postRequest("CheckAppInfo",
                    "<Params><AppID>" + appid + "</AppID><AppVer>" + version + "</AppVer>" +
                            "<CityNum>" + AppEnvironment.getInstance().getCityNum() + "</CityNum></Params>",
                    listener);
    }

    /**
     * 新增流量统计模块的访问数据
     *
     * @param moduleName 模块名称
     * @param listener   message
     */
    public void addVisitModuleRecord(final String moduleName, final MessageListener listener) {
        String params = "<Params><DevID>" + AppInfoProvider.getInstance().getDeviceId(appContext) +
                "</DevID><AppID>" + AppInfoProvider.getInstance().getPackageName(appContext) +
                "</AppID><Appver>" + appInfo.getAppVersion(appContext) +
                "</Appver><ModuleName>" + moduleName + "</ModuleName></Params>";
        postRequest("AddVisitModuleRecord", params, new MessageListener() {
            @Override
            public void onMessage(String s) {
                /*
                 * 请求成功 获取 VisitRecordID 存储
                 */
                XmlPullParserFactory factory;
                XmlPullParser pullParser;

                try {
                    factory = XmlPullParserFactory.newInstance();
                    factory.setNamespaceAware(true);
                    pullParser = factory.newPullParser();

                    StringReader stringReader = new StringReader(s);
                    pullParser.setInput(stringReader);

                    int eventType = pullParser.getEventType();
                    String tagName = null;
                    while (eventType != XmlPullParser.END_DOCUMENT) {
                        switch (eventType) {

                            case XmlPullParser.START_DOCUMENT:

                                break;
                            case XmlPullParser.START_TAG:
                                tagName = pullParser.getName();
                                if (tagName.equals("VisitRecordID")) {
                                    String VisitRecordID = pullParser.nextText();
                                    AppEnvironment.getInstance().putParam(moduleName, VisitRecordID);

                                }

                                break;

                        }
                        eventType = pullParser.next();
                    }
                } catch (XmlPullParserException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }

                listener.onMessage(s);
            }

            @Override
            public void onEvent(String s, String s1, String s2) {
                listener.onEvent(s, s1, s2);
            }
        });

    }

    /**
     * 更新流量统计模块访问时间
     */
    public void updateModuleVisitTime(String moduleName, final MessageListener listener) {
        String visitId = AppEnvironment.getInstance().getParam(moduleName);
        if (!TextUtils.isEmpty(visitId)) {
            String param = "<Params><VisitModuleRecordID>" + visitId + "</VisitModuleRecordID></Params>";
            postRequest("UpdateModuleVisitTime", param, listener);
        }
    }

    /**
     * 异常收集
     *
     * @param exception exception内容
     * @param listener  message
     */
    public void addException(String exception, final MessageListener listener) {
        postRequest("AddException", "<Params><Account>" + appConfig.getAccount() + "</Account>"
                            + "<DevID>" + appInfo.getDeviceId(appContext) + "</DevID><AppID>" + appInfo.getPackageName(appContext)
                            +
                            "</AppID><Appver>" + appInfo.getAppVersion(appContext) + "</Appver><strException>" +
                            exception + "</strException></Params>",
                    listener);
    }

    public void addVisitRecord(String country, String province, String city, String longitude, String latitude,
                               boolean startLocation) {
        MapAddress mapAddress =
                new MapAddress(country, province, city, longitude, latitude, startLocation);
        saveVisitRecord(mapAddress);
    }

    public void saveVisitRecord(MapAddress mapAddress) {
        AddressCache.INSTANCE.setMapAddress(mapAddress);
    }

    public void addVisitDetail(String ip, String country, String area, String region, String city,
                               String county, String isp, String countryId, String areaId, String regionId,
                               String cityId, String countyId, String ispId, boolean success) {
        WebAddress address =
                new WebAddress(ip, country, area, region, city, county, isp, countryId, areaId, regionId, cityId,
                               countyId, ispId, success);

        saveVisitDetail(address);
    }

    public void saveVisitDetail(WebAddress address) {
        AddressCache.INSTANCE.setWebAddress(address);
    }

    public Call postRequest(String methodName, String xmlParam, final MessageListener listener) {
        return requestApi(methodName, xmlParam, new RequestListener() {
            @Override
            public void onSuccess(RequestLogger logger) {
                if (listener != null) {
                    listener.onMessage(logger.getParams());
                }
            }

            @Override
            public void onError(RequestLogger logger) {
                if (listener != null) {
                    listener.onEvent(logger.getErrorCode(), logger.getErrorCode(),
                                     logger.getErrorMessage());
                }
            }
        });
    }

    public Call postRequestWithParams(String methodName, List<EncryptedParam> params,
                                      boolean encrypted, final MessageListener listener) {
        String xml = RequestBuilder.buildParamsXml(params, encrypted);
        return postRequest(methodName, xml, listener);
    }

    public String postRequestSync(String methodName, List<EncryptedParam> params, boolean encrypted)
            throws ApiException {
        String xml = RequestBuilder.buildParamsXml(params, encrypted);
        return executeRequest(methodName, xml);
    }
}
