package com.excelliance.lbsdk;

import android.app.Application;

/**
 * Stand-in for the Lebian update SDK, which no registry serves: it only keeps that the user
 * agreed to the privacy policy, and updates nothing.
 */
public class LebianSdk {

    public static void setPrivacyChecked(Application application) {
        application.getSharedPreferences("lebian_sdk", 0).edit().putBoolean("privacy_checked", true).apply();
    }
}
