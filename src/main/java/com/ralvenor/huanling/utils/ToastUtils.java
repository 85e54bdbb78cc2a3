/*
 * Shows short toasts with the application context; showSafely only queues show on the main
 * handler, so it returns before the toast appears.
 */
package com.ralvenor.huanling.utils;

import android.widget.Toast;

import com.ralvenor.huanling.application.MyApplication;

public class ToastUtils {
    /**
     * 主线程中调用
     */
    public static void show(String msg) {
        Toast.makeText(MyApplication.getAppContext(), msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * 任意线程中调用
     */
    public static void showSafely(final String msg) {
        MyApplication.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                show(msg);
            }
        });
    }
}
