// Stands in for the XListView pull-to-refresh library: a ListView whose header, pulled down past a
// threshold and let go, refreshes, and whose footer loads more when tapped or scrolled into view.
package com.markmao.pulltorefresh.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

public class XListView extends ListView implements AbsListView.OnScrollListener {
    public interface IXListViewListener {
        void onRefresh();

        void onLoadMore();
    }

    private final TextView header;
    private final TextView footer;
    private final float threshold = 60 * getResources().getDisplayMetrics().density;
    private IXListViewListener listener;
    private boolean pullRefresh, autoLoad, refreshing, loading;
    private float pull, lastY = -1;
    private int scrollState;
    private String time;

    public XListView(Context context) {
        this(context, null);
    }

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        header = new TextView(context);
        // The header shows text only here, while XListView's header also shows an arrow and a
        // progress spinner.
        header.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
        addHeaderView(header, null, false);
        setPull(0);
        footer = new TextView(context);
        footer.setGravity(Gravity.CENTER);
        footer.setPadding(0, (int) threshold / 4, 0, (int) threshold / 4);
        footer.setText("加载更多");
        footer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                loadMore();
            }
        });
        setOnScrollListener(this);
    }

    public void setXListViewListener(IXListViewListener listener) {
        this.listener = listener;
    }

    public void setPullRefreshEnable(boolean enable) {
        pullRefresh = enable;
    }

    // The footer is the list's only footer until the app adds its own.
    public void setPullLoadEnable(boolean enable) {
        removeFooterView(footer);
        if (enable) {
            addFooterView(footer);
        }
    }

    public void setAutoLoadEnable(boolean enable) {
        autoLoad = enable;
    }

    public void setRefreshTime(String time) {
        this.time = time;
        setPull(pull);
    }

    public void stopRefresh() {
        refreshing = false;
        setPull(0);
    }

    public void stopLoadMore() {
        loading = false;
        footer.setText("加载更多");
    }

    private void loadMore() {
        if (!loading && listener != null) {
            loading = true;
            footer.setText("正在加载...");
            listener.onLoadMore();
        }
    }

    /**
     * The height changes at once, with no animation, unlike XListView, which scrolls the header
     * back with a Scroller.
     */
    private void setPull(float height) {
        pull = Math.max(0, height);
        header.setText((refreshing ? "正在刷新..." : pull >= threshold ? "松开刷新数据" : "下拉刷新")
                + (time == null ? "" : "\n最后更新：" + time));
        // A fixed height, so that at rest it takes none: the list measures a 0 layout height as wrap-content.
        header.setHeight((int) pull);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (lastY == -1) {
            lastY = ev.getRawY();
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastY = ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getRawY() - lastY;
                lastY = ev.getRawY();
                if (pullRefresh && !refreshing && getFirstVisiblePosition() == 0 && (pull > 0 || dy > 0)) {
                    setPull(pull + dy / 2);
                    setSelection(0);
                    return true;
                }
                break;
            // Only a pull at the top is tracked here, so pulling up on the footer never loads
            // more; in XListView, a footer pulled past its threshold and let go starts loading.
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                lastY = -1;
                if (pull >= threshold && !refreshing) {
                    refreshing = true;
                    setPull(threshold);
                    if (listener != null) {
                        listener.onRefresh();
                    }
                } else if (!refreshing) {
                    setPull(0);
                }
                break;
        }
        return super.onTouchEvent(ev);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        this.scrollState = scrollState;
    }

    // Loads more when the user scrolls the last row into view.
    @Override
    public void onScroll(AbsListView view, int firstVisible, int visibleCount, int totalCount) {
        if (autoLoad && scrollState != SCROLL_STATE_IDLE && firstVisible + visibleCount >= totalCount) {
            loadMore();
        }
    }
}
