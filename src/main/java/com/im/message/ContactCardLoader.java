/*
 * Turns contact accounts into business-card chat messages and forwards them through the inherited
 * MessageForwarder, reporting each result to a CardLoadCallback. Callers set the ids with setIds
 * or setId, optionally set a CardLoadCallback, then call load. load works on a pool thread: it
 * first forwards any messages already queued, then fetches the users and queues one card message
 * per non-null user before forwarding again. The class sets itself as the forwarder's callback and
 * maps each result back to the card's account.
 */
package com.im.message;

import com.evdalix.ekinglink.R;
import com.evdalix.ekinglink.base.ThreadPoolManager;
import com.evdalix.ekinglink.util.UserSession;
import com.im.cache.ImConfig;
import com.im.cache.UserInfoLoader;
import com.evtavia.javabean.ChatContact;
import com.evtavia.javabean.ImMessage;
import com.im.javabean.addinfo.TextMessageBody;
import com.im.javabean.message.ChatUserData;
import com.im.javabean.message.UserInfoMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * @描述 根据联系人账号加载用户信息, 并转成名片消息转发
 */

public class ContactCardLoader extends MessageForwarder implements MessageForwarder.ForwardCallback{

    /**
     * Accounts to load. hasMessages checks these, not the queued messages.
     */
    private List<String> ids;
    private CardLoadCallback cardCallback;

    public ContactCardLoader(){
        ids = new ArrayList<>();
    }

    /**
     * Overridden so that load goes ahead only when ids exist.
     */
    @Override
    public boolean hasMessages() {
        return ids != null && !ids.isEmpty();
    }

    /**
     * Replaces the ids and clears the inherited message queue, so messages from an earlier load
     * are not forwarded again. A null or empty list leaves the ids empty.
     */
    public ContactCardLoader setIds(List<String> ids){
        this.ids.clear();
        this.messages.clear();
        if(ids != null && ids.size() > 0){
            this.ids.addAll(ids);
        }
        return this;
    }

    /**
     * Single-id form. A null id leaves the list empty, and load then does nothing.
     */
    public ContactCardLoader setId(String id){
        this.ids.clear();
        this.messages.clear();
        if(id != null){
            this.ids.add(id);
        }
        return this;
    }

    public ContactCardLoader setCallback(CardLoadCallback callback){
        this.cardCallback = callback;
        return this;
    }

    /**
     * onStart runs on the caller's thread. setCallback(this) binds this object as the forwarder's
     * ForwardCallback, not cardCallback, because this class is not a CardLoadCallback.
     */
    public void load(){
        // Returns before onStart when there are no ids, so the callback receives no events at all.
        if(!hasMessages()){
            return;
        }
        if(cardCallback != null){
            cardCallback.onStart();
        }
        setCallback(this);
        ThreadPoolManager.getInstance().getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                if(messages != null && !messages.isEmpty()){
                    forwardAll();
                }
                if(ids != null && !ids.isEmpty()){
                    UserInfoLoader.getInstance().fetchUserList(ImConfig.getAppContext(), ids, new UserInfoLoader.UserListCallback() {
                        @Override
                        public void onUsersLoaded(List<ChatContact> users) {
                            for ( ChatContact user:users) {
                                // Null users are skipped, so fewer results than ids can come back.
                                // Each card is sent from the current account with the localized
                                // card text.
                                if(user != null) {
                                    TextMessageBody textBody = new TextMessageBody(ImConfig.getAppContext().getString(R.string.app_usercard));
                                    UserInfoMessage userInfo = new UserInfoMessage(user);
                                    ImMessage message = ChatMessageSender.getInstance().createChatMessage(UserSession.getCurrentUserAccount(), textBody, userInfo, false);
                                    messages.add(message);
                                }
                            }
                            // Forwarding starts only after every card is built. An empty user list
                            // still calls forwardAll, with no new messages.
                            forwardAll();
                        }
                    });
                }
            }
        });
    }

    @Override
    public void onStart() {}

    @Override
    public void onFailure(ImMessage message, String reason) {
        if(cardCallback != null){
            ChatUserData userData = message.getChatUserData();
            String fromId = message.getFromId();
            if(userData != null && userData instanceof UserInfoMessage){
                fromId = ((UserInfoMessage) userData).getUserAccount();
            }
            cardCallback.onError(fromId, reason);
        }
    }

    @Override
    public void onSuccess(ImMessage message) {
        if(cardCallback != null){
            ChatUserData userData = message.getChatUserData();
            String fromId = message.getFromId();
            if(userData != null && userData instanceof UserInfoMessage){
                fromId = ((UserInfoMessage) userData).getUserAccount();
            }
            cardCallback.onResult(fromId);
        }
    }

    /**
     * onStart fires once per load that has ids; after that, onResult or onError fires for each
     * forwarded message.
     */
    public interface CardLoadCallback{
        void onStart();
        void onResult(String fromId);
        void onError(String fromId, String reason);
    }
}
