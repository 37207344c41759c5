// Stand-in for SmartRefreshLayout 1.x (com.scwang.smartrefresh.layout.api.RefreshLayout):
// the calls the screens make on a pull-to-refresh / load-more layout.
package com.scwang.smartrefresh.layout.api;

import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

/**
 * Only these calls exist here. The library's interface also has autoRefresh, setEnableLoadMore and
 * many others.
 */
public interface RefreshLayout {

    RefreshLayout setOnRefreshListener(OnRefreshListener listener);

    RefreshLayout setOnLoadMoreListener(OnLoadMoreListener listener);

    /** Ends the refresh that is showing. */
    RefreshLayout finishRefresh();

    /** Ends the refresh that is showing; success tells whether it worked. */
    RefreshLayout finishRefresh(boolean success);

    /** Ends the load-more under way, so the next one can start. */
    RefreshLayout finishLoadMore();

    RefreshLayout finishLoadMore(boolean success);

    /** Ends the load-more under way; no load-more starts again until the next refresh. */
    RefreshLayout finishLoadMoreWithNoMoreData();
}
