/*
 * Hosts the H5 game in a bridge WebView and connects page messages to native services: WeChat
 * login, event reporting, clipboard, screenshots and saving account credentials as an image.
 * onCreate waits for the notch height before loadWebUrl builds the game URL with device and
 * channel parameters, while initViews wires the views and the retry tap. Page messages arrive in
 * DataListener and are dispatched by substring or by a JSON "type" field, and WeChat results come
 * back through EventBus into onMessage, which calls JavaScript callbacks on the page. Device
 * identifiers live in static fields that setIMEI fills lazily from Preferences before each report.
 * Load failures either show an error panel or start a once-a-second retry timer that reloads the
 * page on the main thread once a ping succeeds.
 */
package com.ralvenor.huanling.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.orhanobut.logger.Logger;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.ralvenor.huanling.R;
import com.ralvenor.huanling.application.Constants;
import com.ralvenor.huanling.application.EventBusEvent;
import com.ralvenor.huanling.application.MyApplication;
import com.ralvenor.huanling.application.UpSdkData;
import com.ralvenor.huanling.http.HttpRequestFactory;
import com.ralvenor.huanling.utils.ISBangs;
import com.ralvenor.huanling.utils.Preferences;
import com.ralvenor.huanling.utils.ScreenShotUtils;
import com.ralvenor.huanling.utils.SystemUtil;
import com.ralvenor.huanling.utils.ToastUtils;
import com.ralvenor.tzlibrary.View.IMyBridgeWebViewListener;
import com.ralvenor.tzlibrary.View.IMyWebViewListener;
import com.ralvenor.tzlibrary.View.MyWebView;
import com.ralvenor.tzlibrary.utils.ImgValues;

import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class WebViewActivity extends BaseActivity implements IMyBridgeWebViewListener, IMyWebViewListener, SystemUtil.IImgSaveLisener {

    /**
     * Second WebView that only takes payment pages: URLs containing the qidian admin host, and
     * actionPayFun messages whose param type is "2".
     */
    private MyWebView payWebview;
    /**
     * Static so that updateReq and setIMEI, which are static, can read it; set by getIMEI or
     * restored from Preferences, and stays empty when unavailable.
     */
    public static String imei = "";
    private static String oaid, oaid_two, mac, ua;
    /**
     * Set by actionReport type "4" so the next WeChat result in onMessage goes to wxBindCallBack
     * instead of wxLoginCallBack; cleared after that single use.
     */
    private boolean isBindWx = false;

    private FrameLayout webSplash;
    /**
     * Non-null only while a retry is running, so it also serves as the "retry active" flag checked
     * by loadErrorListener and the handler.
     */
    private Timer timer;
    private RelativeLayout errorShow;
    /**
     * acc and psd hold credentials between a saveAccount message and the storage-permission result
     * that draws them; a non-empty loadErrorMsg keeps the splash visible in loadFinish.
     */
    private String acc, psd, loadErrorMsg;
    private IWXAPI api;

    @Override
    public int getLayoutId() {
        return R.layout.activity_web_view;
    }

    @Override
    public void initViews() {
        MyApplication.curContext = this;
        webSplash = findViewById(R.id.web_splash);
        payWebview = findViewById(R.id.pay_webview);
        myWebview = findViewById(R.id.webview);
        errorShow = findViewById(R.id.web_error_ll);
        loading = findViewById(R.id.loading);
        errorShow.setVisibility(View.INVISIBLE);
        myWebview.setiMyBridgeWebViewListener(this);
        payWebview.setListener(this);
        payWebview.getSettings().setJavaScriptEnabled(true);
        myWebview.getSettings().setJavaScriptEnabled(true);
        // Retry tap: shows the splash again and hides the error panel before reloading, so the
        // splash covers the page until loadFinish hides it.
        findViewById(R.id.web_error_text).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                webSplash.setVisibility(View.VISIBLE);
                errorShow.setVisibility(View.INVISIBLE);
                myWebview.reload();
            }
        });
        updateReq(722);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        keyboardListener();
        ImgValues.readAssetsTxt(this);
        // The game URL carries notch_height, so the page is loaded only from this callback, after
        // the height is known, not directly in onCreate.
        ISBangs.nochHeight(this, new ISBangs.INochHeightListener() {
            @Override
            public void Height(int notch_height) {
                WebViewActivity.this.notch_height = notch_height;
                loadWebUrl();
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Request code 1 is shared by the phone-state and storage requests, so the branch is
        // chosen by the first permission name; grantResults is not read, and getIMEI checks the
        // grant itself.
        if (requestCode == 1) {
            if (permissions.length != 0) {
                if (permissions[0].equals(Manifest.permission.READ_PHONE_STATE)) {
                    updateReq(730);
                    getIMEI();
                }
                if (permissions[0].equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    // Draws acc and psd, stored by the saveAccount message, onto an image;
                    // savePath receives the saved file path.
                    SystemUtil.ImgTask task = new SystemUtil.ImgTask(getApplicationContext(), R.drawable.acc_pwd, acc, psd);
                    task.setListener(this);
                    task.execute();
                }
            }
        }
    }

    /**
     * SDK初始化接口
     */
    @Override
    public void tzPermissions() {
        super.tzPermissions();
        // sendWx dereferences api, so this must have run before any WeChat login or bind request.
        api = WXAPIFactory.createWXAPI(this, Constants.WX_APP_ID, false);
        api.registerApp(Constants.WX_APP_ID);
        updateInfo();
        updateGGInfo();
    }

    private void initSdks() {
        updateReq(731);
    }

    private void sendWx() {
        updateReq(761);
        if (!api.isWXAppInstalled()) {
            updateReq(762);
            ToastUtils.show("您的设备未安装微信客户端");
            return;
        }
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "wechat_sdk_demo_test";
        api.sendReq(req);
    }

    @Override
    public void loadErrorListener(String msg) {
        updateReq(753);
        loadErrorMsg = "";
        // Only these two disconnect errors show the error panel, and only once; if it is already
        // visible the method returns before the access-denied check.
        if (!TextUtils.isEmpty(msg) && (msg.equals("net::ERR_INTERNET_DISCONNECTED") || msg.equals("net::ERR_CONNECTION_ABORTED"))) {
            if (errorShow.getVisibility() == View.VISIBLE) {
                return;
            }
            errorShow.setVisibility(View.VISIBLE);
        }
        // Access-denied starts a retry that polls every second after a one-second delay; the null
        // check keeps repeated errors from starting a second timer.
        if (msg.equals("net::ERR_NETWORK_ACCESS_DENIED")) {
            loadErrorMsg = msg;
            if (timer == null) {
                timer = new Timer();
                timer.schedule(new RetryTask(), 1000, 1000);
            }
        }
    }

    @Override
    public void loadFinish(String url) {
        Logger.i("打包数据确认6-->load url end-->"+url);
        // When an access-denied error is pending, the splash stays up until the retry reload
        // clears loadErrorMsg and a later load finishes.
        if (TextUtils.isEmpty(loadErrorMsg)) {
            webSplash.setVisibility(View.GONE);
        }
        // Replays saved login data on every finished load, including reloads.
        toJsSaveLogin();

        updateReq(752);
    }

    @Override
    public void LogListener(String msg) {
    }

    @Override
    public void DataListener(String msg) {
        Logger.i("H5---->" + msg);
        // Plain URLs are matched by substring before any JSON parsing, so a WeChat auth URL starts
        // login and a qidian URL opens in the payment view.
        if (msg.contains("login/wechat") || msg.contains("https://open.weixin.qq.com")) {
            sendWx();
        } else if (msg.contains("https://admin.qidian.qq.com")) {
            payWebview.loadUrl(msg);
        } else {
            try {
                JSONObject jsonObject = new JSONObject(msg);
                String type = jsonObject.optString("type", "");
                String param = jsonObject.optString("param", "");

                // param is read twice: as text for types that forward it whole, and as an object
                // for its fields. If it is missing or not an object, an empty object gives the
                // defaults "" and price 1.
                JSONObject paramJson = jsonObject.optJSONObject("param");
                if (paramJson == null) paramJson = new JSONObject();
                String acc = paramJson.optString("acc", "");
                String psd = paramJson.optString("pwd", "");
                String ty = paramJson.optString("type", "");
                String data = paramJson.optString("data", "");
                int price = paramJson.optInt("price", 1);

                // Example: {"type":"actionReport","param":{"type":"3","data":"d","price":6}}
                // reaches case "3" and calls UpSdkData.onPay("d", 6). Unknown types are ignored.
                if ("wxLogin".equals(type)) {
                    if(!isFastMultiClick(myWebview)){
                        sendWx();
                    }
                } else if ("actionLogin".equals(type)) {//上报登录
                    UpSdkData.onLogin(param);
                } else if ("actionRegister".equals(type)) {//上报注册
                    UpSdkData.onRegister(param);
                } else if ("actionPay".equals(type)) {//上报支付
                    UpSdkData.onPay(data, price);
                } else if ("actionLoginData".equals(type)) {//保存登录数据
                    Preferences.getPrefer().putString("LOGIN_DATA", param);
                } else if ("actionScreenShot".equals(type)) {//截屏
                    ScreenShotUtils.shotPermission(this);
                } else if ("actionCopy".equals(type)) {//复制
                    saveDataToClip(param);
                } else if ("actionPayFun".equals(type)) {
                    if (ty.equals("2")) {
                        String url = paramJson.optString("url", "");
                        payWebview.loadUrl(url);
                    }
                } else if ("actionReport".equals(type)) {//上报数据
                    switch (ty) {
                        case "1"://注册
                            Logger.i("打包数据确认7-->上报注册");
                            UpSdkData.onRegister(data);
                            break;
                        case "2"://登陆
                            Logger.i("打包数据确认8-->上报登录");
                            UpSdkData.onLogin(data);
                            break;
                        case "3"://支付
                            Logger.i("打包数据确认9-->上报支付--" + price);
                            UpSdkData.onPay(data, price);
                            break;
                        case "4"://点击微信，需要绑定
                            isBindWx = true;
                            sendWx();
                            break;
                    }
                } else if ("saveAccount".equals(type)) {//保存账号密码
                    // The permission result arrives asynchronously, so storing acc and psd right
                    // after the request still makes them available when onRequestPermissionsResult
                    // runs.
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                    this.acc = acc;
                    this.psd = psd;
                } else if ("reportRoleInfo".equals(type)) {//上传角色信息
                    startDownResources();
                } else if ("cacleFileInfo".equals(type)) {
                }

            } catch (JSONException e) {
                // Malformed JSON is only logged; the message is dropped.
                e.printStackTrace();
            }
        }
    }

    @Override
    public void ToastListener(String msg) {
        ToastUtils.show(msg);
    }

    /**
     * Runs on the Timer thread, so it only pings and then posts to the main-looper handler, which
     * does the WebView reload on the UI thread.
     */
    private class RetryTask extends TimerTask {
        @Override
        public void run() {
            if (!SystemUtil.ping()) {
                return;
            }
            Message message = handler.obtainMessage();
            message.what = 1;
            message.obj = "";
            message.sendToTarget();   //发送消息
        }
    }

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // Several messages may be queued before the timer is cancelled; the null check makes
            // only the first one reload, and later ones do nothing.
            if (timer != null) {
                loadErrorMsg = "";
                timer.cancel();
                timer = null;
                myWebview.reload();
            }
        }
    };

    protected void saveDataToClip(String text) {
        ClipboardManager clipboardManager = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        ClipData clipData = ClipData.newPlainText("Label", text);
        clipboardManager.setPrimaryClip(clipData);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        destroyWebView();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessage(EventBusEvent messageEvent) {
        switch (messageEvent.what) {
            case 1://微信登录
                hideBottomUIMenu();
                String code = (String) messageEvent.obj;
                if (isBindWx) {
                    // For binding, the page receives the code and the app id joined by one space,
                    // for example "abc wxid".
                    String url = code + " " + Constants.WX_APP_ID;
                    myWebview.loadUrl("javascript:wxBindCallBack(" + toJsString(url) + ")");
                    isBindWx = false;
                    updateReq(768);
                } else {
                    myWebview.loadUrl("javascript:wxLoginCallBack(" + toJsString(code) + ")");
                    updateReq(764);
                    UpSdkData.onLoginWX();
                }

                break;
            case 2:
                updateReq(765);
                break;
            case 3:
                updateReq(766);
                break;
            case 4:
                updateReq(767);
                break;
        }
    }

    public void toJsSaveLogin() {
        if(myWebview==null){
            return;
        }
        // LOGIN_DATA is written by the actionLoginData message and handed back to the page through
        // getLoginDataCallBack.
        String data = Preferences.getPrefer().getString("LOGIN_DATA", "");
        if (!TextUtils.isEmpty(data)) {
            myWebview.loadUrl("javascript:getLoginDataCallBack(" + toJsString(data) + ")");
        } else {
            hideBottomUIMenu();
        }
    }

    private static String toJsString(String value) {
        return JSONObject.quote(value).replace("%", "\\u0025");
    }

    /**
     * Static and synchronized on the class; it loads the identifiers first so each report sends
     * the current uuid and ext.
     */
    public static synchronized void updateReq(int event) {
        setIMEI();
        HttpRequestFactory.updateReq(uuid, ext, event, null);
    }

    private void updateInfo() {
        setIMEI();
        HttpRequestFactory.updateInfo(imei, ext, uuid, null);
    }

    private void updateGGInfo() {
        setIMEI();
        HttpRequestFactory.upGGData(imei, uuid, oaid_two, oaid, mac, ext, ua);
    }

    /**
     * Each identifier is read from Preferences only while it is still empty, so later calls cost
     * nothing once the fields are filled.
     */
    private static void setIMEI() {
        if (TextUtils.isEmpty(imei)) {
            imei = Preferences.getPrefer().getString("IMEI", "");
        }
        if (TextUtils.isEmpty(uuid)) {
            uuid = Preferences.getPrefer().getString("UUID", "");
        }

        if (TextUtils.isEmpty(mac)) {
            mac = Preferences.getPrefer().getString("MAC", "");
        }

        if (TextUtils.isEmpty(oaid)) {
            oaid = Preferences.getPrefer().getString("OAID", "");
        }

        if (!TextUtils.isEmpty(oaid)) {
            UpSdkData.setOaId(oaid);
        }

        if (TextUtils.isEmpty(oaid_two)) {
            oaid_two = Preferences.getPrefer().getString("OAID_TWO", "");
        }
        if (TextUtils.isEmpty(ua)) {
            ua = Preferences.getPrefer().getString("UA", "");
        }
        if (TextUtils.isEmpty(ext)) {
            ext = Preferences.getPrefer().getString("EXT", "");
        }

        // ext is derived once and then saved. It uses the MD5 of oaid if present, else the MD5 of
        // mac unless the mac contains 00:00:00:00, else the current millis followed by a random
        // value from 0 to 6666665. For example, millis 123 and random 45 give "12345".
        if (TextUtils.isEmpty(ext)) {
            if (!TextUtils.isEmpty(oaid)) {
                ext = SystemUtil.toMD5(oaid);
            } else if (!TextUtils.isEmpty(mac) && !mac.contains("00:00:00:00")) {
                ext = SystemUtil.toMD5(mac);
            } else {
                Random rand = new Random();
                ext = System.currentTimeMillis() + "" + rand.nextInt(6666666);
            }
            Preferences.getPrefer().putString("EXT", ext);
        }
    }

    private void loadWebUrl() {
        updateReq(751);
        loadErrorMsg = "";
        String url = Constants.WEB_GAME_URL;
        // Any base URL without the production prefix triggers a long toast showing the address in
        // use.
        if (!url.startsWith("https://pt.webgame.example")) {
            Toast.makeText(this, "现在是测试地址：" + url, Toast.LENGTH_LONG).show();
        }
        Uri.Builder builder = Uri.parse(url).buildUpon();
        builder.appendQueryParameter("platform", "android");
        builder.appendQueryParameter("app_id", Constants.APP_ID);
        builder.appendQueryParameter("channel_id", Constants.CHANNEL_ID);
        builder.appendQueryParameter("notch_height", String.valueOf(notch_height));
        builder.appendQueryParameter("bottom_height", "0");

        // The page's uuid parameter is ext when set, else uuid, matching the user id given to
        // UpSdkData below.
        if (!TextUtils.isEmpty(ext)) {
            builder.appendQueryParameter("uuid", ext);
        } else {
            builder.appendQueryParameter("uuid", uuid);
        }
        builder.appendQueryParameter("phone_model", "");
        builder.appendQueryParameter("sys_ver", "");
        builder.appendQueryParameter("tz_kefu_qq", "onLine");

        String cpuName = SystemUtil.getCpuName();
        if (TextUtils.isEmpty(cpuName)) {
            builder.appendQueryParameter("cpu_name", "");
        } else {
            // Spaces are stripped from the CPU name, for example "A B" becomes "AB"; an empty name
            // is still sent as an empty parameter.
            builder.appendQueryParameter("cpu_name", cpuName.replaceAll(" ", ""));
        }

        String urlStr = builder.toString();
        Logger.i("打包数据确认3-->load url start--"+urlStr);
        Logger.i("打包数据确认4-->游戏Id--"+Constants.APP_ID);
        Logger.i("打包数据确认5-->CPS_ID--"+Constants.CHANNEL_ID);
        webSplash.setVisibility(View.VISIBLE);
        // myWebview is set to null by destroyWebView, so a late callback after destroy reports an
        // event instead of loading.
        if (myWebview != null) {
            myWebview.loadUrl(urlStr);
        } else {
            updateReq(754);
        }
        if (!TextUtils.isEmpty(ext)) {
            UpSdkData.setUserId(ext);
        } else {
            UpSdkData.setUserId(uuid);
        }
    }

    /**
     * Clears history and cache and loads about:blank before dropping the reference; toJsSaveLogin
     * and loadWebUrl check for null afterwards.
     */
    public void destroyWebView() {
        if (null != myWebview) {
            myWebview.clearHistory();
            myWebview.clearCache(true);
            myWebview.loadUrl("about:blank");
            myWebview.freeMemory();
            myWebview.pauseTimers();
            myWebview = null;
        }
    }

    /**
     * Does not call super, so the back key never closes the activity.
     */
    @Override
    public void onBackPressed() {

    }

    private void getIMEI() {
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
            TelephonyManager mTelephonyMgr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
            try {
                // getImei is called by reflection, and any failure leaves imei empty. Only a
                // successful read is saved to Preferences.
                imei = (String) mTelephonyMgr.getClass().getMethod("getImei").invoke(mTelephonyMgr);
                Preferences.getPrefer().putString("IMEI", imei);
            } catch (Exception ex) {
                imei = "";
            }
        } else {
            updateReq(732);
            imei = "";
        }
        // Runs whether or not the permission was granted or the read succeeded.
        initSdks();
    }

    @Override
    public void savePath(String path) {
        if (TextUtils.isEmpty(path)) {
            return;
        }
        // The media-scan broadcast makes the saved credentials image appear in the gallery.
        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + path)));
        ToastUtils.showSafely("账号密码已截屏保存到相册!");
    }

    @Override
    protected void onResume() {
        super.onResume();
        updateReq(781);
    }

    @Override
    protected void onPause() {
        super.onPause();
        updateReq(782);
    }
}
