/*
 * Shows the current user's friends as a pinyin-sorted list with an alphabet side bar, a footer
 * count and an empty-state text. loadFriends rebuilds the list from ContactManager and runs again
 * whenever the friends registry fires. A head-change listener refreshes rows only when the changed
 * account is in the list. A tap opens the user's detail; a long press builds a CommonDialog whose
 * confirm button toggles the friend relation through a SOAP request and saves the updated contact.
 * Both listeners are registered in loadData and removed in onDestroy.
 */
package com.evdalix.ekinglink.activity;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.evdalix.ekinglink.R;
import com.evdalix.ekinglink.adapter.ContactListAdapter;
import com.evdalix.ekinglink.api.ApiRequest;
import com.evdalix.ekinglink.api.SoapRequest;
import com.evdalix.ekinglink.api.SoapRequestTask;
import com.evdalix.ekinglink.api.UserRequestFactory;
import com.evdalix.ekinglink.base.Logger2;
import com.evdalix.ekinglink.base.ToastHelper;
import com.evdalix.ekinglink.common.activity.ACT_Base;
import com.evdalix.ekinglink.common.analytics.LifecycleTracker;
import com.evdalix.ekinglink.javabean.KeyValue2;
import com.evdalix.ekinglink.request.GetRelationRequest;
import com.evdalix.ekinglink.util.UserSession;
import com.evdalix.ekinglink.util.ActivityNavigator;
import com.evdalix.ekinglink.widget.CommonDialog;
import com.evdalix.ekinglink.widget.phonewidget.SideBar;
import com.evdalix.ekinglink.widget.phonewidget.PinyinComparator;
import com.im.dao.ContactManager;
import com.im.listener.OnCompleteListener;
import com.im.listener.ListenerRegistry;
import com.im.listener.OnTextListener;
import com.evtavia.javabean.ChatContact;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * @描述:我的添加的好友
 */
public class ACT_MyFriendsList extends ACT_Base implements
        View.OnClickListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
    private View searchLayout;
    private TextView emptyText;
    private View contentLayout;

    private SideBar sideBar;
    private TextView letterHint;

    private ListView listView;

    private ContactListAdapter adapter;

    private PinyinComparator comparator;

    /**
     * Passed to the adapter at construction; loadFriends clears and refills this same instance and
     * never replaces it.
     */
    private List<ChatContact> friends = new ArrayList<>();
    private View footerView;
    private TextView footerCountText;

    /**
     * Fires when the friends data changes and reloads the whole list.
     */
    private OnCompleteListener contactListener = new OnCompleteListener() {
        @Override
        public void onComplete() {
            loadFriends();
        }
    };

    /**
     * Receives an account whose head image changed. It redraws the list only when a shown friend
     * has that account, so changes for strangers cost nothing.
     */
    private OnTextListener friendListener = new OnTextListener() {
        @Override
        public void onText(String account) {
            if (null != adapter && null != friends && !friends.isEmpty()) {
                boolean shown = false;
                for (ChatContact chatContact : friends) {
                    if (chatContact.getUserAccount().equals(account)) {
                        shown = true;
                        break;
                    }
                }
                if (shown) {
                    adapter.notifyDataSetChanged();
                }

            }
        }
    };

    @Override
    protected void onContentViewReady(View view) {
        setTitle(getString(R.string.contact_myfriends));
        comparator = new PinyinComparator();
        searchLayout = findViewById(R.id.layout_sreach);
        searchLayout.setVisibility(View.GONE);
        emptyText = (TextView) findViewById(R.id.textview_nodata);
        contentLayout = findViewById(R.id.layout_content);
        sideBar = (SideBar) findViewById(R.id.sidrbar);
        letterHint = (TextView) findViewById(R.id.dialog);
        sideBar.setTextView(letterHint);//字母提示


        emptyText.setText(getString(R.string.contact_myfriends_nodata));

        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String letter) {
                // getLetterPosition gives -1 when no entry starts with the letter; the list then
                // stays where it is.
                int position = adapter.getLetterPosition(letter.charAt(0));
                if (position != -1) {
                    listView.setSelection(position);
                }
            }
        });
        listView = (ListView) findViewById(R.id.country_lvcountry);
        listView.setOnItemClickListener(this);
        listView.setOnItemLongClickListener(this);

        footerView = LayoutInflater.from(this).inflate(R.layout.view_friend_footer, null);
        // The footer is added as not selectable, so tapping it triggers no item click. It is added
        // before setAdapter, which older Android versions require.
        listView.addFooterView(footerView, null, false);
        footerCountText = (TextView) footerView.findViewById(R.id.text_friend_footer_number);


        adapter = new ContactListAdapter(this, friends);

        listView.setAdapter(adapter);
    }

    @Override
    protected void loadData() {
        // The list is filled once before the listeners are added at the front of their registries;
        // onDestroy removes the same instances.
        loadFriends();
        ListenerRegistry.getFriendsListeners().addFirst(contactListener);
        ListenerRegistry.getHeadChangeListeners().addFirst(friendListener);
    }


    @Override
    protected void onDestroy() {
        ListenerRegistry.getFriendsListeners().remove(contactListener);

        ListenerRegistry.getHeadChangeListeners().remove(friendListener);
        super.onDestroy();
    }

    @Override
    protected void bindListeners() {
        titleLeftLayout.setOnClickListener(this);
    }


    private void loadFriends() {
        try {
            // Cleared first, so an exception later in the block, which is only printed, leaves an
            // empty or partial list.
            friends.clear();
            final List<ChatContact> sortFriends = ContactManager.getAllFriends();
            if (sortFriends != null && !sortFriends.isEmpty()) {
                // The list from ContactManager is sorted in place with the pinyin comparator
                // before it is copied.
                Collections.sort(sortFriends, comparator);
                friends.addAll(sortFriends);
            }
            // Footer count and visibility follow the final size: with 0 friends the empty text
            // shows and the content layout hides.
            footerCountText.setText(getString(R.string.contact_footer_all, friends.size()));
            if (friends.size() > 0) {
                emptyText.setVisibility(View.GONE);
                contentLayout.setVisibility(View.VISIBLE);
            } else {
                emptyText.setVisibility(View.VISIBLE);
                contentLayout.setVisibility(View.GONE);
            }
            adapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.ui_listview_sort_main;
    }

    @Override
    public void onClick(View v) {
        if (v == titleLeftLayout) {
            onBackPressed();
        }
    }


    @Override
    public void onItemClick(final AdapterView<?> parent, View view, int position, long id) {
        // Subtracting the header count turns the ListView position into an index in the adapter.
        ChatContact item = adapter.getContact(position - listView.getHeaderViewsCount());
        if (item != null) {
            LifecycleTracker.reportEvent("点击同仁", "");
            ActivityNavigator.openUserDetail(this, item.getUserAccount(), true);

        }
    }

    @Override
    public boolean onItemLongClick(final AdapterView<?> parent, View view, final int position, long id) {
        // A null contact returns false so the long press is not consumed; returning true stops a
        // normal click from also firing.
        final ChatContact item = adapter.getContact(position - listView.getHeaderViewsCount());
        if (item != null) {
            final CommonDialog dialog = new CommonDialog(this, item.getUserName(), getString(R.string.group_chat_delete_member_hnit));
            dialog.setTwoButtonTexts(getString(R.string.common_sure), getString(R.string.common_cancel));
            dialog.setOnButtonsClick(new CommonDialog.DialogButtonListener() {
                @Override
                public void onMiddleClick() {
                    dialog.dismiss();
                }

                @Override
                public void onLeftClick() {
                    LifecycleTracker.reportEvent("删除联系人", "");
                    addOrRemoveFriend(item);
                    dialog.dismiss();
                }
            });
            return true;
        }
        return false;
    }

    /**
     * The relation string "true" means the contact is already a friend, so the request deletes;
     * any other value, empty included, adds. The title's right text stays disabled until one of
     * the three callbacks re-enables it.
     */
    public void addOrRemoveFriend(final ChatContact contact) {
        if (contact != null) {
            SoapRequest request = null;
            if (!TextUtils.isEmpty(contact.getUserRelation()) && contact.getUserRelation().equals("true")) {
                //删除好友
                request = UserRequestFactory.deleteUserRelation(this, UserSession.getUserId(), contact.getUserID());
            } else {
                //加好友
                request = UserRequestFactory.addUserRelation(this, UserSession.getUserId(), contact.getUserID());
            }
            titleRightText.setEnabled(false);
            new SoapRequestTask(this, new SoapRequestTask.RequestListener() {

                @Override
                public void onSuccess(ApiRequest apiRequest) {
                    titleRightText.setEnabled(true);
                    // Results of other types only re-enable the button.
                    if (apiRequest instanceof GetRelationRequest) {
                        GetRelationRequest relationRequest = (GetRelationRequest) apiRequest;
                        KeyValue2 keyValue = relationRequest.current;
                        // A key of "true", in any letter case, marks failure. The value is logged,
                        // and the toast picks the delete or add message from the unchanged
                        // relation.
                        if (!TextUtils.isEmpty(keyValue.getKey()) && keyValue.getKey().toLowerCase().equals("true")) {//失败
                            try {
                                Logger2.error(keyValue.getValue());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            if (!TextUtils.isEmpty(contact.getUserRelation()) && contact.getUserRelation().equals("true")) {//删除好友
                                ToastHelper.getInstance().show(getString(R.string.del_friends_fail));
                            } else {
                                ToastHelper.getInstance().show(getString(R.string.add_friends_fail));

                            }
                        } else {//成功
                            // On success the relation is flipped, "true" to "false" or otherwise
                            // to "true", and the contact is saved through ContactManager.
                            if (!TextUtils.isEmpty(contact.getUserRelation()) && contact.getUserRelation().equals("true")) {//删除好友
                                ToastHelper.getInstance().show(getString(R.string.del_friends_success));
                                contact.setUserRelation("false");
                            } else {
                                ToastHelper.getInstance().show(getString(R.string.add_friends_success));
                                contact.setUserRelation("true");

                            }
                            ContactManager.saveUser(contact, true);
                        }
                    }
                }

                // Network failure and error both show the matching failure toast and leave the
                // relation as it was.
                @Override
                public void onFailure() {
                    titleRightText.setEnabled(true);
                    if (!TextUtils.isEmpty(contact.getUserRelation()) && contact.getUserRelation().equals("true")) {
                        ToastHelper.getInstance().show(getString(R.string.del_friends_fail));

                    } else {
                        ToastHelper.getInstance().show(getString(R.string.add_friends_fail));
                    }
                }

                @Override
                public void onError() {
                    titleRightText.setEnabled(true);
                    if (!TextUtils.isEmpty(contact.getUserRelation()) && contact.getUserRelation().equals("true")) {
                        ToastHelper.getInstance().show(getString(R.string.del_friends_fail));

                    } else {
                        ToastHelper.getInstance().show(getString(R.string.add_friends_fail));
                    }
                }
            }).start(new GetRelationRequest(request, this));
        }

    }

}
