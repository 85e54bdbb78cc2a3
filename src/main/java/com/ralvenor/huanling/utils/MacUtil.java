/*
 * Tries WifiManager's connection info first, skipping null and the placeholder value; otherwise
 * formats the wlan0 interface's hardware address, and returns an empty string on any failure.
 */
package com.ralvenor.huanling.utils;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.net.NetworkInterface;

/**
 * Wi-Fi MAC 地址，取不到时为空
 */
public class MacUtil {
    // 系统不公开 MAC 时返回的固定值
    private static final String HIDDEN_MAC = "02:00:00:00:00:00";

    public static String getMac(Context context) {
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifiManager == null ? null : wifiManager.getConnectionInfo();
        if (info != null && info.getMacAddress() != null && !HIDDEN_MAC.equals(info.getMacAddress())) {
            return info.getMacAddress();
        }
        try {
            // getByName yields null when no interface has that name, which leads to the empty
            // result.
            NetworkInterface wlan = NetworkInterface.getByName("wlan0");
            byte[] address = wlan == null ? null : wlan.getHardwareAddress();
            if (address == null) {
                return "";
            }
            StringBuilder builder = new StringBuilder();
            for (byte b : address) {
                // Colon-separated lowercase hex; a negative byte such as -116 prints as 8c because
                // the formatter adds 256.
                builder.append(builder.length() == 0 ? "" : ":").append(String.format("%02x", b));
            }
            return builder.toString();
        } catch (Exception e) {
            return "";
        }
    }
}
