/*
 * Works out who sent and who received one chat message, then turns those ids into contact records,
 * taken from the local user cache where possible and otherwise fetched asynchronously. getSenderId
 * and getReceiverId pick the ids by message kind. resolve is the entry point, and loadParticipants
 * and fillParticipants fill the shared senderInfo and receiverInfo fields. When a fetch is needed,
 * the callback first gets the bare ids through onPeerIdsLoaded, then onParticipantsLoaded once
 * both contacts are present. The loading flag marks a lookup in progress, so a repeated resolve
 * reports only ids and starts no new fetches.
 */
package com.evdalix.ekinglink.javabean;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.im.cache.MessageType;
import com.im.cache.UserInfoLoader;
import com.evtavia.javabean.ChatContact;
import com.evtavia.javabean.ImMessage;
import com.im.javabean.addinfo.ChatAddInfo;
import com.im.javabean.addinfo.DiscussInfo;
import com.im.javabean.addinfo.GroupApplyMessage;
import com.im.javabean.addinfo.GroupInfoMessage;
import com.im.javabean.addinfo.GroupJoinReplyMessage;
import com.im.javabean.addinfo.GroupJoinRequestMessage;
import com.im.javabean.addinfo.GroupMemberInfo;
import com.im.javabean.addinfo.GroupMemberMessage;
import com.im.javabean.addinfo.GroupNickMessage;
import com.im.javabean.addinfo.GroupNoticeMessage;
import com.im.javabean.message.ChatRevokeData;
import com.im.javabean.message.ChatUserData;
import com.im.message.MessageUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class ChatParticipantResolver {
    private Context context;
    private ImMessage message;
    private View view;
    /**
     * Set at the start of loadParticipants and cleared once both contacts are set; while it is
     * true, resolve answers with ids only.
     */
    private boolean loading = false;
    /**
     * Cached for the life of the resolver, so once both are filled a later resolve answers
     * straight from them.
     */
    private ChatContact senderInfo, receiverInfo;

    public ChatParticipantResolver(Context context, ImMessage message, View view) {
        this.context = context;
        this.message = message;
        this.view = view;
    }

    /**
     * A revoke takes precedence: its revoker counts as the sender whatever the message type. For
     * system notices the sender is the member, admin or proposer field of the attached info,
     * passed through MessageUtils.decodeKey; GroupMemberInfo has no sender and yields "". Other
     * messages use the from id, and a null message yields "".
     */
    public String getSenderId() {
        String senderId = "";
        if (message != null) {
            ChatUserData chatUserData = message.getChatUserData();
            if (chatUserData != null && chatUserData instanceof ChatRevokeData) {
                senderId = ((ChatRevokeData) chatUserData).getRevoker();
            } else if (message.getMsgType() == MessageType.SYSTEMNOTIFY.getCode()) {
                ChatAddInfo info = message.getChatAddInfo();
                if (info instanceof GroupNoticeMessage) {
                    senderId = MessageUtils.decodeKey(((GroupNoticeMessage) info).getMember());
                } else if (info instanceof DiscussInfo) {
                    senderId = MessageUtils.decodeKey(((DiscussInfo) info).getMember());
                } else if (info instanceof GroupJoinRequestMessage) {
                    senderId = MessageUtils.decodeKey(((GroupJoinRequestMessage) info).getAdmin());
                } else if (info instanceof GroupMemberMessage) {
                    senderId = MessageUtils.decodeKey(((GroupMemberMessage) info).getMember());
                } else if (info instanceof GroupInfoMessage) {
                    senderId = MessageUtils.decodeKey(((GroupInfoMessage) info).getAdmin());
                } else if (info instanceof GroupApplyMessage) {
                    senderId = MessageUtils.decodeKey(((GroupApplyMessage) info).getProposer());
                } else if (info instanceof GroupNickMessage) {
                    senderId = MessageUtils.decodeKey(((GroupNickMessage) info).getMember());
                } else if (info instanceof GroupJoinReplyMessage) {
                    senderId = MessageUtils.decodeKey(((GroupJoinReplyMessage) info).getAdmin());
                } else if (info instanceof GroupMemberInfo) {
                    senderId = "";
                } else {
                    senderId = message.getFromId();
                }
            } else
                senderId = message.getFromId();

        }
        return senderId;
    }

    /**
     * Returns "" unless a rule below gives an id. Direct messages use the to id, while group
     * messages that are not system notices have no single receiver.
     */
    public String getReceiverId() {
        String receiveId = "";
        if (message != null) {
            if (message.getMsgType() == MessageType.SYSTEMNOTIFY.getCode()) {
                ChatAddInfo chatAddInfo = message.getChatAddInfo();
                if (chatAddInfo instanceof GroupNoticeMessage) {
                    String declared = ((GroupNoticeMessage) chatAddInfo).getDeclared();
                    JSONObject jsonObject;
                    // The declared text is read as JSON, and only a QRCode join names a receiver:
                    // {"joinType":"QRCode","userAccount":"u1"} gives "u1". Malformed JSON or a
                    // missing key throws JSONException, which is caught, so the id stays "".
                    try {
                        jsonObject = new JSONObject(declared);
                        if (jsonObject.getString("joinType").equals("QRCode")) {
                            receiveId = jsonObject.getString("userAccount");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else if (chatAddInfo instanceof DiscussInfo) {

                } else if (chatAddInfo instanceof GroupJoinRequestMessage) {
                    // Join requests, info changes, join replies and member info name the affected
                    // member as receiver; the empty branches leave "".
                    receiveId = MessageUtils.decodeKey(((GroupJoinRequestMessage) chatAddInfo).getMember());
                } else if (chatAddInfo instanceof GroupMemberMessage) {
                } else if (chatAddInfo instanceof GroupInfoMessage) {
                    receiveId = MessageUtils.decodeKey(((GroupInfoMessage) chatAddInfo).getMember());
                } else if (chatAddInfo instanceof GroupApplyMessage) {
                } else if (chatAddInfo instanceof GroupNickMessage) {
                } else if (chatAddInfo instanceof GroupJoinReplyMessage) {
                    receiveId = MessageUtils.decodeKey(((GroupJoinReplyMessage) chatAddInfo).getMember());
                } else if (chatAddInfo instanceof GroupMemberInfo) {
                    receiveId = MessageUtils.decodeKey(((GroupMemberInfo) chatAddInfo).getMember());
                }

            } else if (!message.isGroup()) {
                receiveId = message.getToId();
            }
        }
        return receiveId;
    }

    /**
     * Does nothing for a null message. With both contacts cached it reports them at once; during a
     * lookup it reports only the ids, recomputed from the message.
     */
    public void resolve(ParticipantsCallback callback) {
        if (message == null) {
            return;
        }
        if (!loading) {
            if (senderInfo != null && receiverInfo != null) {
                if (callback != null) {
                    callback.onParticipantsLoaded(senderInfo, receiverInfo, view, message);
                }
            } else {
                loadParticipants(callback);
            }
        } else {
            if (callback != null) {
                callback.onPeerIdsLoaded(getSenderId(), getReceiverId(), view, message);
            }
        }
    }

    private void loadParticipants(final ParticipantsCallback callback) {
        String senderId = null;
        boolean needLoadUserInfo = false;
        senderId = getSenderId();
        // Set before any lookup so that a resolve arriving while fetches are pending does not
        // start them again.
        loading = true;
        // An empty sender id skips the local lookup and leaves senderInfo as it was.
        if (!TextUtils.isEmpty(senderId)) {
            ChatContact contactBean = UserInfoLoader.getInstance().findLocalUser(senderId);
            senderInfo = contactBean;
            if (contactBean == null) {
                //加载用户信息
                needLoadUserInfo = true;
            }
        }

        String receiverId = getReceiverId();
        // the receiver is only looked up when it differs from the sender
        if (!TextUtils.isEmpty(receiverId) && !receiverId.equals(senderId)) {
            ChatContact contactBean = UserInfoLoader.getInstance().findLocalUser(receiverId);
            receiverInfo = contactBean;
            if (contactBean == null) {
                //加载用户信息
                needLoadUserInfo = true;
            }
        }
        // Both sides were found locally, so the lookup ends here with a single
        // onParticipantsLoaded call.
        if (!needLoadUserInfo) {
            loading = false;
            if (callback != null) {
                callback.onParticipantsLoaded(senderInfo, receiverInfo, view, message);
            }
        } else {
            // Ids go out first so the caller can show something while the fetches run; each fetch
            // answer then tries to complete through fillParticipants.
            if (callback != null) {
                callback.onPeerIdsLoaded(senderId, receiverId, view, message);
            }
            if (senderInfo == null) {
                //获取发送者的信息
                UserInfoLoader.getInstance().fetchUserInfo(context, senderId, new UserInfoLoader.UserInfoListener() {
                    @Override
                    public void onUserInfoLoaded(ChatContact contactBean) {
                        senderInfo = contactBean;
                        fillParticipants(callback);
                    }
                });
            }
            // Same conditions as the local lookup above, so a receiver that is empty or equal to
            // the sender is never fetched.
            if (!TextUtils.isEmpty(receiverId) && !receiverId.equals(senderId) && receiverInfo == null) {
                //获取接收者的信息
                UserInfoLoader.getInstance().fetchUserInfo(context, receiverId, new UserInfoLoader.UserInfoListener() {
                    @Override
                    public void onUserInfoLoaded(ChatContact contactBean) {
                        receiverInfo = contactBean;
                        fillParticipants(callback);

                    }
                });

            }
        }
    }

    /**
     * Runs after each fetch answer. When a side is still null it retries the local cache, and it
     * puts an empty ChatContact in place of a side whose id is empty. If a looked-up side is still
     * missing, nothing is reported and loading stays true.
     */
    private void fillParticipants(ParticipantsCallback callback) {
        if (senderInfo != null && receiverInfo != null) {
            loading = false;
            //获取数据完成
            if (callback != null) {
                callback.onParticipantsLoaded(senderInfo, receiverInfo, view, message);
            }
        } else {
            if (senderInfo == null) {
                String sender = getSenderId();
                if (!TextUtils.isEmpty(sender)) {
                    senderInfo = UserInfoLoader.getInstance().findLocalUser(sender);
                } else {
                    senderInfo = new ChatContact();
                }
            }
            if (receiverInfo == null) {
                String receiver = getReceiverId();
                if (!TextUtils.isEmpty(receiver)) {
                    receiverInfo = UserInfoLoader.getInstance().findLocalUser(receiver);
                } else {
                    receiverInfo = new ChatContact();
                }
            }
            if (senderInfo != null && receiverInfo != null) {
                loading = false;
                //获取数据完成
                if (callback != null) {
                    callback.onParticipantsLoaded(senderInfo, receiverInfo, view, message);
                }
            }
        }
    }

    /**
     * onPeerIdsLoaded carries only ids, sent while contacts are not yet known;
     * onParticipantsLoaded carries both contacts. Both pass back the view and message unchanged.
     */
    public interface ParticipantsCallback {
        void onPeerIdsLoaded(String senderId, String receiverId, View view, ImMessage message);

        void onParticipantsLoaded(ChatContact senderInfo, ChatContact receiverInfo, View view, ImMessage message);
    }
}
