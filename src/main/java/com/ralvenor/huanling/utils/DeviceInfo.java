/*
 * Stores the Android ID, MAC address and WebView user agent in Preferences and requests the OAID,
 * each only while its stored value is empty, so repeated calls skip work already done.
 */
package com.ralvenor.huanling.utils;

import android.text.TextUtils;
import android.webkit.WebView;

import com.ralvenor.huanling.application.MyApplication;
import com.ralvenor.huanling.utils.oaid.OaIdUtil;

public class DeviceInfo {
    public static void getDeviceInfo(WebView webView) {
        if (TextUtils.isEmpty(Preferences.getPrefer().getString("UUID", ""))) {
            String androidId = SystemUtil.getAndroidId(MyApplication.getAppContext());
            // Stored even when empty, so a later call retries the lookup.
            Preferences.getPrefer().putString("UUID", androidId);
        }
        if (TextUtils.isEmpty(Preferences.getPrefer().getString("MAC", ""))) {
            String mac = MacUtil.getMac(MyApplication.getAppContext());
            if (!TextUtils.isEmpty(mac)) {
                Preferences.getPrefer().putString("MAC", mac);
            }
        }
        if (TextUtils.isEmpty(Preferences.getPrefer().getString("OAID", ""))) {
            //获取oaid
            if (MyApplication.getCurContext() != null) {
                // The OAID is requested here but not written by this method; the call is skipped
                // while no current context is set.
                OaIdUtil.getOaid(MyApplication.getCurContext());
            }
        }
        if (TextUtils.isEmpty(Preferences.getPrefer().getString("UA", ""))) {
            // The WebView is only needed for the user agent; null skips that step.
            if (webView != null) {
                String ua = webView.getSettings().getUserAgentString();

                if (!TextUtils.isEmpty(ua)) {
                    Preferences.getPrefer().putString("UA", ua);
                }
            }
        }
    }
}
