// Stand-in for SmartRefreshLayout 1.x (com.scwang.smartrefresh.layout.api): the layout handed to
// the refresh / load-more listeners, which end the state when their data has come.
package com.scwang.smartrefresh.layout.api;

public interface RefreshLayout {
    RefreshLayout finishRefresh();

    RefreshLayout finishLoadMore();
}
