/*
 * Runs the chat screen for one public-number account. It takes the number from the launching
 * intent and asks MessageActions for its item, its menus and the newest ten stored messages. It
 * draws the results when they come back as bus events. User actions (sending text or pictures,
 * menu taps, delete, copy, forward, image taps) go to MessageActions or to another screen, and the
 * matching @Subscriber method then updates the adapter, the bottom menu bar or the refresh
 * spinner. The publicNumber field is shared by many handlers and can be replaced by a later
 * ACTION_LOAD_ITEM event. Notifications from the number's login account are muted from onResume
 * until onStop.
 */
package com.evdalix.ekinglink.pn;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import com.evdalix.ekinglink.R;
import com.evdalix.ekinglink.activity.ACT_ChatBase;
import com.evdalix.ekinglink.base.ToastHelper;
import com.evdalix.ekinglink.common.analytics.EventReporter;
import com.evdalix.ekinglink.common.analytics.LifecycleTracker;
import com.evdalix.ekinglink.javabean.ChatMenuItem;
import com.evdalix.ekinglink.lightapp.utils.LightAppLauncher;
import com.evdalix.ekinglink.pn.biz.MessageActions;
import com.evdalix.ekinglink.pn.biz.PublicNumberCache;
import com.evdalix.ekinglink.pn.biz.PublicNumberDao;
import com.evdalix.ekinglink.pn.biz.beans.PublicNumberBean;
import com.evdalix.ekinglink.pn.biz.beans.PublicNumberMenuBean;
import com.evdalix.ekinglink.pn.biz.beans.PublicNumberMsgEntity;
import com.evdalix.ekinglink.pn.biz.beans.PublicNumberMsgHelper;
import com.evdalix.ekinglink.pn.biz.event.PublicNumberEvent;
import com.evdalix.ekinglink.pn.biz.event.PublicNumberMenuEvent;
import com.evdalix.ekinglink.pn.biz.event.PublicNumberMsgEvent;
import com.evdalix.ekinglink.pn.biz.event.ResponseEvent;
import com.evdalix.ekinglink.util.PictureClickListener;
import com.evdalix.ekinglink.util.UserSession;
import com.evdalix.ekinglink.util.anim.ActivityNavigator;
import com.evdalix.ekinglink.widget.ChatBottomBarHelper;
import com.evdalix.ekinglink.widget.CommonDialog;
import com.evdalix.ekinglink.widget.refreshandload.MaterialRefreshLayout;
import com.evdalix.ekinglink.widget.refreshandload.RefreshListener;
import com.evtavia.javabean.ImMessage;
import com.im.javabean.addinfo.ImageAddInfo;
import com.im.message.StringFlagPair;
import com.im.notify.PublicNumberNotifier;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;
import org.simple.eventbus.Subscriber;

public class ACT_PublicNumberChat extends ACT_ChatBase implements View.OnClickListener, PublicNumberMsgAdapter.OnMessageActionListener, ChatBottomBarHelper.OnMenuClickListener {

    protected PublicNumberBean publicNumber;
    protected PublicNumberMsgAdapter msgAdapter;
    protected ChatBottomBarHelper bottomBar;
    /**
     * The notice entry of a VIP number's bottom menu, kept so its unread badge can be changed in
     * place and redrawn with refreshMenus; it stays null until a VIP bean is handled.
     */
    private PublicNumberMenuBean noticeMenu = null;
    /**
     * Bit set of screen states; bit 1 is set from construction and in onResume, cleared in
     * onPause, and decides through acceptsAction whether a loaded page of local messages is shown.
     */
    private int flags;

    /**
     * Bit 1 starts set so a page loaded from onCreate and posted back before the first onResume is
     * still shown.
     */
    public ACT_PublicNumberChat() {
        flags = 0;
        addFlag(1);
    }

    @Override
    protected BaseAdapter getChatAdapter() {
        return msgAdapter;
    }

    /**
     * The bean travels as a Serializable extra under the key that handleIntent reads back; if the
     * bean is missing there, the screen closes itself at once.
     */
    public static void launch(Context context, PublicNumberBean publicNumber) {
        Intent intent = new Intent(context, ACT_PublicNumberChat.class);
        intent.putExtra("EXTRA_PublicNumber", publicNumber);
        ActivityNavigator.startActivity(context, intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MessageActions.getFlux(this).setKeepRegistered(true);
        handleIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleIntent(intent);
    }

    /**
     * Runs on first creation and again from onNewIntent, so a reused screen is pointed at the
     * number in the new intent.
     */
    protected void handleIntent(Intent intent) {
        PublicNumberBean item = (PublicNumberBean) intent.getSerializableExtra("EXTRA_PublicNumber");
        // Nothing can be loaded without the bean, so the activity finishes, and returning here
        // leaves publicNumber unchanged.
        if (item == null) {
            finish();
            return;
        }
        publicNumber = item;
        setTitle(item.getPublicNumName());
        MessageActions.loadItem(item.getPublicNumID());
        if (publicNumber.isVipPN()) {
            List<PublicNumberMenuBean> menuList = new ArrayList<>();
            // The publish entry is offered only when isVipPN4Me is true; the notice entry below is
            // always added.
            if (publicNumber.isVipPN4Me()) {
                PublicNumberMenuBean menuBean = new PublicNumberMenuBean();
                menuBean.setName(getString(R.string.pn_publish));
                menuBean.setType("2");
                menuBean.setContent("local://pnpublish");
                menuList.add(menuBean);
            }
            noticeMenu = new PublicNumberMenuBean();
            noticeMenu.setName(getString(R.string.pn_msgnotice));
            noticeMenu.setType("2");
            noticeMenu.setContent("local://pnmsgnotice");
            // The badge first shows the cached count so it appears at once; the load requested
            // below reports back as ACTION_LOAD_UNREADNOTICECOUNT, whose handler reads the cache
            // again.
            int unReadCount = PublicNumberCache.getUnreadCount(publicNumber.getPublicNumID());
            noticeMenu.setUnReadCount(unReadCount);
            menuList.add(noticeMenu);
            bottomBar.setMenus(menuList);
            bottomBar.showMenuBar();
            MessageActions.loadUnreadNoticeCount(publicNumber.getPublicNumID(), true);
        } else {
            // The loaded menu arrives in onPublicNumberMenuListEvent, which applies it only while
            // the number is not VIP.
            MessageActions.loadMenu(publicNumber.getPublicNumID());
        }
        // First page: offset 0, ten messages. The pull-to-refresh listener asks for the next ten,
        // using the adapter's row count as the offset.
        MessageActions.loadLocalMsgList(publicNumber.getPublicNumID(), 0, 10);
        MessageActions.markMsgAsRead(item.getPublicNumID());
    }

    @Override
    protected void onResume() {
        // Bit 1 is set again before super.onResume, so pages posted from now on are shown; onPause
        // clears it.
        addFlag(1);
        // Notifications from this number's login account are muted here and unmuted in onStop.
        PublicNumberNotifier.getPublicNumberInstance().addMutedSender(publicNumber.getLoginAccount());
        // Any exception while asking for the notice count is swallowed, so super.onResume still
        // runs.
        try {
            if (publicNumber.isVipPN()) {
                MessageActions.loadUnreadNoticeCount(publicNumber.getPublicNumID(), false);
            }
        } catch (Exception ignore) {
        }

        super.onResume();
    }

    @Override
    protected void onPause() {
        clearFlag(1);
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        PublicNumberNotifier.getPublicNumberInstance().unmute();
    }

    @Override
    protected void onContentViewReady(View contentView) {
        super.onContentViewReady(contentView);
        titleRightImage.setVisibility(View.VISIBLE);
        titleRightImage.setImageResource(R.drawable.btn_more_user_blue);
        // bottomBar must be bound here before handleIntent runs, because handleIntent's VIP path
        // and several event handlers use it without a null check.
        bottomBar = ChatBottomBarHelper.bind(contentView.findViewById(R.id.bottom_bar));
        bottomBar.setOnMenuClickListener(this);
    }

    @Override
    protected void loadData() {
        super.loadData();
        // The adapter is created here and the handlers read msgAdapter without a null check, so
        // message events must not be handled before loadData has run.
        msgAdapter = new PublicNumberMsgAdapter(this, showsDate());
        msgAdapter.setListener(this);
        chatListView.setAdapter(msgAdapter);
    }

    @Override
    protected void initChatData() {
        // Pictures are the only attachment choice offered, and onMenuItemClick acts only on that
        // type.
        ArrayList<ChatMenuItem> menuItems = new ArrayList<>();
        menuItems.add(new ChatMenuItem(R.drawable.ic_chat_photo, getString(R.string.chat_menu_pic), ChatMenuItem.CHAT_MENU_IMAGE));
        keyboardHelper.setMenuItems(menuItems);
    }

    @Override
    protected void bindListeners() {
        super.bindListeners();
        titleLeftLayout.setOnClickListener(this);
        titleRightLayout.setOnClickListener(this);
        refreshLayout.setMaterialRefreshListener(new RefreshListener() {
            @Override
            public void onRefresh(MaterialRefreshLayout materialRefreshLayout) {
                // The offset is the number of rows already shown, so with 10 rows on screen the
                // request covers stored messages 10 to 19.
                MessageActions.loadLocalMsgList(publicNumber.getPublicNumID(), msgAdapter.getCount(),
                    10);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only successful results are handled, so a cancelled pick sends nothing.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 901:
                    if (data != null) {
                        // For 901 the picked file comes back as a Uri in data, and mediaPicker
                        // turns it into a path; a null intent is ignored.
                        String path = mediaPicker.resolveImagePath(this, data.getData());
                        onFileSelected(path);
                    }
                    break;
                case 902:
                    // For 902 the result carries no path, so the path that mediaPicker kept is
                    // used.
                    String path = mediaPicker.getPhotoFilePath();
                    onFileSelected(path);
                    break;
            }
        }
    }

    @Override
    protected void collectMessages(List<ImMessage> messages) {
        // not support yet
    }

    @Override
    protected void collectMessage(ImMessage message) {
        // not support yet
        ToastHelper.getInstance().show(getString(R.string.common_moudle_developing));
    }

    @Override
    protected ImMessage resolveFileMessage(ImMessage message) {
        // Public-number messages get their media fields filled in place by the helper, and the
        // same object is returned; any other message gets the base class handling.
        if (message instanceof PublicNumberMsgHelper.PublicNumberChatMessage) {
            PublicNumberMsgHelper.PublicNumberChatMessage publicNumberMsg = (PublicNumberMsgHelper.PublicNumberChatMessage) message;
            PublicNumberMsgHelper.fillMediaChatInfo(publicNumberMsg);
            return message;
        } else {
            return super.resolveFileMessage(message);
        }
    }

    @Override
    protected StringFlagPair createChatReceiver() {
        return new StringFlagPair(UserSession.getCurrentUserAccount(), false);
    }

    @Override
    public void onClick(View v) {
        if (v == titleLeftLayout) {
            onBackPressed();
        } else if (v == titleRightLayout) {
            // The detail screen opens with the current bean, which an ACTION_LOAD_ITEM event may
            // already have replaced.
            ACT_PublicNumberInfo.start(this, publicNumber);
            LifecycleTracker.reportEvent("点击服务号详情", "");
        }
    }

    @Override
    public void onImageClick(View imageView, PublicNumberMsgEntity msgEntity) {
        new ImagePreviewTask(imageView, msgEntity).execute(imageView.getContext());
    }

    @Override
    public boolean onItemLongClick(final PublicNumberMsgEntity entity) {
        List<String> items = new ArrayList<>();
        // Type codes decide the choices. Types 2, 6, 7 and 8 can be copied; those plus 1 and 3 can
        // be forwarded; every type can be deleted.
        if (TextUtils.equals(entity.getMsgType(), "2") || TextUtils.equals(entity.getMsgType(), "6")
            || TextUtils.equals(entity.getMsgType(), "7") || TextUtils.equals(entity.getMsgType(), "8")) {
            items.add(copyLabel);
        }
        if (TextUtils.equals(entity.getMsgType(), "2") || TextUtils.equals(entity.getMsgType(), "6")
            || TextUtils.equals(entity.getMsgType(), "7") || TextUtils.equals(entity.getMsgType(), "8")
            || TextUtils.equals(entity.getMsgType(), "1") || TextUtils.equals(entity.getMsgType(), "3")) {
            items.add(forwardLabel);
        }
        items.add(deleteLabel);
        if (items.size() == 0) {
            return false;
        }
        final CommonDialog dialog = new CommonDialog(this);
        dialog.setCancelable(false);
        dialog.showItemList(this, items.toArray(new String[items.size()]), new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The chosen row is mapped back to an action by its label text, so the three
                // labels must differ from one another.
                String item = (String) parent.getItemAtPosition(position);
                if (deleteLabel.equals(item)) {
                    LifecycleTracker.reportEvent("点击删除", "");
                    // Only the request is sent here; the row is removed in onResponseEvent when
                    // ACTION_DELETE_MSG reports success.
                    MessageActions.deleteMsg(entity.getId());
                } else if (forwardLabel.equals(item)) {
                    LifecycleTracker.reportEvent("点击转发", "");
                    // Forward and copy both work on the entity converted to the base chat message
                    // type by PublicNumberMsgHelper.toChatMessage.
                    forwardMessage(PublicNumberMsgHelper.toChatMessage(entity));
                    EventReporter.reportUserEvent("IM-转发");
                } else if (copyLabel.equals(item)) {
                    LifecycleTracker.reportEvent("点击复制", "");
                    copyMessage(PublicNumberMsgHelper.toChatMessage(entity));
                }
                // The dialog is dismissed after every choice, including a label that matches no
                // branch.
                dialog.dismiss();
            }
        });
        return true;
    }

    @Override
    public void onMenuItemClick(ChatMenuItem item) {
        // The picture item is the one added in initChatData.
        if (item.getMenuType() == ChatMenuItem.CHAT_MENU_IMAGE) {
            openMediaPicker();
        }
    }

    @Override
    public void onSendClick() {
        sendInputText();
    }

    @Override
    public boolean onMenuClick(String itemType, String event) {
        // Returns true for types 1, 2 and 3 whatever happens inside the branch, and false for any
        // other type.
        boolean b = false;
        switch (itemType) {
            case "1":
                // Type 1 sends the entry's event for this number; the loading state shown here is
                // hidden when the ACTION_SEND_MENU_EVENT response arrives.
                bottomBar.showLoading(getString(R.string.pn_msg_pulling));
                MessageActions.sendMenuEvent(publicNumber.getPublicNumID(), event);
                b = true;
                break;
            case "2":
                LifecycleTracker.reportEvent("点击配置菜单", "");
                if (TextUtils.equals("local://pnpublish", event)) {
                    ACT_PnPublish.start(this, publicNumber.getPublicNumID());
                    return true;
                } else if (TextUtils.equals("local://pnmsgnotice", event)) {
                    // Opening the notice list sets the unread count to zero in the cache and on
                    // the menu badge before the list screen starts.
                    PublicNumberCache.setUnreadCount(publicNumber.getPublicNumID(), 0);
                    if (noticeMenu != null) {
                        noticeMenu.setUnReadCount(0);
                        if (bottomBar != null) {
                            bottomBar.refreshMenus();
                        }
                    }
                    ACT_PnNoticeList.start(this, publicNumber);
                } else {
                    ACT_PublicNumberMsgViewer.startFromBean(this, publicNumber, event);
                }
                b = true;
                break;
            case "3":
                // Type 3 content is a JSON object naming a light app by id, startPath and params.
                // optString gives an empty string for a missing key, so {"id":"a1"} opens with
                // empty startPath and params. A parse failure is only printed, and the tap still
                // counts as handled.
                if (!TextUtils.isEmpty(event)) {
                    try {
                        JSONObject json = new JSONObject(event);
                        LightAppLauncher
                            .openLightAppWithCallback(this, json.optString("id"), json.optString("startPath"),
                                json.optString("params"), null);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                b = true;
                break;
        }
        return b;
    }

    private void sendInputText() {
        String text = inputEdit.getText().toString();
        // Empty input sends nothing; otherwise the box is cleared and the text is sent, and the
        // row appears when ACTION_SEND_TEXT_MSG is posted back.
        if (!TextUtils.isEmpty(text)) {
            inputEdit.setText("");
            LifecycleTracker.reportEvent("发送消息", "文本");
            MessageActions.sendTextMsg(publicNumber.getPublicNumID(), text);
        }
    }

    @Override
    protected void onFileSelected(String filePath) {
        LifecycleTracker.reportEvent("发送消息", "图片");
        // Each picked or taken picture is sent at once; its row appears when ACTION_SEND_IMAGE_MSG
        // is posted back.
        MessageActions.sendImageMsg(publicNumber.getPublicNumID(), filePath);
    }

    @Override
    public void enterMultiSelect(int firstPos) {
        // not support yet
        ToastHelper.getInstance().show(getString(R.string.common_moudle_developing));
    }

    private void clearFlag(int flag) {
        // Turns off each bit of flag; for example, flags 1 with flag 1 gives 0.
        flags &= ~flag;
    }

    // Only the local message list depends on the flag; every other action is always handled.
    private boolean acceptsAction(final String action) {
        // The hashCode switch narrows the match and equals confirms it, so i is 0 only for the
        // exact action name; any other name, even one with the same hash, reaches the default and
        // is accepted.
        int i = -1;
        switch (action.hashCode()) {
            case -1757558240:
                if (action.equals("ACTION_LOAD_LOCAL_MSG_LIST")) {
                    i = 0;
                    break;
                }
                break;
        }
        switch (i) {
            case 0:
                return hasFlag(1);
            default:
                return true;
        }
    }

    /**
     * Receives PublicNumberEvent posts tagged EVENT_ITEM and acts only on ACTION_LOAD_ITEM, using
     * the same hash-then-equals dispatch.
     */
    @Subscriber(tag = "EVENT_ITEM")
    public void onPublicNumberEvent(PublicNumberEvent event) {
        int i = -1;
        String action = event.getAction();
        switch (action.hashCode()) {
            case 1241788419:
                if (action.equals("ACTION_LOAD_ITEM")) {
                    i = 0;
                }
                break;
        }
        switch (i) {
            case 0:
                // The loaded bean replaces the one from the intent, so later handlers use its
                // authorization and VIP state.
                publicNumber = event.getItem();
                // An unauthorized number has its menu disabled and gets no VIP menu; an authorized
                // non-VIP number keeps the menu supplied by ACTION_LOAD_MENU.
                if (!publicNumber.isAuthorization()) {
                    bottomBar.setMenuEnabled(false);
                } else if (publicNumber.isVipPN()) {
                    List<PublicNumberMenuBean> menuList = new ArrayList<>();
                    if (publicNumber.isVipPN4Me()) {
                        PublicNumberMenuBean menuBean = new PublicNumberMenuBean();
                        menuBean.setName(getString(R.string.pn_publish));
                        menuBean.setType("2");
                        menuBean.setContent("local://pnpublish");
                        menuList.add(menuBean);
                    }
                    // noticeMenu is replaced with a new object, so later badge updates reach the
                    // entry now shown in the bar.
                    noticeMenu = new PublicNumberMenuBean();
                    noticeMenu.setName(getString(R.string.pn_msgnotice));
                    noticeMenu.setType("2");
                    noticeMenu.setContent("local://pnmsgnotice");
                    int unReadCount = PublicNumberCache.getUnreadCount(publicNumber.getPublicNumID());
                    noticeMenu.setUnReadCount(unReadCount);
                    menuList.add(noticeMenu);
                    bottomBar.setMenus(menuList);
                    bottomBar.showMenuBar();
                }
                // The mute is applied again with the login account of the loaded bean.
                PublicNumberNotifier.getPublicNumberInstance().addMutedSender(publicNumber.getLoginAccount());
                break;
        }
    }

    /**
     * Receives PublicNumberMsgEvent posts tagged EVENT_MORE, which carry a page of stored messages
     * for the top of the list.
     */
    @Subscriber(tag = "EVENT_MORE")
    public void onPublicNumberMsgListEvent(PublicNumberMsgEvent event) {
        int i = -1;
        String action = event.getAction();
        switch (action.hashCode()) {
            case -1757558240:
                if (action.equals("ACTION_LOAD_LOCAL_MSG_LIST")) {
                    i = 0;
                }
                break;
        }
        switch (i) {
            case 0:
                // While bit 1 is clear, that is after onPause, the page is dropped, leaving the
                // adapter and the spinner untouched.
                if (acceptsAction("ACTION_LOAD_LOCAL_MSG_LIST")) {
                    int count = msgAdapter.getCount();
                    // atTop is true when the list already had rows before this page arrived.
                    boolean atTop = count > 0;
                    // Each entity goes to addMessageFirst in the order the event lists them.
                    for (PublicNumberMsgEntity msgEntity : event.getItems()) {
                        msgAdapter.addMessageFirst(msgEntity);
                    }
                    msgAdapter.notifyDataSetChanged();
                    // With n loaded rows placed above the old ones, setSelectionFromTop(n, 0) puts
                    // the old first row back at the top edge; for example, 10 old rows and 10 new
                    // ones put old row 0, now at position 10, at the top. On a first page the list
                    // moves to position n instead.
                    if (atTop) {
                        chatListView.setSelectionFromTop(event.getItems().size(), 0);
                    } else {
                        chatListView.setSelection(event.getItems().size());
                    }
                    refreshLayout.finishRefresh();
                }
                break;
        }
    }

    @Subscriber(tag = "EVENT_ITEM")
    public void onPublicNumberMsgEvent(PublicNumberMsgEvent event) {
        int i = -1;
        String action = event.getAction();
        switch (action.hashCode()) {
            case -1828533795:
                if (action.equals("ACTION_SEND_TEXT_MSG")) {
                    i = 0;
                }
                break;
            case -718637169:
                if (action.equals("ACTION_SEND_IMAGE_MSG")) {
                    i = 1;
                }
                break;
            case 207699178:
                if (action.equals("ACTION_HANDLE_PUSH_MSG")) {
                    i = 2;
                }
                break;
        }
        switch (i) {
            case 0:
            case 1:
                PublicNumberMsgEntity msg = event.getItem();
                // A status of 2 appends the entity as a new row. Any other status only updates the
                // matching row by id; no match changes nothing.
                // The store posts the same entity again after the send; when this screen handles the
                // first post late, its status is already final, so a message not yet listed is added.
                if (msg.getSendStatus() == 2 || !msgAdapter.getMessages().contains(msg)) {
                    msgAdapter.addMessage(event.getItem());
                    msgAdapter.notifyDataSetChanged();
                    chatListView.setSelection(msgAdapter.getCount());
                } else {
                    for (PublicNumberMsgEntity item : msgAdapter.getMessages()) {
                        if (item.getId() == msg.getId()) {
                            item.setSendStatus(msg.getSendStatus());
                            msgAdapter.notifyDataSetChanged();
                            break;
                        }
                    }
                }
                break;
            case 2:
                // Pushed messages for any other number are ignored; one for this number is
                // appended and scrolled to, and then the number's messages are marked read.
                if (event.getItem().getPublicNumberAccount().equals(publicNumber.getLoginAccount())) {
                    msgAdapter.addMessage(event.getItem());
                    msgAdapter.notifyDataSetChanged();
                    chatListView.setSelection(msgAdapter.getCount());
                    MessageActions.markMsgAsRead(publicNumber.getPublicNumID());
                }
                break;
        }
    }

    @Subscriber(tag = "EVENT_RESPONSE")
    public void onResponseEvent(ResponseEvent event) {
        switch (event.getName()) {
            case "ACTION_DELETE_MSG":
                try {
                    // The id param is cast to int, so it must be posted as an Integer; a missing
                    // or differently typed value throws, and the catch skips the whole case.
                    int msgId = (int) event.getParam("id");
                    // Only the first row with that id is removed, and only when the response
                    // reports success.
                    if (event.getSimple()) {
                        Iterator<PublicNumberMsgEntity> iterator = msgAdapter.getMessages().iterator();
                        while (iterator.hasNext()) {
                            if (iterator.next().getId() == msgId) {
                                iterator.remove();
                                break;
                            }
                        }
                        msgAdapter.notifyDataSetChanged();
                        ToastHelper.getInstance().show(getString(R.string.delete_success));
                    }
                } catch (Exception ignore) {

                }

                break;
            case "ACTION_CLEAR_MSG":
                // The list is cleared only when the cleared number is the one on screen.
                if (event.getSimple()) {
                    String id = (String) event.getParam("id");
                    if (publicNumber.getPublicNumID().equals(id)) {
                        msgAdapter.getMessages().clear();
                        msgAdapter.notifyDataSetChanged();
                    }
                }
                break;
            case "ACTION_LOAD_LOCAL_MSG_LIST":
                refreshLayout.finishRefresh();
                break;
            case "ACTION_SEND_MENU_EVENT":
                // The loading state from a type 1 menu tap ends on any response, success or not.
                bottomBar.hideLoading();
                break;
            case "ACTION_UNSUBSCRIBE":
                if (event.getSimple()) {
                    String id = (String) event.getParam("id");
                    // A successful unsubscribe from the number on screen closes the chat.
                    if (publicNumber.getPublicNumID().equals(id)) {
                        finish();
                    }
                }
                break;
            case "ACTION_LOAD_UNREADNOTICECOUNT":
                if (event.getSimple()) {
                    String id = (String) event.getParam("id");
                    // The count is read from the cache rather than from the event, and the badge
                    // changes only when that count is above zero; it is set to zero in onMenuClick
                    // when the notice list is opened.
                    int count = PublicNumberCache.getUnreadCount(publicNumber.getPublicNumID());
                    if (publicNumber.getPublicNumID().equals(id) && count > 0) {
                        if (noticeMenu != null) {
                            noticeMenu.setUnReadCount(count);
                        }
                        if (bottomBar != null) {
                            bottomBar.refreshMenus();
                        }
                    }
                }
                break;
        }
    }

    /**
     * Receives PublicNumberMenuEvent posts tagged EVENT_LIST; only ACTION_LOAD_MENU is acted on.
     */
    @Subscriber(tag = "EVENT_LIST")
    public void onPublicNumberMenuListEvent(PublicNumberMenuEvent event) {
        int i = -1;
        String action = event.getAction();
        switch (action.hashCode()) {
            case 1241893455:
                if (action.equals("ACTION_LOAD_MENU")) {
                    i = 0;
                }
                break;
        }
        switch (i) {
            case 0:
                // A loaded menu replaces the bar only for non-VIP numbers, so a VIP number keeps
                // its device-built menu.
                if (!publicNumber.isVipPN()) {
                    bottomBar.setMenus(event.getItems());
                }
                break;
        }
    }

    private boolean hasFlag(int i) {
        // True only when every bit of i is set in flags; for example, with flags 1, hasFlag(1) is
        // true, and after clearFlag(1) leaves 0 it is false.
        return i == (i & flags);
    }

    private void addFlag(int flag) {
        flags |= flag;
    }

    /**
     * Passed to the adapter constructor in loadData, so an override takes effect when the adapter
     * is built.
     */
    protected boolean showsDate() {
        return true;
    }

    /**
     * Collects the number's picture messages on a background thread. Then, on the main thread, it
     * calls the built PictureClickListener's onClick with the tapped view.
     */
    static class ImagePreviewTask extends AsyncTask<Context, Void, PictureClickListener> {
        View view;
        PublicNumberMsgEntity entity;

        ImagePreviewTask(View view, PublicNumberMsgEntity entity) {
            this.view = view;
            this.entity = entity;
        }

        @Override
        protected PictureClickListener doInBackground(Context... params) {
            return buildImageList(params);
        }

        @Override
        protected void onPostExecute(PictureClickListener listener) {
            onImagesReady(listener);
        }

        protected PictureClickListener buildImageList(Context... params) {
            // image list.
            List<PublicNumberMsgEntity> list =
                PublicNumberDao.loadMessagesByType(entity.getPublicNumberId(), "3");
            List<String> thumbnail = new ArrayList<>();
            List<String> origins = new ArrayList<>();
            int selectedIndex = 0;
            // thumbnail and origins stay parallel, with entry i of each taken from the i-th
            // picture message. selectedIndex is the tapped message's position, or 0 if it is not
            // found; with four pictures and the third tapped, it is 2.
            for (int i = 0; i < list.size(); i++) {
                PublicNumberMsgEntity msg = list.get(i);
                // Each type 3 message must carry an ImageAddInfo as its extra object; any other
                // object makes this cast throw in the background.
                ImageAddInfo imgMsg = (ImageAddInfo) msg.getExtraObj();
                thumbnail.add(imgMsg.getThumbnailFileUrl());
                origins.add(imgMsg.getRemoteUrl());
                if (msg.getId() == entity.getId()) {
                    selectedIndex = i;
                }
            }
            // params[0] must be a Context; it is passed from execute in onImageClick.
            return new PictureClickListener(params[0], thumbnail, origins, selectedIndex);
        }

        protected void onImagesReady(PictureClickListener listener) {
            // Runs on the main thread from onPostExecute, so the listener acts on the view as if
            // it had been clicked directly.
            listener.onClick(this.view);
        }
    }


}
