/*
 * Looks up light apps by name through MoudleItemDao and maps each hit to a LIGHTAPP list item. The
 * work is synchronous and ends with the callback.
 */
package com.evdalix.ekinglink.util.search;

import android.content.Context;
import android.text.TextUtils;

import com.evdalix.ekinglink.R;
import com.evdalix.ekinglink.application.MainApplication;
import com.evdalix.ekinglink.dao.MoudleItemDao;
import com.evdalix.ekinglink.javabean.ListItem;
import com.evdalix.ekinglink.lightapp.javabean.LightAppItem;

import java.util.List;

public class LightAppSearch extends BaseSearch {

    private Context context;

    /**
     * A null context falls back to the application instance.
     */
    public LightAppSearch(Context context) {
        this.context = resolveContext(context);
        type = ListItem.ItemType.LIGHTAPP;
    }

    public LightAppSearch() {
        this(MainApplication.getInstance());
    }

    @Override
    public void search(String key, SearchCallback callback) {
        results.clear();

        if (!TextUtils.isEmpty(key)) {

            // Every app returned is kept, and each item's fields come from the app's item bean.
            List<LightAppItem> apps = MoudleItemDao.searchByName(key, 2);
            if (apps != null) {
                for (LightAppItem app : apps) {
                    ListItem item = new ListItem();
                    item.setType(ListItem.ItemType.LIGHTAPP);
                    // The subtitle gets the highlighted name, plainText the bare name, text the
                    // icon URL, title the item bean's id and data the whole LightAppItem.
                    item.setSubtitle(highlight(app.getItemBean().getName(), key));
                    item.setPlainText(app.getItemBean().getName());
                    item.setText(app.getItemBean().getIconUrl());
                    item.setData(app);
                    item.setTitle(app.getItemBean().getId());
                    results.add(item);
                }
            }

            // Reached only with a non-empty key. An empty key clears results and stays silent.
            if (callback != null) {
                callback.onSearchFinished(LightAppSearch.this);
            }
        }
    }

    @Override
    protected String getTitleText() {
        return context.getString(R.string.str_global_search_lightapp);
    }

    @Override
    protected String getMoreText() {
        return context.getString(R.string.str_global_search_more_lightapp);
    }

}
