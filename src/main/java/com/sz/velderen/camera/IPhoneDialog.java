/*
 * Dialog that only forwards a theme to Dialog.
 */
package com.sz.velderen.camera;

import android.app.Dialog;
import android.content.Context;

public class IPhoneDialog extends Dialog {

    public IPhoneDialog(Context context, int theme) {
        super(context, theme);
    }
}
