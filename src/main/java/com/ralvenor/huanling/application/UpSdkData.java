/*
 * Redeclares some of SDKBase's empty static hooks: BuglyInit starts crash reporting, and the
 * register, login and pay hooks each pass a fixed code to WebViewActivity.updateReq.
 */
package com.ralvenor.huanling.application;

import android.app.Application;
import android.content.Context;

import com.tencent.bugly.crashreport.CrashReport;
import com.ralvenor.huanling.activity.WebViewActivity;
import com.ralvenor.huanling.utils.SDKBase;

/**
 * Static methods are hidden, not overridden, so a call made through the SDKBase type still runs
 * the empty base version.
 */
public class UpSdkData extends SDKBase {

    public static void BuglyInit(Context context) {
        WebViewActivity.updateReq(700);
        CrashReport.initCrashReport(context);
    }

    public static void sdkInit(Application application) {

    }

    public static void setPermission() {

    }

    public static void onLoginWX() {

    }

    public static void onRegister(String channel) {
        WebViewActivity.updateReq(771);
    }

    public static void onLogin(String channel) {
        WebViewActivity.updateReq(772);
    }

    public static void onPay(String orderId, int price) {
        WebViewActivity.updateReq(773);
    }
}
