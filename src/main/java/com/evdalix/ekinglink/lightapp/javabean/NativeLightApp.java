/*
 * Light app that fronts a native third-party application and its badge. launch opens an installed
 * app directly, or first requests an SSO token and passes it in the start scheme URI. When the app
 * is absent it opens the jump or wakeup URL instead. The badge count adds the store's unread
 * number to the record's own, and the per-user settings decide deletability when syncing.
 */
package com.evdalix.ekinglink.lightapp.javabean;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.evdalix.android.phone.framework.net.NetRequest;
import com.evdalix.ekinglink.R;
import com.evdalix.ekinglink.base.AppSettings;
import com.evdalix.ekinglink.base.ToastHelper;
import com.evdalix.ekinglink.common.analytics.EventReporter;
import com.evdalix.ekinglink.jiaobiao.BadgeNumBean;
import com.evdalix.ekinglink.jiaobiao.BadgeNumStore;
import com.evdalix.ekinglink.util.UserSession;
import com.evdalix.ekinglink.util.anim.ActivityNavigator;
import com.evdalix.ekinglink.widget.LoadingDialog;
import com.evdalix.net.callback.MessageListener;
import com.evdalix.net.util.DeviceUtils;

public class NativeLightApp extends LightAppItem {
    /**
     * Per-user settings; the icon field is reused as the non-deletable flag in syncWithLocal.
     */
    protected MoudleDetailBean settings = new MoudleDetailBean();

    protected int unreadCount = 0;

    /**
     * Uses the module id as both the tag and the badge key; a missing badge gives 0 and a negative
     * count is clamped, e.g. -3 becomes 0.
     */
    public void updateUnreadCount() {
        tag = itemBean.getId();
        BadgeNumBean bandge = BadgeNumStore.findByModuleId(itemBean.getId());
        if (null != bandge) {
            setUnreadCount(Math.max(0, bandge.getUnReadNum()));
        } else {
            setUnreadCount(0);
        }
    }

    public NativeLightApp() {
        super();
    }

    @Override
    public void syncWithLocal() {
        super.syncWithLocal();
        if (!TextUtils.isEmpty(settings.getIcon())) {
            if ("true".equals(settings.getIcon())) {
                itemBean.setDeletetype(1);
            } else {
                itemBean.setDeletetype(0);
            }
        }
    }


    @Override
    public boolean launch(final Context context) {
        // Returns false for records that are not native apps, so package handling can go on.
        if (itemBean.isNativeApp()) {
            EventReporter.reportEvent(itemBean.getId(), itemBean.getNewVersion());
            try {
                Intent intent;
                if (AppSettings.isAppInstalled(context, itemBean.getAndroidId())) {
                    // Without a start scheme the package's launch intent is used, with no token
                    // request.
                    if (TextUtils.isEmpty(itemBean.getAndroidStartScheme())) {
                        intent = context.getPackageManager().getLaunchIntentForPackage(itemBean.getAndroidId());
                        ActivityNavigator.startActivity(context, intent);
                    } else {
                        String account = UserSession.getCurrentUserAccount();
                        String userId = UserSession.getUserId();
                        String userName = UserSession.getUserName();
                        // The keys pair by position with the values array below.
                        String[] keys = new String[]{
                                "UserAccount",
                                "Parameter"
                        };
                        // Account, id and name are XML-escaped before String.format inserts them
                        // into the CDATA XML.
                        String[] values = new String[]{
                                UserSession.getCurrentUserAccount(),
                                String.format("<![CDATA[<Parameter><UserAccount>%s</UserAccount><UserID>%s</UserID><UserName>%s</UserName></Parameter>]]>", TextUtils.htmlEncode(String.valueOf(account)), TextUtils.htmlEncode(String.valueOf(userId)), TextUtils.htmlEncode(String.valueOf(userName)))
                        };
                        String url = "GetTokenBySSO";
                        // The request is asynchronous, so launch returns true before a token
                        // arrives and the callbacks do the actual opening.
                        NetRequest.create(url).addParams(keys, values).executeAsync(context, new MessageListener() {
                            @Override
                            public void onMessage(String response) {
                                LoadingDialog.dismiss();
                                try {
                                    if (!TextUtils.isEmpty(response)) {
                                        String token = DeviceUtils.extractTag(response, "Token");
                                        if (!TextUtils.isEmpty(token)) {
                                            // The token is added as the ddssotoken query parameter
                                            // to the start scheme.
                                            Uri uri = Uri.parse(itemBean.getAndroidStartScheme()).
                                                    buildUpon().
                                                    appendQueryParameter("ddssotoken", token).
                                                    build();
                                            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                                            ActivityNavigator.startActivity(context, intent);
                                            return;
                                        }
                                    }

                                    // An empty response or missing Token tag still opens the
                                    // scheme, just without a token.
                                    Uri uri = Uri.parse(itemBean.getAndroidStartScheme());
                                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                                    ActivityNavigator.startActivity(context, intent);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    ToastHelper.getInstance().show(context.getString(R.string.lightapp_open_fail));
                                }
                            }

                            @Override
                            public void onEvent(String code, String status, String message) {
                                LoadingDialog.dismiss();
                                try {
                                    Uri uri = Uri.parse(itemBean.getAndroidStartScheme());
                                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                                    ActivityNavigator.startActivity(context, intent);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    ToastHelper.getInstance().show(context.getString(R.string.lightapp_open_fail));
                                }
                            }
                        });
                    }

                } else {//未安装第三方应用
                    // Warns that the app is missing, then sends the user to a page to get it.
                    ToastHelper.getInstance().show(context.getString(R.string.lightapp_uninstall, itemBean.getName(), itemBean.getName()));
                    Uri uri;
                    // The jump URL is preferred; an empty or null one falls back to the wakeup
                    // URL.
                    String siteUrl = itemBean.getAndroidJumpUrl() == null ? "" : itemBean.getAndroidJumpUrl();
                    if (TextUtils.isEmpty(siteUrl)) {
                        uri = Uri.parse(itemBean.getAndroidWakeupUrl());
                    } else {
                        uri = Uri.parse(siteUrl);
                    }
                    ActivityNavigator.startActivity(context, new Intent(Intent.ACTION_VIEW, uri));
                }
                return true;
            } catch (Exception e) {
                e.printStackTrace();
                ToastHelper.getInstance().show(context.getString(R.string.lightapp_open_fail));
                return true;
            }
        }
        return false;
    }

    /**
     * 获取当前user的setting设置
     */
    public MoudleDetailBean getSettings() {
        return settings;
    }

    public void setUnreadCount(int count) {
        unreadCount = count;
    }

    @Override
    public int getCount(Context context) {
        // Sums both sources, e.g. 2 from the badge store and 3 on the record give 5.
        return unreadCount + getItemBean().getUnReadCount();
    }

    @Override
    public boolean hasNew(Context context) {
        if (null != itemBean) {
            return itemBean.isShowNew();
        } else {
            return false;
        }
    }

    @Override
    public void setVisible(boolean _isVisible) {
    }

    @Override
    public void onAttach() {
    }

    @Override
    public void onDetach() {
    }

}
