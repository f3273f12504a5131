/*
 * Produces group avatars, either by feeding member accounts to a composite view or by building a
 * combined bitmap on a background thread. loadAvatar picks a path from the view type: a
 * CompositionAvatarView gets up to AVATAR_COUNT member accounts, while any other ImageView shows a
 * cached avatar file or the default group icon. loadGroupAvatar reads the first members and
 * submits a GroupHeadTask. The task resolves each member's contact, loads the face bitmaps,
 * composes them, stores the result through GroupAvatar and reports through AvatarLoadCallback.
 * pendingTasks, held by the singleton, tracks one task per group.
 */
package com.evdalix.ekinglink.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.widget.ImageView;

import com.evdalix.ekinglink.R;
import com.evdalix.ekinglink.base.ThreadPoolManager;
import com.evdalix.ekinglink.javabean.GroupBean;
import com.evdalix.ekinglink.util.imagefill.ImageFill;
import com.evdalix.ekinglink.util.imagefill.ImageFillUtils;
import com.evdalix.ekinglink.widget.multipleheadview.AvatarGroupLoader;
import com.evdalix.ekinglink.widget.multipleheadview.CompositionAvatarView;
import com.im.cache.UserInfoLoader;
import com.im.dao.GroupAvatar;
import com.im.dao.GroupMemberRepository;
import com.evtavia.javabean.ChatContact;
import com.evtavia.javabean.ChatGroupMember;
import com.evtavia.javabean.EKMeetMember;
import com.im.message.MessageUtils;
import com.squareup.picasso.Callback;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Future;

import org.simple.eventbus.EventBus;

public class GroupHeadLoader {
    private static GroupHeadLoader instance;
    /**
     * Maps a group id to the Future of its latest submitted task. The entry is overwritten on the
     * next submit for that group.
     */
    private Map<String, Future> pendingTasks = new HashMap<String, Future>();

    /**
     * Lazily creates the shared instance on the first call. Later calls return the same object, so
     * every caller shares pendingTasks.
     */
    public static GroupHeadLoader getInstance(){
        if(instance == null){
            instance = new GroupHeadLoader();
        }
        return instance;
    }

    /**
     * Load a group avatar into an ImageView. If img is a CompositionAvatarView,
     * the avatar is composed from the group members. Otherwise the cached group
     * avatar file is shown if it exists, else the default group icon.
     *
     * @param context Android context
     * @param groupId group ID
     * @param name display name for fallback
     * @param img the target ImageView
     */
    public void loadAvatar(final Context context, final String groupId,
                           final String name, final ImageView img){
        if (img instanceof CompositionAvatarView) {
            loadCompositionAvatar(context, (CompositionAvatarView) img, groupId);
        } else {
            // A later loadAvatar call on the same view overwrites this tag, which lets the error
            // callback tell that its own request is stale.
            img.setTag(R.id.tag_username, groupId);
            Callback callback = new Callback() {
                @Override
                public void onError(Exception e) {
                    Object tag = img.getTag(R.id.tag_username);
                    // A failure from an older request is dropped so it does not overwrite the
                    // avatar of the group now bound to the view.
                    if (tag != null && tag instanceof String && !tag.equals(groupId)){
                        return;
                    }
                    if (img instanceof CompositionAvatarView) {
                        ((CompositionAvatarView) img).setText(name);
                        img.setImageDrawable(null);
                    } else {
                        img.setImageResource(R.drawable.main_default_group_icon);
                    }
                }
                @Override
                public void onSuccess() {
                }
            };
            // Without a group id there is no cached path to look up, so the default icon below
            // applies.
            if (!TextUtils.isEmpty(groupId)) {
                String path = GroupAvatar.getGroupAvatarPath(groupId);
                File file = new File(path);
                if (file.exists()) {
                    // If loading this file fails, onError above falls back to the default icon.
                    new ImageFillUtils(context).setFile(file)
                            .setCallback(callback)
                            .into(img);
                    // Returning here keeps the default icon below from replacing the cached image.
                    return;
                }
            }
            if (img instanceof CompositionAvatarView) {
                ((CompositionAvatarView) img).setText(name);
                img.setImageDrawable(null);
            } else {
                img.setImageResource(R.drawable.main_default_group_icon);
            }
        }
    }

    public void loadCompositionAvatar(final Context context, final CompositionAvatarView img, String groupId){
        List<ChatGroupMember> list = GroupMemberRepository.getMembers(groupId);
        if(list.size() > 0){
            List<EKMeetMember> members = new ArrayList<>();
            // Stops at AVATAR_COUNT or the list length, whichever comes first: a group of 8 yields
            // 5 members and a group of 3 yields 3.
            for(int i=0;i<AVATAR_COUNT && i<list.size();i++){
                members.add(new EKMeetMember(list.get(i).getEkUserAccount()));
            }
            new AvatarGroupLoader(context, img, groupId).load(members);
        }else{
            new ImageFill(context).setResId(R.drawable.main_default_group_icon).into(img);
        }
    }

    /**
     * Upper bound on faces in any composed avatar, and the page size used when reading members.
     */
    public static final int AVATAR_COUNT = 5;

    /**
     * The callback may run later on a pool thread with the bitmap. It may also run immediately
     * with the fallback icon when groupId is empty or no members are stored.
     */
    public void loadGroupAvatar(Context context, String groupId, AvatarLoadCallback callback){
        if(TextUtils.isEmpty(groupId)){
            if(callback != null)
                callback.onFallbackIcon(R.drawable.main_default_group_icon);
            return;
        }
        // Reads only the first page of AVATAR_COUNT members, starting at offset 0.
        List<ChatGroupMember> memberList = GroupMemberRepository.getMembersPage(groupId, 0, AVATAR_COUNT);
        if(memberList != null && !memberList.isEmpty()){
            loadFromMembers(context, groupId, memberList, callback);
            return;
        }
        if(callback != null)
            callback.onFallbackIcon(R.drawable.main_default_group_icon);
    }

    private void loadFromMembers(Context context, String groupId, List<ChatGroupMember> memberList, AvatarLoadCallback callback){
        GroupBean bean = new GroupBean();
        bean.setGroupId(groupId);
        int count = Math.min(AVATAR_COUNT, memberList.size());
        for(int i=0;i<count;i++){
            String account = memberList.get(i).getEkUserAccount();
            bean.getMemberList().add(account);
        }
        // The full list is passed on, and the task trims it to AVATAR_COUNT itself.
        submitLoadTask(context, groupId, memberList, callback);
    }

    /**
     * Looks up member rows by the encoded key and posts one onGroupHeadChange event per row. Each
     * event carries that row's own group id.
     */
    public void notifyGroupMembersChanged(Context context, String groupId){
        if(TextUtils.isEmpty(groupId)) return;
        List<ChatGroupMember> memberList = GroupMemberRepository.getMembersByVoipAccount(MessageUtils.encodeKey(groupId));
        if(memberList != null && !memberList.isEmpty()){
            for(ChatGroupMember member : memberList){
                EventBus.getDefault().post(member.getGroupId(), "onGroupHeadChange");
            }
        }
    }

    public void notifyGroupHeadChanged(Context context, String groupId, AvatarLoadCallback callback){
        // Posts groupId under the onGroupHeadChange tag for subscribers registered to that tag.
        EventBus.getDefault().post(groupId, "onGroupHeadChange");
    }

    public void submitLoadTask(Context context, String groupId, List<ChatGroupMember> memberList, AvatarLoadCallback callback){
        GroupHeadTask task = new GroupHeadTask(context, groupId, memberList, callback);
        // a newer request for the same group replaces a still running one
        Future preFuture = pendingTasks.get(groupId);
        // A queued task that has not started will never run after this, and a running one receives
        // an interrupt. A finished future is left alone.
        if(preFuture != null && !preFuture.isDone()){
            preFuture.cancel(true);
        }

        // The new future replaces the old entry, so at most one tracked task exists per group id.
        Future future = ThreadPoolManager.getInstance().getExecutor().submit(task);
        pendingTasks.put(groupId, future);
    }

    /**
     * Holds the arguments of one request so the work can run on the shared executor.
     */
    private class GroupHeadTask implements Runnable {
        private String groupId;
        private Context context;
        private List<ChatGroupMember> members;
        private AvatarLoadCallback callback;

        public GroupHeadTask(Context context, String groupId, List<ChatGroupMember> members, AvatarLoadCallback callback){
            this.context = context;
            this.groupId = groupId;
            this.members = members;
            this.callback = callback;
        }

        @Override
        public void run() {
            fetchMemberFaces(context, groupId, members, callback);
        }
    }

    /**
     * Runs on a pool thread. It splits the first count members into contacts found locally and
     * accounts still to fetch. With 5 members of which 2 are unknown, 3 go to localContacts and 2
     * to missingUids.
     */
    private void fetchMemberFaces(Context context, String groupId, List<ChatGroupMember> members, AvatarLoadCallback callback){
        GroupBean bean = new GroupBean();
        bean.setGroupId(groupId);
        int count = Math.min(AVATAR_COUNT, members.size());
        List<ChatContact> localContacts = new ArrayList<>();
        List<String> missingUids = new ArrayList<>();
        for(int i=0;i<count;i++){
            String account = members.get(i).getEkUserAccount();
            bean.getMemberList().add(account);
            ChatContact contact = UserInfoLoader.getInstance().findLocalUser(account);
            if(contact == null){
                missingUids.add(account);
            }else{
                localContacts.add(contact);
            }
        }

        // When every contact was found locally, localContacts holds exactly count entries in
        // member order, so indexing by i stays in range.
        if(missingUids.isEmpty()){
            for(int i=0;i<count;i++){
                bean.getHeadList().add(localContacts.get(i).getFaceUrl());
                bean.getAccountList().add(localContacts.get(i).getUserName());
            }
            composeAvatar(context, bean, callback);
            return;
        }

        // Fetched contacts are appended after the local ones, so faces follow local-first order
        // rather than member order. Accounts the fetch does not return are absent from the result.
        List<ChatContact> fetched = UserInfoLoader.getInstance().fetchUsersSync(context, missingUids);
        if(fetched != null && !fetched.isEmpty()){
            localContacts.addAll(fetched);
        }

        for(ChatContact contact : localContacts){
            // A null face url is stored as an empty string, so the head list never holds null.
            bean.getHeadList().add(contact.getFaceUrl() == null ? "" : contact.getFaceUrl());
            bean.getAccountList().add(contact.getUserName());
        }
        composeAvatar(context, bean, callback);
    }

    /**
     * Loads one bitmap per head url and draws them into a 160 by 160 composite. When loading
     * throws or yields null, it substitutes a generated avatar built from the matching account.
     */
    private void composeAvatar(Context context, GroupBean bean, AvatarLoadCallback callback){
        if(bean.getHeadList() == null || bean.getHeadList().isEmpty()){
            if(callback != null)
                callback.onFallbackIcon(R.drawable.main_default_group_icon);
            return;
        }
        List<Bitmap> avatarList = new ArrayList<>();
        // headList and accountList are filled in step, so index i names the same member in both.
        for(int i=0;i<bean.getHeadList().size();i++){
            String faceUrl = bean.getHeadList().get(i);
            Bitmap bitmap = null;
            try {
                String path = ImageUtils.getFullUrl(faceUrl);
                bitmap = ImageFillUtils.loadBitmap(context, path);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if(bitmap == null){
                bitmap = ImageFillUtils.createDefaultAvatar(context, bean.getAccountList().get(i));
            }
            if(bitmap != null)
                avatarList.add(bitmap);
        }
        if(avatarList == null || avatarList.isEmpty()){
            if(callback != null)
                callback.onFallbackIcon(R.drawable.main_default_group_icon);
            return;
        }
        if(avatarList.size() > AVATAR_COUNT){
            for(int i=AVATAR_COUNT;i<avatarList.size();i++){
                avatarList.remove(i);
            }
        }
        try{
            // GroupAvatar.updateGroupHead runs only after the composite is built. An exception
            // from either call sends the fallback icon instead of the bitmap.
            Bitmap avatarGroupBitmap = AvatarGroupUtils.createAvatarGroupBitmap(160, 160, avatarList);
            GroupAvatar.updateGroupHead(bean);
            if(callback != null){
                callback.onBitmapReady(avatarGroupBitmap);
            }
        }catch(Exception e){
            if(callback != null)
                callback.onFallbackIcon(R.drawable.main_default_group_icon);
        }
    }

    /**
     * Receives the result of loadGroupAvatar: either a composed bitmap or a drawable resource id
     * to show instead. It may be called on a background thread.
     */
    public interface AvatarLoadCallback {
        void onBitmapReady(Bitmap bitmap);
        void onFallbackIcon(int resId);
    }
}
