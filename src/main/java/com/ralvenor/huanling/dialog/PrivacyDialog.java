/*
 * Builds an untitled dialog from a layout id chosen by the constructor; the public constructor
 * uses dialog_privacy.
 */
package com.ralvenor.huanling.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;

import com.ralvenor.huanling.R;

/**
 * 隐私协议弹窗，只能通过按钮关闭
 */
public class PrivacyDialog extends Dialog {

    public PrivacyDialog(Context context) {
        this(context, R.layout.dialog_privacy);
    }

    protected PrivacyDialog(Context context, int layoutId) {
        super(context);
        // Must come before setContentView, since window features cannot be requested once content
        // is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(layoutId);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }
}
