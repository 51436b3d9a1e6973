/*
 * Supplies a date wheel with the whole numbers from min to max inclusive, each shown with at least
 * two digits, and hands the item layout, its text view, the current index and the sizes 20 and 15
 * to the base adapter.
 */
package com.velderen.falock.widget.dateDialog.adapters;

import android.content.Context;

import com.velderen.falock.R;

import java.util.Locale;

/**
 * 数字滚轮适配器: min 到 max, 至少两位
 */
public class DateNumericAdapter extends AbstractTextWheelAdapter {

    private int min;
    private int max;

    public DateNumericAdapter(Context context, int min, int max, int current) {
        super(context, R.layout.item_date_picker, R.id.tv_date_item, current, 20, 15);
        this.min = min;
        this.max = max;
    }

    @Override
    public int getItemsCount() {
        // The count is inclusive: min 1 and max 12 give 12 items; max is not checked against min,
        // so max below min gives zero or a negative count.
        return max - min + 1;
    }

    @Override
    protected CharSequence getItemText(int index) {
        // Index 0 maps to min; with min 1, index 8 shows "09", while 2024 shows in full because
        // %02d only pads; Locale.US keeps the digits ASCII.
        return String.format(Locale.US, "%02d", min + index);
    }
}
