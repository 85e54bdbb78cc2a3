/*
 * Grabs the first child of the activity's content frame once, and on each
 * possiblyResizeChildOfContent call sets its layout height to the window's visible height; the
 * caller decides when to call it.
 */
package com.ralvenor.huanling.utils;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * 全屏时软键盘遮挡输入框：内容高度跟随可见高度
 */
public class AndroidBug5497Workaround2 {
    private final View childOfContent;

    public static AndroidBug5497Workaround2 getInstance(Activity activity) {
        return new AndroidBug5497Workaround2(activity);
    }

    private AndroidBug5497Workaround2(Activity activity) {
        FrameLayout content = activity.findViewById(android.R.id.content);
        // setContentView must already have run, or there is no child to hold.
        childOfContent = content.getChildAt(0);
    }

    public void possiblyResizeChildOfContent() {
        Rect rect = new Rect();
        childOfContent.getWindowVisibleDisplayFrame(rect);
        int usableHeight = rect.bottom - rect.top;
        ViewGroup.LayoutParams params = childOfContent.getLayoutParams();
        // Relayout is requested only on change, so repeated calls with the same visible height do
        // nothing.
        if (params.height != usableHeight) {
            params.height = usableHeight;
            childOfContent.requestLayout();
        }
    }
}
