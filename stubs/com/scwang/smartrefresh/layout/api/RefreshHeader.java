// Stand-in for SmartRefreshLayout 1.x (com.scwang.smartrefresh, not served by the registry):
// the view shown above the content while refreshing.
package com.scwang.smartrefresh.layout.api;

public interface RefreshHeader extends RefreshInternal {
}
