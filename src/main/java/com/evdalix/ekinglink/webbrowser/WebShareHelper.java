/*
 * Turns share parameters from a web page (Base64 JSON, plain JSON or a JSONObject) into a
 * ShareEntity and a list of platform names. It hands these to ShareDispatcher and reports each
 * outcome through ShareFinishListener, using the page's channel code. parse must run before share,
 * because share reads only the fields parse fills. For the DOUDOU and Email platforms, a success
 * can open a contact picker instead; the host Activity must then forward onActivityResult. That
 * method sends either a chat message through MessageForwarder or business cards through
 * ContactCardLoader, depending on shareType. The codes this class reports itself are 1 success, 2
 * failure, 3 cancel and 4 bad parameters.
 */
package com.evdalix.ekinglink.webbrowser;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Base64;
import android.webkit.URLUtil;

import com.evdalix.ekinglink.R;
import com.evdalix.ekinglink.base.BitmapUtils;
import com.evdalix.ekinglink.base.ToastHelper;
import com.evdalix.ekinglink.common.analytics.LifecycleTracker;
import com.evdalix.ekinglink.picker.PickerIntents;
import com.evdalix.ekinglink.util.UserSession;
import com.evdalix.ekinglink.widget.LoadingDialog;
import com.im.cache.MessageType;
import com.evtavia.javabean.ImMessage;
import com.im.javabean.addinfo.ChatAddInfo;
import com.im.javabean.addinfo.ImageAddInfo;
import com.im.javabean.addinfo.RichLinkMessage;
import com.im.javabean.addinfo.TextMessageBody;
import com.im.javabean.message.AppNoticePushData;
import com.im.message.ChatMessageSender;
import com.im.message.ContactCardLoader;
import com.im.message.MessageForwarder;
import com.im.message.StringFlagPair;
import com.cyvirex.library.bean.ShareEntity;
import com.cyvirex.library.callback.ShareListener;
import com.cyvirex.library.util.ShareDispatcher;
import com.cyvirex.library.util.ShareHelper;
import com.yuntongxun.ecsdk.ECMessage;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class WebShareHelper implements ShareListener {

    private Context context;
    private ShareFinishListener finishListener;
    private PickerRequestListener pickerListener;
    private ShareEntity shareEntity;
    private AppNoticePushData lightAppInfo;
    /**
     * True sends straight to the first entry of shareChannels; false lets the user choose among
     * all of them.
     */
    private boolean launchMode = false;
    /**
     * Platform names as ShareDispatcher uses them, converted from the page's channel codes in
     * parse; toChannelCode converts them back.
     */
    private List<String> shareChannels = new ArrayList<>();
    /**
     * When true, a successful DOUDOU or Email result opens the contact picker instead of reporting
     * to finishListener.
     */
    private boolean needPicker = false;
    /**
     * businessCard selects the card branch in parse and sendCards after picking; any other value
     * selects the message branch and sendToContacts.
     */
    private String shareType = "message";
    /**
     * Account id taken from businessCardInfo and sent as the card by sendCards; reset to empty on
     * each parse.
     */
    private String account = "";
    /**
     * Holds the card send in progress so refreshCardProgress can read its counts; set to null once
     * all receivers finish.
     */
    private ContactCardLoader cardSender;



    /**
     * Receives each final result: platform name, page channel code (empty when unknown), result
     * code and a message string.
     */
    public interface ShareFinishListener {
        void onWebShareFinish(String platform, String channelCode, int result, String msg);
    }

    /**
     * Returning true means the listener opened its own picker, so the default picker is not
     * started.
     */
    public interface PickerRequestListener {
        boolean onRequestPicker();
    }



    public WebShareHelper(Context context) {
        this.context =context;
    }

    public WebShareHelper setFinishListener(ShareFinishListener listener) {
        this.finishListener = listener;
        return this;
    }

    public WebShareHelper setPickerListener(PickerRequestListener listener) {
        this.pickerListener = listener;
        return this;
    }

    public WebShareHelper setNeedPicker(boolean need){
        this.needPicker = need;
        return this;
    }


    /**
     * Decodes with Base64.DEFAULT and reads the bytes as text in the platform default charset,
     * which is UTF-8 on Android. Invalid Base64, null or empty input leaves all fields unchanged.
     */
    public WebShareHelper parseBase64(String base64Params) {
        if (!TextUtils.isEmpty(base64Params)) {
            try {
                byte[] bytes = Base64.decode(base64Params, Base64.DEFAULT);
                parseJson(new String(bytes));
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
        return this;
    }



    /**
     * Malformed JSON is printed and ignored, so the helper keeps whatever a previous parse stored.
     */
    public WebShareHelper parseJson(String jsonParams) {
        if (!TextUtils.isEmpty(jsonParams)) {
            try {
                JSONObject json = new JSONObject(jsonParams);
                if (json != null) parse(json);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return this;
    }


    /**
     * lightAppInfo is cleared first, even when json is null, but shareEntity is replaced only when
     * a message or business card object is present. The channel list and the content are read in
     * separate try blocks, so a bad list does not stop the content from being read.
     */
    public WebShareHelper parse(JSONObject json) {

        lightAppInfo = null;
        if (json == null) return this;
        launchMode = json.optBoolean("launch", false);//是否直接跳转(true)到分享渠道，还是显示分享渠道选择视图(false)。
        // A missing shareType defaults to message, which selects the second branch below.
        shareType = json.optString("shareType", "message");

        try {
            // Channel codes are appended and unknown codes skipped; for example ["DOUDOU_IM"] adds
            // DOUDOU. The list is not cleared, so channels from an earlier parse on the same
            // helper remain. An exception ends the loop but keeps the entries already added.
            JSONArray shareList = json.has("list") ? json.optJSONArray("list") : null;
            if (shareList != null) {
                for (int i = 0, l = shareList.length(); i < l; ++i) {
                    String channel = shareList.getString(i);
                    switch (channel) {
                        case "WX_SESSION":
                            shareChannels.add("Wechat");
                            break;
                        case "WX_TIMELINE":
                            shareChannels.add("WechatMoments");
                            break;
                        case "QQ_SESSION":
                            shareChannels.add("QQ");
                            break;
                        case "QQ_QZONE":
                            shareChannels.add("QZone");
                            break;
                        case "SINA_WEIBO":
                            shareChannels.add("SinaWeibo");
                            break;
                        case "HNA_WEIBO":
                            shareChannels.add("WORKSOCIAL");
                            break;
                        case "DOUDOU_IM":
                            shareChannels.add("DOUDOU");
                            break;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }



        try {
                // Reset in both branches, so a message share never keeps a card account from an
                // earlier parse.
                account = "";
                // The card branch needs both shareType businessCard and a businessCardInfo key;
                // without the key, even a businessCard share reads the message object.
                if (TextUtils.equals(shareType,"businessCard") && json.has("businessCardInfo")){
                    JSONObject businessCard = json.optJSONObject("businessCardInfo");
                    if (businessCard!=null){
                        String title = businessCard.optString("name");
                        String url = businessCard.optString("url");
                        String detail = businessCard.optString("detail");
                        account = businessCard.optString("account");
                        shareEntity = new ShareEntity(title, detail);
                        try {
                            // appendQueryParameter adds source=doudou even if the URL already has
                            // one: page?x=1 becomes page?x=1&source=doudou. An empty URL stays
                            // empty, and a parse failure keeps the original.
                            if(!TextUtils.isEmpty(url)){
                                Uri uri = Uri.parse(url);
                                url = uri.buildUpon().appendQueryParameter("source", "doudou").build().toString();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        shareEntity.setUrl(url);

                        JSONObject thumbnail = businessCard.optJSONObject("thumbnail");
                        if (thumbnail != null) {
                            String type = thumbnail.optString("type");
                            String thumbnailData = thumbnail.optString("data");
                            if (!TextUtils.isEmpty(thumbnailData)) {
                                // type is matched case-insensitively. url stores the data as an
                                // image address, base64 decodes it to a Bitmap, and any other type
                                // or empty data leaves no thumbnail.
                                if ("url".equalsIgnoreCase(type)) {
                                    shareEntity.setImage(thumbnailData);
                                } else if ("base64".equalsIgnoreCase(type)) {
                                    Bitmap bitmap = BitmapUtils.decodeBase64Bitmap(thumbnailData);
                                    shareEntity.setBitmap(bitmap);
                                }
                            }
                        }
                    }
                }
                else{
                    // Without a message object, the shareEntity from an earlier parse stays, so
                    // share may still send it.
                    JSONObject shareMessage = json.optJSONObject("message");
                    if (shareMessage != null) {
                        String title = shareMessage.optString("title");
                        String url = shareMessage.optString("url");
                        String content = shareMessage.optString("content");
                        shareEntity = new ShareEntity(title, content);
                        try {
                            if(!TextUtils.isEmpty(url)){
                                Uri uri = Uri.parse(url);
                                url = uri.buildUpon().appendQueryParameter("source", "doudou").build().toString();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        shareEntity.setUrl(url);

                        JSONObject thumbnail = shareMessage.optJSONObject("image");
                        if (thumbnail != null) {
                            String type = thumbnail.optString("type");
                            String thumbnailData = thumbnail.optString("data");
                            if (!TextUtils.isEmpty(thumbnailData)) {
                                if ("url".equalsIgnoreCase(type)) {
                                    shareEntity.setImage(thumbnailData);
                                } else if ("base64".equalsIgnoreCase(type)) {
                                    Bitmap bitmap = BitmapUtils.decodeBase64Bitmap(thumbnailData);
                                    shareEntity.setBitmap(bitmap);
                                }
                            }
                        }

                        // Light-app data reuses the message title and content; when present,
                        // sendToContacts sends a light-app message instead of a link or image.
                        JSONObject oAppInfo = shareMessage.optJSONObject("lightAppInfo");
                        if (oAppInfo != null) //轻应用信息
                        {
                            String sModuleId = oAppInfo.optString("id");
                            String sName = oAppInfo.optString("name");
                            String sLogo = oAppInfo.optString("icon");
                            String sOperateParam = oAppInfo.optString("page");
                            String sUrlParam = oAppInfo.optString("param");
                            lightAppInfo = new AppNoticePushData();
                            lightAppInfo.setModuleId(sModuleId);
                            lightAppInfo.setName(sName);
                            lightAppInfo.setOperateParam(sOperateParam);
                            lightAppInfo.setLogo(sLogo);
                            lightAppInfo.setUrlParam(sUrlParam);
                            lightAppInfo.setTitle(title);
                            lightAppInfo.setContent(content);
                        }
                    }
                }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return this;
    }



    /**
     * Needs at least one channel and a parsed shareEntity; otherwise it reports code 4 with an
     * empty platform and channel. Launch mode uses only the first channel and ignores the rest.
     */
    public void share() {
        try {
            if (shareChannels == null || shareChannels.isEmpty()) {
                notifyFinish("", "", 4, context.getString(R.string.share_params_error));
                return;
            }
            if(shareEntity == null){
                notifyFinish("", "",4, context.getString(R.string.share_params_error));
                return;
            }
            if (launchMode) {
                ShareDispatcher.dispatchShare(context, shareChannels.get(0), shareEntity, this);
            } else {
                ShareDispatcher.shareToChannels(context, shareChannels, shareEntity, this);
            }
        } catch (Exception e) {
            // A dispatch exception is also reported as code 4.
            e.printStackTrace();
            notifyFinish("", "", 4, context.getString(R.string.share_params_error));
        }
    }


    /**
     * Called by the share library with a platform name; the share is tracked, then the name is
     * mapped back to the page's channel code.
     */
    @Override
    public void onResult(String platform, int code, String message) {
        LifecycleTracker.trackShare(code, platform);
        notifyFinish(platform, toChannelCode(platform), code, message);
    }


    /**
     * Either opens the contact picker or reports to finishListener, never both. The picker path
     * needs needPicker, a DOUDOU or Email platform, code 1 and an Activity context. Its request
     * code 65285 is the one onActivityResult checks, and the final result comes later from the
     * send started there.
     */
    private void notifyFinish(String platform, String channel, int code, String message) {
        if (needPicker && (platform.equals("DOUDOU") || platform.equals("Email")) && code == 1 && context instanceof Activity) {
            if (pickerListener == null || !pickerListener.onRequestPicker())
                PickerIntents.startPicker(((Activity) context), 65285);
        } else if (finishListener != null)
            finishListener.onWebShareFinish(platform, channel, code, message);
    }


    /**
     * Inverse of the mapping in parse: DOUDOU gives DOUDOU_IM, while Email and any unlisted name
     * give an empty code.
     */
    private String toChannelCode(String platform) {
        switch (platform) {
            case "Wechat":
                return "WX_SESSION";
            case "WechatMoments":
                return "WX_TIMELINE";
            case "QQ":
                return "QQ_SESSION";
            case "QZone":
                return "QQ_QZONE";
            case "SinaWeibo":
                return "SINA_WEIBO";
            case "WORKSOCIAL":
                return "HNA_WEIBO";
            case "DOUDOU":
                return "DOUDOU_IM";
            default:
                return "";
        }
    }


    //region Share to Contacts

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the picker request code 65285 is handled. A result other than RESULT_OK is reported
        // as a DOUDOU cancel with code 3.
        if (requestCode == 65285) {
            if (resultCode != Activity.RESULT_OK) {
                if (finishListener != null)
                    finishListener.onWebShareFinish("DOUDOU", toChannelCode("DOUDOU"), 3, context.getString(R.string.share_cancel));
            } else {
                //  PickerView 选择结果
                List<PickerIntents.PickerItem> transmitRange = PickerIntents.takePickedItems();
                // shareType from the last parse decides whether the picked contacts receive a
                // business card or the shared content.
                if (TextUtils.equals(shareType,"businessCard")){
                    sendCards(transmitRange);
                }
                else {
                    sendToContacts(transmitRange);
                }
            }
        }
    }


    /**
     * Builds one IM message from shareEntity and forwards it to every picked receiver. With no
     * shareEntity it reports failure code 2; with no receivers nothing is sent and no result is
     * reported.
     */
    private void sendToContacts(List<PickerIntents.PickerItem> range) {
        ImMessage pushMsg;
        if (shareEntity != null) {
            if (lightAppInfo == null) //分享link 或者 image
            {
                // A URL makes a rich link. Without one, a bitmap, a resource image or an image
                // address makes an image message, each later source overwriting the earlier
                // thumbnail. With none of these, the text is sent as plain text.
                ChatAddInfo addInfo = null;

                if (!TextUtils.isEmpty(shareEntity.getUrl())) {
                    RichLinkMessage link = new RichLinkMessage();
                    addInfo = link;
                    link.setUrl(shareEntity.getUrl());
                }
                if (shareEntity.getBitmap() != null) {
                    if (addInfo == null) addInfo = new ImageAddInfo();
                    ((ImageAddInfo)addInfo).setThumbnailFileUrl(ShareHelper.saveBitmap(context, shareEntity.getBitmap()));
                }
                if (shareEntity.getImageRes() != 0) {
                    if (addInfo == null) addInfo = new ImageAddInfo();
                    Bitmap shareIcon = ShareHelper.loadImageResource(context, shareEntity.getImageRes());
                    shareIcon = ShareHelper.compressBitmap(shareIcon);
                    ((ImageAddInfo)addInfo).setThumbnailFileUrl(ShareHelper.saveBitmap(context, shareIcon));
                }
                if (!TextUtils.isEmpty(shareEntity.getImage())) {
                    if (addInfo == null) addInfo = new ImageAddInfo();
                    if (URLUtil.isNetworkUrl(shareEntity.getImage())) {
                        ((ImageAddInfo)addInfo).setThumbnailFileUrl(shareEntity.getImage());
                    } else {
                        ((ImageAddInfo)addInfo).setThumbnailFileUrl(shareEntity.getImage());
                    }
                }

                // Rich links carry the text as description plus the title; an image message
                // carries neither.
                if (addInfo == null) {
                    addInfo = new TextMessageBody(shareEntity.getText());
                }
                else if (addInfo instanceof RichLinkMessage)
                {
                    ((RichLinkMessage)addInfo).setDescContent(shareEntity.getText());
                    ((RichLinkMessage)addInfo).setTitle(shareEntity.getTitle());
                }

                // lightAppInfo is null on this path, so the message carries only addInfo.
                pushMsg = ChatMessageSender.getInstance().createChatMessage(UserSession.getCurrentUserAccount(), addInfo, lightAppInfo, false);
                pushMsg.setMsgType(MessageType.CHAT.getCode());
                // The subtype follows the attachment class chosen above: rich text, image or text.
                if (addInfo instanceof RichLinkMessage) {
                    pushMsg.setSubType(ECMessage.Type.RICH_TEXT.ordinal());
                } else if (addInfo instanceof ImageAddInfo) {
                    pushMsg.setSubType(ECMessage.Type.IMAGE.ordinal());
                } else {
                    pushMsg.setSubType(ECMessage.Type.TXT.ordinal());
                }

            } else  //分享轻应用
            {
                // Light-app shares send a fixed localized text with lightAppInfo attached;
                // shareEntity's own text and images are not used.
                TextMessageBody addInfo = new TextMessageBody(context.getString(R.string.app_lightappshare));
                pushMsg = ChatMessageSender.getInstance().createChatMessage(UserSession.getCurrentUserAccount(), addInfo, lightAppInfo, false);
            }
        } else {
            if (finishListener != null)
                finishListener.onWebShareFinish("DOUDOU", toChannelCode("DOUDOU"), 2, context.getString(R.string.share_fail));
            return;
        }

        MessageForwarder forwarder = new MessageForwarder().setMessage(pushMsg);
        // A null or empty range skips forwarding, so finishListener is never called for it.
        if (range != null && range.size()!=0) {
            // onStart shows the loading dialog. Both end callbacks dismiss it and report code 2 or
            // 1, moving to the UI thread when context is an Activity and otherwise running on the
            // caller's thread.
            MessageForwarder.ForwardCallback callback = new MessageForwarder.ForwardCallback() {
                @Override
                public void onStart() {
                    LoadingDialog.showOnMainThread(context, context.getString(R.string.repeat_begining), false);
                }

                @Override
                public void onFailure(ImMessage message, String errMsg) {
                    if (context instanceof Activity)
                        ((Activity) context).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                LoadingDialog.dismiss();
                                if (finishListener != null)
                                    finishListener.onWebShareFinish("DOUDOU", toChannelCode("DOUDOU"), 2, context.getString(R.string.share_fail));
                            }
                        });
                    else {
                        LoadingDialog.dismiss();
                        if (finishListener != null)
                            finishListener.onWebShareFinish("DOUDOU", toChannelCode("DOUDOU"), 2, context.getString(R.string.share_fail));
                    }

                }

                @Override
                public void onSuccess(ImMessage message) {
                    if (context instanceof Activity)
                        ((Activity) context).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                LoadingDialog.dismiss();
                                if (finishListener != null)
                                    finishListener.onWebShareFinish("DOUDOU", toChannelCode("DOUDOU"), 1, context.getString(R.string.share_success));
                            }
                        });
                    else {
                        LoadingDialog.dismiss();
                        if (finishListener != null)
                            finishListener.onWebShareFinish("DOUDOU", toChannelCode("DOUDOU"), 1, context.getString(R.string.share_success));
                    }

                }
            };
            List<StringFlagPair> receivers = new ArrayList<>();
            for (PickerIntents.PickerItem pi : range) {
                // Each receiver is the picked id paired with the flag from
                // PickerIntents.isGroupItem.
                receivers.add(new StringFlagPair(pi.getId(), PickerIntents.isGroupItem(pi)));
            }
            forwarder.setCallback(callback).setReceivers(receivers).forwardAll();
        }

    }


    /**
     * Sends the card for account to each picked receiver through ContactCardLoader; a null or
     * empty list does nothing. The callbacks cast context to Activity, so this path requires an
     * Activity context.
     */
    private void sendCards(final List<PickerIntents.PickerItem> items) {
        if (items!=null && items.size()!=0) {
            // A single receiver shows no dialog at start, and its first callback already completes
            // the send, so no progress dialog appears at all.
            final boolean multiple = items.size() > 1;

            //进度回调
            ContactCardLoader.CardLoadCallback callback = new ContactCardLoader.CardLoadCallback() {
                @Override
                public void onStart() {
                    if (multiple)
                        LoadingDialog.showOnMainThread(context, context.getString(R.string.msg_sharecard_begining), false);
                }

                // Errors and results both only refresh progress; the loader's own counters decide
                // the final summary.
                @Override
                public void onError(String userId, String errMsg) {

                    ((Activity) context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            refreshCardProgress();
                        }
                    });
                }

                @Override
                public void onResult(String msgId) {
                    ((Activity) context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            refreshCardProgress();
                        }
                    });
                }
            };

            // Stored in the field so refreshCardProgress, run from the callbacks, reads this
            // loader's counts.
            cardSender = new ContactCardLoader().setId(account).setCallback(callback);
            List<StringFlagPair> receivers = new ArrayList<>();
            for (PickerIntents.PickerItem pi : items) {
                receivers.add(new StringFlagPair(pi.getId(), PickerIntents.isGroupItem(pi)));
            }
            cardSender.setReceivers(receivers);
            cardSender.load();
        }

    }


    /**
     * Runs on the UI thread after each card callback, and returns early once cardSender is null,
     * so later callbacks do nothing. Example: with 3 receivers, the first two callbacks show
     * progress with finished counts 1 and 2 of a total of 3. The third dismisses the dialog and
     * shows one summary toast.
     */
    private void refreshCardProgress() {
        if (cardSender == null) return;
        if (cardSender.isAllFinished()) {

            LoadingDialog.dismiss();
            // The summary is all succeeded, all failed or mixed; finishListener is not called for
            // card shares.
            if (cardSender.isAllSucceeded()) {
                ToastHelper.getInstance().showToast(context.getString(R.string.msg_sharecard_success));
            } else if (cardSender.isAllFailed()) {
                ToastHelper.getInstance().showToast(context.getString(R.string.msg_sharecard_fail));
            } else {
                ToastHelper.getInstance().showToast(context.getString(R.string.msg_sharecard_some_finish));
            }
            cardSender = null;
        } else {
            LoadingDialog.showDialog(context, context.getString(R.string.msg_sharecard_begining_num, cardSender.getFinishedCount(), cardSender.getTotalCount()));
        }
    }


}
