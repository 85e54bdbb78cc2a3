/*
 * Abstract base for the game's screens, sitting on top of the privacy flow in DialogBaseActivity.
 * onCreate prepares the window (screen kept on, fullscreen and drawing into the short-edge cutout
 * when the notch setting reads 0), inflates the subclass layout and then calls initViews. When the
 * parent's consent flow calls tzPermissions, it collects device info through the shared web view,
 * asks for phone-state permission on a first run, and marks privacy as checked for the Lebian and
 * TouTiao SDKs. Pause and resume stop and restart the web view's music and reapply immersive mode.
 * keyboardListener switches the navigation bar with the keyboard, and startDownResources starts
 * the background resource download at most once.
 */
package com.ralvenor.huanling.activity;

import android.Manifest;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.excelliance.lbsdk.LebianSdk;
import com.orhanobut.logger.Logger;
import com.ralvenor.huanling.R;
import com.ralvenor.huanling.application.Constants;
import com.ralvenor.huanling.application.UpSdkData;
import com.ralvenor.huanling.http.DownImg;
import com.ralvenor.huanling.utils.AndroidBug5497Workaround2;
import com.ralvenor.huanling.utils.DeviceInfo;
import com.ralvenor.huanling.utils.Preferences;
import com.ralvenor.huanling.widget.KeyboardStateObserver;
import com.ralvenor.tzlibrary.View.MyBridgeWebView;

/**
 * 游戏基类
 */
public abstract class BaseActivity extends DialogBaseActivity {

    public abstract int getLayoutId();

    public abstract void initViews();

    public static final int REQUEST_CODE_PERMISSIONS_REQUEST = 99;
    /**
     * Static, so one web view is shared by every subclass instance. Nothing in this class assigns
     * it, which is why pause, resume and tzPermissions must cope with null.
     */
    protected static MyBridgeWebView myWebview;
    protected ImageView loading;
    private boolean downResourcesStart = false;
    //刘海屏的高度
    protected int notch_height = 0;
    protected final String[] READ_PHONE_STATE = {
            Manifest.permission.READ_PHONE_STATE
    };

    /**
     * Decor view height, recorded each time hideBottomUIMenu runs.
     */
    public int scrHeight = 0;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        getWindow().setBackgroundDrawable(null);
        super.onCreate(savedInstanceState);
        //保持屏幕常亮
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // The layout is inflated only after super.onCreate, so the parent's config request is
        // already under way before initViews runs against the inflated views.
        setContentView(getLayoutId());
        //处理刘海屏
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {//版本不低于28
            // Reads the secure setting, defaulting to 0 when it is absent. Only a 0 turns on
            // fullscreen and short-edge cutout drawing; any other value leaves the window as it
            // is.
            int isOpenNotch = Settings.Secure.getInt(getContentResolver(), "display_notch_status", 0);
            if (isOpenNotch == 0) {
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
                getWindow().setAttributes(lp);
            }
        }
        initViews();
    }

    @Override
    public void tzPermissions() {
        Logger.i("同意用户协议指引");
        DeviceInfo.getDeviceInfo(myWebview);
        //首次启动时获取权限
        if (isFirstUse) {
            ActivityCompat.requestPermissions(this, READ_PHONE_STATE, 1);
        }
        //初始化乐变sdk隐私协议
        LebianSdk.setPrivacyChecked(getApplication());
        UpSdkData.touTiaoInit(this);

    }


    @Override
    protected void onPause() {
        super.onPause();
        if (null != myWebview) {
            myWebview.stopMusic();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (null != myWebview) {
            myWebview.resumeMusic();
        }
        try {
            hideBottomUIMenu();
        }catch (Exception e){

        }
    }

    /**
     * 隐藏虚拟按键(全面屏手机也可以隐藏底部栏)
     */
    protected void hideBottomUIMenu() {
        //隐藏虚拟按键，并且全屏
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            //for new api versions.
            View decorView = getWindow().getDecorView();
            // IMMERSIVE_STICKY lets a swipe show the bars for a short time, after which they hide
            // again without this method being called again.
            int uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION|
                            View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY |
                    View.SYSTEM_UI_FLAG_FULLSCREEN;
            decorView.setSystemUiVisibility(uiOptions);
            // If this runs before the first layout, the decor view has not been measured and the
            // stored height is 0.
            scrHeight = decorView.getHeight();

        }
    }




    /**
     * 显示底部栏
     */
    protected void showMenu() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            return;
        }
        View decorView = getWindow().getDecorView();
        int uiOptions = View.SYSTEM_UI_FLAG_VISIBLE;
        decorView.setSystemUiVisibility(uiOptions);
    }

    /**
     * 键盘监听，键盘弹出时显示底部导航栏，收起时隐藏
     */
    protected void keyboardListener() {
        KeyboardStateObserver.getKeyboardStateObserver(BaseActivity.this)
                .setKeyboardVisibilityListener(new KeyboardStateObserver.OnKeyboardVisibilityListener() {
                    @Override
                    public void onKeyboardShow() {
                        showMenu();
                        // Showing or hiding the bars changes the visible area, so the content size
                        // is recomputed after each switch.
                        AndroidBug5497Workaround2.getInstance(BaseActivity.this).possiblyResizeChildOfContent();
                    }

                    @Override
                    public void onKeyboardHide() {
                        hideBottomUIMenu();
                        AndroidBug5497Workaround2.getInstance(BaseActivity.this).possiblyResizeChildOfContent();
                    }
                });
    }
    /**
     * 防止快速点击
     */
    protected boolean isFastMultiClick(View view) {
        if (view == null) {
            return false;
        }
        boolean result = false;
        // The view's tag holds the time of its last call and is overwritten on every call, even
        // one rejected as fast. Taps at 10000, 11200 and 13000 ms give false, true (1200 < 1500)
        // and false (1800).
        Long tag = (Long) (view.getTag(R.id.view_fast_multi_click));
        view.setTag(R.id.view_fast_multi_click, System.currentTimeMillis());
        if (tag != null) {
            if (System.currentTimeMillis() - tag < 1500) {
                result = true;
            }
        }
        return result;
    }

    protected void startDownResources() {
        if(!Constants.playAndDown){
            return;
        }
        // The instance flag is set before the preference check, so every later call on this
        // instance returns early even if the preference said the download was already done.
        if (downResourcesStart) {//防止重复执行
            return;
        }
        downResourcesStart = true;
        // Only read here. Whatever writes DOWN_RESOURCES decides whether a later instance
        // downloads again.
        boolean down_resources = Preferences.getPrefer().getBoolean("DOWN_RESOURCES", false);
        if (down_resources) {//已经下载过了，就不再下载。
            return;
        }
        Logger.i("-------------------------------------------------边玩边下，开始下载-----------------------------------------------------------------------");
        DownImg.downloadFile(getApplicationContext());
    }


}
