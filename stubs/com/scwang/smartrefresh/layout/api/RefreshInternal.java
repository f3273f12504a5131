// Stand-in for SmartRefreshLayout 1.x (com.scwang.smartrefresh, not served by the registry):
// what a header or footer view does: shows the layout's progress.
package com.scwang.smartrefresh.layout.api;

import android.view.View;

public interface RefreshInternal {
    View getView();

    /** The refresh or load has started. */
    void onStartAnimator(RefreshLayout refreshLayout, int height, int maxDragHeight);

    /** The refresh or load has finished; returns how long (ms) to keep the finished state shown. */
    int onFinish(RefreshLayout refreshLayout, boolean success);
}
