/*
 * Stand-in for the twinklingrefreshlayout library's RefreshListenerAdapter (not served by any
 * registry): the listener of TwinklingRefreshLayout, with nothing done by default.
 */
package com.lcodecore.tkrefreshlayout;

public abstract class RefreshListenerAdapter {

    public void onRefresh(TwinklingRefreshLayout refreshLayout) {
    }

    public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
    }
}
