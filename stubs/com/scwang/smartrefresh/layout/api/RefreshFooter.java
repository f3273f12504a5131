// Stand-in for SmartRefreshLayout 1.x (com.scwang.smartrefresh, not served by the registry):
// the view shown below the content while loading more.
package com.scwang.smartrefresh.layout.api;

public interface RefreshFooter extends RefreshInternal {
}
