/*
 * Reports the top safe inset of the display cutout, in pixels, through a one-method listener.
 */
package com.ralvenor.huanling.utils;

import android.app.Activity;
import android.os.Build;
import android.view.DisplayCutout;
import android.view.View;
import android.view.WindowInsets;

/**
 * 刘海屏高度
 */
public class ISBangs {

    public interface INochHeightListener {
        void Height(int notch_height);
    }

    /**
     * 窗口显示后读取刘海高度，没有刘海为0；只回调一次
     */
    public static void nochHeight(Activity activity, final INochHeightListener listener) {
        final View decorView = activity.getWindow().getDecorView();
        // Posting waits until the decor view is attached, when root window insets can be read; the
        // listener then runs on the main thread.
        decorView.post(new Runnable() {
            @Override
            public void run() {
                int height = 0;
                // DisplayCutout exists from API 28; older devices and null insets report 0.
                if (Build.VERSION.SDK_INT >= 28) {
                    WindowInsets insets = decorView.getRootWindowInsets();
                    DisplayCutout cutout = insets == null ? null : insets.getDisplayCutout();
                    if (cutout != null) {
                        height = cutout.getSafeInsetTop();
                    }
                }
                listener.Height(height);
            }
        });
    }
}
