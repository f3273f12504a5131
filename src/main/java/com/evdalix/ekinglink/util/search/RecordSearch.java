/*
 * Lists saved search history as RECORD items when the key is empty, followed by one CLEARRECORD
 * item for clearing the history. Its getPreview shows every record rather than three, and it has
 * no more text.
 */
package com.evdalix.ekinglink.util.search;

import android.content.Context;
import android.text.TextUtils;

import com.evdalix.ekinglink.R;
import com.evdalix.ekinglink.application.MainApplication;
import com.evdalix.ekinglink.dao.SearchHistoryDao;
import com.evdalix.ekinglink.javabean.ListItem;
import com.evdalix.ekinglink.javabean.SearchHistoryBean;

import java.util.LinkedList;
import java.util.List;

public class RecordSearch extends BaseSearch {

    private Context context;

    public RecordSearch(Context context) {
        this.context = resolveContext(context);
        type = ListItem.ItemType.RECORD;
    }

    public RecordSearch() {
        this(MainApplication.getInstance());
    }

    @Override
    public void search(String key, SearchCallback callback) {
        List<SearchHistoryBean> records = null;
        // History loads only for an empty key. Any other key leaves records null, so results are
        // emptied and no callback is made.
        if (TextUtils.isEmpty(key)) {
            records = SearchHistoryDao.getSearchHistory();
        }

        results.clear();
        if (records != null) {
            for (SearchHistoryBean record : records) {
                // A history entry with a blank word produces no row.
                if (!TextUtils.isEmpty(record.getSreachWord())) {
                    ListItem item = new ListItem();
                    item.setType(ListItem.ItemType.RECORD);
                    // With the empty key, highlight returns the word unchanged, so the subtitle
                    // equals the word.
                    item.setSubtitle(highlight(record.getSreachWord(), key));
                    item.setPlainText(record.getSreachWord());
                    item.setText(record.getSreachWord());
                    item.setTitle("" + record.get_id());
                    results.add(item);
                }
            }

            // The clearing item is added only after at least one record, so an empty history gives
            // an empty list. The callback still runs whenever the DAO returned a list.
            if (results.size() > 0) {
                ListItem seperator = new ListItem();
                seperator.setType(ListItem.ItemType.CLEARRECORD);
                seperator.setSubtitle("<font color=\"#f04d2a\">清空历史搜索</font>");
                seperator.setPlainText("清空历史搜索");
                results.add(seperator);
            }

            if (callback != null) {
                callback.onSearchFinished(RecordSearch.this);
            }
        }
    }

    /**
     * Records are read synchronously in search, so no search is ever left pending to cancel.
     */
    public void cancel() {
    }

    @Override
    public List<ListItem> getPreview() {
        List<ListItem> items = new LinkedList<ListItem>();
        // Nothing is capped here. With ten records, results holds eleven items including the
        // clearing one, and the preview adds the title item for twelve.
        if (results.size() > 0) {
            items.add(buildTitleItem());
            items.addAll(results);
        }
        return items;
    }

    @Override
    protected String getTitleText() {
        return context.getString(R.string.str_global_search_history);
    }

    @Override
    protected String getMoreText() {
        // There is no more text for history, so buildTitleItem passes null to setPlainText
        // whenever results exceed three.
        return null;
    }

}
