/*
 * The showToast methods are aliases of show. show uses the short duration and showLong the long
 * one.
 */
package com.velderen.falock.widget;

import android.content.Context;
import android.widget.Toast;

/**
 * Toasts shown through the application context.
 */
public class ToastUtils {

    public static void show(Context context, int resId) {
        show(context, context.getString(resId));
    }

    public static void show(Context context, String text) {
        // Using the application context keeps the toast from holding onto an Activity that may
        // close.
        Toast.makeText(context.getApplicationContext(), text, Toast.LENGTH_SHORT).show();
    }

    public static void showToast(Context context, int resId) {
        show(context, resId);
    }

    public static void showToast(Context context, String text) {
        show(context, text);
    }

    public static void showLong(Context context, int resId) {
        Toast.makeText(context.getApplicationContext(), resId, Toast.LENGTH_LONG).show();
    }
}
