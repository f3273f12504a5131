package com.evdalix.ekinglink.widget.refreshandload;

/**
 * Callbacks of {@link MaterialRefreshLayout}: a pull from the top refreshes, a pull from the
 * bottom loads the next page.
 */
public interface RefreshListener {

    void onRefresh(MaterialRefreshLayout materialRefreshLayout);

    default void onRefreshLoadMore(MaterialRefreshLayout materialRefreshLayout) {
    }
}
