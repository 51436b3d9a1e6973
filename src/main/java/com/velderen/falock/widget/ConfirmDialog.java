package com.velderen.falock.widget;

import android.app.AlertDialog;
import android.content.Context;

/**
 * 确认对话框: title, message and a negative and a positive button, each with its own listener.
 */
public class ConfirmDialog extends AlertDialog {

    public ConfirmDialog(Context context, String title, String message, String negativeText, String positiveText,
                         OnClickListener negativeListener, OnClickListener positiveListener) {
        super(context);
        setTitle(title);
        setMessage(message);
        setButton(BUTTON_NEGATIVE, negativeText, negativeListener);
        setButton(BUTTON_POSITIVE, positiveText, positiveListener);
    }

    public void showDialog() {
        show();
    }
}
