/*
 * Shows one service-account article in an embedded WebView and lets the user forward or share it
 * according to the level the page itself grants. The static start methods build a
 * PublicNumberMessage from an entity item, a bean, or a chat message and pass it in the intent.
 * loadData requests an SSO token, and onGetSsoToken loads the URL once the response event arrives,
 * adding the token as a query parameter when one is held. Page scripts reach JsBridge to read that
 * token, open the account info, or set the share level. The share level rebuilds the popup menu
 * and turns the watermark on or off, but only after the first page has finished loading.
 */
package com.evdalix.ekinglink.pn;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.Uri;
import android.support.v7.widget.ListPopupWindow;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.widget.AdapterView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.evdalix.android.ekingutils.DensityUtils;
import com.evdalix.ekinglink.R;
import com.evdalix.ekinglink.adapter.ShareMenuAdapter;
import com.evdalix.ekinglink.base.DateUtils;
import com.evdalix.ekinglink.base.DensityUtil2;
import com.evdalix.ekinglink.base.ToastHelper;
import com.evdalix.ekinglink.common.activity.ACT_Base;
import com.evdalix.ekinglink.common.analytics.LifecycleTracker;
import com.evdalix.ekinglink.javabean.MenuItem2;
import com.evdalix.ekinglink.picker.PickerIntents;
import com.evdalix.ekinglink.pn.biz.MessageActions;
import com.evdalix.ekinglink.pn.biz.beans.PublicNumberBean;
import com.evdalix.ekinglink.pn.biz.beans.PublicNumberMessage;
import com.evdalix.ekinglink.pn.biz.beans.PublicNumberMsgEntity;
import com.evdalix.ekinglink.pn.biz.event.ResponseEvent;
import com.evdalix.ekinglink.pn.tools.Flux;
import com.evdalix.ekinglink.util.FileOpenUtil;
import com.evdalix.ekinglink.util.UserSession;
import com.evdalix.ekinglink.util.anim.ActivityNavigator;
import com.evdalix.ekinglink.webbrowser.WebBrowserController;
import com.evdalix.ekinglink.widget.LoadingDialog;
import com.evdalix.ekinglink.widget.SlantedTextView;
import com.im.cache.MessageType;
import com.evtavia.javabean.ImMessage;
import com.im.javabean.addinfo.ChatAddInfo;
import com.im.javabean.addinfo.TextMessageBody;
import com.im.javabean.message.ChatPubUserData;
import com.im.javabean.message.ChatUserData;
import com.im.message.ChatMessageSender;
import com.im.message.MessageForwarder;
import com.im.message.StringFlagPair;
import com.cyvirex.library.bean.ShareEntity;
import com.cyvirex.library.callback.ShareChannels;
import com.cyvirex.library.callback.ShareListener;
import com.cyvirex.library.util.ShareDispatcher;
import com.tencent.smtt.sdk.WebView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.simple.eventbus.Subscriber;

/**
 * 服务号消息列表中看内容
 */
public class ACT_PublicNumberMsgViewer extends ACT_Base implements View.OnClickListener {

    private WebView webView;
    private ProgressBar progressBar;
    private RelativeLayout watermarkLayout;

    /**
     * Filled from the intent extra in loadMsgFromIntent and null if the extra is absent; every
     * method that reads it checks for null first.
     */
    private PublicNumberMessage msg;  // 公众号消息
    /**
     * Replaced by a new ListPopupWindow each time initPopupMenu runs, so its items always follow
     * the menuType in force at that moment.
     */
    private ListPopupWindow menuPopup = null;
    private List<MenuItem2> menuItems;
    private ShareMenuAdapter menuAdapter;

    private String ssoToken = null;
    /**
     * These two are volatile because JsBridge.getToken reads them on the web engine's thread while
     * the main thread writes them. tokenOrigin is the origin of the URL the token was issued for,
     * and currentPageUrl is the last page started or finished.
     */
    private volatile String tokenOrigin = null;
    private volatile String currentPageUrl = null;
    private WebBrowserController webViewHelper;

    /**
     * Stays false until the first onPageFinished, so share levels posted by the page before then
     * are stored but do not rebuild the menu or show the watermark.
     */
    private boolean shareEnabled = false;
    /**
     * Changed only through updateShareState, which is reached from onPageFinished and from the
     * bridge methods.
     */
    private int menuType = 0; // 0:仅查看公众号 1:公众号可以内部共享 2 :公众号可以外部共享

    /**
     * Builds the message from the item at index in the entity's list, which must be in range
     * because List.get throws otherwise. The entity supplies the account id, name and creation
     * date. setMsg(true) makes the watermark possible once sharing is enabled.
     */
    public static void startFromEntity(Context context, PublicNumberMsgEntity msgEntity, int index) {
        PublicNumberMsgEntity.Item msgItem = msgEntity.getItemList().get(index);
        PublicNumberMessage msg = new PublicNumberMessage();
        msg.setUrl(msgItem.getUrl());
        msg.setPublicNumId(msgEntity.getPublicNumberId());
        msg.setContent(msgItem.getContent());
        msg.setTitle(msgItem.getTitle());
        msg.setPicUrl(msgItem.getPicUrl());
        msg.setAccount(msgEntity.getPublicNumberName());
        msg.setTime(DateUtils.formatDateOnly(msgEntity.getCreateTime()));
        msg.setMsg(true);
        startWithMessage(context, msg);
    }

    /**
     * Opens an arbitrary URL under an account: the account name serves as both title and content,
     * no account or time is set, and setMsg(false) keeps the watermark hidden at every share
     * level.
     */
    public static void startFromBean(Context context, PublicNumberBean bean, String url) {
        PublicNumberMessage msg = new PublicNumberMessage();
        msg.setUrl(url);
        msg.setPublicNumId(bean.getPublicNumID());
        msg.setContent(bean.getPublicNumName());
        msg.setTitle(bean.getPublicNumName());
        msg.setPicUrl(bean.getPicUrl());
        msg.setMsg(false);
        startWithMessage(context, msg);
    }

    public static void startWithMessage(Context context, PublicNumberMessage msg) {
        Intent intent = new Intent(context, ACT_PublicNumberMsgViewer.class);
        // The extra key must match the one read in loadMsgFromIntent.
        intent.putExtra("EXTRA_PublicNumberMsg", msg);
        ActivityNavigator.startActivity(context, intent);
    }

    /**
     * Used when opening a service-account card from a chat; the watermark can appear only when the
     * chat data's type is exactly "2".
     */
    public static void startFromChat(Context mContext, ChatPubUserData chat) {
        PublicNumberMessage msg = new PublicNumberMessage();
        msg.setUrl(chat.getFullUrl());
        msg.setPublicNumId(chat.getPubId());

        msg.setContent(chat.getContent());
        msg.setTitle(chat.getTitle());
        msg.setPicUrl(chat.getPubHeadUrl());
        msg.setAccount(chat.getPubName());
        msg.setMsg(TextUtils.equals("2", chat.getType()));
        startWithMessage(mContext, msg);
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.ui_pn_common;
    }

    @Override
    protected void onContentViewReady(final View contentView) {
        watermarkLayout = (RelativeLayout) findViewById(R.id.layout_watermark);
        progressBar = (ProgressBar) findViewById(R.id.progress);
        titleRightImage.setImageResource(R.drawable.ic_menu_more);
        titleRightImage.setVisibility(View.VISIBLE);
        // The message must be loaded before initState and initWebView, because the watermark and
        // menu code read msg. initState runs before the WebView exists, which is why
        // setWatermarkVisible checks webView for null.
        loadMsgFromIntent();
        initState();
        initWebView();
    }

    @Override
    protected void loadData() {
        // Done before the token request is sent. The page is not loaded here: the WebView loads it
        // when onGetSsoToken receives the response event.
        Flux.attach(this);
        if (null != msg) {
            setTitle(msg.getTitle());
            loadPublicNumberUrl(msg.getUrl());
        }
    }

    @Override
    protected void bindListeners() {
        titleLeftLayout.setOnClickListener(this);
        titleRightImage.setOnClickListener(this);
    }

    private void initWebView() {
        webView = (WebView) findViewById(R.id.web_view);

        webViewHelper = new WebBrowserController(this, webView);
        webViewHelper.setCallback(new WebBrowserController.WebBrowserCallback() {

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Tracking every page start keeps the origin check in JsBridge.getToken tied to
                // the page now showing, not to the first URL.
                currentPageUrl = url;
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                currentPageUrl = url;
                progressBar.setVisibility(View.GONE);
                // Marks sharing as enabled while keeping whatever level the page has posted so
                // far, for example 2. This is the first call that can apply that level, which
                // rebuilds the menu.
                updateShareState(true, menuType);
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                progressBar.setProgress(newProgress);
                super.onProgressChanged(view, newProgress);
            }

            @Override
            public void onTitleReceived(String title) {
                super.onTitleReceived(title);
                // An empty document title keeps the message title set in loadData.
                if (!TextUtils.isEmpty(title)) {
                    ACT_PublicNumberMsgViewer.this.setTitle(title);
                }
            }


        });
        webViewHelper.setupWebView();
        // Scripts reach this bridge as window.DoudouApi; each method it exposes is annotated with
        // @JavascriptInterface.
        webView.addJavascriptInterface(new JsBridge(), "DoudouApi");
    }

    private void setWatermarkVisible(boolean showWaterMark) {
        // All three conditions must hold: the caller asked for it, a message exists, and the
        // message was marked as a real account message. Otherwise the overlay is hidden and
        // long-press handling on the page is restored.
        if (showWaterMark && msg != null && msg.isMsg()) {
            watermarkLayout.setVisibility(View.VISIBLE);
            SlantedTextView textView1 = (SlantedTextView) findViewById(R.id.slanted_text_view_1);
            SlantedTextView textView2 = (SlantedTextView) findViewById(R.id.slanted_text_view_2);
            SlantedTextView textView3 = (SlantedTextView) findViewById(R.id.slanted_text_view_3);
            SlantedTextView textView4 = (SlantedTextView) findViewById(R.id.slanted_text_view_4);
            SlantedTextView textView5 = (SlantedTextView) findViewById(R.id.slanted_text_view_5);
            SlantedTextView textView6 = (SlantedTextView) findViewById(R.id.slanted_text_view_6);
            SlantedTextView textView7 = (SlantedTextView) findViewById(R.id.slanted_text_view_7);
            SlantedTextView textView8 = (SlantedTextView) findViewById(R.id.slanted_text_view_8);
            SlantedTextView textView9 = (SlantedTextView) findViewById(R.id.slanted_text_view_9);
            SlantedTextView slantedTextCenter = (SlantedTextView) findViewById(R.id.slanted_text_view_center);

            // Each of the nine tiles shows the signed-in account on one line and today's date on
            // the next, taken when the watermark is turned on, not refreshed later.
            String textContent = UserSession.getCurrentUserAccount() + "\n" +
                    DateUtils.formatDateOnly(System.currentTimeMillis());
            textView1.setText(textContent);
            textView2.setText(textContent);
            textView3.setText(textContent);
            textView4.setText(textContent);
            textView5.setText(textContent);
            textView6.setText(textContent);
            textView7.setText(textContent);
            textView8.setText(textContent);
            textView9.setText(textContent);

            slantedTextCenter.setText(getString(R.string.water_mark_str));
            slantedTextCenter.setTextStyle(Typeface.BOLD);

            // Returning true consumes every long press, so the WebView's own long-press handling
            // does not start while the watermark is shown.
            webView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    return true;

                }
            });
        } else {
            watermarkLayout.setVisibility(View.GONE);
            if (webView != null) {
                webView.setOnLongClickListener(null);
            }
        }
    }

    private void initState() {
        setWatermarkVisible(false);
        initPopupMenu();
    }

    /**
     * Acts only when the enabled flag or the level differs from the stored pair, so repeated posts
     * of the same level do nothing. It rebuilds the menu only while enabled. Example: the page
     * calls canShare() before load, giving (false, 2); shareEnabled stays false and nothing is
     * rebuilt. onPageFinished then calls (true, 2), which hides the watermark and builds the full
     * menu. Level 0 or 1 would show the watermark instead.
     */
    private void updateShareState(boolean isShareable, int menuType) {
        if (shareEnabled != isShareable || this.menuType != menuType) {
            shareEnabled = isShareable;
            this.menuType = menuType;
            if (shareEnabled) {
                if (menuType == 2) {
                    setWatermarkVisible(false);
                } else {
                    setWatermarkVisible(true);
                }
                initPopupMenu();
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (menuPopup != null) {
                float menuWidthD = this.getResources().getDimension(R.dimen.menu_width);
                float menuHorizontalOffset = this.getResources().getDimension(R.dimen.menu_horizontaloffset);
                float verticalOffset = this.getResources().getDimension(R.dimen.menu_verticaloffset);
                int menuWidth = (int) menuWidthD;
                int titleHeight = DensityUtil2.getViewHeight(titleRoot);
                // Example: a screen width of 1080 px, a menu width of 400 px and an offset of 20
                // px give a horizontal offset of 660 px, measured from the anchor's left edge.
                int popupHorizontalOffset = (int) (DensityUtil2.getScreenWidth(this) - menuWidthD - menuHorizontalOffset);
                int menuVerticalOffset = 0;
                menuPopup.setWidth(menuWidth);
                menuPopup.setHorizontalOffset(popupHorizontalOffset);
                menuPopup.setVerticalOffset(menuVerticalOffset);

                int maxHeight = (int) ((DensityUtil2.getScreenHeight(this) - titleHeight) * 0.75);
                menuPopup.setHeight(maxHeight);
                menuPopup.dismiss();
            }
        } else if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            if (menuPopup != null) {
                float menuWidthD = this.getResources().getDimension(R.dimen.menu_width);
                float menuHorizontalOffset = this.getResources().getDimension(R.dimen.menu_horizontaloffset);
                float verticalOffset = this.getResources().getDimension(R.dimen.menu_verticaloffset);
                int menuWidth = (int) menuWidthD;
                int titleHeight = DensityUtil2.getViewHeight(titleRoot);
                int popupHorizontalOffset = (int) (DensityUtil2.getScreenWidth(this) - menuWidthD - menuHorizontalOffset);
                int menuVerticalOffset = 0;
                menuPopup.setWidth(menuWidth);
                menuPopup.setHorizontalOffset(popupHorizontalOffset);
                menuPopup.setVerticalOffset(menuVerticalOffset);

                int maxHeight = (int) ((DensityUtil2.getScreenHeight(this) - titleHeight) * 0.75);
                menuPopup.setHeight(maxHeight);
                menuPopup.dismiss();
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (webViewHelper != null) {
            webViewHelper.onDestroy();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (webViewHelper != null) {
            webViewHelper.resumeWebView();
        }
    }

    @Override
    protected void onDestroy() {
        // Clearing the helper after releasing its downloader makes the null checks in the other
        // lifecycle and result callbacks skip it from then on.
        super.onDestroy();
        if (webViewHelper != null) {
            webViewHelper.releaseDownloader();
            webViewHelper = null;
        }
    }

    private void loadMsgFromIntent() {
        msg = (PublicNumberMessage) getIntent().getSerializableExtra("EXTRA_PublicNumberMsg");
    }

    private void loadPublicNumberUrl(String url) {
        // The spinner appears at once because the load waits on the token round trip.
        // onPageFinished hides it again.
        progressBar.setVisibility(View.VISIBLE);
        MessageActions.getSsoToken(url);
    }

    @Override
    public void onClick(View v) {
        if (v == titleRightImage) {
            showPopupMenu();
        } else if (titleLeftLayout == v) {
            onBackPressed();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The forward action opens the picker with request code 49153; the picked items are
        // collected from PickerIntents instead of being read from the result intent.
        if (resultCode == RESULT_OK && requestCode == 49153) {
            List<PickerIntents.PickerItem> pList = PickerIntents.takePickedItems();
            sendToContacts(pList);
        }
        // Every result is also passed to the web helper, including the picker's result.
        if (webViewHelper != null) {
            webViewHelper.onActivityResult(requestCode, resultCode, data);
        }
    }

    private void sendToContacts(final List<PickerIntents.PickerItem> selectedItems) {
        // A null or empty selection forwards nothing and shows no dialog.
        if (null == selectedItems || selectedItems.size() == 0) {
            return;
        }
        MessageForwarder.ForwardCallback callback = new MessageForwarder.ForwardCallback() {
            @Override
            public void onStart() {
                LoadingDialog.showOnMainThread(ACT_PublicNumberMsgViewer.this, getString(R.string.repeat_begining), false);
            }

            @Override
            public void onFailure(ImMessage message, String error) {
                LoadingDialog.dismiss();
                ToastHelper.getInstance().show(getString(R.string.repeat_fail));
            }

            @Override
            public void onSuccess(ImMessage message) {

                LoadingDialog.dismiss();
                ToastHelper.getInstance().show(getString(R.string.repeat_success));
            }
        };
        List<StringFlagPair> pairs = new ArrayList<StringFlagPair>();
        // Each target is sent as its id plus a flag telling the forwarder whether that id is a
        // group.
        for (PickerIntents.PickerItem item : selectedItems) {
            boolean isGroup = PickerIntents.isGroupItem(item);
            pairs.add(new StringFlagPair(item.getId(), isGroup));

        }
        // One message is built and sent to all targets. Each callback path closes the loading
        // dialog opened in onStart and shows a toast.
        MessageForwarder.forwardOne(buildChatMessage(), pairs, callback);
    }

    private ImMessage buildChatMessage() {
        // Starts from a blank chat message and retypes it as a service-account message. When msg
        // is null it is returned with no card data.
        ImMessage imMessage = ChatMessageSender.getInstance().createChatMessage("", (ChatAddInfo) null, (ChatUserData) null, false);
        imMessage.setMsgType(MessageType.PUBLICNUMBER.getCode());
        if (msg != null) {
            ChatPubUserData dataBuilder = ChatPubUserData.newMediaBuilder()
                    .withPubId(msg.getPublicNumId()).withTitle(msg.getTitle())
                    .withThumbUrl(msg.getPicUrl()).withFullUrl(msg.getUrl())
                    .withContent(msg.getContent()).build();
            imMessage.setChatUserData(dataBuilder);

            // The text body is the activity's current title, which may be the web page's title
            // after onTitleReceived, not the message title.
            imMessage.setChatAddInfo(new TextMessageBody(String.valueOf(getTitle())));

        }
        return imMessage;
    }

    // ################ Bus Event ################

    @Subscriber(tag = "EVENT_RESPONSE")
    public void onGetSsoToken(ResponseEvent event) {
        // Only the token action is handled here; other response names arriving under the same tag
        // are ignored.
        switch (event.getName()) {
            case "ACTION_GET_SSO_TOKEN":
                // On failure the field keeps any token from an earlier request, so a refresh can
                // reuse it, and the page is still loaded.
                if (event.getSimple()) {
                    ssoToken = (String) event.getParam("Token");
                }
                String url = (String) event.getParam("Url");
                // The origin is recorded from the URL in the event, which comes before the token
                // is added, so the bridge compares pages against the URL the token was requested
                // for.
                tokenOrigin = originOf(url);
                if (!TextUtils.isEmpty(ssoToken)) {
                    Uri uri = Uri.parse(url);
                    url = uri.buildUpon().appendQueryParameter("ddtoken", ssoToken).build().toString();
                }
                webView.loadUrl(url);
                break;
        }
    }


    /**
     * An instance is registered as "DoudouApi" in initWebView. Its methods are called by page
     * scripts, so any that touch views go through postShareState.
     */
    final class JsBridge {
        /**
         * 获取Token
         *
         * @return String
         */
        @JavascriptInterface
        public String getToken() {
            // The token is returned only while the page shown has the same scheme, host and port
            // as the URL the token was issued for. After navigating to another host, scripts
            // receive null. Before any token response both origins may be null, and then the null
            // check also returns null.
            String origin = originOf(currentPageUrl);
            if (origin != null && origin.equals(tokenOrigin)) {
                return ssoToken;
            }
            return null;
        }

        /**
         * 查看服务号详情
         */
        @JavascriptInterface
        public void showInfo() {
            openPublicNumberInfo();
        }

        /**
         * 显示菜单，可以转发
         *
         * @param canShare 是否外部共享
         */
        @JavascriptInterface
        public void showMenu(boolean canShare) {
            // Here true means the external level 2 and false means view-only 0; the internal level
            // 1 is reachable only through canShareInner.
            postShareState(canShare ? 2 : 0);
        }

        /**
         * 禁止分享
         */
        @JavascriptInterface
        public void canNotShare() {
            postShareState(0);
        }

        /**
         * 只允许服务号内部分享
         */
        @JavascriptInterface
        public void canShareInner() {
            postShareState(1);
        }

        /**
         * 可以分享到微信 QQ等
         */
        @JavascriptInterface
        public void canShare() {
            postShareState(2);
        }

        /**
         * The bridge runs on the web engine's thread; the share state changes views, so it is set on the main thread.
         */
        private void postShareState(final int menuType) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Passes the current enabled flag unchanged, so before the first page finishes
                    // only the level is stored.
                    updateShareState(shareEnabled, menuType);
                }
            });
        }

    }

    @Override
    public void onBackPressed() {
        // 判断是否能回退
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * 显示功能菜单
     */
    private void showPopupMenu() {
        // initState normally builds the menu already; this covers the case where it does not exist
        // yet.
        if (menuPopup == null) {
            initPopupMenu();
        }
        menuPopup.show();
        menuPopup.getListView().setVerticalScrollBarEnabled(false);
    }

    private void initPopupMenu() {

        // Menu contents by level. Level 0 has refresh and view account. Level 1 adds forward.
        // Level 2 adds forward, five external share targets, copy link and open in browser. The
        // ids chosen here are the ones onItemClick switches on.
        menuPopup = new ListPopupWindow(this);
        menuItems = new ArrayList<MenuItem2>();
        if (menuType > 0) {
            //可以转发
            menuItems.add(new MenuItem2(100, getString(R.string.common_forward),
                    R.drawable.icon_forward, true));
        }
        if (menuType == 2) {
            //可外部分享
            menuItems.add(new MenuItem2(102, getString(R.string.share_wechat),
                    R.drawable.icon_share_wechat, true));
            menuItems.add(new MenuItem2(103, getString(R.string.share_wechatmoments),
                    R.drawable.icon_share_wechatmoments, true));
            menuItems.add(new MenuItem2(104, getString(R.string.share_qq),
                    R.drawable.icon_share_qq, true));
            menuItems.add(new MenuItem2(105, getString(R.string.share_qzone),
                    R.drawable.icon_share_qzone, true));
            menuItems.add(new MenuItem2(106, getString(R.string.share_sina),
                    R.drawable.icon_share_sina, true));
        }
        menuItems.add(new MenuItem2(107, getString(R.string.pn_refresh), R.drawable.icon_refresh, true));

        if (menuType > 1) {
            menuItems.add(new MenuItem2(109, getString(R.string.pn_copy_link), R.drawable.icon_copy, true));
        }
        menuItems.add(new MenuItem2(110, getString(R.string.pn_view), R.drawable.icon_public_number, true));
        if (menuType > 1) {
            menuItems.add(new MenuItem2(111, getString(R.string.common_browse), R.drawable.icon_browse, true));
        }

        menuAdapter = new ShareMenuAdapter(this, menuItems);
        menuPopup.setAdapter(menuAdapter);
        menuPopup.setAnchorView(titleRoot);
        float menuWidthD = this.getResources().getDimension(R.dimen.menu_width);
        float menuHorizontalOffset = this.getResources().getDimension(R.dimen.menu_horizontaloffset);
        float verticalOffset = this.getResources().getDimension(R.dimen.menu_verticaloffset);
        int menuWidth = (int) menuWidthD;
        DensityUtils.measure(titleRoot);
        // Right-aligns the menu: screen width minus menu width minus the configured margin gives
        // the offset from the anchor's left edge.
        int popupHorizontalOffset = (int) (DensityUtils.getScreenWidth(this) - menuWidthD - menuHorizontalOffset);
        int menuVerticalOffset = 0;
        menuPopup.setWidth(menuWidth);
        menuPopup.setHorizontalOffset(popupHorizontalOffset);
        menuPopup.setVerticalOffset(menuVerticalOffset);
        // Here the height wraps content; onConfigurationChanged later replaces it with three
        // quarters of the space below the title bar.
        menuPopup.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        menuPopup.setModal(true);
        menuPopup.setAnimationStyle(R.style.popmenu_animation);
        menuPopup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                if (menuPopup != null) {
                    // The popup is closed before any action runs, including actions that start
                    // another activity.
                    menuPopup.dismiss();
                }
                if (menuAdapter != null) {
                    // Items are read through the adapter by position and dispatched on their id,
                    // so reordering the list in this method does not change what each entry does.
                    MenuItem2 menuItem = menuAdapter.getMenuItem(position);
                    if (menuItem == null) {
                        return;
                    }
                    switch (menuItem.getId()) {
                        case 100:
                            PickerIntents.startPicker(ACT_PublicNumberMsgViewer.this, 49153);
                            LifecycleTracker.reportEvent("点击转发", "");
                            break;
                        case 102:
                            ShareDispatcher.dispatchShare(ACT_PublicNumberMsgViewer.this,
                                    "Wechat", buildShareEntity(),
                                    shareListener);
                            LifecycleTracker.reportEvent("点击微信", "");
                            break;
                        case 103:
                            ShareDispatcher.dispatchShare(ACT_PublicNumberMsgViewer.this,
                                    "WechatMoments", buildShareEntity(),
                                    shareListener);
                            LifecycleTracker.reportEvent("点击朋友圈", "");
                            break;
                        case 104:
                            ShareDispatcher.dispatchShare(ACT_PublicNumberMsgViewer.this,
                                    "QQ", buildShareEntity(),
                                    shareListener);
                            LifecycleTracker.reportEvent("点击QQ好友", "");
                            break;
                        case 105:
                            ShareDispatcher.dispatchShare(ACT_PublicNumberMsgViewer.this,
                                    "QZone", buildShareEntity(),
                                    shareListener);
                            LifecycleTracker.reportEvent("点击QQ空间", "");
                            break;
                        case 106:
                            ShareDispatcher.dispatchShare(ACT_PublicNumberMsgViewer.this,
                                    "SinaWeibo", buildShareEntity(),
                                    shareListener);
                            LifecycleTracker.reportEvent("点击微博", "");
                            break;
                        case 107:
                            // Refresh repeats the whole token round trip instead of reloading the
                            // WebView, so a new token is requested each time.
                            if (msg != null && !TextUtils.isEmpty(msg.getUrl())) {
                                loadPublicNumberUrl(msg.getUrl());
                                LifecycleTracker.reportEvent("刷新", "");
                            }
                            break;
                        case 111:
                            if (msg != null && !TextUtils.isEmpty(msg.getUrl())) {
                                FileOpenUtil.openFile(ACT_PublicNumberMsgViewer.this, msg.getUrl());
                            }
                            LifecycleTracker.reportEvent("在浏览器打开", "");
                            break;
                        case 109:
                            if (msg != null && !TextUtils.isEmpty(msg.getUrl())) {
                                ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                                ClipData cd = ClipData.newPlainText("CHAT_TEXT_MESSAGE", msg.getUrl());
                                cmb.setPrimaryClip(cd);
                                ToastHelper.getInstance().show(getString(R.string.copy_success));
                                LifecycleTracker.reportEvent("复制链接", "");
                            }
                            break;
                        case 110:
                            openPublicNumberInfo();
                            LifecycleTracker.reportEvent("查看服务号", "");
                            break;
                        case 108:
                        {
                            ToastHelper.getInstance().show(getString(R.string.common_moudle_developing));
                            break;
                        }

                    }
                }

            }
        });
    }

    //分享监听
    private ShareListener shareListener = new ShareListener() {
        @Override
        public void onResult(String platform, int stCode, String errorMsg) {

            // A toast appears only when the status code counts as shareable and the platform gave
            // a non-empty message; other outcomes show nothing.
            if (ShareChannels.isShareable(stCode)) {
                if (!TextUtils.isEmpty(errorMsg)) {
                    ToastHelper.getInstance().show(errorMsg);
                }
            }
        }
    };


    private ShareEntity buildShareEntity() {
        ShareEntity shareEntity = null;
        if (msg != null) {
            String title = msg.getTitle();
            String text = msg.getContent();
            shareEntity = new ShareEntity(title, text);
            Uri uri = Uri.parse(msg.getUrl());
            shareEntity.setImage(msg.getPicUrl());
            shareEntity.setTitle(msg.getTitle());
            shareEntity.setText(msg.getContent());
            shareEntity.setUrl(uri.buildUpon().appendQueryParameter("source", "doudou").build().toString());
        }
        return shareEntity;
    }

    private static String originOf(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        Uri uri = Uri.parse(url);
        if (uri.getScheme() == null || uri.getHost() == null) {
            return null;
        }
        return uri.getScheme().toLowerCase(Locale.ROOT) + "://"
                + uri.getHost().toLowerCase(Locale.ROOT) + ":" + uri.getPort();
    }

    /**
     * 打开服务号
     */
    private void openPublicNumberInfo() {
        // Shared by the menu's view item and the page's showInfo call; nothing happens without a
        // message.
        if (msg != null) {
            LifecycleTracker.reportEvent("点击服务号主体", "");
            ACT_PublicNumberInfo.start(ACT_PublicNumberMsgViewer.this, msg.getPublicNumId());
        }
    }
}
