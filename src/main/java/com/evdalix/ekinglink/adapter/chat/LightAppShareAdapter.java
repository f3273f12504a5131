/*
 * Shows a shared light-app card and opens the app on a tap. Binding fills the app name, title,
 * content and logo from AppNoticePushData user data, and only hides the name row for anything
 * else. A tap opens the module directly when the context is an ACT_OpenlightAppBase. Otherwise it
 * configures an OpenLightAppHelper with a loading indicator, start path, start params and an error
 * toast.
 */
package com.evdalix.ekinglink.adapter.chat;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evdalix.ekinglink.R;
import com.evdalix.ekinglink.adapter.ChatMessageAdapter;
import com.evdalix.ekinglink.base.ToastHelper;
import com.evdalix.ekinglink.common.analytics.LifecycleTracker;
import com.evdalix.ekinglink.lightapp.activity.ACT_OpenlightAppBase;
import com.evdalix.ekinglink.lightapp.utils.OpenLightAppHelper;
import com.evdalix.ekinglink.util.ViewHolderUtils;
import com.evdalix.ekinglink.util.imagefill.ImageFill;
import com.evtavia.javabean.ImMessage;
import com.im.javabean.message.AppNoticePushData;
import com.im.javabean.message.ChatUserData;

/**
 * 微应用分享
 */
public class LightAppShareAdapter extends BaseChatAdapter {


    public LightAppShareAdapter(Context context, ChatMessageAdapter adapter, boolean isSend) {
        super(context, adapter, isSend);
    }

    @Override
    public void bindItem(int position, View contentView, ViewGroup parent, ImMessage message, boolean execCallback) {
        // The common bubble parts are bound first. The card content below is written on top of
        // them.
        super.bindItem(position, contentView, parent, message, execCallback);

        ChatUserData item = message.getChatUserData();
        TextView mAppName = ViewHolderUtils.findViewCached(contentView, R.id.text_chat_share_appname);
        View mAppNameLine = ViewHolderUtils.findViewCached(contentView, R.id.view_chat_share_appname_line);

        // Title, content and logo are written only in this branch. The other branch resets just
        // the name row.
        if(item!=null&&item instanceof AppNoticePushData) {

            AppNoticePushData push = (AppNoticePushData) item;
            // The name and its divider line share one visibility. For example, an empty name hides
            // both.
            int nameVisibility = TextUtils.isEmpty(push.getName()) ? View.GONE : View.VISIBLE;
            mAppName.setVisibility(nameVisibility);
            mAppNameLine.setVisibility(nameVisibility);

            mAppName.setText(push.getName());

            TextView mShareTitle = ViewHolderUtils.findViewCached(contentView, R.id.text_chat_share_title);
            mShareTitle.setText(push.getTitle());

            TextView mShareContent = ViewHolderUtils.findViewCached(contentView, R.id.text_chat_share_content);
            mShareContent.setText(push.getContent());

            ImageView mShareLogoImage = ViewHolderUtils.findViewCached(contentView, R.id.image_chat_share);
            new ImageFill(context).setUrl(push.getLogo()).into(mShareLogoImage);
        }else{
            mAppName.setVisibility(View.GONE);
            mAppNameLine.setVisibility(View.GONE);
        }
    }
    @Override
    public void onMessageClick(View parent, View clickedView, ImMessage message) {
        ChatUserData item = message.getChatUserData();

        // Messages without AppNoticePushData ignore taps and report no event.
        if(item!=null&&item instanceof AppNoticePushData){
            // Inside a light-app activity, the host opens the module with its operate param and
            // URL param.
            if (context instanceof ACT_OpenlightAppBase) {
                final ACT_OpenlightAppBase mLightAppBase = (ACT_OpenlightAppBase) context;
                AppNoticePushData pushData = (AppNoticePushData) item;
                mLightAppBase.openApp(pushData.getModuleId(), pushData.getOperateParam(), pushData.getUrlParam());
            } else {
                // The tag is the class's simple name plus "loadLightApp".
                OpenLightAppHelper helper = new OpenLightAppHelper(context)
                        .setShowLoading(true)
                        .setTag(getClass().getSimpleName() + "loadLightApp");
                AppNoticePushData pushData = (AppNoticePushData) item;
                OpenLightAppHelper option = helper.setStartPath(pushData.getOperateParam())
                        .setStartParams(pushData.getUrlParam())
                        .setListener(new OpenLightAppHelper.Listener() {

                            @Override
                            public void onError(String errorMsg) {
                                super.onError(errorMsg);
                                // After the listener's own handling, the error message is shown as
                                // a toast.
                                ToastHelper.getInstance().showToast(errorMsg);
                            }
                        });
                // The module id is handed over through open before openApp is called on the same
                // configured helper.
                option.open(pushData.getModuleId());
                option.openApp();
            }
            LifecycleTracker.reportEvent("点击微应用分享消息","");
        }
    }


    @Override
    public int getLayoutId() {
        // Sent and received rows use the media card layouts that LinkShareAdapter and
        // PublicNumberMediaAdapter also use.
        if (isSend) {
            return R.layout.item_chat_message_pn_media_send;
        }else {
            return R.layout.item_chat_message_pn_media_receive;
        }
    }



}
