/*
 * Works out who sent and who received an IM message, then loads both contact records.
 * getSenderAccount and getReceiverAccount derive account keys: ordinary messages use fromId and
 * toId, revokes use the revoker, and system notifications take a decoded field from the attached
 * group or discussion info, chosen by its concrete type. fetchInfo returns stored contacts when
 * both are known and reports onResolving while a resolve is under way. Otherwise it runs
 * resolveAccounts, which tries the local user cache and fetches missing users through
 * UserInfoLoader; each fetch listener calls completeResolve, which fires onResolved once both
 * sides are non-null.
 */
package com.evdalix.ekinglink.javabean;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.im.cache.MessageType;
import com.im.cache.UserInfoLoader;
import com.evtavia.javabean.ChatContact;
import com.evtavia.javabean.ImThread;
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

/**
 * 解析消息中的发送者和接收者账号信息
 */
public class ChatPeerResolver {
    private Context context;
    private ImThread message;
    private View view;

    /**
     * 发送者的用户信息
     */
    private ChatContact fromAccount;

    /**
     * 接收者的用户信息
     */
    private ChatContact toAccount;

    /**
     * True from the start of resolveAccounts until an onResolved fires; while it is true,
     * fetchInfo only reports onResolving.
     */
    private boolean resolving = false;

    public ChatPeerResolver(Context context, ImThread message) {
        this.context = context;
        this.message = message;

    }

    public ChatPeerResolver(Context context, ImThread message, View view) {
        this.context = context;
        this.message = message;
        this.view = view;
    }

    /**
     * 消息发送者
     */
    public String getSenderAccount() {
        if (message != null) {

            if ("todoMessage".equals(message.getSessionId()) && message.getFromId().indexOf("&") > 0){
                return "";
            }

            ChatUserData userData = message.getChatUserData();
            // A revoke is attributed to whoever revoked it, not to fromId.
            if (userData != null && userData instanceof ChatRevokeData) {
                return ((ChatRevokeData) userData).getRevoker();
            } else if (message.getMsgType() == MessageType.SYSTEMNOTIFY.getCode()) {
                // SYSTEMNOTIFY

                ChatAddInfo addInfo = message.getChatAddInfo();


                // Each notification type names its actor in a different field. Notices,
                // discussions, member changes and nick changes use member; join requests, group
                // info and join replies use admin; applications use proposer. Each value is
                // decoded with MessageUtils.decodeKey.
                if (addInfo instanceof GroupNoticeMessage) {
                    //群公告
                    return MessageUtils.decodeKey(((GroupNoticeMessage) addInfo).getMember());
                } else if (addInfo instanceof DiscussInfo) {
                    return MessageUtils.decodeKey(((DiscussInfo) addInfo).getMember());
                } else if (addInfo instanceof GroupJoinRequestMessage) {
                    return MessageUtils.decodeKey(((GroupJoinRequestMessage) addInfo).getAdmin());
                } else if (addInfo instanceof GroupMemberMessage) {
                    return MessageUtils.decodeKey(((GroupMemberMessage) addInfo).getMember());
                } else if (addInfo instanceof GroupInfoMessage) {
                    return MessageUtils.decodeKey(((GroupInfoMessage) addInfo).getAdmin());
                } else if (addInfo instanceof GroupApplyMessage) {
                    return MessageUtils.decodeKey(((GroupApplyMessage) addInfo).getProposer());
                } else if (addInfo instanceof GroupNickMessage) {
                    return MessageUtils.decodeKey(((GroupNickMessage) addInfo).getMember());
                } else if (addInfo instanceof GroupJoinReplyMessage) {
                    return MessageUtils.decodeKey(((GroupJoinReplyMessage) addInfo).getAdmin());
                } else if (addInfo instanceof GroupMemberInfo) {
                    return "";
                }
            }

            // Also reached by system notifications whose add-info is null or of a type not listed
            // above.
            return message.getFromId();
        }

        return "";
    }

    /**
     * 消息接收者
     */
    public String getReceiverAccount() {
        if (message != null) {

            if ("todoMessage".equals(message.getSessionId()) && message.getToId().indexOf("&") > 0){
                return "";
            }

            if (message.getMsgType() == MessageType.SYSTEMNOTIFY.getCode()) {
                ChatAddInfo addInfo = message.getChatAddInfo();

                // A group notice has a receiver only when its declared JSON has joinType "QRCode".
                // For example, {"joinType":"QRCode","userAccount":"u1"} gives "u1". A missing key
                // or malformed JSON throws JSONException, which is caught and falls through to "".
                if (addInfo instanceof GroupNoticeMessage) {
                    //群公告
                    String extraJson = ((GroupNoticeMessage) addInfo).getDeclared();
                    try {
                        JSONObject jsonObject = new JSONObject(extraJson);
                        String joinType = jsonObject.getString("joinType");
                        if (joinType.equals("QRCode")) {
                            return jsonObject.getString("userAccount");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    return "";
                } else if (addInfo instanceof DiscussInfo) {
                    return "";
                } else if (addInfo instanceof GroupJoinRequestMessage) {
                    return MessageUtils.decodeKey(((GroupJoinRequestMessage) addInfo).getMember());
                } else if (addInfo instanceof GroupMemberMessage) {
                    return "";
                } else if (addInfo instanceof GroupInfoMessage) {
                    return MessageUtils.decodeKey(((GroupInfoMessage) addInfo).getMember());
                } else if (addInfo instanceof GroupApplyMessage) {
                    return "";
                } else if (addInfo instanceof GroupNickMessage) {
                    return "";
                } else if (addInfo instanceof GroupJoinReplyMessage) {
                    return MessageUtils.decodeKey(((GroupJoinReplyMessage) addInfo).getMember());
                } else if (addInfo instanceof GroupMemberInfo) {
                    return MessageUtils.decodeKey(((GroupMemberInfo) addInfo).getMember());
                }

                return "";
            } else if (!message.isGroup()) { // 非群聊消息，返回toId
                return message.getToId();
            } else {
                return "";
            }
        } else {
            return "";
        }
    }

    /**
     * 解析账号信息
     */
    public void fetchInfo(final ResolveCallback callback) {
        // A null message produces no callback at all.
        if (message != null) {
            if (!resolving) {
                // Both sides must be non-null to count as stored. resolveAccounts can report
                // onResolved with a side still null (for example, an empty receiver key), so such
                // messages are resolved again on every call.
                if (fromAccount != null && toAccount != null) {
                    // 用户信息已经有缓存
                    if (callback != null) {
                        callback.onResolved(fromAccount, toAccount, view, message);
                    }
                } else {
                    // 其中一个用户信息缺失
                    resolveAccounts(callback);
                }
            } else {
                // 用户信息正在解析中
                if (callback != null) {
                    callback.onResolving(getSenderAccount(), getReceiverAccount(), view, message);
                }
            }
        }
    }

    /**
     * 解析账号信息
     */
    private void resolveAccounts(final ResolveCallback callback) {
        String senderAccount = getSenderAccount();
        resolving = true;

        // Marks that some non-empty key was missing from the local cache. Empty keys never set it.
        boolean unknown = false;

        // 判断发送者
        if (!TextUtils.isEmpty(senderAccount)) {
            fromAccount = UserInfoLoader.getInstance().findLocalUser(senderAccount);
            if (fromAccount == null) {
                unknown = true;
            }
        }

        String receiverAccount = getReceiverAccount();

        // 判断接收者
        if (!TextUtils.isEmpty(receiverAccount) && !receiverAccount.equals(senderAccount)) {
            toAccount = UserInfoLoader.getInstance().findLocalUser(receiverAccount);
            if (toAccount == null) {
                unknown = true;
            }
        }

        // For example, with sender "a" cached and receiver key "", this gives onResolved(contact
        // of a, null, …) and clears resolving.
        if (!unknown) {
            resolving = false;
            if (callback != null) {
                callback.onResolved(fromAccount, toAccount, view, message);
            }
        } else {
            // 部分用户信息缺失，加载用户信息
            if (callback != null) {
                // onResolving gets the raw keys, since the contacts are not all known yet.
                callback.onResolving(senderAccount, receiverAccount, view, message);
            }

            // Fetches start only for sides still null, and each listener calls completeResolve on
            // its own. The check uses fromAccount alone, so it also runs when senderAccount is
            // empty.
            if (fromAccount == null) {
                // 加载发送者信息
                UserInfoLoader.getInstance().fetchUserInfo(context, senderAccount, new UserInfoLoader.UserInfoListener() {
                    @Override
                    public void onUserInfoLoaded(ChatContact account) {
                        fromAccount = account;
                        completeResolve(callback);
                    }
                });
            }

            // Uses the same conditions as the receiver lookup above, plus toAccount still being
            // null.
            if (!TextUtils.isEmpty(receiverAccount) && !receiverAccount.equals(senderAccount) && toAccount == null) {
                // 加载接收者信息
                UserInfoLoader.getInstance().fetchUserInfo(context, receiverAccount, new UserInfoLoader.UserInfoListener() {
                    @Override
                    public void onUserInfoLoaded(ChatContact account) {
                        toAccount = account;
                        completeResolve(callback);
                    }
                });

            }

        }
    }

    /**
     * Runs from each fetch listener. If a side is still null, a side with a key is re-read from
     * the local cache, and a side without a key gets an empty ChatContact so it cannot block
     * completion. For example, once the sender fetch returns with receiver key "", toAccount
     * becomes an empty ChatContact and onResolved fires. When two fetches run, each listener that
     * finds both sides set fires onResolved, so one resolve can report more than once.
     */
    private void completeResolve(ResolveCallback callback) {
        if (fromAccount != null && toAccount != null) {
            resolving = false;
            if (callback != null) {
                callback.onResolved(fromAccount, toAccount, view, message);
            }
        } else {

            if (fromAccount == null) {
                String senderAccount = getSenderAccount();
                if (!TextUtils.isEmpty(senderAccount)) {
                    fromAccount = UserInfoLoader.getInstance().findLocalUser(senderAccount);
                } else {
                    fromAccount = new ChatContact();
                }
            }

            if (toAccount == null) {
                String receiverAccount = getReceiverAccount();
                if (!TextUtils.isEmpty(receiverAccount)) {
                    toAccount = UserInfoLoader.getInstance().findLocalUser(receiverAccount);
                } else {
                    toAccount = new ChatContact();
                }
            }

            if (fromAccount != null && toAccount != null) {
                resolving = false;
                if (callback != null) {
                    callback.onResolved(fromAccount, toAccount, view, message);
                }
            }
        }
    }

    /**
     * onResolving receives raw account keys and onResolved receives contacts; the view and message
     * are passed through unchanged in both.
     */
    public interface ResolveCallback {
        void onResolved(ChatContact fromAccount, ChatContact toAccount, View view, ImThread message);

        void onResolving(String fromId, String toId, View view, ImThread message);
    }
}
