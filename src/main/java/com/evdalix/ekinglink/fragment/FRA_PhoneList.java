/*
 * Shows a dial keypad over a search field and lists the contacts whose details match the typed
 * digits, so that a tap on a row starts a call. Each edit to searchInput reaches inputWatcher,
 * which stores the text in searchKeyword, resizes the text and calls search. search cancels any
 * running SearchTask and starts a new one, or empties the results when the keyword is empty.
 * SearchTask merges matching chat contacts with device phone contacts and sorts them off the UI
 * thread, then rebuilds resultList for the adapter. setListener must be called before the view
 * gets input, because the keypad, scroll and click handlers call listener directly.
 */
package com.evdalix.ekinglink.fragment;

import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.evdalix.ekinglink.R;
import com.evdalix.ekinglink.adapter.PhoneHistoryAdapter;
import com.evdalix.ekinglink.common.analytics.LifecycleTracker;
import com.evdalix.ekinglink.common.fragment.FRA_Base;
import com.evdalix.ekinglink.javabean.AccountLoader;
import com.evdalix.ekinglink.javabean.BaseContact;
import com.evdalix.ekinglink.javabean.ContactItem;
import com.evdalix.ekinglink.util.ContactManager;
import com.evdalix.ekinglink.widget.CallHelper;
import com.evdalix.ekinglink.widget.dialkeyboard.XSWDialKeyboard;
import com.evdalix.ekinglink.widget.phonewidget.PinyinComparator;
import com.evdalix.ekinglink.widget.refreshandload.MaterialRefreshLayout;
import com.evdalix.ekinglink.widget.refreshandload.RefreshListener;
import com.evtavia.javabean.ChatContact;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FRA_PhoneList extends FRA_Base implements View.OnClickListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

    /**
     * Orders the merged search results; it is created in initView and then used on SearchTask's
     * background thread.
     */
    private PinyinComparator contactComparator;

    /**
     * The most recent search; each new search cancels it before replacing it, so only the latest
     * task's results reach resultList.
     */
    private SearchTask searchTask;
    /**
     * Chat contacts loaded by the first SearchTask and reused by every later search; it is
     * assigned on the background thread.
     */
    private List<ChatContact> contacts;

    private View hintLayout;
    protected ListView listView;
    private MaterialRefreshLayout refreshLayout;
    private PhoneListListener listener;
    private ImageButton deleteAllButton;

    /**
     * 搜索区域
     */
    private View dialKeyButton;
    private TextView searchInput;
    private XSWDialKeyboard dialKeyboard;
    private TextView dialKeyboardEntered;
    private PhoneHistoryAdapter adapter;
    /**
     * Raw, untrimmed input text as of the last afterTextChanged; search reads it, and an empty
     * value means "clear the results".
     */
    private String searchKeyword = "";


    public TextView titleText;
    public TextView titleLeftText;
    public TextView titleRightText;
    public TextView titleRight2Text;
    public ImageView titleLeftImage;
    public ImageView titleRightImage;
    public ImageView titleRight2Image;
    public LinearLayout titleLeftLayout;
    public LinearLayout titleRightLayout;

    /**
     * Backing list shared with the adapter; it changes only on the UI thread, each time followed
     * by notifyDataSetChanged.
     */
    protected List<AccountLoader<BaseContact>> resultList = new ArrayList<>();
    private CallHelper phoneOpener = new CallHelper();


    @Override
    protected int getLayoutId() {
        return R.layout.fra_phonelist;
    }

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        // Must run before setTitle, which writes into titleText.
        initTitleViews(view);
        setTitle(getString(R.string.doudouphone_name));
        hintLayout = view.findViewById(R.id.layout_hint);
        contactComparator = new PinyinComparator();
        refreshLayout = (MaterialRefreshLayout) view.findViewById(R.id.swipe_common_data);
        listView = (ListView) view.findViewById(R.id.listview_listdata);

        /**
         * 初始化拨号键盘
         */
        dialKeyButton = view.findViewById(R.id.phone_dial_dialkey);
        searchInput = (TextView) view.findViewById(R.id.phone_dial_keyboard_entered);
        // From here on every change to the field, typed or set in code, reruns the search.
        searchInput.addTextChangedListener(inputWatcher);
        View dialKeyboardLayout = view.findViewById(R.id.dial_keyboard_layout);
        dialKeyboard = new XSWDialKeyboard(getActivity(), R.layout.call_dial_keyboard, (ViewGroup) dialKeyboardLayout);
        dialKeyboardEntered = (TextView) view.findViewById(R.id.dial_keyboard_entered);
        // The keypad's own entered field stays hidden; typed digits are shown in searchInput
        // instead.
        dialKeyboardEntered.setVisibility(View.GONE);

        dialKeyboard.setDisplayKeyboardInputTextView(searchInput);
        // Twelve tags in key order: digits zero to nine, then star and sharp.
        String[] keys = new String[]{"dial_button_zero", "dial_button_one", "dial_button_two", "dial_button_three",
                "dial_button_four", "dial_button_five", "dial_button_six", "dial_button_seven", "dial_button_eight",
                "dial_button_nine", "dial_button_star", "dial_button_sharp"};
        dialKeyboard.setKeyTags(keys);
        // The sharp key acts as backspace, while star gets its own click handler below.
        dialKeyboard.bindBackspaceButtonByTag("dial_button_sharp");
        dialKeyboard.getIbStar().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onStarClicked();
            }
        });
        view.findViewById(R.id.dial_dialkey).setVisibility(View.GONE);
        dialKeyboard.setDisplayKeyboardInputTextView(searchInput);

        // Kept so its visibility can follow whether the input is empty.
        deleteAllButton = dialKeyboard.bindClearButton(view, R.id.phone_dial_deleteall_button);

        //Consume touch-down events on the keyboard view
        dialKeyboard.getInflatedView().setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning true only for ACTION_DOWN claims each touch on the keyboard, so it
                // does not fall through to the list behind it.
                return event.getAction() == MotionEvent.ACTION_DOWN;
            }
        });
        /**
         * 输入框内容变化时，刷新界面
         */
        dialKeyboard.setOnInputTextChangedListener(new XSWDialKeyboard.InputTextChangedListener() {
            @Override
            public void onTextChanged(String text) {
                // An empty input hides the clear button and dial key and restores the page
                // background; non-empty input shows both on a white background.
                if (TextUtils.isEmpty(text)) {
                    listener.onInputEmpty();
                    deleteAllButton.setVisibility(View.GONE);
                    refreshLayout.setBackgroundColor(getResources().getColor(R.color.background_color));
                    dialKeyButton.setVisibility(View.INVISIBLE);
                } else {
                    listener.onInputNotEmpty();

                    deleteAllButton.setVisibility(View.VISIBLE);
                    refreshLayout.setBackgroundColor(getResources().getColor(R.color.white));
                    dialKeyButton.setVisibility(View.VISIBLE);
                }
            }
        });

        /**
         * 初始化搜索结果列表
         */
        adapter = new PhoneHistoryAdapter(getActivity(), resultList);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        listView.setOnItemLongClickListener(this);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Touch scrolling and flinging notify the listener; returning to idle does not.
                if (scrollState == SCROLL_STATE_FLING || scrollState == SCROLL_STATE_TOUCH_SCROLL) {
                    listener.onListScrolled();
                }
            }

            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
        // Pull gestures are disabled, yet the listener stays wired and every search path ends by
        // calling finishRefresh and finishRefreshLoadMore.
        refreshLayout.setMode(MaterialRefreshLayout.RefreshMode.DISABLED);
        refreshLayout.setMaterialRefreshListener(new RefreshListener() {
            @Override
            public void onRefresh(MaterialRefreshLayout view) {
                // Refresh and load-more both rerun the same full search; there is no paging.
                search(true);
            }

            @Override
            public void onRefreshLoadMore(MaterialRefreshLayout view) {
                search(true);
            }
        });
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initListeners() {
        titleRightLayout.setOnClickListener(this);
        dialKeyButton.setOnClickListener(this);
        hintLayout.setOnClickListener(this);
    }

    /**
     * Re-announces the current input state so the host can match its UI to text typed before the
     * keyboard was hidden.
     */
    public void showDialKeyboard() {
        dialKeyboard.setVisibility(View.VISIBLE);
        if (TextUtils.isEmpty(searchInput.getText())) {
            listener.onInputEmpty();
        } else {
            listener.onInputNotEmpty();
        }
    }

    public void hideDialKeyboard() {
        dialKeyboard.setVisibility(View.GONE);
    }

    public void setListener(PhoneListListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        if (v == titleLeftLayout) {
            listener.onTitleLeftClicked();
        } else if (v == titleRightLayout) {

        } else if (v == dialKeyButton || v == hintLayout) {
            showDialKeyboard();
        }
    }

    /**
     * Callbacks to the hosting screen for input, scroll, star-key and title events.
     */
    public static interface PhoneListListener {
        public void onTitleLeftClicked();

        public void onInputEmpty();

        public void onListScrolled();

        public void onStarClicked();

        public void onInputNotEmpty();
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // getEntryAt(position).getData() yields the row's BaseContact; chat contacts and device
        // contacts are called differently, and any other type is ignored.
        if (adapter != null) {
            BaseContact contact = adapter.getEntryAt(position).getData();
            if (contact instanceof ChatContact) {
                // 打开我的联系人
                ChatContact friend = (ChatContact) contact;
                callFriend(friend);
                LifecycleTracker.reportEvent("点击匹配我的联系人记录", "");
            } else if (contact instanceof ContactItem) {
                //手机联系人记录
                ContactItem phone = (ContactItem) contact;
                callPhoneContact(phone);
                LifecycleTracker.reportEvent("点击匹配手机通讯录记录", "");
            }
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // Returning false leaves the long press unconsumed.
        return false;
    }


    /**
     * 按输入长度调整输入框文字大小
     * HUAWEI MT1-U06 使用单独的长度阈值
     */
    private void updateInputTextSize(int length) {
        // The model check ignores case, and on that model every threshold is four characters
        // later. Example: elsewhere a length of 18 gives 30sp, 19 gives 25.2sp, 20 gives 24sp and
        // 21 or more gives 22.2sp; on that model the same steps begin at 23.
        if (Build.MODEL.equalsIgnoreCase("HUAWEI MT1-U06")) {

            if (length == 23) {
                searchInput.setTextSize(TypedValue.COMPLEX_UNIT_SP, 25.8f);
            } else if (length == 24) {
                searchInput.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24.5f);
            } else if (length >= 25) {
                searchInput.setTextSize(TypedValue.COMPLEX_UNIT_SP, 23.5f);
            } else {
                searchInput.setTextSize(TypedValue.COMPLEX_UNIT_SP, 30f);
            }
        } else {

            if (length == 19) {
                searchInput.setTextSize(TypedValue.COMPLEX_UNIT_SP, 25.2f);
            } else if (length == 20) {
                searchInput.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24f);
            } else if (length >= 21) {
                searchInput.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22.2f);
            } else {
                searchInput.setTextSize(TypedValue.COMPLEX_UNIT_SP, 30f);
            }
        }
    }

    /**
     * 输入框  内容变化监听
     */
    private TextWatcher inputWatcher = new TextWatcher() {

        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        public void afterTextChanged(Editable s) {
            // Stored before search runs, because search reads the field rather than a parameter.
            searchKeyword = s.toString();
            int length = s.length();
            // Both branches call search(true); with an empty keyword search takes its clearing
            // path instead of starting a task.
            if (s.length() == 0) {
                /**
                 * 输入框为空时
                 * 清空所有联系人
                 */
                search(true);
            } else {
                //调整输入框文字大小
                updateInputTextSize(length);
                //检索本地联系人库
                search(true);
            }
        }
    };

    /**
     * With a non-empty keyword and isSearchSDK false, nothing happens. With an empty keyword the
     * results are cleared whatever the flag.
     */
    public void search(boolean isSearchSDK) {

        if (!TextUtils.isEmpty(searchKeyword)) {
            if (isSearchSDK) {
                // An AsyncTask that has been cancelled skips onPostExecute, so a slower, older
                // search cannot overwrite newer results.
                if (searchTask != null && !searchTask.isCancelled()) {
                    try {
                        searchTask.cancel(true);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                searchTask = new SearchTask();
                searchTask.execute(searchKeyword);
            }

        } else {
            if (searchTask != null && !searchTask.isCancelled()) {
                try {
                    searchTask.cancel(true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Empties the list at once and stops any refresh indicators, since no task will finish
            // to do so.
            resultList.clear();
            refreshLayout.finishRefresh();
            refreshLayout.finishRefreshLoadMore();
            adapter.notifyDataSetChanged();
        }
    }


    public void callFriend(ChatContact contact) {
        phoneOpener.startDoudouCall(getActivity(), contact);
    }

    public void callPhoneContact(ContactItem phone) {
        // Calls only when the contact has at least one number.
        if (phone != null && phone.getUserNumberList() != null && phone.getUserNumberList().size() > 0) {
            phoneOpener.startDoudouCallToPhones(getActivity(), phone);
        }
    }


    /**
     * 检索联系人的任务类
     *
     */
    public class SearchTask extends AsyncTask {
        @Override
        protected Object doInBackground(Object[] params) {
            String key = (String) params[0];
            List<BaseContact> loadedData = new ArrayList<>();
            // Lazy load on first search; later searches filter the cached list without reloading
            // it.
            if (contacts == null)
                contacts = com.im.dao.ContactManager.getAllFriends();
            List<ChatContact> findContacts = com.im.dao.ContactManager.filterContacts(contacts, key);
            if (findContacts != null && findContacts.size() > 0) {
                loadedData.addAll(findContacts);
            }
            // Device contacts are matched by number through the app's own ContactManager, not the
            // chat contact store used above.
            List<ContactItem> phoneContacts = ContactManager.getInstance().searchContactsByNumber(getActivity(), key);
            if (phoneContacts != null && phoneContacts.size() > 0) {
                loadedData.addAll(phoneContacts);
            }

            // Sorting here keeps the merge and comparison work off the UI thread; the final order
            // depends only on contactComparator.
            Collections.sort(loadedData, contactComparator);
            return loadedData;
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
            // Runs on the UI thread and replaces the previous results entirely.
            resultList.clear();
            List<BaseContact> newData = (List<BaseContact>) o;
            for (BaseContact contact : newData) {
                if (contact instanceof ChatContact) {
                    // The AccountLoader key is the user account for chat contacts and the first
                    // number for device contacts; other types are dropped.
                    resultList.add(new AccountLoader<BaseContact>(getActivity(), ((ChatContact) contact).getUserAccount(), contact));
                } else if (contact instanceof ContactItem) {
                    resultList.add(new AccountLoader<BaseContact>(getActivity(), ((ContactItem) contact).getFirstUserNumber(), contact));
                }
            }
            refreshLayout.finishRefresh();
            refreshLayout.finishRefreshLoadMore();
            adapter.notifyDataSetChanged();
        }
    }

    private void initTitleViews(View view) {
        titleText = (TextView) view.findViewById(R.id.text_title);
        titleLeftText = (TextView) view.findViewById(R.id.text_title_left);
        titleRightText = (TextView) view.findViewById(R.id.text_title_right);
        titleRight2Text = (TextView) view.findViewById(R.id.text_title_right2);
        titleLeftImage = (ImageView) view.findViewById(R.id.image_title_left);
        titleRightImage = (ImageView) view.findViewById(R.id.image_title_right);
        titleRight2Image = (ImageView) view.findViewById(R.id.image_title_right2);
        titleLeftLayout = (LinearLayout) view.findViewById(R.id.layout_title_left);
        titleRightLayout = (LinearLayout) view.findViewById(R.id.layout_title_right);
        titleLeftLayout.setOnClickListener(this);
    }

    public void setTitle(CharSequence title) {
        titleText.setText(title);
    }

    public String getInputText() {
        // Trimmed, unlike searchKeyword, which keeps surrounding spaces.
        return searchInput.getText().toString().trim();
    }

    public TextView clearInput() {
        // Order matters: the listener is told first; clearing the text then fires inputWatcher,
        // which clears the results through search; finally the keypad input is cleared and the
        // dial key hidden. Returns searchInput to the caller.
        listener.onInputEmpty();
        searchInput.setText("");
        dialKeyboard.clearInput();
        dialKeyButton.setVisibility(View.INVISIBLE);
        return searchInput;
    }
}
