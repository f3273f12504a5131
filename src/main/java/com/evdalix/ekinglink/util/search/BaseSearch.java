/*
 * Base for the global search sources. Each subclass fills the shared results list in search and
 * reports back through SearchCallback, and callers then read getResults or getPreview. getPreview
 * builds a section: a title item from buildTitleItem, filled by the subclass's getTitleText and
 * getMoreText, followed by the first matches. highlight wraps the key in an HTML font tag for the
 * display subtitles.
 */
package com.evdalix.ekinglink.util.search;

import android.content.Context;
import android.text.TextUtils;

import com.evdalix.ekinglink.application.MainApplication;
import com.evdalix.ekinglink.javabean.ListItem;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public abstract class BaseSearch {

    /**
     * getResults returns this list itself, and each subclass clears it at the start of search.
     */
    protected List<ListItem> results = new ArrayList<>();
    protected int pageIndex = 0;
    protected int pageSize = 0;
    protected ListItem.ItemType type = ListItem.ItemType.TITLE;

    public abstract void search(final String key,
                                final SearchCallback callback);

    public List<ListItem> getResults() {
        return this.results;
    }

    public BaseSearch setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
        return this;
    }

    public BaseSearch setPageSize(int pageSize) {
        this.pageSize = pageSize;
        return this;
    }

    public ListItem.ItemType getType() {
        return this.type;
    }

    public void clearResults() {
        this.results.clear();
    }

    /**
     * Replaces every exact, case-sensitive occurrence of key. For origin "Anna Lee" and key "Lee"
     * the result is "Anna " plus the tagged "Lee". An empty origin gives an empty string, and an
     * empty key returns origin unchanged.
     */
    protected String highlight(String origin, String key) {
        String result = "";
        if (!TextUtils.isEmpty(origin)) {
            if (TextUtils.isEmpty(key)) {
                result = origin;
            } else {
                if (origin.equals(key)) {
                    result = "<font color=\"#f04d2a\">" + key + "</font>";
                } else {
                    result = origin.replace(key, "<font color=\"#f04d2a\">" + key + "</font>");
                }
            }
        }
        return result;
    }

    public List<ListItem> getPreview() {
        List<ListItem> items = new LinkedList<>();
        int total = results.size();
        if (total > 0) {
            items.add(buildTitleItem());
            // At most three matches are shown. With five results the preview holds the title and
            // results 0 to 2.
            int itemCount = Math.min(3, total);
            for (int i = 0; i < itemCount; i++) {
                items.add(results.get(i));
            }
        }
        return items;
    }

    protected ListItem buildTitleItem() {
        ListItem title = new ListItem();
        title.setType(ListItem.ItemType.TITLE);
        title.setSubtitle(getTitleText());
        title.setData(getType());

        // The more text is set only when some results were left out of the three-item preview.
        if (results.size() > 3) {
            title.setPlainText(getMoreText());
        }

        return title;
    }

    protected abstract String getTitleText();

    protected abstract String getMoreText();

    protected Context resolveContext(Context context) {
        return context != null ? context : MainApplication.getInstance();
    }

}
