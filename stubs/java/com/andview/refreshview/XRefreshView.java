/*
 * Stand-in for the early XRefreshView library (com.andview.refreshview.XRefreshView): a vertical
 * LinearLayout around one content view. Pulling down at the top calls onRefresh(), pulling up at
 * the bottom calls onLoadMore(); a small header/footer text shows while busy, stop*() hides it.
 */
package com.andview.refreshview;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

public class XRefreshView extends LinearLayout {

    /** Callbacks of the pull gestures. */
    public interface XRefreshViewListener {
        void onRefresh();

        void onLoadMore();

        void onRelease(float direction);
    }

    /** Listener with empty methods; override the ones needed. */
    public static class SimpleXRefreshListener implements XRefreshViewListener {
        @Override
        public void onRefresh() {
        }

        @Override
        public void onLoadMore() {
        }

        @Override
        public void onRelease(float direction) {
        }
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private TextView header;
    private TextView footer;
    private XRefreshViewListener listener;
    private boolean pullRefreshEnable = true;
    private boolean pullLoadEnable;
    private boolean autoRefresh;
    private boolean refreshing;
    private boolean loading;
    private int touchSlop;
    private int threshold;
    private float downY;
    /** 1 while pulling down, -1 while pulling up, 0 otherwise. */
    private int pulling;

    public XRefreshView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        threshold = (int) (60 * getResources().getDisplayMetrics().density);
        header = label(context);
        footer = label(context);
    }

    private TextView label(Context context) {
        TextView t = new TextView(context);
        int pad = (int) (12 * getResources().getDisplayMetrics().density);
        t.setPadding(0, pad, 0, pad);
        t.setGravity(Gravity.CENTER);
        t.setTextSize(14);
        t.setTextColor(0xFF666666);
        t.setVisibility(GONE);
        return t;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        if (getChildCount() > 0) {
            // the content takes the space left between header and footer
            LayoutParams lp = (LayoutParams) getChildAt(0).getLayoutParams();
            lp.height = 0;
            lp.weight = 1;
        }
        addView(header, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        addView(footer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setPullLoadEnable(boolean enable) {
        pullLoadEnable = enable;
    }

    public void setPullRefreshEnable(boolean enable) {
        pullRefreshEnable = enable;
    }

    /** When true, onRefresh() is called once, posted, as soon as a listener is set. */
    public void setAutoRefresh(boolean auto) {
        autoRefresh = auto;
        postAutoRefresh();
    }

    public void setXRefreshViewListener(XRefreshViewListener listener) {
        this.listener = listener;
        postAutoRefresh();
    }

    private void postAutoRefresh() {
        if (!autoRefresh) {
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (autoRefresh && listener != null && !refreshing) {
                    autoRefresh = false;
                    startRefresh();
                }
            }
        });
    }

    public void stopRefresh() {
        refreshing = false;
        header.setVisibility(GONE);
    }

    public void stopLoadMore() {
        loading = false;
        footer.setVisibility(GONE);
    }

    private void startRefresh() {
        refreshing = true;
        header.setText("正在刷新...");
        header.setVisibility(VISIBLE);
        if (listener != null) {
            listener.onRefresh();
        }
    }

    private void startLoadMore() {
        loading = true;
        footer.setText("正在加载...");
        footer.setVisibility(VISIBLE);
        if (listener != null) {
            listener.onLoadMore();
        }
    }

    /** Starts a pull when the move is long enough and the content is at its end. */
    private void checkPull(float dy) {
        if (pulling != 0 || refreshing || loading || getChildCount() < 3) {
            return;
        }
        View content = getChildAt(1);
        if (dy > touchSlop && pullRefreshEnable && !content.canScrollVertically(-1)) {
            pulling = 1;
        } else if (dy < -touchSlop && pullLoadEnable && !content.canScrollVertically(1)) {
            pulling = -1;
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = ev.getY();
            pulling = 0;
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
            checkPull(ev.getY() - downY);
        }
        return pulling != 0;
    }

    /**
     * Unlike the XRefreshView library, which drags its header and content along with the finger,
     * this stub moves nothing. It only shows a text label, and on release it compares the pull
     * distance with a fixed 60 dp.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        float dy = ev.getY() - downY;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                pulling = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                checkPull(dy);
                if (pulling == 1) {
                    header.setText("下拉刷新");
                    header.setVisibility(VISIBLE);
                }
                break;
            case MotionEvent.ACTION_UP:
                if (pulling != 0 && listener != null) {
                    listener.onRelease(dy);
                }
                if (pulling == 1 && dy > threshold) {
                    startRefresh();
                } else if (pulling == -1 && -dy > threshold) {
                    startLoadMore();
                } else if (!refreshing) {
                    header.setVisibility(GONE);
                }
                pulling = 0;
                break;
            case MotionEvent.ACTION_CANCEL:
                if (!refreshing) {
                    header.setVisibility(GONE);
                }
                pulling = 0;
                break;
        }
        return true;
    }
}
