package com.ralvenor.huanling.http;

import android.content.Context;

public class DownImg {
    public static void downloadFile(Context context) {
    }
}
