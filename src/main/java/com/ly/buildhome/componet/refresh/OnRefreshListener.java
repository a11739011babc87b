/*
 * Callback contract for pull-down refresh and pull-up load-more events.
 */
package com.ly.buildhome.componet.refresh;

public interface OnRefreshListener {
    /**
     * 下拉刷新
     */
    void onPullDownRefresh();

    /**
     * 加载更多
     */
    void onPullUpRefresh();
}
