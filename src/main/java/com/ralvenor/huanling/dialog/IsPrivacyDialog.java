/*
 * Same untitled, non-cancelable setup as PrivacyDialog, differing only in its dialog_is_privacy
 * layout.
 */
package com.ralvenor.huanling.dialog;

import android.content.Context;

import com.ralvenor.huanling.R;

/**
 * 不同意隐私协议后的二次确认弹窗
 */
public class IsPrivacyDialog extends PrivacyDialog {

    public IsPrivacyDialog(Context context) {
        super(context, R.layout.dialog_is_privacy);
    }
}
