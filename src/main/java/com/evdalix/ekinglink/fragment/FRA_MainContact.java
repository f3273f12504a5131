/*
 * Shows the contacts tab. A header row of shortcuts (phone contacts, colleagues, groups, friends,
 * service numbers) sits above a list of recent chat contacts. Recent contacts come from
 * LastChatContactDao. Each one is wrapped in an AccountLoader held in recentContacts, which the
 * WrappedUserAdapter reads. onCreate puts two listeners at the front of ListenerRegistry lists,
 * and onDestroy removes them. One listener reloads the whole list; the other reloads the loader of
 * a single account. A tap on a row opens a user's detail or places a call, and a long press offers
 * deletion.
 */
package com.evdalix.ekinglink.fragment;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.evdalix.ekinglink.R;
import com.evdalix.ekinglink.activity.ACT_GroupList;
import com.evdalix.ekinglink.activity.ACT_MyFriendsList;
import com.evdalix.ekinglink.activity.ACT_PhoneList;
import com.evdalix.ekinglink.activity.ACT_Work_SearchUser;
import com.evdalix.ekinglink.adapter.WrappedUserAdapter;
import com.evdalix.ekinglink.base.ToastHelper;
import com.evdalix.ekinglink.common.analytics.EventReporter;
import com.evdalix.ekinglink.common.analytics.LifecycleTracker;
import com.evdalix.ekinglink.common.fragment.FRA_Base;
import com.evdalix.ekinglink.javabean.AccountLoader;
import com.evdalix.ekinglink.pn.ACT_PublicNumberMyList;
import com.evdalix.ekinglink.util.anim.ActivityNavigator;
import com.evdalix.ekinglink.widget.CallHelper;
import com.evdalix.ekinglink.widget.CommonDialog;
import com.im.dao.ContactManager;
import com.im.dao.LastChatContactDao;
import com.evtavia.javabean.ChatContact;
import com.evtavia.javabean.LastContact;
import com.im.listener.ListenerRegistry;
import com.im.listener.OnLoadListener;
import com.im.listener.OnTextListener;
import com.yanzhenjie.permission.Action;
import com.yanzhenjie.permission.AndPermission;

import java.util.ArrayList;
import java.util.List;

/**
 * 主导航 通讯录界面
 *
 */
public class FRA_MainContact extends FRA_Base implements View.OnClickListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

    private ListView contactList;
    private LinearLayout phoneLayout;
    private LinearLayout colleagueLayout;
    private LinearLayout groupLayout;
    private LinearLayout friendsLayout;
    private LinearLayout publicNumberLayout;
    /**
     * Visible only while recentContacts has at least one entry, as decided in loadContacts.
     */
    private View lastContactLayout;

    private WrappedUserAdapter contactAdapter;
    /**
     * The adapter is built over this instance, and loadContacts clears and refills it in place.
     */
    private List<AccountLoader<LastContact>> recentContacts = new ArrayList<AccountLoader<LastContact>>();

    private TextView toolbarTitleLeft;
    private TextView toolbarTitleRight;
    private View searchLayout;


    /**
     * Used on tap for contacts whose type is not 0.
     */
    private CallHelper contactCaller = new CallHelper();


    /**
     * Fired through the registry's last-chat-contact list; it rebuilds the whole recent list.
     */
    private OnLoadListener refreshListener = new OnLoadListener() {
        @Override
        public void onLoad() {
            loadContacts();
        }
    };

    /**
     * Only type-0 contacts whose account equals the given account are affected. The loop stops at the
     * first match, so a second entry for the same account is not reloaded.
     */
    private OnTextListener contactStatusListener = new OnTextListener() {
        @Override
        public void onText(String account) {
            // Without an adapter or any contacts there is nothing to refresh.
            if (contactAdapter == null || recentContacts == null
                    || recentContacts.size() <= 0)
                return;

            for (AccountLoader<LastContact> loader : recentContacts) {
                LastContact contact = loader.getData();
                if (contact.getContactType() == 0
                        && contact.getUserAccount() != null
                        && contact.getUserAccount().equals(account)) {
                    // load(null) refreshes this loader's account data; the adapter is then told to
                    // redraw.
                    loader.load(null);
                    contactAdapter.notifyDataSetChanged();
                    break;
                }
            }
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.frag_main_contact;
    }

    @Override
    protected void initView(View baseContentView, Bundle savedInstanceState) {
        contactList = (ListView) baseContentView.findViewById(R.id.list_contact);

        // 通讯录头部
        View contentHeaderView = LayoutInflater.from(getActivity()).inflate(R.layout.view_contactlist_header, null);
        // The header occupies the first list positions, so the click handlers subtract
        // getHeaderViewsCount before asking the adapter. Example: with one header, position 1 maps
        // to item 0.
        contactList.addHeaderView(contentHeaderView);
        // 通讯录头部按钮项
        phoneLayout = (LinearLayout) contentHeaderView.findViewById(R.id.layout_contact_phone);
        colleagueLayout = (LinearLayout) contentHeaderView.findViewById(R.id.layout_contact_tongren);
        groupLayout = (LinearLayout) contentHeaderView.findViewById(R.id.layout_contact_group);
        friendsLayout = (LinearLayout) contentHeaderView.findViewById(R.id.layout_contact_friends);
        publicNumberLayout = (LinearLayout) contentHeaderView.findViewById(R.id.layout_contact_public_number);
        lastContactLayout = contentHeaderView.findViewById(R.id.layout_contact_lastcontact);

        searchLayout = baseContentView.findViewById(R.id.layout_contact_search);
        toolbarTitleLeft = baseContentView.findViewById(R.id.tv_toolbar_title_left);
        toolbarTitleRight = baseContentView.findViewById(R.id.tv_toolbar_title_right);
        toolbarTitleLeft.setText(getString(R.string.main_tab_contact_book));
        // Only made visible here; its text is not set in this class.
        toolbarTitleRight.setVisibility(View.VISIBLE);

        searchLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openSearch();
            }
        });
    }

    @Override
    protected void initData() {
        // Built here rather than in initView, and loadContacts needs it for notifyDataSetChanged.
        contactAdapter = new WrappedUserAdapter(context, recentContacts);
        contactList.setAdapter(contactAdapter);
        loadContacts();
    }

    private void loadContacts() {
        try {
            // Cleared first, so a null or empty DAO result leaves the list empty and hides the
            // recent-contacts header.
            recentContacts.clear();
            List<LastContact> contacts = LastChatContactDao.loadContacts();
            if (contacts != null && !contacts.isEmpty()) {
                for (LastContact contact : contacts) {
                    // Each contact is paired with its own account.
                    recentContacts.add(new AccountLoader<LastContact>(context, contact.getUserAccount(), contact));
                }
            }
            if (recentContacts != null && !recentContacts.isEmpty())
                lastContactLayout.setVisibility(View.VISIBLE);
            else
                lastContactLayout.setVisibility(View.GONE);
            contactAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void initListeners() {
        phoneLayout.setOnClickListener(this);
        colleagueLayout.setOnClickListener(this);
        groupLayout.setOnClickListener(this);
        friendsLayout.setOnClickListener(this);
        publicNumberLayout.setOnClickListener(this);
        contactList.setOnItemClickListener(this);
        contactList.setOnItemLongClickListener(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // addFirst places these listeners at the head of each registry list. onDestroy removes the
        // same instances.
        ListenerRegistry.getLastChatContactListeners().addFirst(refreshListener);
        ListenerRegistry.getHeadChangeListeners().addFirst(contactStatusListener);
    }

    @Override
    public void onDestroy() {
        ListenerRegistry.getLastChatContactListeners().remove(refreshListener);
        ListenerRegistry.getHeadChangeListeners().remove(contactStatusListener);
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        // Views without a matching case, including list rows, are ignored here.
        switch (v.getId()) {
            case R.id.layout_contact_phone:
                // 用户点击手机通讯录的时候需要检查并申请权限
                AndPermission.with(this)
                        .runtime()
                        .permission(Manifest.permission.READ_CONTACTS)
                        .onGranted(new Action<List<String>>() {
                            @Override
                            public void onAction(List<String> data) {
                                // 用户授予了通讯录权限
                                Intent intent = new Intent(getActivity(), ACT_PhoneList.class);
                                ActivityNavigator.startActivity(getActivity(), intent);
                                LifecycleTracker.reportEvent("点击手机通讯录", "");

                            }
                        })
                        .onDenied(new Action<List<String>>() {
                            @Override
                            public void onAction(List<String> data) {
                                // 用户拒绝了通讯录权限
                                ToastHelper.getInstance().show(getString(R.string.permission_miss_contact));
                            }
                        })
                        .start();
                break;
            case R.id.layout_contact_public_number:
                // 点击服务号
                Intent serviceNumberIntent = new Intent(getActivity(), ACT_PublicNumberMyList.class);
                ActivityNavigator.startActivity(getActivity(), serviceNumberIntent);
                EventReporter.reportUserEvent("查看服务号");
                LifecycleTracker.reportEvent("点击服务号", "");
                break;
            case R.id.layout_contact_group:
                // 点击我的群组
                Intent groupIntent = new Intent(getActivity(), ACT_GroupList.class);
                ActivityNavigator.startActivity(getActivity(), groupIntent);
                EventReporter.reportUserEvent("查看我的群组");
                LifecycleTracker.reportEvent("点击我的群组", "");
                break;
            case R.id.layout_contact_friends:
                // 点击常用联系人 先判断是否有联系人
                LifecycleTracker.reportEvent("点击我的联系人", "");
                List<ChatContact> userContacts = ContactManager.getAllFriends();
                if (userContacts != null && userContacts.size() > 0) {
                    Intent intent = new Intent(getActivity(), ACT_MyFriendsList.class);
                    ActivityNavigator.startActivity(getActivity(), intent);
                    EventReporter.reportUserEvent("查看我的联系人");
                } else {
                    ToastHelper.getInstance().show(getString(R.string.contact_myfriends_nodata));
                }
                break;
            case R.id.layout_contact_tongren:
                // 点击我的同仁
                com.evdalix.ekinglink.util.ActivityNavigator.openTongRenTree(context);
                EventReporter.reportUserEvent("查看我的同仁");
                LifecycleTracker.reportEvent("点击我的同仁", "");
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // Taps on the header rows, or before the adapter exists, are ignored.
        if (contactAdapter == null || position < contactList.getHeaderViewsCount()) {
            return;
        }
        AccountLoader<LastContact> loader = contactAdapter.getItemAt(position - contactList.getHeaderViewsCount());
        if (loader == null) {
            return;
        }
        final LastContact contact = loader.getData();
        if (contact == null) {
            return;
        }
        LifecycleTracker.reportEvent("点击最近联系人", "");
        // Type 0 opens that account's detail; every other type is called through contactCaller.
        if (contact.getContactType() == 0) {
            com.evdalix.ekinglink.util.ActivityNavigator.openUserDetail(context, contact.getUserAccount(), true);
        } else {
            // 呼叫联系人
            contactCaller.callContact(context, contact);
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {
        if (contactAdapter == null || position < contactList.getHeaderViewsCount()) {
            return false;
        }
        AccountLoader<LastContact> loader = contactAdapter.getItemAt(position - contactList.getHeaderViewsCount());
        if (loader == null) {
            return false;
        }
        final LastContact contact = loader.getData();
        if (contact == null) {
            return false;
        }
        showContactMenu(loader, contact);
        return true;
    }

    private void showContactMenu(AccountLoader<LastContact> loader, final LastContact contact) {
        String userName;
        // The name is taken from the loaded account when there is one, else from the contact, and
        // for other types from the account when the name is empty.
        if (contact.getContactType() == 0) {
            if (loader.getAccount() != null)
                userName = loader.getAccount().getUserName();
            else
                userName = contact.getUserName();
        } else {
            if (TextUtils.isEmpty(contact.getUserName())) {
                userName = contact.getUserAccount();
            }
        }
        // The menu holds one entry, so any tap on it deletes the contact through the DAO. This
        // method does not touch recentContacts; the list changes only when loadContacts runs
        // again.
        final String[] menuItems = new String[]{getString(R.string.phonecall_delete)};
        final CommonDialog dialog = new CommonDialog(context);
        dialog.showItemList(context, menuItems, new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                LifecycleTracker.reportEvent("删除最近联系人", "");
                LastChatContactDao.deleteContact(contact);
                dialog.dismiss();
            }
        });
        // The dialog has no buttons and closes on a touch outside it.
        dialog.setButtonsVisible(false);
        dialog.setCanceledOnTouchOutside(true);
    }

    /**
     * 切换至全局搜素
     */
    private void openSearch() {
        // The search screen opens first, then the event is reported.
        ACT_Work_SearchUser.start(getActivity());
        LifecycleTracker.reportEvent("点击全局搜索", "");
    }
}
