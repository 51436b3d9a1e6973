package com.velderen.falock.widget;

import android.content.Context;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.velderen.falock.R;

/**
 * Activity content: a Toolbar on top and the activity's own layout under it. The Toolbar carries
 * the back arrow, so the action bar it becomes shows home as up until a screen turns that off.
 */
public class ActivityLayout {

    private LinearLayout contentView;
    private Toolbar toolbar;

    public ActivityLayout(Context context, int layoutId) {
        contentView = new LinearLayout(context);
        contentView.setOrientation(LinearLayout.VERTICAL);

        toolbar = new Toolbar(new ContextThemeWrapper(context, R.style.ThemeOverlay_AppCompat_Dark_ActionBar));
        toolbar.setBackgroundColor(context.getResources().getColor(R.color.colorPrimary));
        toolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_material);
        TypedValue value = new TypedValue();
        context.getTheme().resolveAttribute(R.attr.actionBarSize, value, true);
        int height = TypedValue.complexToDimensionPixelSize(value.data, context.getResources().getDisplayMetrics());
        contentView.addView(toolbar, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height));

        View content = LayoutInflater.from(context).inflate(layoutId, contentView, false);
        contentView.addView(content, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
    }

    public Toolbar getToolbar() {
        return toolbar;
    }

    public View getContentView() {
        return contentView;
    }
}
