/*
 * Vertical LinearLayout that shows five adapter rows centred on the current index and changes that
 * index as the user drags. setViewAdapter must come before setCurrentItem or any touch, because
 * both read the adapter count. Each index change rebuilds the rows and calls the listener. Between
 * steps, the leftover drag scrolls the content so rows follow the finger.
 */
package com.velderen.falock.widget.dateDialog;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.velderen.falock.widget.dateDialog.adapters.WheelViewAdapter;

/**
 * 滚轮: 竖排显示适配器的 VISIBLE 项, 当前项居中, 上下拖动换项
 */
public class WheelView extends LinearLayout {

    private static final int VISIBLE = 5;

    private WheelViewAdapter adapter;
    /**
     * Adapter index of the middle row, clamped to 0 through count-1 by setCurrentItem.
     */
    private int current;
    // 每一行复用的项视图
    private View[] items = new View[VISIBLE];
    private OnWheelChangedListener listener;
    private float lastY;
    private float offset;

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setViewAdapter(WheelViewAdapter adapter) {
        this.adapter = adapter;
        items = new View[VISIBLE];
        // The index is cut to the new count without calling the listener, so index 30 with a
        // 30-item adapter becomes 29.
        current = Math.min(current, adapter.getItemsCount() - 1);
        rebuild();
    }

    public void setOnWheelChangedListener(OnWheelChangedListener listener) {
        this.listener = listener;
    }

    public int getCurrentItem() {
        return current;
    }

    public void setCurrentItem(int index) {
        // Out-of-range requests are clamped, so dragging past either end stops at the first or
        // last item. The listener fires only on a real change.
        index = Math.max(0, Math.min(index, adapter.getItemsCount() - 1));
        if (index != current) {
            current = index;
            rebuild();
            if (listener != null) {
                listener.onChanged(this);
            }
        }
    }

    private void rebuild() {
        removeAllViews();
        for (int i = 0; i < VISIBLE; i++) {
            // Row i asks for item current-2+i, so the current item sits in the middle row. Near
            // the ends this asks for indices below 0 or past the last item.
            View view = adapter.getItemView(current - VISIBLE / 2 + i, items[i], this);
            // A null view becomes an empty filler row so the middle row stays centred, and the
            // reuse slot keeps its old view.
            if (view == null) {
                view = new View(getContext());
            } else {
                items[i] = view;
            }
            addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Integer division gives whole-pixel rows, so a 250 px wheel has 50 px rows.
        float itemHeight = getHeight() / VISIBLE;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // 向下拖动露出前面的项
                offset += event.getY() - lastY;
                lastY = event.getY();
                // Each full row of drag moves one item. With 50 px rows, 120 px down gives 2
                // steps, the index falls by 2, and 20 px stays in offset.
                int steps = (int) (offset / itemHeight);
                if (steps != 0) {
                    offset -= steps * itemHeight;
                    setCurrentItem(current - steps);
                }
                // At either end the offset is zeroed so the content cannot be pulled past the
                // first or last item.
                if (current == 0 && offset > 0 || current == adapter.getItemsCount() - 1 && offset < 0) {
                    offset = 0;
                }
                scrollTo(0, (int) -offset);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // On release the leftover is rounded to the nearest row, so 30 of 50 px moves one
                // item and 20 px moves none. The content then snaps back.
                setCurrentItem(current - Math.round(offset / itemHeight));
                offset = 0;
                scrollTo(0, 0);
                break;
        }
        // Returning true keeps the move and up events of the gesture coming to this view.
        return true;
    }

    public interface OnWheelChangedListener {
        void onChanged(WheelView wheel);
    }
}
