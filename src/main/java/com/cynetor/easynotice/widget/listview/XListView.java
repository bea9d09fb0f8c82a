/*
 * A ListView with a pull-down header and a pull-up footer that drive OnRefreshListener callbacks.
 * onTouchEvent grows the header's height or the footer's bottom margin by the drag divided by
 * OFFSET_RADIO. On release it either starts the action, when the pull passed pullDistance, or
 * collapses. The refreshing and loadingMore flags block new gestures until stopRefresh or
 * stopLoadMore resets them.
 */
package com.cynetor.easynotice.widget.listview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.cynetor.easynotice.utils.DensityUtils;

/**
 * 下拉刷新、上拉加载更多的列表
 * 头部始终是列表的第一行（点击位置要减1）；下拉头部超过阈值后松开则调用 onRefresh，
 * 上拉底部超过阈值或点击底部则调用 onLoadMore，直到调用 stopRefresh / stopLoadMore 为止。
 */
public class XListView extends ListView {

    /**
     * Header and footer share these states: NORMAL is idle, READY means pulled far enough to
     * trigger on release, and LOADING lasts until stopRefresh or stopLoadMore.
     */
    private static final int STATE_NORMAL = 0;
    private static final int STATE_READY = 1;
    private static final int STATE_LOADING = 2;

    /** 拖动阻力 */
    private static final float OFFSET_RADIO = 1.8f;
    /** 松开后触发刷新/加载所需的拖动距离(dp) */
    private static final int PULL_DISTANCE_DP = 50;

    /**
     * May stay null; states still change then, but no callback runs.
     */
    private OnRefreshListener listener;

    private LinearLayout headerView;
    /**
     * The pull changes this inner layout's height, which starts at 0, so the header row shows
     * nothing until it is pulled.
     */
    private LinearLayout headerContent;
    private TextView headerHint;
    private TextView headerTime;
    private int headerState = STATE_NORMAL;

    private LinearLayout footerView;
    private TextView footerHint;
    private int footerState = STATE_NORMAL;
    /**
     * Makes sure the footer is added only once, even if setAdapter is called again.
     */
    private boolean footerAdded = false;

    /**
     * Pull refresh starts enabled and pull load starts disabled; init also calls
     * setPullLoadEnable(false), which hides the footer text.
     */
    private boolean enablePullRefresh = true;
    private boolean enablePullLoad = false;
    private boolean refreshing = false;
    private boolean loadingMore = false;

    /**
     * Last raw Y of the gesture. -1 means no gesture is in progress, and the next event sets it.
     */
    private float lastY = -1;
    private int footerBottomMargin = 0;
    /**
     * Trigger threshold in pixels, converted from 50 dp. It is also the header height during a
     * refresh, and a quarter of it pads the footer.
     */
    private int pullDistance;

    public XListView(Context context) {
        super(context);
        init(context);
    }

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public XListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        pullDistance = DensityUtils.dip2px(context, PULL_DISTANCE_DP);

        headerView = new LinearLayout(context);
        headerView.setOrientation(LinearLayout.VERTICAL);
        headerContent = new LinearLayout(context);
        headerContent.setOrientation(LinearLayout.VERTICAL);
        headerContent.setGravity(Gravity.CENTER);
        headerHint = new TextView(context);
        headerHint.setGravity(Gravity.CENTER);
        headerTime = new TextView(context);
        headerTime.setGravity(Gravity.CENTER);
        headerContent.addView(headerHint);
        headerContent.addView(headerTime);
        headerView.addView(headerContent, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
        addHeaderView(headerView, null, false);

        footerView = new LinearLayout(context);
        footerView.setOrientation(LinearLayout.VERTICAL);
        footerHint = new TextView(context);
        footerHint.setGravity(Gravity.CENTER);
        // Example: if pullDistance is 100 px, the padding is 25 px on each side.
        int pad = pullDistance / 4;
        footerHint.setPadding(pad, pad, pad, pad);
        footerView.addView(footerHint, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        // A tap loads more just like a pull past the threshold; startLoadMore ignores it while
        // loading is disabled or already running.
        footerView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startLoadMore();
            }
        });

        // Sets the NORMAL texts and zero sizes before the first layout.
        initHeader();
        initFooter();
        setPullLoadEnable(false);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // 底部只加一次，放在 setAdapter 时加，保证它在最后一行
        if (!footerAdded) {
            footerAdded = true;
            // Added just before super.setAdapter, so the footer is already part of the list when
            // the adapter is attached.
            addFooterView(footerView, null, false);
        }
        super.setAdapter(adapter);
    }

    /** 设置刷新/加载监听 */
    public void setOnRefreshListener(OnRefreshListener l) {
        listener = l;
    }

    public void setXListViewListener(OnRefreshListener l) {
        setOnRefreshListener(l);
    }

    public void setRefreshListener(OnRefreshListener l) {
        setOnRefreshListener(l);
    }

    /** 启用或禁用下拉刷新 */
    public void setPullRefreshEnable(boolean enable) {
        enablePullRefresh = enable;
        // Disabling also clears refreshing and collapses the header, without calling the listener.
        if (!enable) {
            refreshing = false;
            headerContent.setVisibility(View.INVISIBLE);
            setHeaderHeight(0);
        } else {
            headerContent.setVisibility(View.VISIBLE);
        }
    }

    /** 启用或禁用上拉加载更多 */
    public void setPullLoadEnable(boolean enable) {
        enablePullLoad = enable;
        // Disabling hides the hint and refuses taps; startLoadMore also rejects them through its
        // enablePullLoad check.
        if (!enable) {
            loadingMore = false;
            footerHint.setVisibility(View.GONE);
            footerView.setClickable(false);
        } else {
            setFooterState(STATE_NORMAL);
            footerHint.setVisibility(View.VISIBLE);
            footerView.setClickable(true);
        }
    }

    /** 停止刷新，收起头部 */
    public void stopRefresh() {
        // Call this when refreshed data has arrived; until then refreshing stays true and pulls
        // are ignored.
        initHeader();
    }

    /** 停止加载更多，恢复底部 */
    public void stopLoadMore() {
        // Call this when the next page has arrived; until then loadingMore blocks further pulls
        // and taps.
        initFooter();
    }

    /** 设置上次刷新时间 */
    public void setRefreshTime(String time) {
        headerTime.setText(time);
    }

    /** 头部恢复到初始状态 */
    public void initHeader() {
        refreshing = false;
        setHeaderState(STATE_NORMAL);
        setHeaderHeight(0);
    }

    /** 底部恢复到初始状态 */
    public void initFooter() {
        loadingMore = false;
        setFooterState(STATE_NORMAL);
        setFooterMargin(0);
    }

    /** 恢复头部和底部的初始状态 */
    public void resetState() {
        initHeader();
        initFooter();
    }

    /** 直接进入刷新状态并通知监听 */
    public void pullRefreshing() {
        // Also reached from onTouchEvent on a release past the threshold. refreshing is set before
        // the callback, so later moves cannot resize the header.
        refreshing = true;
        setHeaderState(STATE_LOADING);
        setHeaderHeight(pullDistance);
        if (listener != null) {
            listener.onRefresh();
        }
    }

    /** 设置下拉刷新的提示语 */
    public void setRefreshHint() {
        setHeaderState(headerState);
    }

    /** 设置加载更多的提示语 */
    public void setLoadMoreHint() {
        setFooterState(footerState);
    }

    /**
     * Stores the state so setRefreshHint can apply it again. Any value other than READY or LOADING
     * shows the idle text.
     */
    private void setHeaderState(int state) {
        headerState = state;
        switch (state) {
            case STATE_READY:
                headerHint.setText("松开刷新数据");
                break;
            case STATE_LOADING:
                headerHint.setText("正在加载...");
                break;
            default:
                headerHint.setText("下拉刷新");
                break;
        }
    }

    private void setFooterState(int state) {
        footerState = state;
        switch (state) {
            case STATE_READY:
                footerHint.setText("松开载入更多");
                break;
            case STATE_LOADING:
                footerHint.setText("正在加载...");
                break;
            default:
                footerHint.setText("查看更多");
                break;
        }
    }

    private int getHeaderHeight() {
        // Reads the layout param rather than the measured height, so it reflects the latest
        // setHeaderHeight even before layout runs.
        return headerContent.getLayoutParams().height;
    }

    private void setHeaderHeight(int height) {
        // Clamped at 0, because an upward move while the header is open can push the sum below
        // zero.
        if (height < 0) {
            height = 0;
        }
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) headerContent.getLayoutParams();
        lp.height = height;
        headerContent.setLayoutParams(lp);
    }

    private void setFooterMargin(int margin) {
        // Clamped at 0 for the same reason, here when a downward move shrinks the margin.
        if (margin < 0) {
            margin = 0;
        }
        footerBottomMargin = margin;
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) footerHint.getLayoutParams();
        lp.bottomMargin = margin;
        footerHint.setLayoutParams(lp);
    }

    private void startLoadMore() {
        // Prevents a second onLoadMore while one is still outstanding, and ignores taps while
        // loading is disabled.
        if (!enablePullLoad || loadingMore) {
            return;
        }
        loadingMore = true;
        setFooterState(STATE_LOADING);
        if (listener != null) {
            listener.onLoadMore();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // If no ACTION_DOWN reached this method, the first event sets lastY so the first delta is
        // 0.
        if (lastY == -1) {
            lastY = ev.getRawY();
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastY = ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                // Raw Y is relative to the screen, so the delta stays correct while the list
                // itself scrolls.
                float deltaY = ev.getRawY() - lastY;
                lastY = ev.getRawY();
                // The header branch wins when both could apply. Once the header is open, upward
                // moves (deltaY < 0) also land here so it can shrink.
                if (enablePullRefresh && !refreshing && getFirstVisiblePosition() == 0
                        && (getHeaderHeight() > 0 || deltaY > 0)) {
                    // 第一行可见且向下拉：拉出头部
                    setHeaderHeight(getHeaderHeight() + (int) (deltaY / OFFSET_RADIO));
                    // The height has just grown by deltaY / 1.8, so the header trails the finger:
                    // a 90 px drag adds 50 px. Above pullDistance the text switches to READY.
                    setHeaderState(getHeaderHeight() > pullDistance ? STATE_READY : STATE_NORMAL);
                    setSelection(0);
                } else if (enablePullLoad && !loadingMore && getLastVisiblePosition() == getCount() - 1
                        && (footerBottomMargin > 0 || deltaY < 0)) {
                    // 最后一行可见且向上拉：拉出底部
                    setFooterMargin(footerBottomMargin + (int) (-deltaY / OFFSET_RADIO));
                    // The margin has just grown by -deltaY / 1.8, because pulling up gives a
                    // negative delta: a 36 px upward move adds 20 px. Above pullDistance the text
                    // switches to READY.
                    setFooterState(footerBottomMargin > pullDistance ? STATE_READY : STATE_NORMAL);
                }
                break;
            default:
                // Every other action, including UP and CANCEL, ends the gesture and decides the
                // outcome.
                lastY = -1;
                if (getFirstVisiblePosition() == 0 && enablePullRefresh && !refreshing) {
                    if (getHeaderHeight() > pullDistance) {
                        // Past the threshold the header stays open at pullDistance and the
                        // listener refreshes; otherwise it collapses.
                        pullRefreshing();
                    } else {
                        setHeaderHeight(0);
                    }
                }
                if (getLastVisiblePosition() == getCount() - 1 && enablePullLoad && !loadingMore) {
                    if (footerBottomMargin > pullDistance) {
                        startLoadMore();
                    }
                    // The margin resets even when loading starts, since the LOADING text shows the
                    // progress instead.
                    setFooterMargin(0);
                }
                break;
        }
        return super.onTouchEvent(ev);
    }

    /**
     * 刷新和加载更多的监听
     */
    public interface OnRefreshListener {
        void onRefresh();

        void onLoadMore();
    }

    /**
     * 同 OnRefreshListener
     */
    public interface IXListViewRefreshListener extends OnRefreshListener {
    }
}
