/*
 * Shows a link-share card whose title and description come from a RichLinkMessage add-info,
 * optionally branded by AppNoticePushData. The picture is the push logo when the push data has a
 * name, else the RichLinkMessage's preferred URL for this direction, else no picture. A tap with
 * AppNoticePushData opens the light app the same way LightAppShareAdapter does. Otherwise it opens
 * the link's URL in a web page.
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
import com.evdalix.ekinglink.util.ActivityNavigator;
import com.evdalix.ekinglink.util.ViewHolderUtils;
import com.evdalix.ekinglink.util.imagefill.ImageFill;
import com.evtavia.javabean.ImMessage;
import com.im.javabean.addinfo.RichLinkMessage;
import com.im.javabean.message.AppNoticePushData;
import com.im.javabean.message.ChatUserData;

/**
 * 链接分享
 */
public class LinkShareAdapter extends BaseChatAdapter {

    public LinkShareAdapter(Context context, ChatMessageAdapter adapter, boolean isSend) {
        super(context, adapter, isSend);
    }

    @Override
    public void bindItem(int position, View contentView, ViewGroup parent, ImMessage message, boolean execCallback) {
        super.bindItem(position, contentView, parent, message, execCallback);

        // The add-info must be a RichLinkMessage or null. A null value clears title and content and
        // skips the fallback image.
        RichLinkMessage add = (RichLinkMessage) message.getChatAddInfo();
        ChatUserData item = message.getChatUserData();
        // "" means no picture has been chosen yet. Later steps fill it in or leave it empty.
        String mShareImageUrlStr = "";

        TextView mAppName = ViewHolderUtils.findViewCached(contentView, R.id.text_chat_share_appname);
        View mAppNameLine = ViewHolderUtils.findViewCached(contentView, R.id.view_chat_share_appname_line);

        // The branding needs a non-empty name. Push data with an empty name is treated like a
        // plain link, and its logo is not used.
        if(item!=null&&item instanceof AppNoticePushData&&!TextUtils.isEmpty(((AppNoticePushData) item).getName())){

            AppNoticePushData push = (AppNoticePushData) item;
            mAppName.setVisibility(View.VISIBLE);
            mAppNameLine.setVisibility(View.VISIBLE);
            mAppName.setText(push.getName());
            mShareImageUrlStr = push.getLogo();
        }else{
            mAppName.setVisibility(View.GONE);
            mAppNameLine.setVisibility(View.GONE);
        }

        if(add!=null){//标题和内容取RichLinkMessage里面的，没有微应用图标时也取其中的图片

            TextView mShareTitle = ViewHolderUtils.findViewCached(contentView, R.id.text_chat_share_title);
            mShareTitle.setText(add.getTitle());
            TextView mShareContent = ViewHolderUtils.findViewCached(contentView, R.id.text_chat_share_content);
            mShareContent.setText(add.getDescContent());

            // The fallback also applies when a named push has an empty logo. For example, name "A"
            // with logo "" shows the name and uses add.getPreferredUrl(isSend).
            if (TextUtils.isEmpty(mShareImageUrlStr)) {
                mShareImageUrlStr = add.getPreferredUrl(isSend);
            }
        } else {
            // The texts are cleared so a recycled row does not keep the previous card's title and
            // description.
            TextView mShareTitle = ViewHolderUtils.findViewCached(contentView, R.id.text_chat_share_title);
            mShareTitle.setText("");
            TextView mShareContent = ViewHolderUtils.findViewCached(contentView, R.id.text_chat_share_content);
            mShareContent.setText("");
        }
        // An empty URL clears the drawable, so the previous card's picture is not left on a
        // recycled view.
        if (!TextUtils.isEmpty(mShareImageUrlStr)) {
            ImageView mShareLogoImage = ViewHolderUtils.findViewCached(contentView, R.id.image_chat_share);
            new ImageFill(context).setUrl(mShareImageUrlStr).into(mShareLogoImage);
        } else {
            ImageView mShareLogoImage = ViewHolderUtils.findViewCached(contentView, R.id.image_chat_share);
            mShareLogoImage.setImageDrawable(null);
        }
    }
    @Override
    public void onMessageClick(View parent, View clickedView, ImMessage message) {
        // Same cast as in bindItem, so a non-null add-info must be a RichLinkMessage.
        RichLinkMessage add=(RichLinkMessage)message.getChatAddInfo();
        ChatUserData item = message.getChatUserData();

        // Unlike binding, a tap tests only the type. Push data with an empty name still opens the
        // light app rather than the link.
        if(item!=null&&item instanceof AppNoticePushData){//微应用分享处理
            if (context instanceof ACT_OpenlightAppBase) {
                final ACT_OpenlightAppBase mLightAppBase = (ACT_OpenlightAppBase) context;
                AppNoticePushData pushData = (AppNoticePushData) item;
                mLightAppBase.openApp(pushData.getModuleId(), pushData.getOperateParam(), pushData.getUrlParam());
            } else {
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
                                ToastHelper.getInstance().showToast(errorMsg);
                            }
                        });
                option.open(pushData.getModuleId());
                option.openApp();
            }
            LifecycleTracker.reportEvent("点击微应用分享消息","");
        } else if (add != null) {//非微应用分享的情况
            ActivityNavigator.openWebUrl(context, add.getUrl());
            LifecycleTracker.reportEvent("点击链接消息","");
        }
    }


    @Override
    public int getLayoutId() {
        // Same media layouts as the other share cards.
        if (isSend) {
            return R.layout.item_chat_message_pn_media_send;
        }else {
            return R.layout.item_chat_message_pn_media_receive;
        }
    }



}
