/*
 * Drives WebViewActivity through device-id storage, the phone-state permission, WeChat login and
 * binding, and storage-dependent image saving. It checks Preferences, toasts, the last URL loaded
 * into the game view and the records the GameServer got, matched by event number.
 */
package com.ralvenor.huanling.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.telephony.TelephonyManager;

import com.huanling.ottz.wxapi.WXEntryActivity;
import com.ralvenor.huanling.AppTestBase;
import com.ralvenor.huanling.application.Constants;
import com.ralvenor.huanling.utils.Preferences;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

public class DeviceAndAccountTest extends AppTestBase {

    /** WeChat's answer to the login request, handed to the app as the SDK hands it. */
    private void weChatAnswers(int errCode, String code) {
        Application app = RuntimeEnvironment.getApplication();
        // Serializes a login response into a bundle and sends it with the SDK's MMessageActV2,
        // which starts an activity intent aimed at WXEntryActivity; the test takes that intent
        // from the shadow application and builds the activity with it.
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = errCode;
        resp.code = code;
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = app.getPackageName();
        args.targetClassName = WXEntryActivity.class.getName();
        // The content URI names Constants.WX_APP_ID, the id WXEntryActivity passes to createWXAPI.
        args.content = "weixin://sendresp?appid=" + Constants.WX_APP_ID;
        args.bundle = new Bundle();
        args.bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
        resp.toBundle(args.bundle);
        assertTrue(MMessageActV2.send(app, args));
        Intent intent = shadowOf(app).getNextStartedActivity();
        // WXEntryActivity finishes inside onCreate, so the built activity must already be
        // finishing.
        assertTrue(Robolectric.buildActivity(WXEntryActivity.class, intent).setup().get().isFinishing());
    }

    @Test
    public void deviceInfoIsStoredAndReportedAfterThePrompt() throws Exception {
        launch(2);
        String gg = report("/api/gg");
        Preferences prefer = Preferences.getPrefer();
        // ANDROID_ID and MAC come back exactly as phone() set them; OAID and UA only need to
        // exist.
        assertEquals(ANDROID_ID, prefer.getString("UUID", ""));
        assertEquals(MAC, prefer.getString("MAC", ""));
        assertFalse(prefer.getString("OAID", "").isEmpty());
        assertFalse(prefer.getString("UA", "").isEmpty());
        for (String field : new String[]{"uuid", "mac", "oaid", "ua"}) {
            // Each field name uppercased is its Preferences key, e.g. uuid checks for
            // uuid=a1b2c3d4e5f60718 in the report.
            assertTrue(gg, gg.contains(field + "=" + prefer.getString(field.toUpperCase(), "")));
        }
    }

    @Test
    public void phoneStateGrantedReadsTheImeiAndRefusedIsReported() throws Exception {
        WebViewActivity activity = launchGame();
        Application app = RuntimeEnvironment.getApplication();
        // No permission dialog is answered under Robolectric, so the test grants in the shadow and
        // calls onRequestPermissionsResult itself with request code 1.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setImei("861234567890123");
        String[] phoneState = {Manifest.permission.READ_PHONE_STATE};
        shadowOf(app).grantPermissions(phoneState);
        activity.onRequestPermissionsResult(1, phoneState, new int[]{PackageManager.PERMISSION_GRANTED});
        // A granted result must put the IMEI straight into Preferences and send reports 730 and
        // 731.
        assertEquals("861234567890123", Preferences.getPrefer().getString("IMEI", ""));
        waitForReport("event=730");
        waitForReport("event=731");

        shadowOf(app).denyPermissions(phoneState);
        // A denial must be reported as 732.
        activity.onRequestPermissionsResult(1, phoneState, new int[]{PackageManager.PERMISSION_DENIED});
        waitForReport("event=732");
    }

    @Test
    public void weChatLoginAndBinding() throws Exception {
        WebViewActivity activity = launchGame();
        // With no WeChat app installed under Robolectric, a login request only toasts and reports
        // 762.
        fromGame(activity, "postMessage", "{\"type\":\"wxLogin\",\"param\":\"\"}");
        assertEquals("您的设备未安装微信客户端", ShadowToast.getTextOfLatestToast());
        waitForReport("event=762");

        weChatAnswers(BaseResp.ErrCode.ERR_OK, "login-code");
        // An ERR_OK answer after a login request must reach the page as wxLoginCallBack with the
        // code.
        assertEquals("javascript:wxLoginCallBack(\"login-code\")", shadowOf(gameView(activity)).getLastLoadedUrl());
        waitForReport("event=764");

        // An actionReport with param type 4 turns the next ERR_OK into a bind: the callback gets
        // the code and the app id separated by a space.
        fromGame(activity, "postMessage", "{\"type\":\"actionReport\",\"param\":{\"type\":\"4\"}}");
        weChatAnswers(BaseResp.ErrCode.ERR_OK, "bind-code");
        assertEquals("javascript:wxBindCallBack(\"bind-code " + Constants.WX_APP_ID + "\")",
                shadowOf(gameView(activity)).getLastLoadedUrl());
        waitForReport("event=768");

        // Cancelling sends no code and must be reported as 765.
        weChatAnswers(BaseResp.ErrCode.ERR_USER_CANCEL, null);
        waitForReport("event=765");
    }

    @Test
    public void screenshotAndAccountImageNeedTheStoragePermission() throws Exception {
        WebViewActivity activity = launchGame();
        File dcim = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        // Without the permission, the first screenshot only requests it and writes nothing.
        fromGame(activity, "postMessage", "{\"type\":\"actionScreenShot\",\"param\":\"\"}");
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        assertEquals(0, dcim.list().length);

        String[] storage = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(storage);
        // After granting, the same message saves one file and toasts success.
        fromGame(activity, "postMessage", "{\"type\":\"actionScreenShot\",\"param\":\"\"}");
        assertEquals("截屏已保存到相册", ShadowToast.getTextOfLatestToast());
        assertEquals(1, dcim.list().length);

        fromGame(activity, "postMessage", "{\"type\":\"saveAccount\",\"param\":{\"acc\":\"player1\",\"pwd\":\"secret\"}}");
        // Saving the account asks for storage with request code 1, unlike the screenshot's code 2.
        assertEquals(1, shadowOf(activity).getLastRequestedPermission().requestCode);
        activity.onRequestPermissionsResult(1, storage, new int[]{PackageManager.PERMISSION_GRANTED});
        // Waits for the success toast instead of checking right away.
        waitFor(() -> "账号密码已截屏保存到相册!".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(2, dcim.list().length);
        // The last broadcast must be a media-scanner request for the saved file, whose decoded
        // image is 480 pixels wide.
        Intent scan = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(
                shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().size() - 1);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        Bitmap image = BitmapFactory.decodeFile(scan.getData().getPath());
        assertEquals(480, image.getWidth());
    }
}
