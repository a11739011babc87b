/*
 * Supplies the header for a vertical pull-to-refresh list, inflating its layout in onCreate and
 * switching one status line between three fixed refresh messages as the pull moves from pulling to
 * release to refreshing. The label setters, reset and onPull are empty, so custom labels passed to
 * them are ignored.
 */
package com.ly.buildhome.componet;

import android.widget.FrameLayout;

import com.mivovel.ui.view.pull.base.LoadingLayoutBase;
import com.mivovel.ui.view.pull.base.PullBase;
import com.mivovel.ui.view.widget.FTextView;
import com.ly.buildhome.R;

public class LoadHeaderLayout extends LoadingLayoutBase {

    private FrameLayout mInner;
    private FTextView info;

    public LoadHeaderLayout() {
        super(PullBase.Mode.HEADER, PullBase.Orientation.VERTICAL, null);
    }

    @Override
    protected void onCreate() {
        setContentView(R.layout.pull_loading_layout_header);
        // Both views are looked up here, so the other methods need onCreate to have run first.
        mInner = (FrameLayout) findViewById(R.id.inner);
        info = (FTextView) findViewById(R.id.info);
    }

    @Override
    public int getContentSize() {
        // Reads 0 until the inner frame has been laid out.
        return mInner.getHeight();
    }

    @Override
    public void pullToRefresh() {
        info.setText("下拉刷新数据");
    }

    @Override
    public void releaseToRefresh() {
        info.setText("松手刷新数据");
    }

    @Override
    public void refreshing() {
        info.setText("正在刷新数据");
    }

    @Override
    public void reset() {
    }

    @Override
    public void onPull(float scaleOfLayout) {
    }

    @Override
    public void setPullLabel(CharSequence pullLabel) {
    }

    @Override
    public void setRefreshingLabel(CharSequence refreshingLabel) {
    }

    @Override
    public void setReleaseLabel(CharSequence releaseLabel) {
    }

}
