/*
 * Declares the SDK hook points as static methods with empty bodies, so calling any of them does
 * nothing unless a subclass hides it with a static method of the same signature, as UpSdkData does
 * for some.
 */
package com.ralvenor.huanling.utils;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

public class SDKBase {

    public static void BuglyInit(Context context) {


    }

    public static void sdkInit(Application application) {

    }

    public static void setPermission() {

    }

    public static void onLoginWX() {
    }

    public static void onRegister(String channel) {

    }

    public static void onLogin(String channel) {

    }

    public static void onPay(String orderId, int price) {

    }


    public static void setPrivacyStatus() {

    }

    public static void setUserId(String user) {

    }

    public static void setOaId(String oaId) {

    }


    public static void touTiaoInit(Activity activity) {

    }
}
