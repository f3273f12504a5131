/*
 * Runs the picker's search screen. A keyword goes to every enabled source at once, and each
 * source's preview joins one shared result list. Tapping a section title, or calling
 * searchNetwork, switches to a single source whose results are requested in pages of 20. Before
 * switching, the current list is copied into backupResults, and a back press passed on by
 * ACT_ContactsPicker restores that copy. Taps on results become toggleSelection calls on the host
 * PickerSelection; updateSelectionState then copies the host's checked, locked and excluded state
 * onto each ListItem.
 */
package com.evdalix.ekinglink.picker;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.evdalix.ekinglink.R;
import com.evdalix.ekinglink.adapter.SearchUserAdapter;
import com.evdalix.ekinglink.common.fragment.FRA_Base;
import com.evdalix.ekinglink.dao.SearchHistoryDao;
import com.evdalix.ekinglink.javabean.ContactItem;
import com.evdalix.ekinglink.javabean.EvdalixOrgUser;
import com.evdalix.ekinglink.javabean.ListItem;
import com.evdalix.ekinglink.util.search.BaseSearch;
import com.evdalix.ekinglink.util.search.ChatSearch;
import com.evdalix.ekinglink.util.search.GroupSearch;
import com.evdalix.ekinglink.util.search.LocalUserSearch;
import com.evdalix.ekinglink.util.search.NetWorkUserSearch;
import com.evdalix.ekinglink.util.search.PhoneUserSearch;
import com.evdalix.ekinglink.util.search.RecordSearch;
import com.evdalix.ekinglink.util.search.SearchCallback;
import com.evdalix.ekinglink.widget.CommonDialog;
import com.evdalix.ekinglink.widget.multipleheadview.CompositionAvatarView;
import com.evdalix.ekinglink.widget.refreshandload.MaterialRefreshLayout;
import com.evdalix.ekinglink.widget.refreshandload.RefreshListener;
import com.im.cache.UserInfoLoader;
import com.im.dao.GroupRepository;
import com.evtavia.javabean.ChatContact;
import com.evtavia.javabean.ChatGroup;
import com.evtavia.javabean.ImThread;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * 用户搜索页面
 */

public class FRA_ContactsPicker_Search
        extends FRA_Base implements SearchUserAdapter.OnItemClickListener, ACT_ContactsPicker.BackPressInterceptor, SearchCallback {

    /**
     * Sources for the combined keyword search, rebuilt by initListeners from the picker intent's
     * flags. onSearchFinished takes previews only from objects in this list.
     */
    private final List<BaseSearch> searchers = new ArrayList<>();
    /**
     * The list shown by resultAdapter, which receives it at construction. It is only cleared and
     * refilled in place, never reassigned.
     */
    private final List<ListItem> results = new ArrayList<>();

    private SearchUserAdapter resultAdapter;
    private PickerIntents.PickerSelection pickerHost;
    private ListView listView;
    private MaterialRefreshLayout refreshLayout;

    private EditText searchEditText;
    /**
     * Created lazily by searchNetwork and reused afterwards. Its isQueryValid override accepts any
     * non-empty query.
     */
    private BaseSearch networkSearch; //网络
    /**
     * Created lazily by showRecords. Its results replace the whole list instead of being appended.
     */
    private BaseSearch recordSearch; //搜索记录
    /**
     * Non-null only while a single-source view is open. It holds the combined list to bring back
     * on a back press.
     */
    private List<ListItem> backupResults = null;
    /**
     * The single source currently being paged. Its full results are appended and end the load-more
     * spinner.
     */
    private BaseSearch currentSearch;
    /**
     * Last keyword sent out. search() compares against it to skip repeated queries, and
     * startSearch reuses it for later pages.
     */
    private String keyword;

    public FRA_ContactsPicker_Search() {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (getActivity() instanceof PickerIntents.PickerSelection) {
            pickerHost = (PickerIntents.PickerSelection) getActivity();
        }

    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_contacts_picker_main;
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        listView = (ListView) view.findViewById(R.id.listview);
        listView.setEmptyView(view.findViewById(R.id.empty));
        refreshLayout = (MaterialRefreshLayout) view.findViewById(R.id.swipe_layout);
        refreshLayout.setMode(MaterialRefreshLayout.RefreshMode.DISABLED);//禁用上拉刷新
        refreshLayout.setLoadNoFull(false);
    }

    @Override
    protected void initListeners() {
        // Reset so that a recreated view starts in combined mode with no single-source view
        // pending.
        backupResults = null;
        currentSearch = null;

        searchers.clear();

        Intent pickCfg = getActivity().getIntent(); //选择器配置
        // ChatSearch is always added and receives the show-groups flag. The other sources are
        // added only when the intent enables them.
        searchers.add(new ChatSearch(PickerIntents.isShowGroups(pickCfg)));

        if (PickerIntents.isShowFriends(pickCfg)) {
            searchers.add(new LocalUserSearch());
        }

        if (PickerIntents.isShowGroups(pickCfg)) {
            searchers.add(new GroupSearch(getContext()));
        }

        if (PickerIntents.isShowColleagues(pickCfg)) {
            searchers.add(new NetWorkUserSearch(getContext()));
        }

        if (PickerIntents.isShowPhone(pickCfg)) {
            searchers.add(new PhoneUserSearch(getContext()));
        }

        resultAdapter = new SearchUserAdapter(getContext(), results, true);
        listView.setAdapter(resultAdapter);
        resultAdapter.setOnItemClickListener(this);

        refreshLayout.setMaterialRefreshListener(new RefreshListener() {
            @Override
            public void onRefresh(final MaterialRefreshLayout materialRefreshLayout) {
                // Pull-down refresh has nothing to reload and closes at once. Pull-up asks
                // startSearch for the next page.
                materialRefreshLayout.finishRefresh();
            }

            @Override
            public void onRefreshLoadMore(final MaterialRefreshLayout materialRefreshLayout) {
                startSearch();
            }
        });

    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered only while resumed and removed in onPause, so back presses reach
        // onBackIntercepted only while this fragment is in front.
        if (getActivity() instanceof ACT_ContactsPicker)
            ((ACT_ContactsPicker) getActivity()).addBackPressInterceptor(this);
        getActivity().setTitle(getString(R.string.contact_search));
        // Selections may have changed in other picker fragments, so the flags on the listed
        // results are recomputed.
        updateSelectionState(results);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (getActivity() instanceof ACT_ContactsPicker)
            ((ACT_ContactsPicker) getActivity()).removeBackPressInterceptor(this);
    }

    /**
     * An empty keyword after a non-empty one resets the stored keyword and searches again. A
     * keyword equal to the last one returns without searching, and anything else starts a new
     * search. For example, after "ab", "ab" again does nothing, while "" queries every source with
     * an empty keyword.
     */
    public void search(String keyword) {
        if (TextUtils.isEmpty(keyword) && !TextUtils.isEmpty(this.keyword)) {
            this.keyword = "";
        } else if (keyword.equals(this.keyword)) {
            return;
        }

        this.keyword = keyword;
        // The list is cleared before any source reports back. Each source is asked for page 0 with
        // size 4, and its preview is added when it calls onSearchFinished.
        results.clear();
        for (BaseSearch mSearch : searchers) {
            mSearch.clearResults();
            mSearch.setPageIndex(0)//初始化数据
                    .setPageSize(4)
                    .search(keyword, this);
        }
    }

    /**
     * Resets the keyword and keeps the edit text for later RECORD taps. It then queries
     * RecordSearch with an empty string, whose results replace the list in onSearchFinished.
     */
    public void showRecords(EditText searchEditText) {
        this.keyword = "";
        this.searchEditText = searchEditText;
        if (recordSearch == null) {
            recordSearch = new RecordSearch(getContext());
        }

        recordSearch.search("", this);
    }

    /**
     * Opens the network-user view for this keyword. Pull-from-end paging is enabled, the combined
     * list is saved in backupResults for the back press, and the first page is requested.
     */
    public void searchNetwork(String keyword) {

        if (networkSearch == null) {
            networkSearch = new NetWorkUserSearch(getContext()) {
                @Override
                protected boolean isQueryValid(String query) {
                    return !TextUtils.isEmpty(query);
                }
            };
        }

        this.keyword = keyword;
        refreshLayout.setLoadNoFull(true);
        refreshLayout.setMode(MaterialRefreshLayout.RefreshMode.PULL_FROM_END);//显示上拉布局
        this.currentSearch = networkSearch;
        backupResults = new LinkedList<>();
        backupResults.addAll(results);
        results.clear();

        startSearch();
    }

    @Override
    public void onSearchFinished(BaseSearch mSearch) {

        // The current single source is checked first, then the record source, then the combined
        // sources. Results from any other object add no rows, though selection flags are still
        // updated and the list redraws.
        if (mSearch == currentSearch) {
            // Pages are appended, so the list grows by one page per load-more. startSearch derives
            // the next page number from this size.
            results.addAll(mSearch.getResults());
            refreshLayout.finishRefreshLoadMore();
        } else if (mSearch == recordSearch) {
            results.clear();
            results.addAll(mSearch.getResults());
        } else if (searchers.contains(mSearch)) {
            results.addAll(mSearch.getPreview());
        }
        updateSelectionState(mSearch.getResults());
        if (resultAdapter != null) {
            resultAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onSearchItemClick(final ListItem item, View v) {
        // Kinds that can be toggled at once set pickerItem, and the toggle happens after the
        // switch. PHONEUSER, one-to-one CHAT, TITLE and the record kinds handle everything inside
        // the switch and leave it null.
        PickerIntents.PickerItem pickerItem = null;
        boolean withAvatar = false;

        CompositionAvatarView imageview = (CompositionAvatarView) v.findViewById(R.id.image_contact_head);

        switch (item.getType()) {
            case PHONEUSER: {
                ContactItem contactItem = (ContactItem) item.getData();
                final int numSize = contactItem.getUserNumberList().size();
                CompositionAvatarView imageView = (CompositionAvatarView) v.findViewById(R.id.image_contact_head);

                // For a selected contact, the first checked number that toggleSelection accepts is
                // released, and the row is marked unselected.
                if (item.isSelected()) {
                    for (String num : contactItem.getUserNumberList()) {
                        if (pickerHost.isChecked(num)) {//选中
                            PickerIntents.ContactItem citem = new PickerIntents.ContactItem(contactItem, num);
                            if (pickerHost.toggleSelection(citem)) {
                                item.setSelected(false);
                                break;
                            }
                        }
                    }

                    resultAdapter.notifyDataSetChanged();
                    return;
                }

                if (numSize == 1) { //就1个手机号选中
                    PickerIntents.ContactItem citem = new PickerIntents.ContactItem(contactItem, contactItem.getFirstUserNumber());
                    // Selection state is refreshed only when toggleSelection reports success.
                    if (pickerHost.toggleSelection(citem, imageView)) {
                        updateSelectionState(results);
                        resultAdapter.notifyDataSetChanged();
                    }

                    return;
                }

                // Several numbers open a dialog listing them in list order, and the tapped
                // position indexes getUserNumberList directly. A contact with no numbers reaches
                // none of these branches, so nothing happens.
                if (numSize > 1) {
                    final CommonDialog commonDialog = new CommonDialog(getContext());
                    commonDialog.setButtonsVisible(false);
                    String[] mPhoneArray = contactItem.getUserNumberList().toArray(new String[numSize]);
                    commonDialog.showItemList(getContext(), mPhoneArray, new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                            String phoneNum = contactItem.getUserNumberList().get(position);
                            PickerIntents.ContactItem citem = new PickerIntents.ContactItem(contactItem, phoneNum);

                            if (pickerHost.toggleSelection(citem, imageView)) {
                                updateSelectionState(results);
                            }

                            // The dialog closes and the list redraws whether or not the toggle
                            // succeeded.
                            commonDialog.dismiss();
                            resultAdapter.notifyDataSetChanged();
                        }
                    });

                }

            }
            break;

            case LOCALUSER: {
                pickerItem = new PickerIntents.ImUserItem((ChatContact) item.getData());
                withAvatar = true;
            }
            break;

            case CHAT: {
                ImThread thread = (ImThread) item.getData();
                if (thread.isGroup()) {
                    // A group chat is resolved to its ChatGroup through GroupRepository and
                    // toggled after the switch, without the avatar view.
                    ChatGroup group = GroupRepository.getGroup(thread.getGroupId());
                    pickerItem = new PickerIntents.GroupItem(group);
                } else {
                    // A one-to-one chat needs the partner's contact first, so its toggle happens
                    // in this callback, after onSearchItemClick has returned.
                    UserInfoLoader.getInstance().fetchUserInfo(getContext(), thread.getPartnerId(), new UserInfoLoader.UserInfoListener() {
                        @Override
                        public void onUserInfoLoaded(ChatContact contact) {
                            PickerIntents.ImUserItem userItem = new PickerIntents.ImUserItem(contact);
                            if (pickerHost.toggleSelection(userItem)) {
                                updateSelectionState(results);
                                resultAdapter.notifyDataSetChanged();
                            }
                        }
                    });
                }
            }
            break;

            case GROUP: {
                // Groups are toggled without the avatar view, while local and network users pass
                // it.
                pickerItem = new PickerIntents.GroupItem((ChatGroup) item.getData());
            }
            break;

            case NETWORKUSER: {
                pickerItem = new PickerIntents.OrgUserItem((EvdalixOrgUser) item.getData());
                withAvatar = true;
            }
            break;

            case TITLE: {
                // A section title carries the kind it heads as its data, and that kind opens a
                // single-source view.
                startTypeSearch((ListItem.ItemType) item.getData());
            }
            break;

            case RECORD:
                if (searchEditText != null) {
                    String recordText = item.getPlainText();
                    // The record's text comes from getPlainText, and the caret is placed at its
                    // end.
                    searchEditText.setText(recordText);
                    searchEditText.setSelection(recordText.length());
                }
                break;

            case CLEARRECORD:
                // After the history is cleared, showRecords queries the record source again and
                // the list is refilled from it.
                SearchHistoryDao.clearSearchHistory();
                showRecords(searchEditText);
                break;
            default:
                Log.w("Picker_Search", "UNKNOWN Item type");
        }

        if (pickerItem != null) {
            // withAvatar chooses the toggleSelection overload that also takes the avatar
            // view. Both paths refresh only when toggleSelection succeeds.
            if (withAvatar && pickerHost.toggleSelection(pickerItem, imageview)) {
                updateSelectionState(results);
                resultAdapter.notifyDataSetChanged();
            } else if (!withAvatar && pickerHost.toggleSelection(pickerItem)) {
                updateSelectionState(results);
                resultAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Builds a fresh source for the given kind. Kinds outside the five listed leave mSearch null,
     * so only the paging flag is reset and the list is untouched.
     */
    private void startTypeSearch(ListItem.ItemType type) {
        BaseSearch mSearch = null;
        switch (type) {
            case PHONEUSER:
                mSearch = new PhoneUserSearch(getContext());
                break;
            case LOCALUSER:
                mSearch = new LocalUserSearch(getContext());
                break;
            case GROUP:
                mSearch = new GroupSearch(getContext());
                break;
            case NETWORKUSER:
                mSearch = new NetWorkUserSearch(getContext());
                break;
            case CHAT:
                mSearch = new ChatSearch(getContext());
                break;
        }
        refreshLayout.setLoadNoFull(false);
        if (mSearch != null) {
            // Only network users get pull-from-end paging. Every other kind is loaded once, as
            // page 0 with 20 rows.
            refreshLayout.setLoadNoFull(type == ListItem.ItemType.NETWORKUSER);
            refreshLayout.setMode(type == ListItem.ItemType.NETWORKUSER
                    ? MaterialRefreshLayout.RefreshMode.PULL_FROM_END
                    : MaterialRefreshLayout.RefreshMode.DISABLED);
            this.currentSearch = mSearch;
            // The list is copied before clearing so that onBackIntercepted can restore it.
            backupResults = new LinkedList<>();
            backupResults.addAll(results);
            results.clear();
            startSearch();
        }
    }


    /**
     * Requests the next page of currentSearch as results.size() / 20, rounded up. For example, 0
     * rows give page 0 and 20 rows give page 1. 25 rows give 1 with remainder 5, so page 2.
     */
    private void startSearch() {
        if (currentSearch != null) {
            int page = 0;
            final int size = 20;
            page = results.size() / size;

            if (results.size() % size > 0 ) {
                page++;
            }

            currentSearch
                    .setPageIndex(page)//初始化数据
                    .setPageSize(size)//分页显示数据
                    .search(keyword, this);
        }

        try {
            // The keyword is written to history on every call, including load-more and calls with
            // no current source. A failing write is printed and does not stop the search.
            SearchHistoryDao.addSearchWord(keyword);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }



    /**
     * Consumes the back press only while a single-source view is open. The saved combined list
     * returns, its flags are recomputed because selections may have changed meanwhile, paging is
     * turned off and true is returned. Otherwise false leaves the back press to the activity.
     */
    @Override
    public boolean onBackIntercepted() {
        if (backupResults != null) {
            results.clear();
            results.addAll(backupResults);
            updateSelectionState(results);
            backupResults = null;
            currentSearch = null;
            refreshLayout.setLoadNoFull(false);
            refreshLayout.setMode(MaterialRefreshLayout.RefreshMode.DISABLED);

            resultAdapter.notifyDataSetChanged();
            return true;
        }
        return false;
    }

    /**
     * Copies the host's state onto each item and does nothing without a host. A phone contact is
     * first unselected, then marked selected if any of its numbers is checked. Every other kind is
     * keyed by its title: selected when checked, and marked checked when locked or excluded.
     */
    private void updateSelectionState(List<ListItem> rs) {
        if (pickerHost != null) {
            for (ListItem litem : rs) {
                switch (litem.getType()) {
                    case PHONEUSER: {
                        ContactItem contactItem = (ContactItem) litem.getData();
                        litem.setSelected(false);
                        for (String num : contactItem.getUserNumberList()) {
                            if (pickerHost.isChecked(num)) {
                                litem.setSelected(true);
                                break;
                            }
                        }
                        break;
                    }
                    default:
                        litem.setSelected(pickerHost.isChecked(litem.getTitle()));
                        litem.setChecked(pickerHost.isLocked(litem.getTitle()) || pickerHost.isExcluded(litem.getTitle()));
                }
            }
        }
    }
}
