/*
 * Searches organization users by keyword and shows either the saved search history or paged
 * network results in one ListView, swapping its adapter between the two. Typing refreshes the
 * history when the box is cleared, and starts a page-0 search only for keywords that pass
 * NetWorkUserSearch.hasEnoughChinese. The search button, the keyboard search key and a tapped
 * history record always start one. currentKeyword, pageNo and userList are shared by these paths
 * and by the UserApi2 callbacks, which drop responses for a keyword that is no longer current. A
 * tapped user is either toggled in the host's picker selection or opened as a detail page.
 */
package com.evdalix.ekinglink.fragment;

import com.evdalix.ekinglink.util.KeyboardUtils;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.evdalix.ekinglink.R;
import com.evdalix.ekinglink.adapter.OrgUserAdapter;
import com.evdalix.ekinglink.adapter.SearchUserAdapter;
import com.evdalix.ekinglink.base.DensityUtil2;
import com.evdalix.ekinglink.base.ToastHelper;
import com.evdalix.ekinglink.common.activity.ACT_Base;
import com.evdalix.ekinglink.common.analytics.LifecycleTracker;
import com.evdalix.ekinglink.common.fragment.FRA_Base;
import com.evdalix.ekinglink.dao.SearchHistoryDao;
import com.evdalix.ekinglink.javabean.EvdalixOrgUser;
import com.evdalix.ekinglink.javabean.ListItem;
import com.evdalix.ekinglink.picker.PickerIntents.OrgUserItem;
import com.evdalix.ekinglink.picker.PickerIntents.PickerSelection;
import com.evdalix.ekinglink.util.ActivityNavigator;
import com.evdalix.ekinglink.util.UserApi2;
import com.evdalix.ekinglink.util.VoiceInputHelper;
import com.evdalix.ekinglink.util.search.BaseSearch;
import com.evdalix.ekinglink.util.search.NetWorkUserSearch;
import com.evdalix.ekinglink.util.search.RecordSearch;
import com.evdalix.ekinglink.util.search.SearchCallback;
import com.evdalix.ekinglink.widget.blur.MyBlurLayout;
import com.evdalix.ekinglink.widget.multipleheadview.CompositionAvatarView;
import com.evdalix.ekinglink.widget.refreshandload.MaterialRefreshLayout;
import com.evdalix.ekinglink.widget.refreshandload.RefreshListener;

import java.util.ArrayList;
import java.util.List;

public class FRA_TongRenSearch extends FRA_Base implements View.OnClickListener,
        AdapterView.OnItemClickListener,SearchUserAdapter.OnItemClickListener,
        SearchCallback{
    /**
     * Non-null only when the host activity implements PickerSelection; onItemClick then toggles
     * selection instead of opening user details, and each OrgUserAdapter is given it too.
     */
    private PickerSelection pickerListener;
    /**
     * The same list shows history rows through recordAdapter or user rows through userAdapter,
     * depending on which adapter was set last.
     */
    ListView resultList;
    private EditText searchEditText;
    private MaterialRefreshLayout refreshLayout;
    private View noDataTip;
    private Button searchButton;
    private ImageView voiceInputView;
    private OrgUserAdapter userAdapter;
    private SearchUserAdapter recordAdapter;
    private TextWatcher searchWatcher;

    protected String keyword = "";
    protected int searchMode = 0;
    /**
     * Last page asked for; a refresh sets it to the requested page and a load-more steps it up by
     * one.
     */
    private int pageNo = 0;

    /**
     * Each search request remembers this value, and its response is used only if it still matches.
     */
    private String currentKeyword = "";//当前搜索关键字

    private ArrayList<EvdalixOrgUser> userList = new ArrayList<EvdalixOrgUser>();//当前用户列表，分页检索结果


    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        if(getActivity() instanceof PickerSelection){
            this.pickerListener = (PickerSelection)getActivity();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.ui_tongren_serach;
    }

    @Override
    protected void initView(View contentView, Bundle savedInstanceState) {
        searchWatcher = new TextWatcher()
        {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                String sequence = searchEditText.getText().toString().trim();
                // Clearing the box resets the keyword and falls through to show history; if it was
                // already empty, the equals check below returns instead, so the history is not
                // reloaded again.
                if (TextUtils.isEmpty(sequence) && !TextUtils.isEmpty(currentKeyword)) {
                    currentKeyword = "";
                } else if (sequence.equals(currentKeyword)){
                    return;
                }
                currentKeyword = sequence;
                if (TextUtils.isEmpty(currentKeyword)) {
                    showRecords();
                } else {
                    // Keywords failing this check still become currentKeyword, so a pending
                    // response for the previous keyword is discarded and the list stays as it was.
                    if (NetWorkUserSearch.hasEnoughChinese(currentKeyword)) {//网络搜索且有权限
                        //清空原有用户列表
                        userList.clear();
                        // A fresh adapter over the emptied userList replaces whatever the list
                        // showed before the results arrive.
                        userAdapter = new OrgUserAdapter(getActivity(), userList, pickerListener);
                        resultList.setAdapter(userAdapter);
                        searchUsers(0, true);
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {

            }

            @Override
            public void afterTextChanged(Editable s)
            {
            }
        };

        //这里设置焦点切换到当前fragment来
        searchEditText = (EditText) contentView.findViewById(R.id.searchEditText);
        searchEditText.setFocusable(true);
        searchEditText.setFocusableInTouchMode(true);
        searchEditText.requestFocus();
        searchEditText.addTextChangedListener(searchWatcher);
        searchEditText.setHint(getString(R.string.contact_tongren_search));
        searchButton = (Button) contentView.findViewById(R.id.btn_search);
        searchButton.setOnClickListener(this);

        //弹出输入法
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);


        //设置搜索列表
        resultList = (ListView) contentView.findViewById(R.id.me_list_searchfriend);
        refreshLayout = (MaterialRefreshLayout) contentView.findViewById(R.id.swipe_common_data);
        refreshLayout.setMaterialRefreshListener(new RefreshListener() {
            @Override
            public void onRefresh(MaterialRefreshLayout materialRefreshLayout) {
                // A pull-down with an empty box has nothing to search, so only the spinner is
                // stopped; otherwise page 0 is fetched again for currentKeyword.
                if(TextUtils.isEmpty(searchEditText.getText().toString().trim())){
                    refreshLayout.finishRefresh();
                }else{
                    searchUsers(0 , true);
                }
            }

            @Override
            public void onRefreshLoadMore(MaterialRefreshLayout materialRefreshLayout) {
                // With an empty box the history is shown, so only the spinner is stopped.
                if(TextUtils.isEmpty(searchEditText.getText().toString().trim())){
                    refreshLayout.finishRefreshLoadMore();
                    return;
                }
                // pageNo is advanced before the request and kept unless that load-more fails, so
                // load-mores after any refresh (pull-down, 搜索, search key, typing or a record)
                // ask for pages 1, 2, 3 and so on.
                pageNo ++ ;
                searchUsers(pageNo, false);
            }
        });

        //设置语音输入
        voiceInputView = (ImageView) contentView.findViewById(R.id.img_voiceinput);
        // Stays null when the context is not an ACT_Base; the helper receives it either way.
        MyBlurLayout blurLayout = null;
        if (context instanceof ACT_Base) {
            blurLayout = ((ACT_Base)context).getBlurLayout();
        }
        VoiceInputHelper inputHelper = new VoiceInputHelper(getActivity());
        inputHelper.attach(voiceInputView, blurLayout, new VoiceInputHelper.RecognitionListener() {

            @Override
            public void onRecognized(String result) {
                 // Recognized text replaces the selection or is inserted at the cursor; negative
                 // positions become 0 and min/max put them in order, e.g. a selection from 7 back
                 // to 3 replaces characters 3 to 7. The edit fires the text watcher, which may
                 // start a search.
                 int start = Math.max(searchEditText.getSelectionStart(), 0);
                 int end = Math.max(searchEditText.getSelectionEnd(), 0);
                 searchEditText.getText().replace(Math.min(start, end), Math.max(start, end),
                         result, 0, result.length());
            }
            @Override
            public void onError() {
            }
        });


        noDataTip = contentView.findViewById(R.id.me_text_nodata_tip);
        // Created up front so the search button and search key have an adapter to set before any
        // typing.
        userAdapter = new OrgUserAdapter(getActivity(), userList, pickerListener);


        searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // The keyboard's search key is the only path that writes the keyword to search
                // history; a failed write is only logged and the search still runs. Returning true
                // consumes the action.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    resultList.setAdapter(userAdapter);

                    currentKeyword = searchEditText.getText().toString().trim();
                    try {
                        SearchHistoryDao.addSearchWord(currentKeyword);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    searchUsers(0,true);
                    return true;
                }
                return false;
            }
        });

        resultList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int state) {
                // A fling hides the keyboard so it does not cover the rows being scrolled.
                if (state == SCROLL_STATE_FLING) {
                    hideSoftInput();
                }
            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });

        // The screen opens on the history view.
        showRecords();
    }

    public void hideSoftInput() {
        // A failure to hide the keyboard is printed and swallowed, so callers such as onItemClick
        // carry on.
        try {
            KeyboardUtils.setKeyboardHidden(getActivity(), searchEditText, true);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * 展示搜索记录
     */
    private void showRecords() {
        // A new adapter is built around the shared recordList each time, and refreshRecords then
        // fills it.
        recordAdapter = new SearchUserAdapter(getActivity(), recordList);
        recordAdapter.setOnItemClickListener(this);
        resultList.setAdapter(recordAdapter);
        refreshRecords();
    }

    /**
     * recordList is the list the record adapter holds, so it is refilled in place rather than
     * replaced.
     */
    private RecordSearch recordSearch = new RecordSearch();
    private List<ListItem> recordList = new ArrayList<ListItem>();

    private void refreshRecords() {
        // Any running record search is cancelled first. The list is shown from the results
        // recordSearch already holds while a new search runs with the box's trimmed text.
        recordSearch.cancel();
        updateRecordList();
        recordSearch.search(searchEditText.getText().toString().trim(), this);
    }

    @Override
    public void onSearchFinished(BaseSearch search) {
        updateRecordList();
        if (recordList != null && recordList.size() > 0) {
            noDataTip.setVisibility(View.GONE);
            refreshLayout.setVisibility(View.VISIBLE);
        } else {
            noDataTip.setVisibility(View.VISIBLE);
            refreshLayout.setVisibility(View.GONE);
        }
    }

    private void updateRecordList() {
        // A null or empty result leaves recordList empty.
        recordList.clear();
        List<ListItem> items = recordSearch.getResults();
        if(items != null && !items.isEmpty()){
            recordList.addAll(items);
        }

        if (recordAdapter != null) {
            recordAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initListeners() {

    }

    /**
     * 查询用户列表
     */
    public void searchUsers(final int pageNumber, final boolean isRefresh) {
        // Registered on every search so row taps on the results reach onItemClick.
        resultList.setOnItemClickListener(this);
        // A refresh, whichever control starts it, restarts paging from the page it asks for.
        if (isRefresh) pageNo = pageNumber;
        final String requestKeyword = currentKeyword;
        // Pages hold 10 users and are numbered from 0, the page every refresh asks for.
        UserApi2.searchOrgUsers(context, currentKeyword, pageNumber ,10
                , new UserApi2.OrgUserCallback() {
                    @Override
                    public void onLoaded(List<EvdalixOrgUser> dataList) {
                        // Results for a keyword that is no longer current are dropped.
                        if (!requestKeyword.equals(currentKeyword)) {
                            refreshLayout.finishRefresh();
                            refreshLayout.finishRefreshLoadMore();
                            return;
                        }
                        // A refresh always replaces userList, even with no rows; a null or empty
                        // load-more page leaves it as it was, so one past the end keeps the results.
                        if(isRefresh || dataList != null && dataList.size() > 0) {
                            //清空原有用户列表
                            if (isRefresh) {
                                userList.clear();
                                // The adapter is built if missing so the clear and notify below
                                // have one to act on.
                                if (userAdapter == null) {
                                    userAdapter = new OrgUserAdapter(getActivity(), userList, pickerListener);
                                }
                                userAdapter.clear();
                            }
                            if (dataList != null) userList.addAll(dataList);
                            userAdapter.notifyDataSetChanged();
                        }
                        updateUserListVisibility();
                        refreshLayout.finishRefresh();
                        refreshLayout.finishRefreshLoadMore();
                    }

                    @Override
                    public void onFailed() {
                        // Only a failed load-more whose page is still the latest steps pageNo
                        // back. For example, pageNo went from 2 to 3 and page 3 failed, so it
                        // returns to 2 and the next load-more asks for 3 again. A failed refresh
                        // keeps the page it asked for.
                        if (!isRefresh && pageNo == pageNumber) pageNo--;
                        updateUserListVisibility();
                        refreshLayout.finishRefresh();
                        refreshLayout.finishRefreshLoadMore();
                    }
                });

    }

    /**
     * With no users, the no-data tip replaces the whole refresh layout, pull gestures included,
     * until a later search finds rows.
     */
    private void updateUserListVisibility() {
        if(userList != null && userList.size() > 0){
            noDataTip.setVisibility(View.GONE);
            refreshLayout.setVisibility(View.VISIBLE);
        }else{
            noDataTip.setVisibility(View.VISIBLE);
            refreshLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        hideSoftInput();
        if(position >= userAdapter.getCount()){
            return;
        }
        EvdalixOrgUser userBean = userAdapter.getItemAt(position);
        if(pickerListener != null ){
            if (userBean.validate()) {
                CompositionAvatarView avatarView = (CompositionAvatarView) view.findViewById(R.id.me_imageview_headicon);
                LifecycleTracker.reportEvent("通过海航同仁选择", "");
                // The row's avatar view is passed along with the user; rows are redrawn only when
                // toggleSelection returns true.
                boolean choosed = pickerListener.toggleSelection(new OrgUserItem(userBean), avatarView);
                if (choosed) {
                    userAdapter.notifyDataSetChanged();
                }
            } else {
                ToastHelper.getInstance().show(context.getString(R.string.user_info_little_not_can_select));
            }
        } else {
            if(userBean.validate()){
                LifecycleTracker.reportEvent("点击海航同仁", "");
                ActivityNavigator.openUserDetail(getActivity(), userBean);
            }else{
                ToastHelper.getInstance().show(context.getString(R.string.user_info_little_not_can_contact));
            }

        }
    }

    @Override
    public void onClick(View v) {
        if(v == searchButton){
            // As the keyboard's search key: the results list replaces the history and page 0
            // replaces userList.
            resultList.setAdapter(userAdapter);
            // Unlike the keyboard search key, this path does not add the keyword to search
            // history.
            currentKeyword = searchEditText.getText().toString().trim();
            searchUsers(0,true);
        }
    }

    @Override
    public void onSearchItemClick(ListItem item, View view ) {
        if(item.getType() == ListItem.ItemType.RECORD){
            // setText runs the text watcher first, which may already start a page-0 search for
            // this keyword; the steps below then always set the results adapter and request page
            // 0.
            searchEditText.setText(item.getText());
            // Moves the caret to the end of the inserted record text.
            searchEditText.setSelection(item.getText().length());
            KeyboardUtils.setKeyboardHidden(getActivity(), searchEditText, true);
            resultList.setAdapter(userAdapter);
            currentKeyword = searchEditText.getText().toString().trim();
            searchUsers(0, true);
        }else if(item.getType() == ListItem.ItemType.CLEARRECORD){
            // Clears the stored history, then reruns the record search so the list reflects it.
            SearchHistoryDao.clearSearchHistory();
            refreshRecords();
        }
    }
}
