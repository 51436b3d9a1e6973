/*
 * PopupWindow wrapping a ListView of SimpleLockInfo items through MyLockAdapter. show drops it
 * below an anchor view, and item clicks go to the listener set by setOnLockSelectListener.
 */
package com.velderen.falock.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.velderen.falock.adapter.MyLockAdapter;
import com.velderen.falock.bean.SimpleLockInfo;

import java.util.ArrayList;

/**
 * 锁列表弹窗: the user's locks in a list that drops down under the toolbar.
 */
public class LockListPopup extends PopupWindow {

    private ListView listView;

    public LockListPopup(Context context, ArrayList<SimpleLockInfo> locks) {
        super(context);
        listView = new ListView(context);
        listView.setAdapter(new MyLockAdapter(locks, context));
        setContentView(listView);
        // Full width, and only as tall as its rows need.
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // A background drawable lets outside touches dismiss the popup on older platform versions.
        setBackgroundDrawable(new ColorDrawable(0xFFFFFFFF));
        setOutsideTouchable(true);
        // Focusable lets the popup take the back key and dismiss itself.
        setFocusable(true);
    }

    public void setOnLockSelectListener(final OnLockSelectListener listener) {
        // Each call replaces the earlier item listener. Before any call, clicks do nothing.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                listener.onLockSelect(parent, view, position, id);
            }
        });
    }

    public void show(View anchor) {
        showAsDropDown(anchor);
    }

    public interface OnLockSelectListener {
        void onLockSelect(AdapterView<?> parent, View view, int position, long id);
    }
}
