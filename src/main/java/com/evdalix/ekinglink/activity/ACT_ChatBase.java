/*
 * Base chat activity that shows a conversation's messages in a ListView and handles the message
 * menu, multi-select batch actions, file and photo picking, voice recording and a watermark
 * background. The `messages` list and the `selectedPositions` index list are shared by reference
 * with ChatMessageAdapter, so any change to them is followed by notifyDataSetChanged. loadData
 * builds the adapter on views that onContentViewReady found, so it must run after it, and it ends
 * by calling initChatData for subclasses. Actions that pick a target launch a picker with a
 * request code and park their state in a field (pendingForwardMessage, batchRepeatSender,
 * emailHelper). onActivityResult then reads that state and finishes the send. Completion callbacks
 * from the forwarder, card loader and email helper are posted to the UI thread, where they update
 * a loading dialog and clear the parked state.
 */
package com.evdalix.ekinglink.activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.evdalix.ekinglink.R;
import com.evdalix.ekinglink.adapter.ChatMessageAdapter;
import com.evdalix.ekinglink.application.MainApplication;
import com.evdalix.ekinglink.base.BitmapUtils;
import com.evdalix.ekinglink.base.DensityUtil2;
import com.evdalix.ekinglink.base.FileUtil2;
import com.evdalix.ekinglink.base.Logger2;
import com.evdalix.ekinglink.base.NetworkUtils;
import com.evdalix.ekinglink.base.ToastHelper;
import com.evdalix.ekinglink.common.analytics.EventReporter;
import com.evdalix.ekinglink.common.analytics.LifecycleTracker;
import com.evdalix.ekinglink.lightapp.activity.ACT_OpenlightAppBase;
import com.evdalix.ekinglink.picker.PickerIntents;
import com.evdalix.ekinglink.util.AppConfig;
import com.evdalix.ekinglink.util.AudioRecorderManager;
import com.evdalix.ekinglink.util.Msg2EmailHelper;
import com.evdalix.ekinglink.util.PhotoPicker;
import com.evdalix.ekinglink.widget.CommonDialog;
import com.evdalix.ekinglink.widget.LoadingDialog;
import com.evdalix.ekinglink.widget.RecordButton;
import com.evdalix.ekinglink.widget.emotion_hw.EmotionManager;
import com.evdalix.ekinglink.widget.keyboard.KeyboardHelper;
import com.evdalix.ekinglink.widget.refreshandload.MaterialRefreshLayout;
import com.im.cache.MessageStatus;
import com.im.cache.MessageType;
import com.im.dao.MessageDao;
import com.im.message.ContactCardLoader;
import com.im.message.MessageDispatcher;
import com.im.message.MessageForwarder;
import com.im.message.StringFlagPair;
import com.evtavia.javabean.ChatContact;
import com.evtavia.javabean.ImMessage;
import com.im.javabean.addinfo.ChatAddInfo;
import com.im.javabean.addinfo.TextMessageBody;
import com.im.javabean.message.ChatUserData;
import com.im.javabean.message.CollectionItem;
import com.im.javabean.message.PushBean;
import com.im.ui.base.EmojiconEditText;
import com.nineoldandroids.animation.Animator;
import com.yanzhenjie.permission.Action;
import com.yanzhenjie.permission.AndPermission;
import com.yuntongxun.ecsdk.ECError;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONObject;

/**
 * Base chat page providing chat message list display, multi-select operations,
 * keyboard management, audio recording, and photo picking.
 */
public abstract class ACT_ChatBase extends ACT_OpenlightAppBase implements
        ChatMessageAdapter.ChatMessageListener, KeyboardHelper.KeyboardListener {

    // UI components
    public MaterialRefreshLayout refreshLayout;
    public ListView chatListView;
    /**
     * Backing list for the adapter. prependMessages inserts older messages at the front, so index
     * 0 holds the earliest loaded message. It is created in loadData and stays null until then,
     * which is why the scroll listener checks it.
     */
    public ArrayList<ImMessage> messages;
    public ChatMessageAdapter chatAdapter;
    public EmojiconEditText inputEdit;
    public KeyboardHelper keyboardHelper;
    public RecordButton recordButton;
    /**
     * Indices into `messages` of the items checked in multi-select mode, in the order they were
     * picked. prependMessages shifts them so they keep pointing at the same messages after older
     * ones are inserted above.
     */
    public ArrayList<Integer> selectedPositions;

    // Chat state
    protected int unreadCount = 0;
    /**
     * Gates the message menu, item-click toggling, the back key and the shifting of selected
     * positions.
     */
    protected boolean multiSelectMode = false;
    private ViewGroup titleBarLayout;
    /**
     * Status bar height, filled in loadData. The layout listener subtracts it from the root view
     * height.
     */
    private int statusHeight = 0;
    /**
     * Read from the launching intent in loadData, defaulting to false when the extra is absent.
     */
    protected boolean useNormalCall = false;

    // Helpers
    public AudioRecorderManager audioHelper;
    public PhotoPicker mediaPicker;

    // More-msg bar (scroll to last read)
    protected View moreMsgLayout;
    protected TextView moreMsgText;
    /**
     * Boundary message for the more-msg bar. The scroll listener hides the bar once a message at
     * or before its time is first visible, and locateFirstUnread loads everything back to it.
     */
    protected ImMessage lastMessage;
    /**
     * Set as soon as a show or hide animation is requested, not when it ends, so isMoreMsgShown
     * reports the intended state during the 500 ms slide.
     */
    private boolean moreMsgShown = false;
    /**
     * Makes the unread-count check in onWindowFocusChanged run only once per activity instance,
     * even though focus can be regained many times.
     */
    private boolean unreadBarCheckedOnFocus = false;

    // Multi-select option panel
    protected View optionPanel;
    protected View bottomInputLayout;
    protected ImageView transmitButton;
    protected ImageView collectButton;
    protected ImageView deleteButton;
    protected ImageView emailButton;
    protected ImageView watermarkView;

    // Dialog labels
    protected final String copyLabel;
    protected final String forwardLabel;
    protected final String deleteLabel;
    protected final String collectLabel;
    protected final String revokeLabel;
    protected final String moreLabel;
    protected final String emailLabel;

    public ACT_ChatBase() {
        // Labels come from the application's resources because an activity is not yet attached to
        // a context while its constructor runs.
        Resources resources = MainApplication.getInstance().getResources();
        copyLabel = resources.getString(R.string.common_copy);
        forwardLabel = resources.getString(R.string.common_forward);
        deleteLabel = resources.getString(R.string.common_delete);
        collectLabel = resources.getString(R.string.common_collect);
        revokeLabel = resources.getString(R.string.common_revoke);
        moreLabel = resources.getString(R.string.common_more);
        emailLabel = resources.getString(R.string.common_email);
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.ui_chat;
    }

    @Override
    protected void onContentViewReady(View view) {
        chatListView = (ListView) view.findViewById(R.id.list_chat);
        refreshLayout = (MaterialRefreshLayout) view.findViewById(R.id.swipe_chat);
        refreshLayout.setMode(MaterialRefreshLayout.RefreshMode.PULL_FROM_START);
        inputEdit = (EmojiconEditText) view.findViewById(R.id.edit_chat_content);
        recordButton = (RecordButton) view.findViewById(R.id.btn_add_record);
        watermarkView = (ImageView) view.findViewById(R.id.iv_watermark);
        chatListView.setOnScrollListener(scrollListener);
        // Any touch on the list restores the input panel. Returning false lets the ListView still
        // handle the same touch for scrolling and item clicks.
        chatListView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                setInputPanelVisible(true);
                return false;
            }
        });

        // Looked up on the whole activity rather than inside `view`.
        titleBarLayout = (ViewGroup) findViewById(R.id.layout_title_root);
        moreMsgLayout = view.findViewById(R.id.layout_more_msg);
        moreMsgText = (TextView) view.findViewById(R.id.text_more_msg);
        optionPanel = view.findViewById(R.id.layout_option_panel);
        bottomInputLayout = view.findViewById(R.id.layout_bottom_input);
        deleteButton = (ImageView) view.findViewById(R.id.image_chat_bottom_delete);
        collectButton = (ImageView) view.findViewById(R.id.image_chat_bottom_collect);
        emailButton = (ImageView) view.findViewById(R.id.image_chat_bottom_email);
        transmitButton = (ImageView) view.findViewById(R.id.image_chat_bottom_transmit);

        // AudioRecorderManager is a shared instance. onDestroy clears the record button, listener
        // and anchor view set on it so it keeps no references to this screen's views.
        audioHelper = AudioRecorderManager.getInstance(this);
        audioHelper.setRecordButton(recordButton);
        audioHelper.setAnchorView(refreshLayout);

        // The activity registers itself as listener, so onKeyboardShown and onKeyboardHidden below
        // are called from here.
        keyboardHelper = new KeyboardHelper(this);
        keyboardHelper.attachTo(view);
        keyboardHelper.setListener(this);
    }

    @Override
    protected void loadData() {
        super.loadData();
        useNormalCall = getIntent().getBooleanExtra("IsUseNormalCall", false);
        mediaPicker = PhotoPicker.getInstance();
        // The list and selection objects created here are handed to the adapter, and this class
        // keeps mutating the same instances, so they must not be reassigned later.
        messages = new ArrayList<>();
        selectedPositions = new ArrayList<>();
        chatAdapter = new ChatMessageAdapter(this, messages, selectedPositions);
        chatListView.setAdapter(chatAdapter);
        chatAdapter.setListener(this);
        chatListView.setSelection(chatListView.getBottom());
        statusHeight = DensityUtil2.getStatusBarHeight(this);
        // Runs before initChatData, so a subclass that fills the list already gets the layout
        // listener's scroll-to-bottom behaviour.
        setupLayoutListener();
        initChatData();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // The check happens once. For example, unreadCount 12 shows the bar, while 9 shows nothing
        // and still sets the flag, so a later focus change never shows it.
        if (hasFocus && !unreadBarCheckedOnFocus) {
            if (unreadCount >= 10) {
                showMoreMsg();
            }
            unreadBarCheckedOnFocus = true;
        }
    }

    protected void showMoreMsg() {
        YoYo.with(Techniques.SlideInRight).duration(500).withListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // The bar becomes visible only when the slide-in starts, so it does not flash at
                // its final position first.
                moreMsgLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        }).playOn(moreMsgLayout);
        moreMsgShown = true;
    }

    protected boolean isMoreMsgShown() {
        return moreMsgShown;
    }

    protected void hideMoreMsg() {
        YoYo.with(Techniques.SlideOutRight).duration(500).withListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Hiding happens on end and also on cancel, so an interrupted slide-out does not
                // leave the bar on screen.
                moreMsgLayout.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                moreMsgLayout.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        }).playOn(moreMsgLayout);
        moreMsgShown = false;
    }

    // ---- History loading ----

    protected void loadHistoryMessages(String sessionId, int count) {
        // Passes the current list size as the offset, so each call asks for the next page before
        // what is already loaded. The results are prepended and the selection is set to the old
        // first row plus the number of new items. This keeps the previously top message in place
        // instead of jumping to the new top. Loaded messages still marked RECEIVEUNREAD are moved
        // to RECEIVEREADUNPLAY, and only those changed ones are saved.
        List<ImMessage> history = MessageDao.getSessionMessagesPage(sessionId, messages.size(), count);
        prependMessages(history);
        chatAdapter.notifyDataSetChanged();
        if (history != null && history.size() > 0) {
            chatListView.setSelectionFromTop(
                    chatListView.getFirstVisiblePosition() + history.size(),
                    chatAdapter.getSectionHeight(history.size()));
            List<ImMessage> updated = new ArrayList<>();
            for (ImMessage msg : history) {
                if (msg.getMsgStatus() == MessageStatus.RECEIVEUNREAD.getCode()) {
                    msg.setMsgStatus(MessageStatus.RECEIVEREADUNPLAY.getCode());
                    updated.add(msg);
                }
            }
            MessageDao.saveMessages(updated);
        }
    }

    protected void locateFirstUnread() {
        if (lastMessage != null && isMoreMsgShown()) {
            // Assumes `messages` is non-empty whenever the bar is shown with a lastMessage set.
            ImMessage first = messages.get(0);
            // If the boundary message is already the top row, nothing needs loading; the list just
            // scrolls to it.
            if (lastMessage.getMsgId().equals(first.getMsgId())) {
                hideMoreMsg();
                smoothScrollToPositionDelayed(0);
            } else {
                // Loads the messages between the boundary and the current first row. Once
                // prepended, the new row 0 is flagged with setShowFirstUnread so the adapter can
                // mark where unread messages begin.
                List<ImMessage> between = MessageDao.getMessagesBetween(lastMessage, messages.get(0));
                hideMoreMsg();
                if (between != null && between.size() > 0) {
                    prependMessages(between);
                    messages.get(0).setShowFirstUnread(true);
                    chatAdapter.notifyDataSetChanged();
                    smoothScrollToPositionDelayed(0);
                    List<ImMessage> updated = new ArrayList<>();
                    for (ImMessage msg : between) {
                        if (msg.getMsgStatus() == MessageStatus.RECEIVEUNREAD.getCode()) {
                            msg.setMsgStatus(MessageStatus.RECEIVEREADUNPLAY.getCode());
                            updated.add(msg);
                        }
                    }
                    MessageDao.saveMessages(updated);
                }
            }
        }
    }

    protected void prependMessages(List<ImMessage> items) {
        if (items != null && items.size() > 0) {
            // Selected indices are shifted before inserting. For example, selections [2, 5] with 3
            // prepended items become [5, 8].
            shiftSelectedPositions(items.size());
            for (int i = 0; i < items.size(); i++) {
                // Inserting each item at index 0 reverses the given order. For example, [a, b, c]
                // prepended to [x] gives [c, b, a, x], so callers pass lists newest first.
                messages.add(0, items.get(i));
            }
        }
    }

    private void shiftSelectedPositions(int offset) {
        // Outside multi-select the stored indices are left as they are; enterMultiSelect clears
        // them on the next entry anyway.
        if (multiSelectMode) {
            for (int i = 0; i < selectedPositions.size(); i++) {
                int original = selectedPositions.get(i);
                // Replaces the entry in place at the same index, so the loop walks each position
                // exactly once and the list size never changes.
                selectedPositions.remove(i);
                selectedPositions.add(i, original + offset);
            }
        }
    }

    protected BaseAdapter getChatAdapter() {
        return chatAdapter;
    }

    private void setupLayoutListener() {
        refreshLayout.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                       int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // Reacts only when the refresh layout's vertical bounds change, not on every
                // layout pass.
                if (top != oldTop || bottom != oldBottom) {
                    int visibleHeight = bottom - top;
                    // Example: a root view of 1920 px with a 60 px status bar gives 1860, and
                    // three quarters of that is 1395. A visible height of 900 therefore scrolls to
                    // the bottom, but only when the adapter has items.
                    int contentHeight = contentContainer.getRootView().getHeight() - statusHeight;
                    if (visibleHeight < contentHeight * 3 / 4) {
                        BaseAdapter adapter = getChatAdapter();
                        if (adapter != null && adapter.getCount() > 0) {
                            scrollToBottom();
                        }
                    }
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the references this screen handed to the shared audio manager in
        // onContentViewReady.
        audioHelper.setRecordButton(null);
        audioHelper.setRecordListener(null);
        audioHelper.setAnchorView(null);
    }

    // ---- Listeners ----

    @Override
    protected void bindListeners() {
        // Item clicks only toggle selection while multi-select mode is on; see
        // ChatItemClickListener.
        chatListView.setOnItemClickListener(new ChatItemClickListener());
        titleBarLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the title bar scrolls to the top of the list, but only when the list has
                // rows laid out.
                if (chatListView.getChildCount() > 0) {
                    chatListView.smoothScrollToPosition(0);
                }
            }
        });
        transmitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                batchForward();
                LifecycleTracker.reportEvent("批量转发", "");
                EventReporter.reportUserEvent("IM-更多-转发");
            }
        });
        collectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                batchCollect();
                LifecycleTracker.reportEvent("批量收藏", "");
                EventReporter.reportUserEvent("IM-更多-收藏");
            }
        });
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LifecycleTracker.reportEvent("批量删除", "");
                batchDelete();
            }
        });
        emailButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                batchEmail();
                LifecycleTracker.reportEvent("批量邮件", "");
                EventReporter.reportUserEvent("IM-更多-邮件");
            }
        });
    }

    /**
     * Batch forward of the selected messages, in time order.
     */
    private void batchForward() {
        // getSelectedMessages returns messages in the order they were tapped, so they are sorted
        // by time before forwarding.
        List<ImMessage> selected = getSelectedMessages();
        if (selected.size() == 0) return;
        // Sort by time
        Collections.sort(selected, new Comparator() {
            @Override
            public int compare(Object lhs, Object rhs) {
                ImMessage a = (ImMessage) lhs;
                ImMessage b = (ImMessage) rhs;
                // Compares the long difference by sign rather than casting it to int, so large
                // time gaps cannot overflow into the wrong order.
                long diff = a.getMsgTime() - b.getMsgTime();
                if (diff > 0) return 1;
                if (diff == 0) return 0;
                return -1;
            }
        });
        // Kept in a field because the send only happens after the picker returns to
        // onActivityResult with request code 0xC003.
        batchRepeatSender = new MessageForwarder().setMessages(selected);
        if (batchRepeatSender.canForwardAll()) {
            if (batchRepeatSender.isAllFileDownloaded()) {
                forwardSelected();
            } else {
                // When some files are not downloaded, the user can only acknowledge, and that ends
                // multi-select without forwarding anything.
                new MaterialDialog.Builder(this)
                        .autoDismiss(true)
                        .content(R.string.repeat_msg_undownload)
                        .positiveText(R.string.common_sure)
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(MaterialDialog dialog, DialogAction which) {
                                exitMultiSelect();
                            }
                        })
                        .show();
            }
        } else {
            // When some messages cannot be forwarded, the user may still go ahead; forwardSelected
            // then drops the unforwardable ones.
            new MaterialDialog.Builder(this)
                    .autoDismiss(true)
                    .content(R.string.repeat_msg_unsupport)
                    .negativeText(R.string.common_cancel)
                    .onNegative(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog dialog, DialogAction which) {
                        }
                    })
                    .positiveText(R.string.common_forward)
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog dialog, DialogAction which) {
                            forwardSelected();
                        }
                    })
                    .show();
        }
    }

    private void forwardSelected() {
        // Drops unforwardable messages first, and opens the target picker only if something is
        // left to send.
        batchRepeatSender.removeUnforwardable();
        if (batchRepeatSender.hasMessages()) {
            PickerIntents.startPicker(this, 0xC003);
        }
    }

    private void batchCollect() {
        List<ImMessage> selected = getSelectedMessages();
        if (selected.size() == 0) return;
        // The id string is built only for the debug log.
        StringBuffer ids = new StringBuffer();
        for (int i = 0; i < selected.size(); i++) {
            ids.append(selected.get(i).getMsgId());
            ids.append(";");
        }
        Logger2.debug("onMultiCollect " + selected.size() + ": " + ids.toString());
        collectMessages(selected);
        // With multi-select on, onBackPressed only leaves multi-select rather than closing the
        // screen.
        onBackPressed();
    }

    private void batchDelete() {
        List<ImMessage> selected = getSelectedMessages();
        if (selected == null || selected.isEmpty()) return;
        try {
            StringBuffer ids = new StringBuffer();
            for (int i = 0; i < selected.size(); i++) {
                ids.append(selected.get(i).getMsgId());
                ids.append(";");
            }
            Logger2.debug("onMultiDelete " + selected.size() + ": " + ids.toString());
            // Deletes through the DAO only; this method removes nothing from `messages` itself.
            // Any exception is printed, and multi-select is left either way.
            MessageDao.deleteMessages(selected);
            ToastHelper.getInstance().show(getString(R.string.delete_success));
        } catch (Exception e) {
            e.printStackTrace();
        }
        onBackPressed();
    }

    private List<ImMessage> getSelectedMessages() {
        List<ImMessage> selected = new ArrayList<>();
        for (int i = 0; i < selectedPositions.size(); i++) {
            // Indices are used as stored, so each one must be valid in `messages`; prependMessages
            // keeps them aligned when rows are added above.
            selected.add(messages.get(selectedPositions.get(i)));
        }
        return selected;
    }

    @Override
    protected void onPause() {
        // Restores the input panel and stops recording or playback before the activity pauses.
        setInputPanelVisible(true);
        audioHelper.stopAll();
        super.onPause();
    }

    public void openMediaPicker() {
        setInputPanelVisible(true);
        mediaPicker.showPicker(this);
    }

    public void openFileChooser() {
        // Opens a chooser for any openable, on-device file. The result comes back as request code
        // 0xC006 and is checked in onActivityResult.
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("*/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.putExtra(Intent.EXTRA_LOCAL_ONLY, true);
        startActivityForResult(
                Intent.createChooser(intent, getString(R.string.choose_text)), 0xC006);
    }

    @Override
    public void onBackPressed() {
        // Back is consumed in priority order: multi-select first, then the open picker sheet, then
        // an expanded input panel, and only then the default behaviour. The empty branches rely on
        // each helper returning true when it closed something.
        if (multiSelectMode) {
            exitMultiSelect();
        } else if (mediaPicker.dismissSheet()) {
        } else if (keyboardHelper.restoreInputPanel()) {
        } else {
            super.onBackPressed();
        }
    }

    public void setInputPanelVisible(boolean visible) {
        if (visible) {
            keyboardHelper.restoreInputPanel();
        } else {
            keyboardHelper.collapseInputPanel();
        }
    }

    /**
     * These fields carry an action's state from the picker launch to onActivityResult or the async
     * callbacks. Each is set to null once its result has been handled.
     */
    private MessageForwarder batchRepeatSender;
    private ContactCardLoader shareCardSender;
    private Msg2EmailHelper emailHelper;
    private CollectionItem openedCollectionItem;

    public void enterMultiSelect(int firstPos) {
        setInputPanelVisible(true);
        hideBottomInput();
        optionPanel.setVisibility(View.VISIBLE);
        // Selection restarts with only the item the menu was opened on.
        selectedPositions.clear();
        selectedPositions.add(Integer.valueOf(firstPos));
        multiSelectMode = true;
        chatAdapter.setEditMode(true);
    }

    public void exitMultiSelect() {
        if (multiSelectMode) {
            optionPanel.setVisibility(View.GONE);
            // selectedPositions is not cleared on exit; the next enterMultiSelect resets it.
            showBottomInput();
            multiSelectMode = false;
            chatAdapter.setEditMode(multiSelectMode);
        }
    }

    public void showBottomInput() {
        bottomInputLayout.setVisibility(View.VISIBLE);
    }

    public void hideBottomInput() {
        bottomInputLayout.setVisibility(View.GONE);
    }

    public void updateMsgProgress(String msgId, int sent, int total) {
        // Linear search by id that stops at the first match. An unknown id changes nothing and
        // triggers no refresh.
        for (int i = 0; i < messages.size(); i++) {
            if (messages.get(i).getMsgId().equals(msgId)) {
                messages.get(i).setProgressByte(sent, total);
                chatAdapter.notifyDataSetChanged();
                return;
            }
        }
    }

    // ---- Message menu ----

    protected List<String> buildMenuItems(ImMessage msg) {
        // A message with no add-info gets the immutable empty list. showMessageMenu returns before
        // removing entries when the list is empty, so it never modifies that list. Otherwise
        // "more" is always appended, so the list has at least one entry.
        if (msg.getChatAddInfo() == null) {
            return Collections.emptyList();
        }
        List<String> items = new ArrayList<>();
        if (msg.supportCopy()) items.add(copyLabel);
        if (msg.supportForward()) items.add(forwardLabel);
        if (msg.supportCollect()) items.add(collectLabel);
        if (msg.supportEmail()) items.add(emailLabel);
        if (msg.supportRevoke()) items.add(revokeLabel);
        if (msg.supportDel()) items.add(deleteLabel);
        items.add(moreLabel);
        return items;
    }

    protected void revokeMessage(ImMessage msg) {
        // Recallable messages show a blocking loading dialog that both callbacks dismiss, with a
        // toast on error. Otherwise a dialog explains that the revoke is no longer possible.
        if (MessageDispatcher.getInstance().isRecallable(msg)) {
            LoadingDialog.showOnMainThread(this, getString(R.string.msg_revokemsg_begining), false);
            MessageDispatcher.getInstance().revokeMessage(msg, new MessageDispatcher.RevokeCallback() {
                @Override
                public void onSuccess(ImMessage message) {
                    LoadingDialog.dismiss();
                }

                @Override
                public void onError(ECError error, ImMessage msg) {
                    LoadingDialog.dismiss();
                    ToastHelper.getInstance().show(getString(R.string.msg_revokemsg_fail));
                }
            });
        } else {
            new MaterialDialog.Builder(this)
                    .autoDismiss(true)
                    .content(R.string.msg_revokemsg_timeout)
                    .positiveText(R.string.common_sure)
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog dialog, DialogAction which) {
                        }
                    })
                    .show();
        }
    }

    protected void deleteMessage(ImMessage msg) {
        MessageDao.deleteMessage(msg);
        ToastHelper.getInstance().show(getString(R.string.delete_success));
    }

    protected void copyMessage(ImMessage msg) {
        ChatAddInfo info = msg.getChatAddInfo();
        // Only text bodies are copied. The text goes through EmotionManager.convertText before
        // being placed on the clipboard as plain text.
        if (info != null && info instanceof TextMessageBody) {
            String text = ((TextMessageBody) info).getText();
            ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
            text = EmotionManager.getInstance(this).convertText(text, false).toString();
            ClipData clip = ClipData.newPlainText("CHAT_TEXT_MESSAGE", text);
            clipboard.setPrimaryClip(clip);
            ToastHelper.getInstance().show(getString(R.string.copy_success));
        }
    }

    protected void forwardMessage(ImMessage msg) {
        // The resolved message is parked until the picker returns as request code 0xC001.
        // resolveFileMessage lets subclasses substitute a different message object.
        pendingForwardMessage = resolveFileMessage(msg);
        if (!pendingForwardMessage.isFileMsgDownloadSuccess()) {
            new MaterialDialog.Builder(this)
                    .autoDismiss(true)
                    .content(R.string.repeat_msg_undownload)
                    .positiveText(R.string.common_sure)
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog dialog, DialogAction which) {
                        }
                    })
                    .show();
        } else {
            // Opens the target picker only when the message's file is downloaded; otherwise the
            // dialog ends the action.
            PickerIntents.startPicker(this, 0xC001);
        }
    }

    @Override
    public void onMessageAction(String action, ChatContact contact) {
    }

    @Override
    public void onKeyboardShown() {
        // Hook for subclasses
    }

    @Override
    public void onKeyboardHidden() {
        // Hook for subclasses
    }

    /** "@" typed in the input. Hook for subclasses that can mention someone (group chat). */
    @Override
    public void openMentionPicker() {
    }

    protected void onFileSelected(String path) {
        // Hook for subclasses
    }

    protected void onFileSendConfirmed(String path) {
        // Override in chat subclasses
    }

    private ImMessage pendingForwardMessage;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored entirely. Each request code matches the one
        // passed by the method that opened the picker.
        if (resultCode == RESULT_OK) {
            // These labels are compared below with the flag returned for request code 0xC002.
            String forwardStr = getString(R.string.common_forward);
            String gotoStr = getString(R.string.goto_chat_position);
            switch (requestCode) {
                case 0xC003:
                    // Batch repeat target selected
                    if (batchRepeatSender != null) {
                        // The parked forwarder is null if its batch already finished, in which
                        // case the picked targets are ignored.
                        sendBatchRepeat(PickerIntents.takePickedItems());
                    }
                    break;
                case 0xC005:
                    // Share card target selected
                    sendShareCard(PickerIntents.takePickedItems());
                    break;
                case 0xC004:
                    // Email target selected
                    if (emailHelper != null) {
                        sendBatchEmail(PickerIntents.takePickedItems());
                    }
                    break;
                case 0xC006:
                    // File chosen from file picker
                    String path = FileUtil2.getPath(this, data.getData());
                    if (!FileUtil2.exists(path)) {
                        ToastHelper.getInstance().show(getString(R.string.file_not_can_read));
                        return;
                    }
                    File file = new File(path);
                    if (!path.startsWith("/")) {
                        ToastHelper.getInstance().show(getString(R.string.file_path_protected));
                        return;
                    }
                    if (file.length() > 104857600L) { // 100MB
                        ToastHelper.getInstance().show(getString(R.string.file_size_exceed_limit));
                        return;
                    }
                    if (FileUtil2.isImageFile(path)) {
                        onFileSelected(path);
                    } else if (NetworkUtils.getNetworkType(this) != ConnectivityManager.TYPE_WIFI
                            && file.length() / 1024.0 / 1024.0 > 20.0) {
                        // Non-WiFi and large file: ask for confirmation
                        new MaterialDialog.Builder(this)
                                .autoDismiss(true)
                                .content(R.string.file_size_big)
                                .negativeText(R.string.common_cancel)
                                .onNegative(new MaterialDialog.SingleButtonCallback() {
                                    @Override
                                    public void onClick(MaterialDialog dialog, DialogAction which) {
                                    }
                                })
                                .positiveText(R.string.chat_send)
                                .onPositive(new MaterialDialog.SingleButtonCallback() {
                                    @Override
                                    public void onClick(MaterialDialog dialog, DialogAction which) {
                                        onFileSendConfirmed(path);
                                    }
                                })
                                .show();
                    } else {
                        onFileSendConfirmed(path);
                    }
                    break;
                case 0xC001:
                    // Forward target selected
                    List<PickerIntents.PickerItem> targets = PickerIntents.takePickedItems();
                    // The parked message is cleared before sending, so a later result cannot
                    // resend it.
                    ImMessage msg = pendingForwardMessage;
                    pendingForwardMessage = null;
                    sendRepeatToUsers(msg, targets);
                    break;
                case 0xC002:
                    // Scroll to a message or forward it
                    String msgId = data.getStringExtra("EXTRA_CHAT_MSG_ID");
                    String flag = data.getStringExtra("EXTRA_CHAT_MSG_FLAG");
                    if (flag.equals(forwardStr)) {
                        forwardMessageById(msgId);
                    } else if (flag.equals(gotoStr)) {
                        scrollToMsgId(msgId);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    // ---- Scroll to message ----

    private int findOrInsertPosition(String msgId) {
        // If the id is not loaded yet, this loads messages from the target up to the current first
        // row and prepends them, then treats row 0 as the target. It requires `messages` to be
        // non-empty.
        int index = indexOfMsgId(msgId);
        if (index == -1) {
            // Load history between the first message and the target
            List<ImMessage> history = MessageDao.getMessagesBetweenIds(msgId, messages.get(0).getMsgId());
            prependMessages(history);
            chatAdapter.notifyDataSetChanged();
            index = 0;
        }
        return index;
    }

    private int indexOfMsgId(String msgId) {
        for (int i = 0; i < messages.size(); i++) {
            if (messages.get(i).getMsgId().equals(msgId)) {
                return i;
            }
        }
        return -1;
    }

    private void scrollToMsgId(String msgId) {
        int position = findOrInsertPosition(msgId);
        scrollToPositionDelayed(position);
    }

    private void scrollToPositionDelayed(final int position) {
        // The selection is posted 250 ms later, so it runs after the list has processed the
        // adapter change made just before.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                chatListView.setSelection(position);
            }
        }, 250);
    }

    private void scrollToBottom() {
        chatListView.setSelectionFromTop(chatListView.getBottom(), -15000);
    }

    protected void smoothScrollToPositionDelayed(final int position) {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                chatListView.smoothScrollToPosition(position);
            }
        }, 250);
    }

    // ---- Single-message forward ----

    private void forwardMessageById(String msgId) {
        int index = findOrInsertPosition(msgId);
        // Guards the lookup index against the list size before reading the message.
        if (messages.size() > index) {
            ImMessage msg = messages.get(findOrInsertPosition(msgId));
            if (msg != null) {
                forwardMessage(msg);
            }
        }
    }

    private void sendBatchRepeat(List<PickerIntents.PickerItem> targets) {
        if (batchRepeatSender != null) {
            // A null or empty target list leaves the parked forwarder in place and sends nothing.
            if (targets == null) return;
            if (targets.size() == 0) return;
            MessageForwarder.ForwardCallback callback = new MessageForwarder.ForwardCallback() {
                @Override
                public void onStart() {
                    LoadingDialog.showOnMainThread(ACT_ChatBase.this, getString(R.string.repeat_begining), false);
                }

                @Override
                public void onFailure(ImMessage msg, String error) {
                    // Per-message results are posted to the UI thread, where refreshRepeatProgress
                    // counts them and updates the dialog.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            refreshRepeatProgress();
                        }
                    });
                }

                @Override
                public void onSuccess(ImMessage msg) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            refreshRepeatProgress();
                        }
                    });
                }
            };
            List<StringFlagPair> receivers = new ArrayList<>();
            for (PickerIntents.PickerItem item : targets) {
                // Each receiver pairs the picked id with whether the picker item is a group.
                receivers.add(new StringFlagPair(item.getId(), PickerIntents.isGroupItem(item)));
            }
            batchRepeatSender.setCallback(callback).setReceivers(receivers).forwardAll();
        }
    }

    private void refreshRepeatProgress() {
        if (batchRepeatSender == null) return;
        // Once every message is finished, the dialog closes and one of three toasts appears: all
        // succeeded, all failed, or partly done. The field is then set to null, so any late
        // callback returns at the top. Until then the dialog shows progress, for example 3 of 7
        // finished.
        if (batchRepeatSender.isAllFinished()) {
            LoadingDialog.dismiss();
            if (batchRepeatSender.isAllSucceeded()) {
                ToastHelper.getInstance().show(getString(R.string.repeat_success));
            } else if (batchRepeatSender.isAllFailed()) {
                ToastHelper.getInstance().show(getString(R.string.repeat_fail));
            } else {
                ToastHelper.getInstance().show(getString(R.string.repeat_some_finish));
            }
            exitMultiSelect();
            batchRepeatSender = null;
        } else {
            LoadingDialog.showDialog(this, getString(R.string.repeat_begining_num,
                    batchRepeatSender.getFinishedCount(), batchRepeatSender.getTotalCount()));
        }
    }

    private void sendRepeatToUsers(ImMessage msg, final List<PickerIntents.PickerItem> targets) {
        if (msg != null) {
            if (targets == null) return;
            if (targets.size() == 0) return;
            MessageForwarder.ForwardCallback callback = new MessageForwarder.ForwardCallback() {
                // The progress dialog is shown only for non-text messages or more than three
                // targets. For example, text to two people only toasts, while an image to one
                // person shows the dialog.
                ChatAddInfo chatAddInfo = msg.getChatAddInfo();
                // Show progress only for non-text messages or more than three targets
                boolean showProgress = chatAddInfo == null
                        || !(chatAddInfo instanceof TextMessageBody)
                        || targets.size() > 3;

                @Override
                public void onStart() {
                    if (showProgress) {
                        LoadingDialog.showOnMainThread(ACT_ChatBase.this, getString(R.string.repeat_begining), false);
                    }
                }

                @Override
                public void onFailure(ImMessage msg, String error) {
                    if (showProgress) LoadingDialog.dismiss();
                    ToastHelper.getInstance().show(getString(R.string.repeat_fail));
                }

                @Override
                public void onSuccess(ImMessage msg) {
                    if (showProgress) LoadingDialog.dismiss();
                    ToastHelper.getInstance().show(getString(R.string.repeat_success));
                }
            };
            List<StringFlagPair> receivers = new ArrayList<>();
            for (PickerIntents.PickerItem item : targets) {
                receivers.add(new StringFlagPair(item.getId(), PickerIntents.isGroupItem(item)));
            }
            // Uses the static single-message path, so no forwarder is parked and no multi-select
            // state changes.
            MessageForwarder.forwardOne(msg, receivers, callback);
        }
    }

    // ---- Share card ----

    /**
     * This screen's chat (user or group) as the receiver entry handed to the share-card sender.
     */
    protected abstract StringFlagPair createChatReceiver();

    private void sendShareCard(final List<PickerIntents.PickerItem> targets) {
        // The picked contacts are the cards to load. The only receiver is this screen's own chat
        // from createChatReceiver, so the cards are sent here.
        if (targets != null) {
            if (targets.size() == 0) return;
            ContactCardLoader.CardLoadCallback callback = new ContactCardLoader.CardLoadCallback() {
                // A single card needs no progress dialog, and with one target the first callback
                // already finishes the batch.
                boolean showProgress = targets.size() > 1;

                @Override
                public void onStart() {
                    if (showProgress) {
                        LoadingDialog.showOnMainThread(ACT_ChatBase.this, getString(R.string.msg_sharecard_begining), false);
                    }
                }

                @Override
                public void onError(String userId, String error) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            refreshShareCardProgress();
                        }
                    });
                }

                @Override
                public void onResult(String userId) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            refreshShareCardProgress();
                        }
                    });
                }
            };
            List<String> ids = new ArrayList<>();
            for (PickerIntents.PickerItem item : targets) {
                ids.add(item.getId());
            }
            shareCardSender = new ContactCardLoader().setIds(ids).setCallback(callback);
            List<StringFlagPair> receivers = new ArrayList<>();
            receivers.add(createChatReceiver());
            shareCardSender.setReceivers(receivers);
            shareCardSender.load();
        }
    }

    private void refreshShareCardProgress() {
        if (shareCardSender == null) return;
        // Same completion logic as refreshRepeatProgress: a final toast, leaving multi-select and
        // clearing the parked loader, or a finished-of-total progress update.
        if (shareCardSender.isAllFinished()) {
            LoadingDialog.dismiss();
            if (shareCardSender.isAllSucceeded()) {
                ToastHelper.getInstance().show(getString(R.string.msg_sharecard_success));
            } else if (shareCardSender.isAllFailed()) {
                ToastHelper.getInstance().show(getString(R.string.msg_sharecard_fail));
            } else {
                ToastHelper.getInstance().show(getString(R.string.msg_sharecard_some_finish));
            }
            exitMultiSelect();
            shareCardSender = null;
        } else {
            LoadingDialog.showDialog(this, getString(R.string.msg_sharecard_begining_num,
                    shareCardSender.getFinishedCount(), shareCardSender.getTotalCount()));
        }
    }

    public void openCollectionItem(CollectionItem bean) {
        openedCollectionItem = bean;
        // Only items whose first class is "1" open anything. The payload is JSON holding pageFrom
        // "0" and the item's full JSON. If building it throws, the app still opens with an empty
        // data string.
        if (openedCollectionItem != null && "1".equals(openedCollectionItem.getFirstClass())) {
            String data = "";
            if (openedCollectionItem != null) {
                try {
                    JSONObject json = new JSONObject();
                    json.put("pageFrom", "0");
                    json.put("dataFull", openedCollectionItem.toJsonObject());
                    data = json.toString();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            openApp(AppConfig.scjModuleId, "www/html/ChatList.html", data);
        }
    }

    protected abstract void collectMessages(List<ImMessage> items);

    protected abstract void collectMessage(ImMessage msg);

    /**
     * Default returns the same message. Subclasses can swap in another message for forwarding, and
     * the download check runs on the returned one.
     */
    protected ImMessage resolveFileMessage(ImMessage msg) {
        return msg;
    }

    /**
     * Returning true strips forward, copy, email, more and collect from the menu, leaving at most
     * revoke and delete.
     */
    protected boolean shouldHideMenuItems() {
        return false;
    }

    /**
     * Get email subject line for send.
     */
    protected String getEmailSubject() {
        return "";
    }

    @Override
    public boolean showMessageMenu(final ImMessage msg) {
        // Returns true only when a menu dialog is shown. Multi-select mode, the four listed
        // system-style types, PushBean user data and an empty item list all return false.
        if (multiSelectMode) return false;
        if (msg.getMsgType() == MessageType.SYSTEMNOTIFY.getCode()
                || msg.getMsgType() == MessageType.MSGCENTER.getCode()
                || msg.getMsgType() == MessageType.LIGHTAPPMSG.getCode()
                || msg.getMsgType() == MessageType.CUSTOMNOTIFYMSG.getCode()) {
            return false;
        }
        ChatUserData userData = msg.getChatUserData();
        if (userData == null || !(userData instanceof PushBean)) {
            List<String> items = buildMenuItems(msg);
            if (items.size() == 0) return false;
            if (shouldHideMenuItems()) {
                items.remove(forwardLabel);
                items.remove(copyLabel);
                items.remove(emailLabel);
                items.remove(moreLabel);
                items.remove(collectLabel);
            }
            final CommonDialog dialog = new CommonDialog(this);
            dialog.setButtonsVisible(false);
            dialog.showItemList(this, items.toArray(new String[items.size()]),
                    new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            // The tapped entry is matched by label text. Each branch reports
                            // analytics and runs its action, and the dialog is dismissed after any
                            // choice.
                            String selected = (String) parent.getItemAtPosition(position);
                            if (deleteLabel.equals(selected)) {
                                LifecycleTracker.reportEvent("点击删除", "");
                                deleteMessage(msg);
                            } else if (forwardLabel.equals(selected)) {
                                LifecycleTracker.reportEvent("点击转发", "");
                                forwardMessage(msg);
                                EventReporter.reportUserEvent("IM-转发");
                            } else if (copyLabel.equals(selected)) {
                                LifecycleTracker.reportEvent("点击复制", "");
                                copyMessage(msg);
                            } else if (collectLabel.equals(selected)) {
                                LifecycleTracker.reportEvent("点击收藏", "");
                                collectMessage(msg);
                                EventReporter.reportUserEvent("IM-收藏");
                            } else if (moreLabel.equals(selected)) {
                                LifecycleTracker.reportEvent("点击更多", "");
                                // "More" enters multi-select with this message's adapter position
                                // preselected.
                                enterMultiSelect(chatAdapter.findPosition(msg));
                            } else if (revokeLabel.equals(selected)) {
                                LifecycleTracker.reportEvent("点击撤回", "");
                                revokeMessage(msg);
                                EventReporter.reportUserEvent("IM-撤回");
                            } else if (emailLabel.equals(selected)) {
                                LifecycleTracker.reportEvent("点击邮件", "");
                                emailMessage(msg);
                                EventReporter.reportUserEvent("IM-邮件");
                            }
                            dialog.dismiss();
                        }
                    });
            return true;
        }
        return false;
    }

    /**
     * Batch email of the selected messages, in time order.
     */
    private void batchEmail() {
        // Sorted by time for the same reason as batchForward, since the selection order follows
        // taps.
        List<ImMessage> selected = getSelectedMessages();
        if (selected.size() == 0) return;
        // Sort by time
        Collections.sort(selected, new Comparator() {
            @Override
            public int compare(Object lhs, Object rhs) {
                ImMessage a = (ImMessage) lhs;
                ImMessage b = (ImMessage) rhs;
                long diff = a.getMsgTime() - b.getMsgTime();
                if (diff > 0) return 1;
                if (diff == 0) return 0;
                return -1;
            }
        });
        // Kept in a field until the colleague picker returns request code 0xC004. When some
        // messages cannot be emailed, the user may send the rest; startEmailChooser removes the
        // unsupported ones.
        emailHelper = new Msg2EmailHelper(this).setMessages(selected);
        if (emailHelper.allSupportEmail()) {
            startEmailChooser();
        } else {
            new MaterialDialog.Builder(this)
                    .autoDismiss(true)
                    .content(R.string.msg_email_unsupport)
                    .negativeText(R.string.common_cancel)
                    .onNegative(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog dialog, DialogAction which) {
                        }
                    })
                    .positiveText(R.string.chat_send)
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog dialog, DialogAction which) {
                            startEmailChooser();
                        }
                    })
                    .show();
        }
    }

    /**
     * Single message email.
     */
    private void emailMessage(ImMessage msg) {
        // A single unsupported message just shows a toast, with no option to send anyway.
        emailHelper = new Msg2EmailHelper(this).setMessage(msg);
        if (emailHelper.allSupportEmail()) {
            startEmailChooser();
        } else {
            ToastHelper.getInstance().show(getString(R.string.msg_email_allunsupport));
        }
    }

    private void startEmailChooser() {
        // Unsupported messages are dropped first, and the picker opens only if something remains.
        emailHelper.removeUnsupported();
        if (emailHelper.hasMessages()) {
            PickerIntents.builder().setShowColleagues()
                    .setTitle(getString(R.string.msg_email_choice_user_title))
                    .startPicker(this, 0xC004);
        }
    }

    private void sendBatchEmail(final List<PickerIntents.PickerItem> targets) {
        // The picked ids become the address list, and the subject comes from getEmailSubject,
        // which subclasses override.
        if (emailHelper == null) return;
        if (targets == null) return;
        if (targets.size() == 0) return;
        Msg2EmailHelper.StatusListener listener = new Msg2EmailHelper.StatusListener() {
            @Override
            public void onStart() {
                LoadingDialog.showOnMainThread(ACT_ChatBase.this, getString(R.string.msg_email_begining), false);
            }

            @Override
            public void onError(String error) {
                // Results are moved to the UI thread because onEmailFinished touches dialogs,
                // toasts and the option panel.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        onEmailFinished(false);
                    }
                });
            }

            @Override
            public void onSuccess() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        onEmailFinished(true);
                    }
                });
            }
        };
        List<String> ids = new ArrayList<>();
        for (PickerIntents.PickerItem item : targets) {
            ids.add(item.getId());
        }
        emailHelper.setCallback(listener)
                .setToAddresses(ids)
                .setSubject(getEmailSubject())
                .send();
    }

    private void onEmailFinished(boolean success) {
        // The dialog is dismissed before the null check, so it closes even if the helper was
        // already cleared.
        LoadingDialog.dismiss();
        if (emailHelper == null) return;
        if (success) {
            ToastHelper.getInstance().show(getString(R.string.msg_email_success));
        } else {
            ToastHelper.getInstance().show(getString(R.string.msg_email_fail));
        }
        exitMultiSelect();
        emailHelper = null;
    }

    /**
     * Start voice recording with runtime permission check.
     */
    protected void startVoiceRecord() {
        // Any current playback or recording is stopped first. Without the record permission, this
        // only starts a runtime request and handles denial with a toast; a grant starts nothing
        // here. Recording errors are caught and printed.
        audioHelper.stopAll();
        if (AndPermission.hasPermissions(this, new String[]{"android.permission.RECORD_AUDIO"})) {
            try {
                Logger2.debug("开始录音");
                audioHelper.prepareRecording();
                audioHelper.beginRecording();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            AndPermission.with(this)
                    .runtime()
                    .permission("android.permission.RECORD_AUDIO")
                    .onDenied(new Action<List<String>>() {
                        @Override
                        public void onAction(List<String> deniedPermissions) {
                            ToastHelper.getInstance().show(
                                    getString(R.string.permission_miss_audiopermisson));
                        }
                    })
                    .start();
        }
    }

    protected void setWatermark(String path) {
        // The view is made visible before decoding, and hidden again if the file cannot be decoded
        // or the path is empty.
        if (!TextUtils.isEmpty(path)) {
            watermarkView.setVisibility(View.VISIBLE);
            Bitmap bitmap = BitmapFactory.decodeFile(path);
            if (bitmap == null) {
                watermarkView.setVisibility(View.GONE);
                return;
            }
            // The tile is scaled by a whole-number factor until it is at least a third of the
            // screen width. Example: a 1080 px screen gives 360; a 100 px tile gives ceil(3.6) =
            // 4, so it becomes 400 px wide, with its height scaled by the same factor, then
            // repeats in both directions.
            double screenWidth = DensityUtil2.getScreenWidth(this) * 1.0f / 3.0f;
            if (screenWidth > bitmap.getWidth()) {
                double scale = Math.ceil(screenWidth / bitmap.getWidth());
                bitmap = BitmapUtils.scaleBitmapWithOptions(bitmap,
                        bitmap.getWidth() * scale,
                        bitmap.getHeight() * scale, true, true);
            }
            BitmapDrawable drawable = new BitmapDrawable(getResources(), bitmap);
            drawable.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
            drawable.setDither(true);
            watermarkView.setBackground(drawable);
        } else {
            watermarkView.setVisibility(View.GONE);
        }
    }

    /**
     * Called at the end of loadData for subclass initialisation.
     */
    protected abstract void initChatData();

    // ---- Scroll listener to auto-hide more-msg bar ----

    private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // The bar hides once the first visible row is at or before the boundary message's
            // time, meaning the user scrolled back to it.
            if (messages != null && messages.size() > 0
                    && lastMessage != null && isMoreMsgShown()) {
                ImMessage msg = chatAdapter.getMessage(firstVisibleItem);
                if (msg != null && msg instanceof ImMessage
                        && msg.getMsgTime() <= lastMessage.getMsgTime()) {
                    hideMoreMsg();
                }
            }
        }
    };

    // ---- Inner click listener ----

    private class ChatItemClickListener implements AdapterView.OnItemClickListener {
        /**
         * Outside multi-select, item clicks do nothing here; the adapter handles message taps
         * itself.
         */
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (multiSelectMode) {
                Logger2.debug("ChatMessage ItemClick" + position);
                chatAdapter.toggleSelection(position);
            }
        }
    }
}
