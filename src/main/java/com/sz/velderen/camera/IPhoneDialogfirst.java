/*
 * Dialog that shows the guideview layout under the given theme and adds no behaviour of its own.
 */
package com.sz.velderen.camera;

import android.app.Dialog;
import android.content.Context;

import com.sz.velderen.R;

/**
 * 首次使用的全屏引导对话框：viewpager 放引导图，bottom_two 里是 guide1（关闭）和 guide_delete（不再提示）
 */
public class IPhoneDialogfirst extends Dialog {

    public IPhoneDialogfirst(Context context, int theme) {
        super(context, theme);
        setContentView(R.layout.guideview);
    }
}
