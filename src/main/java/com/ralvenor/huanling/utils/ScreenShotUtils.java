/*
 * Without storage write permission it only requests it with code 2 and returns, so the caller must
 * call again once granted. With it, the decor view is drawn into a bitmap handed to
 * SystemUtil.saveBitmap, and a toast reports whether a non-null result came back.
 */
package com.ralvenor.huanling.utils;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.app.ActivityCompat;
import android.view.View;

/**
 * 游戏截屏保存到相册
 */
public class ScreenShotUtils {
    // 请求码1由 WebViewActivity 用于保存账号密码
    public static final int REQUEST_CODE_SCREEN_SHOT = 2;

    public static void shotPermission(Activity activity) {
        if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_CODE_SCREEN_SHOT);
            return;
        }
        View decorView = activity.getWindow().getDecorView();
        // Width and height must be nonzero, so the window needs to be laid out first.
        Bitmap bitmap = Bitmap.createBitmap(decorView.getWidth(), decorView.getHeight(), Bitmap.Config.ARGB_8888);
        decorView.draw(new Canvas(bitmap));
        if (SystemUtil.saveBitmap(bitmap) != null) {
            ToastUtils.show("截屏已保存到相册");
        } else {
            ToastUtils.show("截屏保存失败");
        }
    }
}
