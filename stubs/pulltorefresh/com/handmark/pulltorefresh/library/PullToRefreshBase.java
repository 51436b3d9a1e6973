// Stand-in for PullToRefreshBase of the pull-to-refresh library (com.handmark.pulltorefresh.library,
// not served by any registry), with only the members this app calls.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 内部视图在顶部（或底部）时，手指拖过阈值再松开即触发刷新。拖动距离按一半计算，超过 40dp 为可释放。
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    public enum Mode { PULL_FROM_START, PULL_FROM_END, BOTH }

    public enum State { RESET, PULL_TO_REFRESH, RELEASE_TO_REFRESH, REFRESHING }

    public interface OnRefreshListener<V extends View> {
        void onRefresh(PullToRefreshBase<V> refreshView);
    }

    public interface OnRefreshListener2<V extends View> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    public interface OnPullEventListener<V extends View> {
        void onPullEvent(PullToRefreshBase<V> refreshView, State state, Mode direction);
    }

    protected final T refreshableView;
    private final TextView header;
    private final TextView footer;
    private final int touchSlop;
    private final float threshold;
    private Mode mode = Mode.PULL_FROM_START;
    private Mode current;
    private State state = State.RESET;
    private float downY;
    private OnRefreshListener<T> refreshListener;
    private OnRefreshListener2<T> refreshListener2;
    private OnPullEventListener<T> pullEventListener;

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // The library uses the header's own height as the release point, not a fixed 40dp.
        threshold = 40 * getResources().getDisplayMetrics().density;
        header = hint(context);
        footer = hint(context);
        // Attributes go only to the inner view; the library also reads its ptr attributes, such as
        // ptrMode, from the layout, which this stub ignores.
        refreshableView = createRefreshableView(context, attrs);
        refreshableView.setId(NO_ID);
        super.addView(header, -1, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        super.addView(refreshableView, -1, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
        super.addView(footer, -1, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    private static TextView hint(Context context) {
        TextView view = new TextView(context);
        int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
        view.setPadding(pad, pad, pad, pad);
        view.setGravity(Gravity.CENTER);
        view.setVisibility(GONE);
        return view;
    }

    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    protected abstract boolean isReadyForPullStart();

    protected abstract boolean isReadyForPullEnd();

    /** 布局里写在本控件内的子视图放进内部视图。 */
    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        ((ViewGroup) refreshableView).addView(child, index, params);
    }

    public void setMode(Mode mode) {
        this.mode = mode;
    }

    public void setOnRefreshListener(OnRefreshListener<T> listener) {
        refreshListener = listener;
        refreshListener2 = null;
    }

    public void setOnRefreshListener(OnRefreshListener2<T> listener) {
        refreshListener2 = listener;
        refreshListener = null;
    }

    public void setOnPullEventListener(OnPullEventListener<T> listener) {
        pullEventListener = listener;
    }

    public boolean isRefreshing() {
        return state == State.REFRESHING;
    }

    /**
     * Resets at once; the library first scrolls the header back with an animation.
     */
    public void onRefreshComplete() {
        if (isRefreshing()) {
            setState(State.RESET);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return track(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return track(ev) || ev.getActionMasked() == MotionEvent.ACTION_DOWN;
    }

    /** 返回 true 表示本次拖动是下拉/上拉，由本控件接管。 */
    private boolean track(MotionEvent ev) {
        if (isRefreshing()) {
            return false;
        }
        float y = ev.getY();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = y;
                current = null;
                return false;
            case MotionEvent.ACTION_MOVE:
                if (current == null) {
                    float dy = y - downY;
                    if (dy > touchSlop && mode != Mode.PULL_FROM_END && isReadyForPullStart()) {
                        current = Mode.PULL_FROM_START;
                    } else if (dy < -touchSlop && mode != Mode.PULL_FROM_START && isReadyForPullEnd()) {
                        current = Mode.PULL_FROM_END;
                    } else {
                        return false;
                    }
                }
                pullTo(y);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (current == null) {
                    return false;
                }
                if (ev.getActionMasked() == MotionEvent.ACTION_UP) {
                    pullTo(y);
                }
                if (state == State.RELEASE_TO_REFRESH && ev.getActionMasked() == MotionEvent.ACTION_UP) {
                    setState(State.REFRESHING);
                    if (refreshListener != null) {
                        refreshListener.onRefresh(this);
                    } else if (refreshListener2 != null && current == Mode.PULL_FROM_START) {
                        refreshListener2.onPullDownToRefresh(this);
                    } else if (refreshListener2 != null) {
                        refreshListener2.onPullUpToRefresh(this);
                    }
                } else {
                    setState(State.RESET);
                }
                return true;
            default:
                return current != null;
        }
    }

    /**
     * The library scrolls the layout by the pulled distance so the header slides in; this stub
     * never moves the content and only shows a hint text.
     */
    private void pullTo(float y) {
        float pulled = (current == Mode.PULL_FROM_START ? y - downY : downY - y) / 2;
        if (state == State.RESET) {
            setState(State.PULL_TO_REFRESH);
        }
        State next = pulled >= threshold ? State.RELEASE_TO_REFRESH : State.PULL_TO_REFRESH;
        if (next != state) {
            setState(next);
        }
    }

    private void setState(State state) {
        this.state = state;
        TextView hint = current == Mode.PULL_FROM_START ? header : footer;
        hint.setVisibility(state == State.RESET ? GONE : VISIBLE);
        // Fixed English labels; the library takes them from string resources and adds an animated
        // loading indicator.
        hint.setText(state == State.REFRESHING ? "Loading..."
                : state == State.RELEASE_TO_REFRESH ? "Release to refresh" : "Pull to refresh");
        if (pullEventListener != null) {
            pullEventListener.onPullEvent(this, state, current);
        }
        if (state == State.RESET) {
            current = null;
        }
    }
}
