/*
 * Runs the one-to-one chat screen for the partner whose user id arrives in EXTRA_TO_USER_ID. It
 * keeps the on-screen message list in step with the IM layer through listeners that bindListeners
 * registers and onDestroy removes. Text, image, file, voice and screenshot-notice messages go out
 * through ChatMessageSender. A burnMode flag switches the bottom area between the base class's
 * input bar and a separate burn bar, and showBottomInput, setInputPanelVisible, sendTextMessage
 * and the image and voice senders all read it. loadData sets toUserId from the intent, and every
 * send and every listener filter reads that field. Picked attachments come back through
 * onActivityResult into onFileSelected, and finished recordings reach sendVoiceMessage through
 * recordDoneListener.
 */
package com.evdalix.ekinglink.activity;

import com.evdalix.ekinglink.util.KeyboardUtils;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evdalix.ekinglink.R;
import com.evdalix.ekinglink.base.DensityUtil2;
import com.evdalix.ekinglink.base.Logger2;
import com.evdalix.ekinglink.base.ToastHelper;
import com.evdalix.ekinglink.common.analytics.EventReporter;
import com.evdalix.ekinglink.common.analytics.LifecycleTracker;
import com.evdalix.ekinglink.javabean.ChatMenuItem;
import com.evdalix.ekinglink.lifecycle.ScreenshotListener;
import com.evdalix.ekinglink.lifecycle.ScreenshotObserver;
import com.evdalix.ekinglink.picker.PickerIntents;
import com.evdalix.ekinglink.util.ActivityNavigator;
import com.evdalix.ekinglink.util.AudioRecorderManager;
import com.evdalix.ekinglink.util.ChatCollectUtil;
import com.evdalix.ekinglink.util.ImageUtils;
import com.evdalix.ekinglink.util.UserSession;
import com.evdalix.ekinglink.widget.CallHelper;
import com.evdalix.ekinglink.widget.RecordButton;
import com.evdalix.ekinglink.widget.refreshandload.MaterialRefreshLayout;
import com.evdalix.ekinglink.widget.refreshandload.RefreshListener;
import com.im.cache.MessageNotifyHelper;
import com.im.cache.MessageStatus;
import com.im.cache.UserInfoLoader;
import com.im.dao.MessageDao;
import com.im.dao.SessionDao;
import com.evtavia.javabean.ChatContact;
import com.evtavia.javabean.ImMessage;
import com.evtavia.javabean.ImThread;
import com.im.javabean.message.ChatUserData;
import com.im.javabean.message.TextPushData;
import com.im.listener.ChatMessageAdapter;
import com.im.listener.ListenerRegistry;
import com.im.listener.OnTextListener;
import com.im.message.ChatMessageSender;
import com.im.message.MessageUtils;
import com.im.message.StringFlagPair;
import com.yanzhenjie.permission.Action;
import com.yanzhenjie.permission.AndPermission;
import com.yuntongxun.ecsdk.ECError;
import com.yuntongxun.ecsdk.ECMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * As a ScreenshotListener this activity gets onScreenshot calls only between onResume and onPause,
 * where it adds and removes itself on ScreenshotObserver.
 */
public class ACT_ChatSingle extends ACT_ChatBase implements View.OnClickListener, ScreenshotListener {
    /**
     * loadData sets toUserId only when the starting intent carries this extra.
     */
    public static String EXTRA_TO_USER_ID = "extra_str_to_user_id";
    public static String EXTRA_UNREAD_COUNT = "extra_int_unread_count";
    /**
     * Partner id that filters every IM callback below and addresses every outgoing message. It is
     * also the voice save directory set in onResume.
     */
    private String toUserId;
    private CallHelper callDialer = new CallHelper();
    private LinearLayout burnInputLayout;
    private ImageView recordIcon;
    private ImageView keyboardIcon;
    private ImageView imageIcon;
    private ImageView closeIcon;
    private RecordButton burnRecordButton;
    private EditText contentEdit;
    private TextView sendText;
    /**
     * Checked by showBottomInput, setInputPanelVisible and the text, image and voice senders. Only
     * enterBurnMode sets it and exitBurnMode clears it.
     */
    private boolean burnMode = false;
    /**
     * 监听当前单聊的消息变化
     */
    private ChatMessageAdapter imMessageListener = new ChatMessageAdapter() {
        // All three list callbacks use the same filter: the message's partner id must equal
        // toUserId and its session id must not be a special message type.
        @Override
        public void onMessagesInserted(List<ImMessage> messageList) {
            if (messageList != null && messageList.size() > 0) {
                // Tracks whether any message in the batch passed the filter, so the adapter is
                // refreshed and scrolled once per batch, not once per message.
                boolean added = false;
                for (ImMessage msg : messageList) {
                    Logger2.debug("onMessageInsert: " + msg.getMsgId());
                    if (msg.getPartnerId().equals(toUserId) && !MessageUtils.isSpecialMsgType(msg.getSessionId())) {
                        // An unread incoming message becomes RECEIVEREADUNPLAY and is saved at
                        // once, because the user is viewing this chat as it arrives.
                        if (msg.getMsgStatus() == MessageStatus.RECEIVEUNREAD.getCode()) {
                            msg.setMsgStatus(MessageStatus.RECEIVEREADUNPLAY.getCode());
                            MessageDao.saveMessage(msg);
                        }
                        // Appended at the end, so rows follow the order of the callback's list.
                        messages.add(msg);
                        added = true;
                    }
                }
                if (added) {
                    chatAdapter.notifyDataSetChanged();
                    // Scrolls to the last row. For example, with 25 rows it scrolls to position
                    // 24.
                    smoothScrollToPositionDelayed(chatAdapter.getCount() - 1);
                }
            }
        }

        @Override
        public void onMessageUpdated(ImMessage message) {
            Logger2.debug("onMessageUpdate: " + message.getMsgId());
            if (message.getPartnerId().equals(toUserId) && !MessageUtils.isSpecialMsgType(message.getSessionId())) {
                for (int i = 0; i < messages.size(); i++) {
                    // Matched by message id. Only the first match is replaced, then the loop
                    // breaks.
                    if (messages.get(i).getMsgId().equals(message.getMsgId())) {
                        // Removing the entry and reinserting at the same index i keeps the row's
                        // position in the list.
                        ImMessage oldMsg = messages.remove(i);
                        if (message.getMsgStatus() == MessageStatus.RECEIVEUNREAD.getCode()) {
                            message.setMsgStatus(MessageStatus.RECEIVEREADUNPLAY.getCode());
                            MessageDao.saveMessage(message);
                        }
                        if (oldMsg != null) {
                            // Copies the first-unread marker from the old object, so the updated
                            // row keeps the marker that locateFirstUnread relies on.
                            message.setShowFirstUnread(oldMsg.isShowFirstUnread());
                        }
                        messages.add(i, message);
                        chatAdapter.notifyDataSetChanged();
                        break;
                    }
                }
            }
        }

        @Override
        public void onMessagesDeleted(List<ImMessage> messageList) {
            if (messageList != null && messageList.size() > 0) {
                boolean removed = false;
                for (ImMessage msg : messageList) {
                    Logger2.debug("onMessageDelete: " + msg.getMsgId());
                    if (msg.getPartnerId().equals(toUserId) && !MessageUtils.isSpecialMsgType(msg.getSessionId())) {
                        // Removes only the first entry with a matching id. The break also stops
                        // the index loop right after the list shrinks.
                        for (int i = 0; i < messages.size(); i++) {
                            if (messages.get(i).getMsgId().equals(msg.getMsgId())) {
                                removed = true;
                                messages.remove(i);
                                break;
                            }
                        }
                    }
                }
                if (removed) {
                    chatAdapter.notifyDataSetChanged();
                }
            }
        }

        @Override
        public void onMessageError(ECError error, ImMessage message) {
            Logger2.debug("onMessageSendFail: " + error.errorMsg);
        }

        @Override
        public void onSendProgress(String msgId, int progress, int totalSize) {
            Logger2.debug(progress + " " + totalSize);
            // Both progress callbacks hand the byte counts to the base class's updateMsgProgress,
            // keyed by message id.
            updateMsgProgress(msgId, progress, totalSize);
        }

        @Override
        public void onReceiveProgress(String msgId, int progress, int totalSize) {
            updateMsgProgress(msgId, progress, totalSize);
        }
    };

    private OnTextListener sessionListener = new OnTextListener() {

        @Override
        public void onText(String partnerID) {
            // Only redraws when the change is for this partner. The null check covers a callback
            // that comes before the adapter exists.
            if (chatAdapter != null && partnerID.equals(toUserId)) {
                chatAdapter.notifyDataSetChanged();
            }
        }
    };

    @Override
    protected void onContentViewReady(View view) {
        super.onContentViewReady(view);
        // The right title image opens the partner's detail page (see onClick).
        titleRightImage.setImageResource(R.drawable.btn_more_user_blue);
        titleRightImage.setVisibility(View.VISIBLE);

        burnInputLayout = view.findViewById(R.id.layout_burn_input);
        recordIcon = view.findViewById(R.id.image_burn_chat_record);
        keyboardIcon = view.findViewById(R.id.image_burn_chat_keyboard);
        imageIcon = view.findViewById(R.id.image_burn_chat_image);
        closeIcon = view.findViewById(R.id.image_burn_chat_close);
        burnRecordButton = view.findViewById(R.id.btn_burn_add_record);
        contentEdit = view.findViewById(R.id.edit_burn_chat_content);
        sendText = view.findViewById(R.id.text_burn_send);
    }

    @Override
    protected void bindListeners() {
        super.bindListeners();
        refreshLayout.setMaterialRefreshListener(new RefreshListener() {
            @Override
            public void onRefresh(MaterialRefreshLayout materialRefreshLayout) {
                // Pull-to-refresh asks for 10 more history messages for this partner, then ends
                // the refresh spinner as soon as that call returns.
                loadHistoryMessages(toUserId, 10);
                materialRefreshLayout.finishRefresh();
            }
        });

        titleLeftLayout.setOnClickListener(this);
        titleRightLayout.setOnClickListener(this);

        // Both listeners go to the front of the shared registries. onDestroy removes them, so the
        // registries stop calling into this activity once it closes.
        ListenerRegistry.getChatMessageListeners().addFirst(imMessageListener);
        ListenerRegistry.getHeadChangeListeners().addFirst(sessionListener);

        // One callback serves both the normal and the burn record buttons, so either button drives
        // the same audioHelper.
        RecordCallback recordCallback = new RecordCallback();
        recordButton.setButtonClickListener(recordCallback);
        burnRecordButton.setButtonClickListener(recordCallback);
        // This is the path by which a finished recording's file path reaches sendVoiceMessage.
        audioHelper.setRecordListener(recordDoneListener);
        moreMsgLayout.setOnClickListener(this);
        recordIcon.setOnClickListener(this);
        keyboardIcon.setOnClickListener(this);
        imageIcon.setOnClickListener(this);
        closeIcon.setOnClickListener(this);
        sendText.setOnClickListener(this);
        contentEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Empty burn text shows the close icon, and any text shows the send button
                // instead. showBurnTextInput applies the same rule when it reveals the field.
                if (TextUtils.isEmpty(s.toString())) {
                    closeIcon.setVisibility(View.VISIBLE);
                    sendText.setVisibility(View.GONE);
                } else {
                    closeIcon.setVisibility(View.GONE);
                    sendText.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    @Override
    protected void collectMessages(List<ImMessage> msgList) {
        // Passes the current title text and toUserId with the message list to ChatCollectUtil.
        ChatCollectUtil.collectChatMessages(this, msgList, titleText.getText().toString(), toUserId, "1");
    }

    @Override
    protected void collectMessage(ImMessage message) {
        // This local list hides the messages field. It only wraps the single message so
        // collectMessages can be reused.
        List<ImMessage> messages = new ArrayList<>();
        messages.add(message);
        collectMessages(messages);
    }

    @Override
    protected void initChatData() {
        ArrayList<ChatMenuItem> menuItems = new ArrayList<>();
        // The last argument is the menu type that onMenuItemClick switches on. Keep the two in
        // sync.
        menuItems.add(new ChatMenuItem(R.drawable.ic_chat_photo, getString(R.string.chat_menu_pic), ChatMenuItem.CHAT_MENU_IMAGE));
        // useNormalCall changes only the label. Both items carry CHAT_MENU_AUDIO_CALL, and
        // onMenuItemClick checks useNormalCall again to choose the call path.
        if (useNormalCall) {
            menuItems.add(new ChatMenuItem(R.drawable.ic_chat_voice, getString(R.string.doudouphone_normal_call), ChatMenuItem.CHAT_MENU_AUDIO_CALL));
        } else {
            menuItems.add(new ChatMenuItem(R.drawable.ic_chat_voice, getString(R.string.doudouphone_name), ChatMenuItem.CHAT_MENU_AUDIO_CALL));
        }
        menuItems.add(new ChatMenuItem(R.drawable.ic_chat_snapchat, getString(R.string.chat_menu_burn), ChatMenuItem.CHAT_MENU_BURN));
        menuItems.add(new ChatMenuItem(R.drawable.ic_chat_card, getString(R.string.chat_menu_card), ChatMenuItem.CHAT_MENU_USERCARD));
        menuItems.add(new ChatMenuItem(R.drawable.ic_chat_file, getString(R.string.chat_menu_file), ChatMenuItem.CHAT_MENU_FILE));
        keyboardHelper.setMenuItems(menuItems);
    }

    @Override
    protected void loadData() {
        super.loadData();
        Intent intent = getIntent();
        if (intent.hasExtra(EXTRA_TO_USER_ID)) {
            // If the extra is missing, toUserId, the title and the read state are left as they
            // are.
            toUserId = intent.getStringExtra(EXTRA_TO_USER_ID);
            //load unread count
            ImThread thread = SessionDao.findSessionByPartner(toUserId);
            if (thread != null) {
                // With 12 unread messages, the more-messages button text is filled with "12".
                unreadCount = thread.getUnreadCount();
                moreMsgText.setText(getString(R.string.more_unread_msg, unreadCount + ""));
                // From 10 unread upward, asks MessageDao for a one-message page starting at index
                // unreadCount - 1 and stores that message as lastMessage. For example, 12 unread
                // gives index 11. Below 10, lastMessage is not set here.
                if (unreadCount >= 10) {
                    List<ImMessage> messageList = MessageDao.getSessionMessagesPage(toUserId, unreadCount - 1, 1);
                    if (messageList != null && messageList.size() > 0) {
                        lastMessage = messageList.get(0);
                    }
                }
            }
            // The title shows the partner's user name, or the raw id when no user is found.
            UserInfoLoader.getInstance().fetchUserInfo(this, toUserId, new UserInfoLoader.UserInfoListener() {

                @Override
                public void onUserNotFound(String fromUserId) {
                    super.onUserNotFound(fromUserId);
                    titleText.setText(fromUserId);
                }

                @Override
                public void onUserInfoLoaded(ChatContact user) {
                    Logger2.debug("To User: " + toUserId + " " + user.getUserName());
                    titleText.setText(user.getUserName());
                    // The first page of history is requested from here, once the user info has
                    // loaded.
                    loadHistoryMessages(toUserId, 10);
                }
            });
            // Marks this partner as the active chat for MessageNotifyHelper, and onDestroy resets
            // it. The session's messages are then marked read.
            MessageNotifyHelper.setActivePartnerId(toUserId); //设置当前是跟哪个sessionId聊天
            MessageDao.markSessionRead(toUserId);
        }
    }

    @Override
    public void onClick(View v) {
        if (v == titleLeftLayout) {
            // Calls onBackPressed and then finish explicitly.
            onBackPressed();
            finish();
        } else if (v == titleRightLayout) {
            LifecycleTracker.reportEvent("点击用户详情", "");
            ActivityNavigator.openUserDetail(this, toUserId, true);
        } else if (moreMsgLayout == v) {
            LifecycleTracker.reportEvent("点击滑动到已读消息按钮", "");
            // Jumps the list to the first unread message.
            locateFirstUnread();
        } else {
            // Burn bar buttons, by id. The record icon calls showBurnVoiceInput, which switches the bar
            // to voice entry. The keyboard icon calls showBurnTextInput, which switches back to
            // text entry. The close icon calls exitBurnMode, which leaves burn mode. The send text
            // calls sendTextMessage, which sends the typed text.
            switch (v.getId()) {
                case R.id.image_burn_chat_record:
                    showBurnVoiceInput();
                    break;
                case R.id.image_burn_chat_keyboard:
                    showBurnTextInput();
                    break;
                case R.id.image_burn_chat_image:
                    // The burn bar's image icon opens the same media picker as the image menu
                    // item.
                    openMediaPicker();
                    break;
                case R.id.image_burn_chat_close:
                    exitBurnMode();
                    break;
                case R.id.text_burn_send:
                    sendTextMessage();
                    break;
            }
        }
    }

    private void showBurnTextInput() {
        keyboardIcon.setVisibility(View.GONE);
        recordIcon.setVisibility(View.VISIBLE);
        imageIcon.setVisibility(View.VISIBLE);
        burnRecordButton.setVisibility(View.GONE);
        contentEdit.setVisibility(View.VISIBLE);
        // Same empty/non-empty rule as the TextWatcher, applied when the field becomes visible
        // again.
        if (TextUtils.isEmpty(contentEdit.getText().toString())) {
            sendText.setVisibility(View.GONE);
            closeIcon.setVisibility(View.VISIBLE);
        } else {
            closeIcon.setVisibility(View.GONE);
            sendText.setVisibility(View.VISIBLE);
        }
        // In burn mode this calls KeyboardUtils.setKeyboardHidden on contentEdit with false.
        setInputPanelVisible(false);
    }

    private void showBurnVoiceInput() {
        // Runs first while burnMode is true, so it calls setKeyboardHidden on contentEdit with
        // true before the text field is hidden.
        setInputPanelVisible(true);
        recordIcon.setVisibility(View.GONE);
        imageIcon.setVisibility(View.GONE);
        keyboardIcon.setVisibility(View.VISIBLE);
        contentEdit.setVisibility(View.GONE);
        burnRecordButton.setVisibility(View.VISIBLE);
        // In voice entry the close icon always shows and send is hidden, whatever text is left in
        // the hidden field.
        closeIcon.setVisibility(View.VISIBLE);
        sendText.setVisibility(View.GONE);
    }

    @Override
    public void showBottomInput() {
        if (burnMode) {
            // In burn mode only the burn bar is shown, and the base input bar is not touched.
            burnInputLayout.setVisibility(View.VISIBLE);
        } else {
            super.showBottomInput();
        }
    }

    @Override
    public void hideBottomInput() {
        // Hides both bars, whatever the mode.
        super.hideBottomInput();
        burnInputLayout.setVisibility(View.GONE);
    }

    @Override
    public void setInputPanelVisible(boolean visible) {
        if (burnMode) {
            // In burn mode the panel toggle becomes a keyboard toggle on contentEdit, and the base
            // panel is bypassed.
            KeyboardUtils.setKeyboardHidden(this, contentEdit, visible);
        } else {
            super.setInputPanelVisible(visible);
        }
    }

    private void sendTextMessage() {
        EditText editText = inputEdit;
        if (burnMode) {
            // Burn mode reads from the burn bar's field, and normal mode from the base class's
            // inputEdit.
            editText = contentEdit;
        }
        // Trimmed before checking, so "  hi  " is sent as "hi", and text that is only spaces
        // counts as empty.
        String content = editText.getText().toString().trim();
        if (TextUtils.isEmpty(content)) {
            ToastHelper.getInstance().showToast(getString(R.string.chat_message_noempty));
            return;
        }
        // The limit applies to the trimmed length: 2048 characters are sent, and 2049 give the
        // too-long toast.
        if (content.length() > 2048) {
            ToastHelper.getInstance().showToast(getString(R.string.chat_message_toolong));
            return;
        }

        Logger2.debug("sendMsg:" + content);
        // burnMode goes in as the last argument, so text typed in the burn bar is sent as a burn
        // message.
        ChatMessageSender.getInstance().sendText(toUserId, content, false, burnMode);
        // Selecting the adapter count moves the list to the end, past the last current row.
        chatListView.setSelection(chatAdapter.getCount());
        // The field is cleared only after the send call, and only when both checks passed.
        editText.setText("");
        if (burnMode) {
            LifecycleTracker.reportEvent("发送阅后即焚消息", "文本");
            EventReporter.reportUserEvent("IM-发送阅后即焚消息");
        } else {
            LifecycleTracker.reportEvent("发送消息", "文本");
            EventReporter.reportUserEvent("IM-发送消息");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Voice recordings for this chat are saved under a directory named by the partner id.
        audioHelper.setSaveDirectory(toUserId);
        ScreenshotObserver.getInstance().addListener(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        ScreenshotObserver.getInstance().removeListener(this);
    }

    @Override
    protected void onDestroy() {
        // Undoes the registrations from bindListeners and the active-partner setting from
        // loadData, before the base class tears down.
        ListenerRegistry.getChatMessageListeners().remove(imMessageListener);
        ListenerRegistry.getHeadChangeListeners().remove(sessionListener);
        MessageNotifyHelper.setActivePartnerId("");
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // On RESULT_OK each request code gets its own path. On other results only 903 and 904 are
        // handled, further down.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 901:
                    // With no returned intent nothing is sent.
                    if (data != null) {
                        String filePath = mediaPicker.resolveImagePath(this, data.getData());
                        onFileSelected(filePath);
                    }
                    break;
                case 902:
                    // Sends the file at the picker's photo path, without reading the returned
                    // intent.
                    String imgPath = mediaPicker.getPhotoFilePath();
                    onFileSelected(imgPath);
                    break;
                case 903:

                    // Reads a Bitmap from the "data" extra, saves it with saveBitmapSmall to the
                    // photo path and sends that file. No bitmap means nothing is sent.
                    Bundle cameraExtras = data.getExtras();
                    if (cameraExtras != null) {
                        Bitmap cameraBitmap = cameraExtras.getParcelable("data");
                        if (cameraBitmap != null) {
                            String cameraImagePath = mediaPicker.getPhotoFilePath();
                            ImageUtils.saveBitmapSmall(cameraBitmap, cameraImagePath);
                            onFileSelected(cameraImagePath);
                        }
                    }
                    break;
                case 904:
                    Bundle albumExtras = data.getExtras();
                    if (albumExtras != null) {
                        Bitmap albumBitmap = albumExtras.getParcelable("data");
                        if (albumBitmap != null) {
                            // Same as 903, but the bitmap is saved to the output image path.
                            String albumImagePath = mediaPicker.getOutputImagePath();
                            ImageUtils.saveBitmapSmall(albumBitmap, albumImagePath);
                            onFileSelected(albumImagePath);
                        }
                    }
                    break;
                case 9001:
                    // Only logs the returned URI. Nothing is sent from here.
                    Logger2.debug("FILE_SELECT_CODE:" + data.getData());
                    break;
                default:
                    break;
            }

        } else {

            // On a non-OK result, 903 copies the photo file and 904 copies the album image to the
            // output path, and the copy is still sent.
            switch (requestCode) {
                case 903:
                    String pathCamera = mediaPicker.getPhotoFilePath();
                    String pathNew = mediaPicker.getOutputImagePath();
                    ImageUtils.saveImageFile(pathCamera, pathNew);
                    onFileSelected(pathNew);
                    break;
                case 904:
                    String pathAlbum = mediaPicker.getImagePath();
                    String pathNewAlbum = mediaPicker.getOutputImagePath();
                    ImageUtils.saveImageFile(pathAlbum, pathNewAlbum);
                    onFileSelected(pathNewAlbum);
                    break;
            }
        }
    }

    @Override
    protected StringFlagPair createChatReceiver() {
        // The chat receiver pair is the partner id with false.
        return new StringFlagPair(toUserId, false);
    }

    @Override
    protected void onFileSelected(String imagePath) {
        Logger2.debug("ImagePath:" + imagePath);
        // Sends the path as an IMAGE message and passes burnMode, so in burn mode it goes out as a
        // burn message.
        ChatMessageSender.getInstance().sendTypedMessage(toUserId, imagePath, false, ECMessage.Type.IMAGE, burnMode);
        if (burnMode) {
            LifecycleTracker.reportEvent("发送阅后即焚消息", "图片");
            EventReporter.reportUserEvent("IM-发送阅后即焚消息");
        } else {
            LifecycleTracker.reportEvent("发送消息", "图片");
            EventReporter.reportUserEvent("IM-发送消息");
        }
    }

    @Override
    protected void onFileSendConfirmed(String filePath) {
        Logger2.debug("FilePath:" + filePath);
        // Sends as FILE with no burn argument, whatever burnMode is.
        ChatMessageSender.getInstance().sendTypedMessage(toUserId, filePath, false, ECMessage.Type.FILE);
        LifecycleTracker.reportEvent("发送消息", "图片");
        EventReporter.reportUserEvent("IM-发送消息");
    }

    private void sendVoiceMessage(String localPath) {
        // Voice messages pass burnMode like images, so a recording made from the burn bar is sent
        // as a burn message.
        ChatMessageSender.getInstance().sendTypedMessage(toUserId, localPath, false, ECMessage.Type.VOICE, burnMode);
        if (burnMode) {
            LifecycleTracker.reportEvent("发送阅后即焚消息", "语音");
            EventReporter.reportUserEvent("IM-发送阅后即焚消息");
        } else {
            LifecycleTracker.reportEvent("发送消息", "语音");
            EventReporter.reportUserEvent("IM-发送消息");
        }
    }

    private AudioRecorderManager.OnRecordFinishedListener recordDoneListener = new AudioRecorderManager.OnRecordFinishedListener() {
        @Override
        public void onRecordFinished(String localPath, String extraData) {
            // An empty or null path sends nothing.
            if (!TextUtils.isEmpty(localPath)) {
                Logger2.debug("onRecordDone:" + localPath);
                sendVoiceMessage(localPath);
            }
        }
    };

    /**
     * Enters burn mode. burnMode must be set before setInputPanelVisible(true), because that
     * override checks the flag and sends the call to contentEdit instead of the base panel. The
     * recorder is rebound to burnRecordButton so voice notes come from the burn bar.
     */
    private void enterBurnMode() {
        Log.d("Burn", "start burn input");
        burnInputLayout.setVisibility(View.VISIBLE);
        // The normal bar is hidden before the flag is set, so only the burn bar is visible once
        // burn mode starts.
        bottomInputLayout.setVisibility(View.GONE);
        burnMode = true;
        setInputPanelVisible(true);
        audioHelper.setRecordButton(burnRecordButton);
        // If the burn text field is showing rather than the record button,
        // KeyboardUtils.setKeyboardHidden is called again on it with false.
        if (contentEdit.getVisibility() == View.VISIBLE) {
            KeyboardUtils.setKeyboardHidden(this, contentEdit, false);
        }
    }

    /**
     * Leaves burn mode and undoes enterBurnMode: the normal input bar comes back and the recorder
     * is rebound to recordButton.
     */
    private void exitBurnMode() {
        Log.d("Burn", "hide burn input");
        burnInputLayout.setVisibility(View.GONE);
        bottomInputLayout.setVisibility(View.VISIBLE);
        // Cleared before any keyboard call, so later setInputPanelVisible calls go back to the
        // base panel.
        burnMode = false;
        audioHelper.setRecordButton(recordButton);
        // Only acts on inputEdit when it is visible, calling setKeyboardHidden with false, as
        // enterBurnMode does for contentEdit.
        if (inputEdit.getVisibility() == View.VISIBLE) {
            KeyboardUtils.setKeyboardHidden(this, inputEdit, false);
        }
    }

    @Override
    public void onMessageAction(String mention, ChatContact chatContact) {
        // A contact's user name takes priority over the passed mention. A null mention becomes
        // empty, and an empty mention inserts nothing.
        if (chatContact != null) {
            mention = chatContact.getUserName();
        } else if (TextUtils.isEmpty(mention)) {
            mention = "";
        }

        if (!TextUtils.isEmpty(mention)) {
            Editable editable = inputEdit.getText();
            int start = inputEdit.getSelectionStart();
            int end = inputEdit.getSelectionEnd();
            // A trailing space is added so the next typed text does not stick to the mention.
            mention += " ";
            if (start < 0) {
                editable.append(mention);
            } else {
                // Replaces the selection, whichever end was set first. For example, with "hello",
                // selection 2 to 4 and mention "Ann ", the result is "heAnn o" and the cursor
                // lands at 2 + 4 = 6.
                editable.replace(Math.min(start, end), Math.max(start, end),
                        mention, 0, mention.length());
            }
            inputEdit.setText(editable);
            // With no cursor (start below 0), the mention was appended, so the cursor goes to the
            // end of the text.
            inputEdit.setSelection(start < 0 ? inputEdit.length() : Math.min(start, end) + mention.length());
            // Always works on inputEdit, then calls setInputPanelVisible(false).
            setInputPanelVisible(false);
        }
    }

    @Override
    public void onScreenshot(String path) {
        boolean found = false;
        // look for a visible message carrying TextPushData
        for (int i = chatListView.getFirstVisiblePosition(); i <= chatListView.getLastVisiblePosition(); i++) {
            ChatUserData chatUserData = chatAdapter.getMessage(i).getChatUserData();
            if (chatUserData != null && chatUserData instanceof TextPushData) {
                found = true;
                break;
            }
        }
        // At most one notice is sent per screenshot, however many visible rows carry TextPushData.
        if (found) {
            ChatMessageSender.getInstance().sendScreenshotNotice(toUserId, false);
        }
    }

    @Override
    public void onMenuItemClick(ChatMenuItem item) {
        if (item != null) {
            // Dispatch uses each item's menu type as set in initChatData.
            switch (item.getMenuType()) {
                case ChatMenuItem.CHAT_MENU_IMAGE:
                    openMediaPicker();
                    break;
                case ChatMenuItem.CHAT_MENU_AUDIO_CALL:
                    if (useNormalCall) {
                        // The phone call runs only inside onGranted, after the CALL_PHONE runtime
                        // permission is granted.
                        AndPermission.with(this)
                                .runtime()
                                .permission("android.permission.CALL_PHONE")
                                .onGranted(new Action<List<String>>() {
                                    @Override
                                    public void onAction(List<String> list) {
                                        callDialer.callAccount(ACT_ChatSingle.this, toUserId, null);
                                    }
                                })
                                .start();
                        // These events are reported as soon as the request starts, whether or not
                        // permission is later granted.
                        EventReporter.reportUserEvent("IM-拨打电话");
                        LifecycleTracker.reportEvent("点击拨打电话", "");
                    } else {
                        callDialer.startDoudouCallByAccount(this, toUserId);
                        EventReporter.reportUserEvent("IM-拨打电话");
                        LifecycleTracker.reportEvent("点击兜兜电话", "");
                    }
                    break;
                case ChatMenuItem.CHAT_MENU_FILE:
                    openFileChooser();
                    break;
                case ChatMenuItem.CHAT_MENU_USERCARD:
                    // Calls setInputPanelVisible(true) before opening the picker.
                    setInputPanelVisible(true);
                    EventReporter.reportUserEvent("IM-名片");
                    // Request code 49157 has no case in onActivityResult here, so only
                    // super.onActivityResult handles its result.
                    PickerIntents.builder().setShowPhone().setShowDept().startPicker(this, 49157);
                    break;
                case ChatMenuItem.CHAT_MENU_BURN:
                    enterBurnMode();
                    break;
            }
        }
    }

    @Override
    public void onSendClick() {
        sendTextMessage();
    }

    @Override
    protected String getEmailSubject() {
        // The subject is built from the signed-in user's name and the current title text.
        return getString(R.string.msg_froward_title_from_user, UserSession.getUserName(), titleText.getText());
    }

    private class RecordCallback implements RecordButton.ButtonClickListener {

        @Override
        public void onPressStart() {
        }

        @Override
        public void onRecordStart() {
            // Any exception from starting the recorder is printed and dropped, so it never reaches
            // RecordButton.
            try {
                startVoiceRecord();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onTooShort(boolean tapped) {
            Logger2.debug("录音时间过短");
            audioHelper.showTooShortTip();
        }

        @Override
        public void onCancel() {
            try {
                Logger2.debug("取消录音");
                audioHelper.cancelRecording();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onRecordEnd(boolean isMove) {
            // isMove is passed straight to stopRecording.
            audioHelper.stopRecording(isMove);
        }
    }
}
