/*
 * Runs a group chat screen on top of ACT_ChatBase. loadData reads the group id from the launching
 * intent, then loads the group, the unread state and the first page of history. The listener
 * objects registered in bindListeners and removed in onDestroy keep the inherited messages list
 * and chatAdapter in step with store events. Text, image, file and voice messages all go through
 * ChatMessageSender, addressed to groupId. Mentions are kept as MentionSpan objects in the input
 * text and gathered into a key list when the text is sent. Menu actions start pickers whose
 * results return to onActivityResult by request code, and secrecy groups get a watermark and
 * hidden menu items.
 */
package com.evdalix.ekinglink.activity;

import android.content.Intent;
import android.text.Editable;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;

import com.evdalix.ekinglink.R;
import com.evdalix.ekinglink.base.Logger2;
import com.evdalix.ekinglink.base.ToastHelper;
import com.evdalix.ekinglink.common.analytics.EventReporter;
import com.evdalix.ekinglink.common.analytics.LifecycleTracker;
import com.evdalix.ekinglink.javabean.ChatMenuItem;
import com.evdalix.ekinglink.picker.PickerIntents;
import com.evdalix.ekinglink.session.LoginState;
import com.evdalix.ekinglink.util.ActivityNavigator;
import com.evdalix.ekinglink.util.AudioRecorderManager;
import com.evdalix.ekinglink.util.ChatCollectUtil;
import com.evdalix.ekinglink.util.UserSession;
import com.evdalix.ekinglink.widget.RecordButton;
import com.evdalix.ekinglink.widget.refreshandload.MaterialRefreshLayout;
import com.evdalix.ekinglink.widget.refreshandload.RefreshListener;
import com.im.cache.MessageNotifyHelper;
import com.im.cache.MessageStatus;
import com.im.dao.GroupManager;
import com.im.dao.GroupMemberRepository;
import com.im.dao.GroupRepository;
import com.im.dao.MessageDao;
import com.im.dao.SessionDao;
import com.im.listener.ChatMessageAdapter;
import com.im.listener.ListenerRegistry;
import com.im.listener.OnTextListener;
import com.im.listener.StringEventAdapter;
import com.im.message.ChatMessageSender;
import com.im.message.MessageUtils;
import com.im.message.StringFlagPair;
import com.im.message.VoipCallManager;
import com.im.ui.base.MentionSpan;
import com.evtavia.javabean.ChatContact;
import com.evtavia.javabean.ChatGroup;
import com.evtavia.javabean.ChatGroupMember;
import com.evtavia.javabean.EKMeetMember;
import com.evtavia.javabean.GroupMemberItem;
import com.evtavia.javabean.ImMessage;
import com.evtavia.javabean.ImThread;
import com.im.javabean.message.TextMessage;
import com.yuntongxun.ecsdk.ECError;
import com.yuntongxun.ecsdk.ECMessage;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.simple.eventbus.Subscriber;
import org.simple.eventbus.ThreadMode;

/**
 * groupId is set only in loadData, and only when the intent carries the group id extra. The
 * listeners, senders and pickers below all read it.
 */
public class ACT_ChatGroup extends ACT_ChatBase implements View.OnClickListener {
   /**
    * Key for the session, messages, members and every outgoing message, and also the audio save
    * directory set in onResume.
    */
   private String groupId;
   /**
    * Loaded in loadData and reloaded by onGroupUpdated. Read for the title, for collection, for
    * the email subject and by the mention picker, so those paths need it non-null.
    */
   private ChatGroup group;

   /**
    * Each handler keeps only messages whose partner id equals groupId and whose session id is not
    * a special type, then edits the inherited messages list and refreshes chatAdapter.
    */
   private ChatMessageAdapter messageListener = new ChatMessageAdapter() {
      @Override
      public void onMessagesInserted(List<ImMessage> messages) {
         if (messages != null && messages.size() > 0) {
            // Drops incoming items already in the list, by ImMessage equality, so a repeated
            // insert adds no duplicate row. This changes the list that was passed in.
            messages.removeAll(ACT_ChatGroup.this.messages);
            boolean dataSetChanged = false;

            for (ImMessage message : messages) {
               Logger2.debug("onMessageInsert: " + message.getMsgId());
               if (message.getPartnerId().equals(groupId) && !MessageUtils.isSpecialMsgType(message.getSessionId())) {
                  // A received message still marked RECEIVEUNREAD is moved to RECEIVEREADUNPLAY
                  // and saved before it is shown, so the store no longer counts it as unread.
                  if (message.getMsgStatus() == MessageStatus.RECEIVEUNREAD.getCode()) {
                     message.setMsgStatus(MessageStatus.RECEIVEREADUNPLAY.getCode());
                     MessageDao.saveMessage(message);
                  }

                  ACT_ChatGroup.this.messages.add(message);
                  dataSetChanged = true;
               }
            }

            // The adapter is refreshed and scrolled once per batch, and only if a message was
            // added. Example: a batch of 3 with 2 for another group adds 1 row, then scrolls to
            // getCount() - 1.
            if (dataSetChanged) {
               chatAdapter.notifyDataSetChanged();
               smoothScrollToPositionDelayed(chatAdapter.getCount() - 1);
            }
         }

      }

      @Override
      public void onMessageUpdated(ImMessage message) {
         Logger2.debug("onMessageUpdate: " + message.getMsgId());
         if (message.getPartnerId().equals(groupId) && !MessageUtils.isSpecialMsgType(message.getSessionId())) {
            // Linear search by message id. A match is replaced at the same index, so the order
            // holds, and an id with no match is ignored.
            for (int index = 0; index < messages.size(); ++index) {
               if (messages.get(index).getMsgId().equals(message.getMsgId())) {
                  ImMessage oldMessage = messages.remove(index);
                  if (message.getMsgStatus() == MessageStatus.RECEIVEUNREAD.getCode()) {
                     message.setMsgStatus(MessageStatus.RECEIVEREADUNPLAY.getCode());
                     MessageDao.saveMessage(message);
                  }

                  if (oldMessage != null) {
                     // Copies the first-unread flag from the old row so the marker stays on that
                     // message after the update.
                     message.setShowFirstUnread(oldMessage.isShowFirstUnread());
                  }

                  messages.add(index, message);
                  chatAdapter.notifyDataSetChanged();
                  break;
               }
            }

         }
      }

      @Override
      public void onMessagesDeleted(List<ImMessage> messages) {
         if (messages != null && messages.size() > 0) {
            boolean dataSetChanged = false;

            for (ImMessage message : messages) {
               Logger2.debug("onMessageDelete: " + message.getMsgId());
               if (message.getPartnerId().equals(groupId) && !MessageUtils.isSpecialMsgType(message.getSessionId())) {
                  // Removes at most one row per deleted message, the first with the same id.
                  for (int i = 0; i < ACT_ChatGroup.this.messages.size(); ++i) {
                     if (ACT_ChatGroup.this.messages.get(i).getMsgId().equals(message.getMsgId())) {
                        ACT_ChatGroup.this.messages.remove(i);
                        dataSetChanged = true;
                        break;
                     }
                  }
               }
            }

            if (dataSetChanged) {
               chatAdapter.notifyDataSetChanged();
            }
         }

      }

      @Override
      public void onMessageError(ECError error, ImMessage message) {
         Logger2.debug("onMessageSendFail: " + error.errorMsg);
      }

      // Send and receive progress both go to updateMsgProgress, keyed by message id.
      @Override
      public void onSendProgress(String msgId, int progress, int total) {
         updateMsgProgress(msgId, progress, total);
      }

      @Override
      public void onReceiveProgress(String msgId, int progress, int total) {
         updateMsgProgress(msgId, progress, total);
      }
   };
   /**
    * Group events are filtered by id. onGroupUpdated reloads the group and its title, and onGroupDeleted closes
    * this screen for this group only.
    */
   private StringEventAdapter groupListener = new StringEventAdapter() {
      @Override
      public void onGroupUpdated(String groupId) {
         // Does nothing while titleText is null. Otherwise it refreshes the cached group and
         // rebuilds the HTML title with the member count.
         if (titleText != null && ACT_ChatGroup.this.groupId.equals(groupId)) {
            group = GroupRepository.getGroup(groupId);
            titleText.setText(Html.fromHtml(ChatGroup.getGroupNameWithCount(group)));
         }

      }

      @Override
      public void onGroupDeleted(String groupId) {
         // Runs the adapter's default handling first, then closes this screen only when the
         // deleted id matches groupId.
         super.onGroupDeleted(groupId);
         if (groupId.equals(ACT_ChatGroup.this.groupId)) {
            ACT_ChatGroup.this.finish();
         }

      }
   };
   /**
    * Registered as a head-change listener. It refreshes the list once when the changed account
    * belongs to a member of this group and ignores other accounts.
    */
   private OnTextListener memberListener = new OnTextListener() {
      @Override
      public void onText(String ekUserAccount) {
         if (chatAdapter != null) {
            List<ChatGroupMember> list = GroupMemberRepository.getMembers(groupId);
            if (list != null && !list.isEmpty()) {
               Iterator<ChatGroupMember> iterator = list.iterator();

               while (iterator.hasNext()) {
                  ChatGroupMember member = iterator.next();
                  if (member.getEkUserAccount().equals(ekUserAccount)) {
                     ACT_ChatGroup.this.chatAdapter.notifyDataSetChanged();
                     break;
                  }
               }

            }
         }
      }
   };
   /**
    * Maps RecordButton gestures onto audioHelper. Exceptions thrown while starting or cancelling
    * are caught and printed, so they do not leave the listener.
    */
   private RecordButton.ButtonClickListener recordListener= new RecordButton.ButtonClickListener() {
      @Override
      public void onRecordStart() {
         try {
            ACT_ChatGroup.this.startVoiceRecord();
         }catch (Exception e){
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
         }catch (Exception e){
            e.printStackTrace();
         }

      }

      @Override
      public void onRecordEnd(boolean isCancelled) {
         // A recording that is stopped and kept comes back through recordDoneListener, which
         // bindListeners registers on audioHelper.
         audioHelper.stopRecording(isCancelled);
      }

      @Override
      public void onPressStart() {
      }
   };
   /**
    * Registered on audioHelper in bindListeners.
    */
   private AudioRecorderManager.OnRecordFinishedListener recordDoneListener =new AudioRecorderManager.OnRecordFinishedListener() {
      @Override
      public void onRecordFinished(String voicePath, String duration) {
         // An empty path means no recording to send. Otherwise the file goes out as a VOICE
         // message through sendVoiceMessage.
         if (!TextUtils.isEmpty(voicePath)) {
            Logger2.debug("onRecordDone:" + voicePath);
            sendVoiceMessage(voicePath);
         }
      }
   };

   @Override
   protected void initChatData() {
      // Four entries, in this order: picture, call, card and file.
      ArrayList<ChatMenuItem> menuItems = new ArrayList<>();
      // The third argument is the menu type, and onMenuItemClick switches on it. It must match
      // the case labels there: picture, call, card and file.
      menuItems.add(new ChatMenuItem(R.drawable.ic_chat_photo, getString(R.string.chat_menu_pic), ChatMenuItem.CHAT_MENU_IMAGE));
      menuItems.add(new ChatMenuItem(R.drawable.ic_chat_voice, getString(R.string.doudouphone_name), ChatMenuItem.CHAT_MENU_AUDIO_CALL));
      menuItems.add(new ChatMenuItem(R.drawable.ic_chat_card, getString(R.string.chat_menu_card), ChatMenuItem.CHAT_MENU_USERCARD));
      menuItems.add(new ChatMenuItem(R.drawable.ic_chat_file, getString(R.string.chat_menu_file), ChatMenuItem.CHAT_MENU_FILE));
      this.keyboardHelper.setMenuItems(menuItems);
   }

   @Override
   protected void onContentViewReady(View view) {
      super.onContentViewReady(view);
      // Shows the team icon on the right of the title. A click on titleRightLayout opens the group
      // detail in onClick.
      this.titleRightImage.setImageResource(R.drawable.team_blue);
      this.titleRightImage.setVisibility(View.VISIBLE);
   }

   @Override
   protected void loadData() {
      super.loadData();
      Intent intent = this.getIntent();
      // Without this extra nothing is loaded, and groupId and group stay null.
      if (intent.hasExtra("extra_str_chat_group_id")) {
         this.groupId = intent.getStringExtra("extra_str_chat_group_id");
         this.group = GroupRepository.getGroup(this.groupId);
         // getGroupNameWithCount returns markup, which Html.fromHtml turns into styled text.
         this.titleText.setText(Html.fromHtml(ChatGroup.getGroupNameWithCount(this.group)));
         ImThread thread = SessionDao.findSessionByPartner(this.groupId);
         if (thread != null) {
            this.unreadCount = thread.getUnreadCount();
            this.moreMsgText.setText(getString(R.string.more_unread_msg, new Object[]{"" + this.unreadCount}));
            // With 10 or more unread messages, the single message at offset unreadCount - 1 is
            // kept as lastMessage, for example offset 14 for 15 unread. Below 10, lastMessage is
            // left as it was.
            if (this.unreadCount >= 10) {
               List<ImMessage> messages = MessageDao.getSessionMessagesPage(this.groupId, this.unreadCount - 1, 1);
               if (messages != null && messages.size() > 0) {
                  this.lastMessage = messages.get(0);
               }
            }
         }

         // Loads a page of 10. Pull-to-refresh in bindListeners asks for the same page size.
         this.loadHistoryMessages(this.groupId, 10);
         // Marks this group as the active partner in MessageNotifyHelper, reset to an empty string
         // in onDestroy. It then marks the session read, requests fresh group info and sets the
         // watermark.
         MessageNotifyHelper.setActivePartnerId(this.groupId);
         MessageDao.markSessionRead(this.groupId);
         GroupManager.fetchGroupInfo(this, this.groupId);
         this.refreshWatermark();
      }
   }

   @Override
   protected void bindListeners() {
      super.bindListeners();
      this.titleLeftLayout.setOnClickListener(this);
      this.titleRightLayout.setOnClickListener(this);
      this.refreshLayout.setMaterialRefreshListener(new RefreshListener() {
         @Override
         public void onRefresh(MaterialRefreshLayout materialRefreshLayout) {
            // finishRefresh is called as soon as loadHistoryMessages returns, without waiting on
            // any later callback.
            ACT_ChatGroup.this.loadHistoryMessages(ACT_ChatGroup.this.groupId, 10);
            materialRefreshLayout.finishRefresh();
         }
      });
      // addFirst puts these listeners at the head of each registry. onDestroy removes the same
      // references, so these fields must not be reassigned in between.
      ListenerRegistry.getChatMessageListeners().addFirst(this.messageListener);
      ListenerRegistry.getStringEventListeners().addFirst(this.groupListener);
      ListenerRegistry.getHeadChangeListeners().addFirst(this.memberListener);
      this.recordButton.setButtonClickListener(this.recordListener);
      this.audioHelper.setRecordListener(this.recordDoneListener);
      this.moreMsgLayout.setOnClickListener(this);
   }

   @Override
   protected void collectMessages(List<ImMessage> messages) {
      // Reads group.getName(), so group must be loaded.
      ChatCollectUtil.collectChatMessages(this, messages, this.group.getName(), this.groupId, "2");
   }

   @Override
   protected void collectMessage(ImMessage message) {
      ArrayList<ImMessage> messages = new ArrayList<>();
      messages.add(message);
      // Wraps the single message in a list and goes through collectMessages.
      this.collectMessages(messages);
   }

   @Override
   protected void onResume() {
      super.onResume();
      // Points recordings at a directory keyed by groupId, set again on every resume.
      this.audioHelper.setSaveDirectory(this.groupId);
   }

   @Override
   protected void onDestroy() {
      ListenerRegistry.getChatMessageListeners().remove(this.messageListener);
      ListenerRegistry.getStringEventListeners().remove(this.groupListener);
      ListenerRegistry.getHeadChangeListeners().remove(this.memberListener);
      // Clears the active partner before the base teardown so MessageNotifyHelper no longer treats
      // this group as open.
      MessageNotifyHelper.setActivePartnerId("");
      super.onDestroy();
   }

   @Override
   public void onClick(View v) {
      // Click targets are compared by reference.
      if (v == this.titleLeftLayout) {
         this.onBackPressed();
         this.finish();
      } else if (v == this.titleRightLayout) {
         try {
            ActivityNavigator.openGroupDetail(this, this.groupId,"");
            // The event is reported only when navigation does not throw. Exceptions from either
            // call are caught and printed.
            LifecycleTracker.reportEvent("点击群组详情", "");
         } catch (Exception e) {
            e.printStackTrace();
         }
      } else if (this.moreMsgLayout == v) {
         this.locateFirstUnread();
         LifecycleTracker.reportEvent("点击滑动到已读消息按钮", "");
      }

   }

   @Override
   protected void onActivityResult(int requestCode, int resultCode, Intent data) {
      super.onActivityResult(requestCode, resultCode, data);
      // Cancelled or failed picks are ignored.
      if (resultCode == RESULT_OK) {
         // 901 resolves the picked Uri through mediaPicker. 902 uses its photo path. 903 and 904
         // need a "data" parcelable extra first. Each ends in onFileSelected, which sends an
         // IMAGE.
         switch(requestCode) {
            case 901:
               String picturePath = this.mediaPicker.resolveImagePath(this, data.getData());
               this.onFileSelected(picturePath);
               break;
            case 902:
               this.onFileSelected(this.mediaPicker.getPhotoFilePath());
               break;
            case 903:
               if (data.getParcelableExtra("data") != null) {
                  this.onFileSelected(this.mediaPicker.getPhotoFilePath());
               }
               break;
            case 904:
               if (data.getParcelableExtra("data") != null) {
                  this.onFileSelected(this.mediaPicker.getOutputImagePath());
               }
               break;
            // Result of the member picker opened by openMentionPicker, which uses request code
            // 6004.
            case 6004:
               String account = data.getStringExtra("extra_str_pick_member_account");
               String name = data.getStringExtra("extra_str_pick_member_name");
               if (!TextUtils.isEmpty(account) && !TextUtils.isEmpty(name)) {
                  Editable editable = this.inputEdit.getText();
                  // Orders the selection ends, since the selection can run backwards. A negative
                  // start means there is no cursor, so the name is appended.
                  int start = Math.min(this.inputEdit.getSelectionStart(), this.inputEdit.getSelectionEnd());
                  int end = Math.max(this.inputEdit.getSelectionStart(), this.inputEdit.getSelectionEnd());
                  String nameAt = name + " ";
                  if (start < 0) {
                     editable.append(nameAt);
                  } else {
                     // Replaces the selected range with the name and a space. Example: "hi @" with
                     // the cursor at 4 and the name "Ann" gives "hi @Ann ", a span from 3 to 7
                     // over "@Ann", and the cursor at 8.
                     editable.replace(Math.min(start, end), Math.max(start, end), nameAt, 0, nameAt.length());
                  }

                  boolean isMentionAll = data.getBooleanExtra("extra_str_pick_member_all", false);
                  // A mention-all result keeps the account as its key, and any other is passed
                  // through MessageUtils.encodeKey. sendTextMessage compares keys in that encoded
                  // form.
                  String key = isMentionAll ? account : MessageUtils.encodeKey(account);
                  MentionSpan span = new MentionSpan(key);
                  // the span also covers the '@' typed before the inserted name
                  int index = start - 1;
                  int endIndex = index + name.length() + 1;
                  // SPAN_EXCLUSIVE_EXCLUSIVE, so text typed at either edge of the mention does not
                  // join the span.
                  editable.setSpan(span, index, endIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                  // Sets the edited text back, then puts the cursor after the trailing space and
                  // hides the input panel.
                  this.inputEdit.setText(editable);
                  this.inputEdit.setSelection(endIndex + 1);
                  this.setInputPanelVisible(false);
               }
               break;
            case 9001:
               Logger2.debug("FILE_SELECT_CODE:" + data.getData());
               break;
            // Request code given to the call member picker in onMenuItemClick. The picked items
            // are taken from PickerIntents, turned into call members, and the call starts.
            case 53249:
               List<PickerIntents.PickerItem> items = PickerIntents.takePickedItems();
               ArrayList<EKMeetMember> members = this.toCallMembers(items);
               this.startDoudouCall(members);
         }
      }

   }

   @Override
   protected StringFlagPair createChatReceiver() {
      return new StringFlagPair(this.groupId, true);
   }

   private void sendTextMessage() {
      // Trimmed text that is empty, or longer than 2048 characters, shows a toast and sends
      // nothing.
      String text = this.inputEdit.getText().toString().trim();
      if (TextUtils.isEmpty(text)) {
         ToastHelper.getInstance().show(this.getString(R.string.chat_message_noempty));
      } else if (text.length() > 2048) {
         ToastHelper.getInstance().show(this.getString(R.string.chat_message_toolong));
      } else {
         Logger2.debug("sendMsg:" + text);
         Editable editable = this.inputEdit.getText();
         MentionSpan[] mentionSpans = editable.getSpans(0, text.length(), MentionSpan.class);
         List<String> mentions = new ArrayList();
         if (mentionSpans != null && mentionSpans.length > 0) {
            // Gathers one key per distinct MentionSpan and leaves out the encoded key of the
            // current user.
            for (MentionSpan span : mentionSpans) {
               // mentions of the current user are not sent
               if (!span.getKey().equals(MessageUtils.encodeKey(UserSession.getCurrentUserAccount())) && !mentions.contains(span.getKey())) {
                  mentions.add(span.getKey());
               }
            }
         }

         // Text with mentions is sent through sendTextWithMentions with the key array. Otherwise
         // it goes as plain text, in both cases addressed to groupId.
         if (mentions != null && !mentions.isEmpty()) {
            String[] arrMentioned = new String[mentions.size()];

            for(int i = 0; i < mentions.size(); ++i) {
               arrMentioned[i] = mentions.get(i);
            }

            ChatMessageSender.getInstance().sendTextWithMentions(this.groupId, text, arrMentioned, new TextMessage(""), true);
         } else {
            ChatMessageSender.getInstance().sendText(this.groupId, text, true);
         }

         // After handing the text to the sender, jumps to the end of the list, clears the input
         // and reports the event.
         this.chatListView.setSelection(this.chatAdapter.getCount());
         this.inputEdit.setText("");
         EventReporter.reportUserEvent("IM-群组发送消息");
      }

   }

   @Override
   protected void onFileSelected(String filePath) {
      Logger2.debug("ImagePath:" + filePath);
      ChatMessageSender.getInstance().sendTypedMessage(this.groupId, filePath, true, ECMessage.Type.IMAGE);
      LifecycleTracker.reportEvent("发送消息", "图片");
      EventReporter.reportUserEvent("IM-群组发送消息");
   }

   @Override
   protected void onFileSendConfirmed(String filePath) {
      Logger2.debug("FilePath:" + filePath);
      ChatMessageSender.getInstance().sendTypedMessage(this.groupId, filePath, true, ECMessage.Type.FILE);
      LifecycleTracker.reportEvent("发送消息", "文件");
      EventReporter.reportUserEvent("IM-群组发送消息");
   }

   /**
    * Sends the recorded file as a VOICE message to this group and reports it.
    */
   private void sendVoiceMessage(String voicePath) {
      ChatMessageSender.getInstance().sendTypedMessage(this.groupId, voicePath, true, ECMessage.Type.VOICE);
      LifecycleTracker.reportEvent("发送消息", "语音");
      EventReporter.reportUserEvent("IM-群组发送消息");
   }

   private ArrayList<EKMeetMember> toCallMembers(List<PickerIntents.PickerItem> items) {
      // A null or empty selection gives an empty list. Each member gets flag 1 when
      // PickerIntents.isSimpleItem holds for it, otherwise 0.
      ArrayList<EKMeetMember> phoneMemberList = new ArrayList<>();
      if (items != null && !items.isEmpty()) {
         Iterator<PickerIntents.PickerItem> iterator = items.iterator();

         while(iterator.hasNext()) {
            PickerIntents.PickerItem pickerItem = iterator.next();
            boolean isToll = PickerIntents.isSimpleItem(pickerItem);
            phoneMemberList.add(new EKMeetMember(pickerItem.getId(), pickerItem.getName(), isToll ? 1 : 0));
         }
      }

      return phoneMemberList;
   }

   private void startDoudouCall(ArrayList<EKMeetMember> phoneMembers) {
      EventReporter.reportUserEvent("IM-拨打电话");
      LifecycleTracker.reportEvent("点击兜兜电话", "");
      GroupMemberRepository.getMembers(this.groupId);
      // Starts the group call with the picked members. 22 is the same value the call picker passes
      // to setLimitMax.
      ACT_DoudouPhone.startWithGroup(this, phoneMembers, this.groupId, 22);
   }

   @Override
   public void onMessageAction(String userAccount, ChatContact contact) {
      String userName = "";
      if (contact != null) {
         userAccount = contact.getUserAccount();
         userName = contact.getUserName();
      } else if (!TextUtils.isEmpty(userAccount)) {
         userName = userAccount;
      } else {
         userAccount = "";
      }

      if (!TextUtils.isEmpty(userAccount) && !TextUtils.isEmpty(userName)) {
         Editable editable = this.inputEdit.getText();
         int start = Math.min(this.inputEdit.getSelectionStart(), this.inputEdit.getSelectionEnd());
         int end = Math.max(this.inputEdit.getSelectionStart(), this.inputEdit.getSelectionEnd());
         // Inserts "@name ". Example: "Bob" with the cursor at 0 gives "@Bob ", a span from 0 to 4
         // and the cursor at 5.
         String nameAt = "@" + userName + " ";
         if (start < 0) {
            editable.append(nameAt);
         } else {
            editable.replace(Math.min(start, end), Math.max(start, end), nameAt, 0, nameAt.length());
         }

         MentionSpan span = new MentionSpan(userAccount);
         int endIndex = userName.length() + start + 1;
         editable.setSpan(span, start, endIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
         this.inputEdit.setText(editable);
         this.inputEdit.setSelection(endIndex + 1);
         this.setInputPanelVisible(false);
      }

   }

   @Override
   public void onMenuItemClick(ChatMenuItem item) {
      if (item != null) {
         switch(item.getMenuType()) {
            case ChatMenuItem.CHAT_MENU_IMAGE:
               openMediaPicker();
               break;
            case ChatMenuItem.CHAT_MENU_AUDIO_CALL:
               // Call checks, in order: at least 2 members, no system call, no VoIP call, IM
               // connected, and a mobile number for the current user. The first check that fails
               // shows a toast and returns.
               if (GroupMemberRepository.getMembers(this.groupId).size() < 2) {
                  ToastHelper.getInstance().show(this.getString(R.string.meet_group_too_little_members));
                  return;
               }

               if (VoipCallManager.getInstance().isSystemCallActive()) {
                  ToastHelper.getInstance().show(this.getString(R.string.lab_system_calling));
                  return;
               }

               if (VoipCallManager.getInstance().isInCall()) {
                  ToastHelper.getInstance().show(this.getString(R.string.lab_calling));
                  return;
               }

               if (!LoginState.isImConnected()) {
                  ToastHelper.getInstance().show(this.getString(R.string.common_loginstatu_error));
                  return;
               }

               if (TextUtils.isEmpty(UserSession.getUserDetail().getMobile())) {
                  ToastHelper.getInstance().show(this.getString(R.string.meeting_cur_user_phone_null));
                  return;
               }

               // Nothing happens when groupId is empty or the group is not in GroupRepository.
               // Otherwise the member items load asynchronously before the picker opens.
               if (!TextUtils.isEmpty(this.groupId) && GroupRepository.getGroup(this.groupId) != null) {
                  GroupMemberItem.loadMembers(this, GroupMemberRepository.getMembers(this.groupId), true, new GroupMemberItem.MemberListCallback() {
                     @Override
                     public void onMembersLoaded(List<GroupMemberItem> items) {
                        List<String> accounts = new ArrayList<>();

                        // the current user comes first
                        for (GroupMemberItem item : items) {
                           if (!item.getContact().getUserAccount().equals(UserSession.getCurrentUserAccount())) {
                              accounts.add(item.getContact().getUserAccount());
                           }else {
                              accounts.add(0, item.getContact().getUserAccount());
                           }
                        }
                        // The current user is always included and the group members are offered as
                        // related ids, up to 22. The result returns with request code 53249.
                        PickerIntents.builder().setTitle(ACT_ChatGroup.this.getString(R.string.conference_choose_user))
                                .setMaxNumNotice(ACT_ChatGroup.this.getString(R.string.meeting_max_members_notice))
                                .addForceIncludeIds(UserSession.getCurrentUserAccount(), new String[0]).setShowColleagues().setRelatedIds(accounts, ACT_ChatGroup.this.getString(R.string.group_chat_detail_member)).setLimitMax(22).startPicker(ACT_ChatGroup.this, 53249);
                     }
                  });
               }
               break;
            case ChatMenuItem.CHAT_MENU_FILE:
               this.openFileChooser();
               break;
            case ChatMenuItem.CHAT_MENU_USERCARD:
               this.setInputPanelVisible(true);
               EventReporter.reportUserEvent("IM-名片");
               // Opens the contact picker with phone entries shown, under request code 49157.
               PickerIntents.builder().setShowPhone().startPicker(this, 49157);
               break;
         }
      }

   }

   @Override
   public void onSendClick() {
      this.sendTextMessage();
   }

   @Override
   public void openMentionPicker() {
      super.openMentionPicker();
      this.setInputPanelVisible(true);
      // Opens the member picker for this group. Its pick returns to onActivityResult under request
      // code 6004.
      ACT_GroupMembersPicker.start(this, this.group, true, (ArrayList)null, 6004);
   }

   @Override
   protected String getEmailSubject() {
      // Reads the group name, so group must be loaded.
      return this.getString(R.string.msg_froward_title_from_group, new Object[]{this.group.getName()});
   }

   /**
    * Event bus subscriber for the group settings tag, run on the main thread. The type argument is
    * ignored and the watermark is worked out again.
    */
   @Subscriber(
           tag = "GROUPSETTING_CHANGE_TAG",
           mode = ThreadMode.MAIN
   )
   public void onEventGroupSettingChange(String type) {
      this.refreshWatermark();
   }

   @Override
   protected boolean shouldHideMenuItems() {
      // Secrecy groups hide the menu items. The same flag drives the watermark in
      // refreshWatermark.
      return GroupManager.isSecrecy(this.groupId);
   }

   private void refreshWatermark() {
      // For a secrecy group the watermark is fetched asynchronously and set on success, and a
      // failure leaves the current watermark as it is. Other groups get an empty watermark.
      if (GroupManager.isSecrecy(this.groupId)) {
         GroupManager.fetchWatermark(this, new GroupManager.WatermarkCallback() {
            @Override
            public void onSuccess(String watermark) {
               ACT_ChatGroup.this.setWatermark(watermark);
            }

            @Override
            public void onFailure() {
            }
         });
      } else {
         this.setWatermark("");
      }

   }
}
