/*
 * Lets the user search public numbers by keyword and page through the results. Text edits and the
 * keyboard search action both trim the input and cancel any pending search. A non-empty keyword
 * then schedules MessageActions.search through SearchHandler after a delay, while an empty one
 * clears the list. Results arrive as PublicNumberEvent instances on the main thread: the
 * "EVENT_LIST" subscriber replaces the results or shows the empty view, and the "EVENT_MORE"
 * subscriber appends a page requested by load-more. displayedResults, the list the adapter shows,
 * is rebuilt from allResults after each change, and tapping a row opens ACT_PublicNumberInfo.
 */
package com.evdalix.ekinglink.pn.search;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evdalix.ekinglink.R;
import com.evdalix.ekinglink.common.activity.ACT_BaseRecord;
import com.evdalix.ekinglink.pn.ACT_PublicNumberInfo;
import com.evdalix.ekinglink.pn.biz.MessageActions;
import com.evdalix.ekinglink.pn.biz.beans.PublicNumberBean;
import com.evdalix.ekinglink.pn.biz.event.PublicNumberEvent;
import com.evdalix.ekinglink.widget.refreshandload.MaterialRefreshLayout;
import com.evdalix.ekinglink.widget.refreshandload.RefreshListener;
import com.evdalix.ekinglink.widget.touch.GestureTouchListener;

import java.util.List;

import me.drakeet.multitype.Items;
import me.drakeet.multitype.MultiTypeAdapter;

import org.simple.eventbus.Subscriber;
import org.simple.eventbus.ThreadMode;

public class SearchActivity extends ACT_BaseRecord implements View.OnClickListener {
    /**
     * SearchHandler is created with the activity, so it is bound to the main thread's looper, and
     * its delayed searches run there.
     */
    private final SearchHandler searchHandler = new SearchHandler();
    /**
     * Backing list handed to the adapter. It is changed in place and always followed by
     * notifyDataSetChanged.
     */
    private final Items displayedResults = new Items();
    /**
     * Holds every page received so far. Its size is the offset sent with the next load-more
     * request.
     */
    private final Items allResults = new Items();
    private TextView searchCancelView;
    private RecyclerView searchList;
    private MaterialRefreshLayout refreshLayout;
    private LinearLayout emptyLayout;
    private TextView noResultText;
    private EditText searchInput;
    private MultiTypeAdapter adapter;
    private PnSearchItemBinder itemBinder;
    /**
     * Last trimmed search text, or empty when the input is blank. It is the query for load-more
     * and appears in the no-result message.
     */
    private String keyword = "";
    private InputMethodManager inputMethodManager;

    public static void start(Context context) {
        Intent starter = new Intent(context, SearchActivity.class);
        context.startActivity(starter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_search);
        bindViews();
        inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        MessageActions.getFlux(this);
        setupListeners();
    }

    private void bindViews() {
        searchCancelView = (TextView) findViewById(R.id.tv_search_cancel);
        searchList = (RecyclerView) findViewById(R.id.search_rv);
        refreshLayout = (MaterialRefreshLayout) findViewById(R.id.refresh_layout);
        emptyLayout = (LinearLayout) findViewById(R.id.ll_empty_layout);
        noResultText = (TextView) findViewById(R.id.search_no_result);
        searchInput = (EditText) findViewById(R.id.et_search_input);
    }


    private void setupListeners() {
        searchCancelView.setOnClickListener(this);
        adapter = new MultiTypeAdapter();
        itemBinder = new PnSearchItemBinder(this);
        adapter.register(PublicNumberBean.class, itemBinder);
        // The adapter is given the same list object that showResults and clearResults later
        // mutate.
        adapter.setItems(displayedResults);

        searchList.setLayoutManager(new LinearLayoutManager(this));
        searchList.setAdapter(adapter);
        ((SimpleItemAnimator) searchList.getItemAnimator()).setSupportsChangeAnimations(false);

        refreshLayout.setLoadNoFull(true);
        // Only loading more from the end is offered. A refresh callback that does arrive is closed
        // at once without fetching anything.
        refreshLayout.setMode(MaterialRefreshLayout.RefreshMode.PULL_FROM_END);
        refreshLayout.setMaterialRefreshListener(new RefreshListener() {
            @Override
            public void onRefresh(MaterialRefreshLayout materialRefreshLayout) {
                materialRefreshLayout.finishRefresh();
            }

            @Override
            public void onRefreshLoadMore(MaterialRefreshLayout materialRefreshLayout) {
                // The offset is the number of results already held and the page size is 10. For
                // example, after two pages of 10, the next request starts at offset 20.
                MessageActions.searchMore(keyword, allResults.size(), 10);
            }
        });

        searchInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each edit drops the request scheduled by the previous edit, so a burst of typing
                // sends a single search for the final text.
                searchHandler.cancelPendingSearch();
                // Restores the list in case an earlier empty result had replaced it with the
                // no-result view.
                refreshLayout.setVisibility(View.VISIBLE);
                emptyLayout.setVisibility(View.GONE);
                keyword = searchInput.getText().toString().trim();
                if (!TextUtils.isEmpty(keyword)) {
                    searchHandler.searchDelayed(keyword);
                } else {
                    keyword = "";
                    // Blank input empties both lists, so a later load-more starts again from
                    // offset 0.
                    clearResults();
                }
            }
        });

        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The keyboard search key repeats the text-change steps, but also hides the
                // keyboard when there is a keyword. Only this action is consumed; other editor
                // actions return false.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    searchHandler.cancelPendingSearch();
                    refreshLayout.setVisibility(View.VISIBLE);
                    emptyLayout.setVisibility(View.GONE);
                    keyword = searchInput.getText().toString().trim();
                    if (!TextUtils.isEmpty(keyword)) {
                        inputMethodManager.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);
                        searchHandler.searchDelayed(keyword);
                    } else {
                        keyword = "";
                        clearResults();
                    }
                    return true;
                }
                return false;
            }
        });


        searchList.addOnItemTouchListener(new GestureTouchListener(searchList) {

            @Override
            public void onItemLongPress(RecyclerView.ViewHolder vh) {

            }

            @Override
            public void onItemClick(RecyclerView.ViewHolder vh) {
                int position = vh.getAdapterPosition();
                // NO_POSITION comes up while the row is being removed or the adapter is updating.
                // The tap is then ignored rather than indexing the list with -1.
                if (position == RecyclerView.NO_POSITION) {
                    return;
                }
                // The adapter position indexes displayedResults because that is the list the
                // adapter holds.
                ACT_PublicNumberInfo.start(SearchActivity.this, (PublicNumberBean) displayedResults.get(position));
            }
        });

    }

    @Override
    public void onClick(View v) {
        if (v == searchCancelView) {
            inputMethodManager.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);
            finish();
        }
    }

    /**
     * Delays search requests so that only the last input within 200 ms is sent.
     */
    private static class SearchHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            // Only code 1 is used. searchDelayed creates it with the keyword as obj.
            if (msg.what == 1) {
                MessageActions.search((String) msg.obj);
            }
        }

        public void cancelPendingSearch() {
            // Removes every queued code-1 message, whatever keyword it carries.
            removeMessages(1);
        }

        public void searchDelayed(String keyword) {
            // The 200 ms delay restarts whenever cancelPendingSearch runs before the message
            // fires.
            sendMessageDelayed(Message.obtain(this, 1, keyword), 200);
        }
    }


    private void clearResults() {
        displayedResults.clear();
        allResults.clear();
        adapter.notifyDataSetChanged();
    }

    private void showResults() {
        // The adapter's list is copied from allResults after every change, so the two hold the
        // same items in the same order.
        displayedResults.clear();
        displayedResults.addAll(allResults);
        adapter.notifyDataSetChanged();
    }


    @Subscriber(mode = ThreadMode.MAIN, tag = "EVENT_LIST")
    public void onPublicNumberListEvent(PublicNumberEvent event) {
        // Only ACTION_SEARCH is handled. Other actions posted under this tag fall through the
        // switch.
        switch (event.getAction()) {
            case "ACTION_SEARCH":
                List<PublicNumberBean> items = event.getItems();
                // An empty first page hides the list and shows the no-result view. It leaves both
                // result lists unchanged.
                if (items.isEmpty()) {
                    // The search_no_result string receives the current keyword through
                    // String.format.
                    String text = String.format(getString(R.string.search_no_result), keyword);
                    noResultText.setText(text);
                    refreshLayout.setVisibility(View.GONE);
                    emptyLayout.setVisibility(View.VISIBLE);
                } else {
                    allResults.clear();
                    allResults.addAll(items);
                    showResults();
                }
                break;
        }
    }


    @Subscriber(mode = ThreadMode.MAIN, tag = "EVENT_MORE")
    public void onPublicNumberMoreEvent(PublicNumberEvent event) {
        // The load-more indicator is closed before anything else, even when the page is empty. An
        // empty page adds nothing and redraws the same list.
        refreshLayout.finishRefreshLoadMore();
        List<PublicNumberBean> items = event.getItems();
        // Pages are appended in the order they arrive, and no duplicates are filtered out.
        allResults.addAll(items);
        showResults();
    }
}
