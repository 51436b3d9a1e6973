/*
 * Dialog with five WheelViews for year, month, day, hour and minute; the last two are hidden when
 * showTime is false. mins holds each wheel's first value, and a wheel's value is its index plus
 * that minimum. Any wheel change rebinds that wheel's adapter, and a year or month change rebinds
 * the day wheel first so its range follows the month length. Confirm formats the values and hands
 * the text to the listener without closing the dialog, so a listener must be set before confirm is
 * pressed.
 */
package com.velderen.falock.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.velderen.falock.R;
import com.velderen.falock.widget.dateDialog.WheelView;
import com.velderen.falock.widget.dateDialog.adapters.DateNumericAdapter;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Locale;

/**
 * 日期选择弹窗: 年/月/日(/时/分)滚轮, 确定时回调 "yyyy-MM-dd HH:mm" 或 "yyyy-MM-dd"
 * (关闭由调用者决定)
 */
public class DatePickerDialog extends Dialog implements View.OnClickListener, WheelView.OnWheelChangedListener {

    // 可选年份: 今年前后各 YEARS 年
    private static final int YEARS = 10;

    private boolean showTime;
    private TextView tvTitle;
    // 年, 月, 日, 时, 分
    private WheelView[] wheels = new WheelView[5];
    private int[] mins;
    private DatePickerListener listener;

    public DatePickerDialog(Context context) {
        this(context, true);
    }

    public DatePickerDialog(Context context, boolean showTime) {
        super(context);
        this.showTime = showTime;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_date_picker);
        getWindow().setBackgroundDrawable(new ColorDrawable(0xFFFFFFFF));
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        tvTitle = (TextView) findViewById(R.id.tv_picker_title);
        findViewById(R.id.tv_picker_cancel).setOnClickListener(this);
        findViewById(R.id.tv_picker_confirm).setOnClickListener(this);

        Calendar now = Calendar.getInstance();
        // For a current year Y, years start at Y-10. Month and day start at 1, and hour and minute
        // at 0.
        mins = new int[]{now.get(Calendar.YEAR) - YEARS, 1, 1, 0, 0};
        int[] values = {now.get(Calendar.YEAR), now.get(Calendar.MONTH) + 1, now.get(Calendar.DAY_OF_MONTH),
                now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE)};
        int[] ids = {R.id.wheel_year, R.id.wheel_month, R.id.wheel_day, R.id.wheel_hour, R.id.wheel_minute};
        // Every wheel is found and bound before any setCurrentItem below. setCurrentItem reads the
        // adapter count and can call onChanged, which reads other wheels.
        for (int i = 0; i < wheels.length; i++) {
            wheels[i] = (WheelView) findViewById(ids[i]);
            bind(i);
            wheels[i].setOnWheelChangedListener(this);
        }
        for (int i = 0; i < wheels.length; i++) {
            // Indices are offsets from the minimum, so month 7 becomes index 6. Year and month are
            // set before the day, so by then the day wheel has the right month length.
            wheels[i].setCurrentItem(values[i] - mins[i]);
        }
        if (!showTime) {
            wheels[3].setVisibility(View.GONE);
            wheels[4].setVisibility(View.GONE);
        }
    }

    @Override
    public void setTitle(CharSequence title) {
        tvTitle.setText(title);
    }

    public void setListener(DatePickerListener listener) {
        this.listener = listener;
    }

    public void showPicker() {
        // showAtLocation ignores its parent, so null is enough here.
        showAtLocation(null, Gravity.BOTTOM, 0, 0);
    }

    // 弹窗贴在所属界面窗口的 gravity 处, parent 只为与 PopupWindow 同样的调用形式
    public void showAtLocation(View parent, int gravity, int x, int y) {
        // Gravity and offsets go into the window attributes before show, which for showPicker
        // places the dialog at the bottom.
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.gravity = gravity;
        params.x = x;
        params.y = y;
        getWindow().setAttributes(params);
        show();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_picker_cancel) {
            dismiss();
            return;
        }
        // Any click other than cancel counts as confirm. Locale.US keeps the digits ASCII, and
        // month 3 with day 5 becomes 03-05.
        String date = String.format(Locale.US, "%d-%02d-%02d", value(0), value(1), value(2));
        if (showTime) {
            date += String.format(Locale.US, " %02d:%02d", value(3), value(4));
        }
        listener.onDateSelected(date);
    }

    @Override
    public void onChanged(WheelView wheel) {
        // The wheel's place in the array tells which field changed, with 0 and 1 being year and
        // month.
        int i = Arrays.asList(wheels).indexOf(wheel);
        if (i < 2) {
            // 天数随年月变化
            bind(2);
        }
        bind(i);
    }

    // 换上以当前项为选中项的适配器, 选中项才会放大变色
    private void bind(int i) {
        int max;
        if (i == 0) {
            // The year range is 2 * YEARS + 1 values, from Y-10 to Y+10 inclusive.
            max = mins[0] + 2 * YEARS;
        } else if (i == 1) {
            max = 12;
        } else if (i == 2) {
            Calendar calendar = Calendar.getInstance();
            // clear drops all other fields so only year and month set the length; February of a
            // leap year gives 29.
            calendar.clear();
            calendar.set(value(0), value(1) - 1, 1);
            max = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        } else {
            max = i == 3 ? 23 : 59;
        }
        // The index is cut to the new range, so day 31 (index 30) becomes day 30 when the month
        // has 30 days.
        int current = Math.min(wheels[i].getCurrentItem(), max - mins[i]);
        wheels[i].setViewAdapter(new DateNumericAdapter(getContext(), mins[i], max, current));
    }

    private int value(int i) {
        return mins[i] + wheels[i].getCurrentItem();
    }

    public interface DatePickerListener {
        void onDateSelected(String date);
    }
}
