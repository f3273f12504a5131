/*
 * Main page of a contact picker. It has a header of source tabs, each opening a sub-picker
 * fragment, and a list below whose behaviour comes from one of four ListDelegate implementations.
 * initView picks that delegate from the launching intent and binds its adapter, initListeners
 * loads its first data, onResume re-binds it, and pull-to-load-more asks it for more. Selection
 * state lives in the host activity through PickerIntents.PickerSelection. Rows read checked,
 * locked and excluded state from it, taps toggle it, and the header's select-all box is kept in
 * step after each tap.
 */
package com.evdalix.ekinglink.picker;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.evdalix.ekinglink.R;
import com.evdalix.ekinglink.adapter.SessionListAdapter;
import com.evdalix.ekinglink.application.MainApplication;
import com.evdalix.ekinglink.base.ToastHelper;
import com.evdalix.ekinglink.common.analytics.LifecycleTracker;
import com.evdalix.ekinglink.common.fragment.FRA_Base;
import com.evdalix.ekinglink.javabean.ContactItem;
import com.evdalix.ekinglink.pn.adapter.SimpleListAdapter;
import com.evdalix.ekinglink.pn.adapter.ViewHolder;
import com.evdalix.ekinglink.util.AppSettings;
import com.evdalix.ekinglink.util.anim.TransitionAnims;
import com.evdalix.ekinglink.util.anim.TransitionType;
import com.evdalix.ekinglink.util.imagefill.ImageFillUtils;
import com.evdalix.ekinglink.widget.multipleheadview.CompositionAvatarView;
import com.evdalix.ekinglink.widget.refreshandload.MaterialRefreshLayout;
import com.evdalix.ekinglink.widget.refreshandload.RefreshListener;
import com.im.dao.GroupRepository;
import com.im.dao.LastChatContactDao;
import com.im.dao.SessionDao;
import com.evtavia.javabean.ChatContact;
import com.evtavia.javabean.ChatGroup;
import com.evtavia.javabean.ImThread;
import com.evtavia.javabean.LastContact;
import com.im.cache.UserInfoLoader;
import com.yanzhenjie.permission.Action;
import com.yanzhenjie.permission.AndPermission;

import java.util.ArrayList;
import java.util.List;

public class FRA_ContactsPicker_Main extends FRA_Base implements AdapterView.OnItemClickListener {

    /**
     * When true, switchFragment puts each tab transaction on the back stack. setupTabs clears it
     * before opening the only tab automatically, so that transaction gets no back-stack entry.
     */
    private boolean backStackEnabled = true;
    private ListView listView;
    private MaterialRefreshLayout refreshLayout;
    private CheckBox selectAllCheckBox;

    /**
     * Assigned once in initView, and every list operation goes through it. The null checks
     * elsewhere cover calls made before initView has set it.
     */
    private ListDelegate currentDelegate;

    public FRA_ContactsPicker_Main() {

    }

    @Override
    public void onResume() {
        super.onResume();
        getActivity().setTitle("");

        // Re-attaching the adapter on resume makes the list redraw its rows, and each row rereads
        // its checked state from the shared selection.
        if(currentDelegate != null){
            currentDelegate.bindAdapter(listView);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_contacts_picker_main;
    }

    @Override
    protected void initView(View rootView, Bundle bundle) {
        // Inflated without a parent, so the header takes its layout params from the ListView when
        // it is added.
        View header = LayoutInflater.from(context).inflate(R.layout.view_contacts_picker_header, null);
        // An empty listener still makes the header clickable, so taps on its blank areas are
        // consumed by the header itself.
        header.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //阻止整个地方任然可以点击
            }
        });
        listView = (ListView) rootView.findViewById(R.id.listview);
        // The header is added before the delegate calls setAdapter below, which older platform
        // versions require for header views.
        listView.addHeaderView(header);

        refreshLayout = (MaterialRefreshLayout) rootView.findViewById(R.id.swipe_layout);

        selectAllCheckBox = (CheckBox) header.findViewById(R.id.check_select_all);

        // Stays null when the host activity does not implement PickerSelection. The select-all
        // check tests for this, but the delegates and adapters receive it as is and call it
        // directly.
        PickerIntents.PickerSelection selection = null;
        if (getActivity() instanceof PickerIntents.PickerSelection) {
            selection = (PickerIntents.PickerSelection) getActivity();
        }

        Intent intent = getActivity().getIntent();

        View avatarView = header.findViewById(R.id.layout_contact_lastcontact);
        // With the search-person flag on, the delegate is chosen by priority: chat sessions first,
        // then an intent-supplied related list, else recent contacts. An intent with both the
        // chat-session flag and a related list therefore gets RecentMessagesDelegate. With the
        // flag off, the recent block is hidden and an empty delegate is used.
        if(PickerIntents.isSearchPerson(intent)){
            TextView textView = (TextView) header.findViewById(R.id.text_main_contact_label);
            avatarView.setVisibility(View.VISIBLE);
            if(PickerIntents.isUseChatSession(intent)){
                currentDelegate = new RecentMessagesDelegate(selection);
                textView.setText(R.string.latest_messages);
                LifecycleTracker.reportEvent("选择最近消息记录","");
                // Only this mode enables pulling from the end, which triggers onRefreshLoadMore
                // and appends another page of sessions.
                refreshLayout.setMode(MaterialRefreshLayout.RefreshMode.PULL_FROM_END);
            } else if(PickerIntents.hasRelatedDataList(intent)){
                // The related items come from the intent itself, so this mode never loads
                // anything, and refresh is disabled.
                currentDelegate = new SelectedContactsDelegate(selection, PickerIntents.getRelatedDataList(intent));
                String headerTitle = PickerIntents.getRelatedTitle(intent);
                if(TextUtils.isEmpty(headerTitle)) {
                    textView.setText(R.string.meeting_quick_selected);
                } else {
                    textView.setText(headerTitle);
                }
                LifecycleTracker.reportEvent("选择相关联系人","");
                refreshLayout.setMode(MaterialRefreshLayout.RefreshMode.DISABLED);
            }else {
                currentDelegate = new ContactListDelegate(selection);
                textView.setText(R.string.contact_lastcontact);
                LifecycleTracker.reportEvent("选择最近联系人","");
                refreshLayout.setMode(MaterialRefreshLayout.RefreshMode.DISABLED);
            }
        }else{
            avatarView.setVisibility(View.GONE);
            currentDelegate = new EmptyContactsDelegate(selection);
        }

        // Every branch above assigns currentDelegate, so it is non-null here.
        currentDelegate.bindAdapter(listView);

        View checkAllContainer = header.findViewById(R.id.check_select_all_container);
        // Select-all is offered only when the intent asks for it and the host is present and not
        // picking one item that replaces the last.
        if(PickerIntents.isShowCheckAllForRelated(getActivity().getIntent())
                && selection != null
                && !selection.isSingleReplaceSelect()){
            checkAllContainer.setVisibility(View.VISIBLE);
            checkAllContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                   // The old state is read before toggling, and the same new value goes to both
                   // the box and the delegate, so they agree even if the delegate resolves items
                   // later.
                   boolean selections = selectAllCheckBox.isChecked();
                   selectAllCheckBox.setChecked(!selections);
                   currentDelegate.selectAll(!selections);
                }
            });
        } else {
            checkAllContainer.setVisibility(View.GONE);
        }

        // Runs last because it may open a tab at once, replacing this fragment after the list is
        // already set up.
        setupTabs(header);
    }

    @Override
    protected void initListeners() {
        // This fragment is the single item listener and forwards only non-header rows to the
        // delegate.
        listView.setOnItemClickListener(this);
        refreshLayout.setMaterialRefreshListener(new RefreshListener(){
            @Override
            public void onRefresh(MaterialRefreshLayout materialRefreshLayout) {
                //下拉刷新已经停用
                materialRefreshLayout.finishRefresh();
            }

            @Override
            public void onRefreshLoadMore(MaterialRefreshLayout materialRefreshLayout) {
                // Load-more calls the delegate's loadData synchronously and then finishes at once.
                // Only RecentMessagesDelegate appends on repeated calls; the others replace their
                // data or ignore the call.
                if(currentDelegate!= null) {
                    currentDelegate.loadData();
                }
                materialRefreshLayout.finishRefreshLoadMore();
            }
        });

        // Initial load of the chosen delegate's list.
        if(currentDelegate != null) {
            currentDelegate.loadData();
        }
    }

    @Override
    protected void initData() {
    }

    /**
     * Hides all six header tabs, then shows each one the intent enables and gives it a click
     * listener that opens its sub-picker. When exactly one tab is enabled and the search-person
     * block is off, it opens that tab directly.
     */
    private void setupTabs(View headerView) {
        View mobileView = headerView.findViewById(R.id.layout_contact_phone);
        View oaView = headerView.findViewById(R.id.layout_contact_tongren);
        View groupView = headerView.findViewById(R.id.layout_contact_group);
        View friendsView = headerView.findViewById(R.id.layout_contact_friends);
        View deptView = headerView.findViewById(R.id.layout_contact_dept);
        View dialView = headerView.findViewById(R.id.layout_contact_dial);


        //all gone
        mobileView.setVisibility(View.GONE);
        oaView.setVisibility(View.GONE);
        groupView.setVisibility(View.GONE);
        friendsView.setVisibility(View.GONE);
        deptView.setVisibility(View.GONE);
        dialView.setVisibility(View.GONE);


        Intent intent = getActivity().getIntent();

        // Tabs are checked in a fixed order, so lastVisibleView ends as the last enabled tab. When
        // the count is 1, it is the only one.
        int visibleTabCount = 0;

        View lastVisibleView = null;
        if (PickerIntents.isShowPhone(intent)) {
            visibleTabCount++;
            mobileView.setVisibility(View.VISIBLE);
            lastVisibleView = mobileView;

            // Tapping the phone tab first requests READ_CONTACTS at runtime. Only on grant does it
            // open the phone picker; on denial it shows a toast and stays on this page.
            mobileView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //权限请求
                    AndPermission.with(getActivity()).runtime().permission(Manifest.permission.READ_CONTACTS).onGranted(new Action<List<String>>() {
                        @Override
                        public void onAction(List<String> permissions) {
                            //成功
                            LifecycleTracker.reportEvent("点击手机通讯录","");
                            switchFragment(new FRA_ContactsPicker_Phone(), "phone");
                        }
                    }).onDenied(new Action<List<String>>() {
                        @Override
                        public void onAction(List<String> permissions) {
                            ToastHelper.getInstance().showToast(getString(R.string.permission_miss_contact));
                        }
                    }).start();
                }
            });

        }

        if (PickerIntents.isShowColleagues(intent)) {
            visibleTabCount++;
            oaView.setVisibility(View.VISIBLE);
            lastVisibleView = oaView;

            oaView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    LifecycleTracker.reportEvent("点击示例集团同仁","");
                    switchFragment(new FRA_ContactsPicker_Tongren(), "tongren");
                }
            });
        }

        if (PickerIntents.isShowGroups(intent)) {
            visibleTabCount++;
            groupView.setVisibility(View.VISIBLE);
            lastVisibleView = groupView;

            groupView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    LifecycleTracker.reportEvent("点击我的群组","");
                    switchFragment(new FRA_ContactsPicker_Group(), "group");
                }
            });
        }

        if (PickerIntents.isShowFriends(intent)) {
            visibleTabCount++;
            friendsView.setVisibility(View.VISIBLE);
            lastVisibleView = friendsView;

            friendsView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LifecycleTracker.reportEvent("点击我的联系人","");
                    switchFragment(new FRA_ContactsPicker_Friends(), "friends");
                }
            });
        }

        if (PickerIntents.isShowDept(intent)) {
            visibleTabCount++;
            deptView.setVisibility(View.VISIBLE);
            lastVisibleView = deptView;
            deptView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LifecycleTracker.reportEvent("点击机构","");
                    switchFragment(new FRA_ContactsPicker_Dept(), "dept");
                }
            });
        }

        if (PickerIntents.isShowDial(intent)) {
            visibleTabCount++;
            dialView.setVisibility(View.VISIBLE);
            lastVisibleView = dialView;
            dialView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LifecycleTracker.reportEvent("点击快捷拨号","");
                    switchFragment(new FRA_ContactsPicker_Dial(), "dial");
                }
            });
        }


        // Example: an intent enabling only groups, with search-person off, gives a count of 1. The
        // page would show a single tab and nothing else, so backStackEnabled is cleared and the
        // group picker opens with no back-stack entry that returns here.
        if (visibleTabCount == 1 && !PickerIntents.isSearchPerson(intent)) {
            this.backStackEnabled = false;
            // callOnClick, available from API 15, runs the listener directly. Older versions fall
            // back to performClick, which also plays the click sound.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                lastVisibleView.callOnClick();
            }else {
                lastVisibleView.performClick();
            }
        }
    }

    /**
     * Replaces the activity-level fragment_container with the given fragment under the given tag,
     * using slide animations. The back-stack entry depends on backStackEnabled, which setupTabs
     * may clear before its automatic click.
     */
    private void switchFragment(Fragment newFragment, String tag) {
        int enterAnim = TransitionAnims.getInAnim(TransitionType.SILDE_RIGHT);
        int exitAnim = TransitionAnims.getOutAnim(TransitionType.SILDE_LEFT);

        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.setCustomAnimations(enterAnim, exitAnim);
        transaction.replace(R.id.fragment_container, newFragment, tag);
        if (backStackEnabled) {
            transaction.addToBackStack(null);
        }
        transaction.commit();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Header rows occupy the first positions. With one header, position 0 is the header and
        // list items start at 1. Because of the header, the ListView wraps the adapter, so
        // parent.getItemAtPosition(position) in the delegates returns the matching data item.
        if(currentDelegate != null && position >= listView.getHeaderViewsCount()) {
            currentDelegate.onItemClick(parent, view, position, id);
        }
    }

    //监听通讯类型，名字，头像
    private  static class ContactAdapter extends SimpleListAdapter<LastContact> {
        private PickerIntents.PickerSelection selector;

        public ContactAdapter(Context context, PickerIntents.PickerSelection selector) {
            super(context, R.layout.item_sort_listview);
            this.selector = selector;
        }

        /**
         * Returns the adapter's items field itself, which selectAll and the select-all recount
         * iterate.
         */
        public List<LastContact> getItems(){
            return this.items;
        }

        @Override
        protected void bindItem(final ViewHolder holder, LastContact item) {
            final String userAccount= item.getUserAccount();
            // The row remembers which account it shows, so a late answer for another account is
            // ignored.
            final View nameView = holder.findView(R.id.text_contact_name);
            nameView.setTag(R.id.text_contact_name, userAccount);
            // The divider line is hidden only on the first row.
            holder.setVisible(R.id.layout_line, (holder.getPosition() > 0));
            holder.setVisible(R.id.text_catalog, false);//sort hide

            holder.setVisible(R.id.selected_check, true);
            // The box shows the shared selection state and is disabled for locked or excluded
            // accounts, so those rows show as fixed.
            holder.setChecked(R.id.selected_check, this.selector.isChecked(userAccount));
            ((CheckBox) holder.findView(R.id.selected_check)).setEnabled(!this.selector.isLocked(userAccount) && !this.selector.isExcluded(userAccount));

            // Types other than these two set no text or avatar in this method.
            switch (item.getContactType()){
                case LastContact.CONTACT_TYPE_USER: // IM user
                    UserInfoLoader.getInstance().fetchUserInfo(MainApplication.getInstance(), item.getUserAccount(), new UserInfoLoader.UserInfoListener() {
                        @Override
                        public void onUserInfoLoaded(ChatContact user) {
                            if (!TextUtils.equals(userAccount, (CharSequence) nameView.getTag(R.id.text_contact_name))) {
                                return;
                            }
                            holder.setText(R.id.text_contact_name, user.getUserName());
                            holder.setText(R.id.text_contact_dis, user.getDisplayOrganName());
                            // Whether the position line shows follows an app setting read on every
                            // bind.
                            if (AppSettings.isShowContactPosition(context)) {
                                holder.setVisible(R.id.text_contact_position, true);
                                holder.setText(R.id.text_contact_position, user.getDisplayPositionName());
                            } else {
                                holder.setVisible(R.id.text_contact_position, false);
                            }
                            ImageView imageView = (ImageView) holder.findView(R.id.image_contact_head);
                            // A loaded user with a non-empty name is drawn from the user object.
                            // Otherwise the avatar is requested by account.
                            if(!TextUtils.isEmpty(user.getUserName())) {
                                //根据imuser 加载
                                ImageFillUtils.fillImUser(imageView.getContext(), imageView, user);
                            } else {
                                ImageFillUtils.fillFromServer(imageView.getContext(), imageView, user.getUserAccount());
                            }
                        }
                    });
                    break;
                case LastContact.CONTACT_TYPE_PHONE: // phone contact
                    // Phone rows show the phone user's name, with the account string as the second
                    // line and no position line.
                    ContactItem phoneItem =  item.getOrCreatePhoneUser(MainApplication.getInstance());
                    holder.setText(R.id.text_contact_name, phoneItem.getUserName());
                    holder.setText(R.id.text_contact_dis, item.getUserAccount());
                    holder.setVisible(R.id.text_contact_position, false);
                    ImageView imageView = (ImageView) holder.findView(R.id.image_contact_head);
                    ImageFillUtils.fillUserAvatar(imageView.getContext(), imageView, phoneItem);
                    break;
            }
        }
    }

    /**
     * The four operations the fragment routes to the active list mode: load or page data, handle a
     * non-header tap, attach the adapter, and set every listed item to one selection state.
     */
    private interface ListDelegate{

        void loadData();

        void onItemClick(AdapterView<?> parent, View view, int position, long id);

        void bindAdapter(ListView listView);

        void selectAll(boolean select);
    }

    /**
     * List of recent contacts. Each contact is resolved into a PickerItem before it is toggled,
     * and IM users resolve only after the user info loader answers.
     */
    private class ContactListDelegate implements ListDelegate{

        private final ContactAdapter adapter;
        private PickerIntents.PickerSelection selector;

        public ContactListDelegate(PickerIntents.PickerSelection selector)  {
            this.adapter = new ContactAdapter(getActivity(), selector);
            this.selector = selector;
        }

        @Override
        public void selectAll(boolean select){
            for(LastContact contact : adapter.getItems()){
                String id = contact.getUserAccount();
                // Only contacts whose state differs from the target are handed to toggleSelection;
                // those already matching are left alone. IM users resolve through the user info
                // loader, and each resolved one refreshes the list.
                if(select != selector.isChecked(id)){
                    // Toggles are made without an avatar view, and each resolved contact triggers
                    // its own list refresh.
                    resolveContact(contact, new ContactSelectCallback() {
                        @Override
                        public void onSelected(PickerIntents.PickerItem item) {
                            selector.toggleSelection(item);
                            adapter.notifyDataSetChanged();
                        }
                    });
                }
            }
        }

        @Override
        public void bindAdapter(ListView listView) {
            if(listView != null){
                listView.setAdapter(adapter);
            }
        }

        @Override
        public void loadData() {
            List<LastContact> contacts = null;
            // With the phone tab, all recent contacts are loaded; otherwise loadPersonContacts is used.
            if(PickerIntents.isShowPhone(getActivity().getIntent())){
                contacts = LastChatContactDao.loadContacts();
            } else {
                contacts = LastChatContactDao.loadPersonContacts();
            }
            // replaceAll swaps in the loaded list, so repeated loads do not accumulate rows.
            adapter.replaceAll(contacts);
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            LastContact lastContact = (LastContact) parent.getItemAtPosition(position);
            // The tapped row's avatar view is handed to toggleSelection along with the item.
            final CompositionAvatarView avatarView = (CompositionAvatarView) view.findViewById(R.id.image_contact_head);

            resolveContact(lastContact, new ContactSelectCallback() {
                @Override
                public void onSelected(PickerIntents.PickerItem item) {
                    selector.toggleSelection(item, avatarView);
                    adapter.notifyDataSetChanged();

                    // isShown is true only while the select-all container is visible. The box is
                    // then rechecked: it is checked only if every listed contact is selected.
                    // Example: three contacts with two selected leaves it unchecked, and an empty
                    // list leaves it checked.
                    if(FRA_ContactsPicker_Main.this.selectAllCheckBox.isShown()){
                        //如果有全选按钮
                        boolean isAllChecked = true;
                        for(LastContact contact : adapter.getItems()){
                            if(!selector.isChecked(contact.getUserAccount())){
                                isAllChecked = false;
                                break;
                            }
                        }

                        FRA_ContactsPicker_Main.this.selectAllCheckBox.setChecked(isAllChecked);

                    }
                }
            });

        }

        /**
         * Turns a LastContact into a PickerItem. An IM user becomes an ImUserItem once its info
         * loads, possibly later. A phone contact becomes a ContactItem at once. A null contact or
         * callback, or any other type, produces no callback.
         */
        private void resolveContact(LastContact contact, final ContactSelectCallback callback){
            if(contact == null || callback == null){
                return;
            }

            switch (contact.getContactType()){
                case LastContact.CONTACT_TYPE_USER: // IM user
                    UserInfoLoader.getInstance().fetchUserInfo(MainApplication.getInstance(), contact.getUserAccount(), new UserInfoLoader.UserInfoListener() {
                        @Override
                        public void onUserInfoLoaded(ChatContact user) {
                            callback.onSelected(new PickerIntents.ImUserItem(user));
                        }
                    });
                    break;
                case LastContact.CONTACT_TYPE_PHONE: // phone contact
                    ContactItem contactItem = contact.getOrCreatePhoneUser(getActivity());
                    callback.onSelected(new PickerIntents.ContactItem(contactItem, contact.getUserAccount()));
                    break;
            }
        }
    }

    /**
     * Paged list of chat sessions. The items list is shared with SessionListAdapter, so appending
     * to it and notifying the adapter updates the rows.
     */
    private class RecentMessagesDelegate implements ListDelegate{

        /**
         * Typed as Object for the session adapter. The methods here cast each element to ImThread.
         */
        private final ArrayList<Object> items = new ArrayList<>();
        private final BaseAdapter adapter;
        private PickerIntents.PickerSelection selector;

        public RecentMessagesDelegate(PickerIntents.PickerSelection selector) {
            adapter = new SessionListAdapter(getActivity(), items, selector);
            this.selector = selector;
        }

        @Override
        public void bindAdapter(ListView listView) {
            if(listView != null) {
                listView.setAdapter(adapter);
            }
        }

        @Override
        public void loadData() {
            boolean loadGroupChats = PickerIntents.isShowGroups(getActivity().getIntent());
            // Passes the current item count and 20, plus whether group chats are wanted, and
            // appends whatever comes back. Nothing here clears the list, so it only grows.
            items.addAll(SessionDao.loadVisibleSessions(items.size(), 20, loadGroupChats));
            adapter.notifyDataSetChanged();
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The cast relies on every stored item being an ImThread.
            ImThread thread = (ImThread) parent.getItemAtPosition(position);
            final CompositionAvatarView avatarView = (CompositionAvatarView) view.findViewById(R.id.image_contact_head);

            resolveItem(thread, new ContactSelectCallback() {
                @Override
                public void onSelected(PickerIntents.PickerItem item) {
                    selector.toggleSelection(item, avatarView);
                    adapter.notifyDataSetChanged();
                    if(FRA_ContactsPicker_Main.this.selectAllCheckBox.isShown()){
                        //如果有全选按钮
                        boolean isAllChecked = true;
                        for(int i = 0; i < items.size(); i++){
                            ImThread itemThread = (ImThread) items.get(i);
                            // Sessions are matched to the selection by getContactId, the same key
                            // selectAll uses.
                            if(!selector.isChecked(getContactId(itemThread))){
                                isAllChecked = false;
                                break;
                            }
                        }
                        FRA_ContactsPicker_Main.this.selectAllCheckBox.setChecked(isAllChecked);
                    }
                }
            });
        }

        @Override
        public void selectAll(boolean select) {
            int size = items.size();
            for(int i = 0; i < size; i++){
                ImThread thread = (ImThread) items.get(i);
                //先判断是否点击过了
                String id = getContactId(thread);
                if(select != selector.isChecked(id)){
                    resolveItem(thread, new ContactSelectCallback() {
                        @Override
                        public void onSelected(PickerIntents.PickerItem item) {
                            selector.toggleSelection(item);
                            adapter.notifyDataSetChanged();
                        }
                    });
                }
            }
        }

        /**
         * A group session resolves synchronously into a GroupItem from the group repository. A
         * one-to-one session resolves into an ImUserItem after the partner's info loads. Null
         * arguments do nothing.
         */
        private void resolveItem(ImThread imThread, final ContactSelectCallback callback) {
            if(imThread == null || callback == null){
                return;
            }
            if(imThread.isGroup()){
                ChatGroup group = GroupRepository.getGroup(imThread.getGroupId());
                callback.onSelected(new PickerIntents.GroupItem(group));
            }else {
                UserInfoLoader.getInstance().fetchUserInfo(getContext(), imThread.getPartnerId(), new UserInfoLoader.UserInfoListener() {
                    @Override
                    public void onUserInfoLoaded(ChatContact user) {
                        PickerIntents.ImUserItem item = new PickerIntents.ImUserItem(user);
                        callback.onSelected(item);
                    }
                });
            }
        }

        /**
         * Key used for isChecked lookups: the group id for group sessions, otherwise the partner's
         * id.
         */
        private String getContactId(ImThread imThread) {
            String id = "";
            if(imThread.isGroup()){
                //群组
                id = imThread.getGroupId();
            }else {
                //人员信息
                id = imThread.getPartnerId();
            }
            return id;
        }
    }

    //真实要选择的
    private  class SelectedContactsDelegate implements ListDelegate {
        private SelectableContactAdapter adapter;
        private final PickerIntents.PickerSelection selector;

        public SelectedContactsDelegate(PickerIntents.PickerSelection selector, List<PickerIntents.PickerItem> datas)  {
           this.adapter = new SelectableContactAdapter(getActivity(), selector, datas);
            this.selector = selector;
        }

        @Override
        public void bindAdapter(ListView listView) {
            if(listView != null){
                listView.setAdapter(adapter);
            }
        }

        @Override
        public void loadData() {
           //do nothing
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                PickerIntents.PickerItem item = (PickerIntents.PickerItem)parent.getItemAtPosition(position);
                final CompositionAvatarView avatarView = (CompositionAvatarView) view.findViewById(R.id.image_contact_head);

            // The toggle completes before the recount below, so the select-all box reflects this
            // tap immediately.
            selector.toggleSelection(item, avatarView);
            adapter.notifyDataSetChanged();

            if(FRA_ContactsPicker_Main.this.selectAllCheckBox.isShown()){
                //如果有全选按钮
                boolean isAllChecked = true;
                // Same rule as the other delegates: the box is checked only when every item's id
                // is selected.
                for(PickerIntents.PickerItem dataItem : adapter.getItems()){
                    if(!this.selector.isChecked(dataItem.getId())){
                        isAllChecked = false;
                        break;
                    }
                }

                FRA_ContactsPicker_Main.this.selectAllCheckBox.setChecked(isAllChecked);
            }
        }

        /**
         * Only items whose state differs from the target are toggled, followed by one refresh at
         * the end. Example: four items with one selected, and select true, gives three toggles.
         */
        @Override
        public void selectAll(boolean select) {
            for(PickerIntents.PickerItem item : adapter.getItems()){
                if(select != selector.isChecked(item.getId())){
                    selector.toggleSelection(item);
                }
            }
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Binds PickerItems directly. Name, description and avatar come from the item itself, and the
     * position line is always hidden.
     */
    private static  class SelectableContactAdapter extends SimpleListAdapter<PickerIntents.PickerItem> {
        private final PickerIntents.PickerSelection selector;

        public SelectableContactAdapter(Context context, PickerIntents.PickerSelection selector, List<PickerIntents.PickerItem> list) {
            super(context, R.layout.item_sort_listview, list);
            this.selector = selector;
        }

        public List<PickerIntents.PickerItem> getItems(){
            return this.items;
        }

        @Override
        protected void bindItem(final ViewHolder holder, PickerIntents.PickerItem item) {
            holder.setVisible(R.id.layout_line, (holder.getPosition() > 0));
            holder.setVisible(R.id.text_catalog, false);//sort hide
            holder.setVisible(R.id.selected_check, true);
            // Checked, locked and excluded state are looked up by item id in the shared selection.
            holder.setChecked(R.id.selected_check, this.selector.isChecked(item.getId()));
            ((CheckBox) holder.findView(R.id.selected_check)).setEnabled(!this.selector.isLocked(item.getId()) && !this.selector.isExcluded(item.getId()));

            holder.setText(R.id.text_contact_name, item.getName());
            holder.setText(R.id.text_contact_dis, item.getDescription());
            holder.setVisible(R.id.text_contact_position, false);

            item.bindAvatar((ImageView) holder.findView(R.id.image_contact_head));
        }
    }

    /**
     * Used when the search-person block is off. Its adapter is bound but nothing here adds items,
     * so the list shows only the header, and every operation does nothing.
     */
    private class EmptyContactsDelegate implements ListDelegate {
        private final ContactAdapter adapter;
        private PickerIntents.PickerSelection selector;

        public EmptyContactsDelegate(PickerIntents.PickerSelection selector) {
            this.adapter = new ContactAdapter(getActivity(), selector);
            this.selector = selector;
        }

        @Override
        public void bindAdapter(ListView listView) {
            if(listView != null) {
                listView.setAdapter(adapter);
            }
        }

        @Override
        public void loadData() {
            //容错
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        }

        @Override
        public void selectAll(boolean select) {

        }
    }

    /**
     * Receives a resolved PickerItem, either during the resolve call or later when the user info
     * loader answers.
     */
    private interface ContactSelectCallback{
        void onSelected(PickerIntents.PickerItem item);
    }
}
