package com.evdalix.ekinglink.widget.refreshandload;

/**
 * Callbacks of {@link MaterialRefreshLayout}: a pull from the top refreshes, a pull from the
 * bottom loads the next page.
 */
public abstract class RefreshListener {

    public abstract void onRefresh(MaterialRefreshLayout materialRefreshLayout);

    public void onRefreshLoadMore(MaterialRefreshLayout materialRefreshLayout) {
    }
}
