/*
 * Application subclass that prepares process-wide state at startup and exposes it through static
 * getters. attachBaseContext initializes JLibrary first; onCreate then stores the application
 * context, sets up logging, loads Constants and calls the SDK hooks in UpSdkData. The order
 * matters because Constants.init and the getters read the stored context.
 */
package com.ralvenor.huanling.application;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.bun.miitmdid.core.JLibrary;
import com.orhanobut.logger.AndroidLogAdapter;
import com.orhanobut.logger.Logger;
import com.orhanobut.logger.PrettyFormatStrategy;

public class MyApplication extends Application {
    private static Context appContext;
    /**
     * Created when the class loads and bound to the main looper, so work posted through
     * getMainHandler runs on the UI thread.
     */
    private static Handler mHandler = new Handler(Looper.getMainLooper());

    public static Context getCurContext() {
        return curContext;
    }

    /**
     * Nothing in this class assigns it, so getCurContext returns null until other code does.
     */
    public static Context curContext;

    /**
     * 获取Application的context
     */
    public static Context getAppContext() {
        return appContext;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        try {
            // Runs before onCreate; any exception is printed and swallowed so startup continues.
            JLibrary.InitEntry(base);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static Handler getMainHandler() {
        return mHandler;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Must be stored before Constants.init, which reads it through getAppContext.
        appContext = getApplicationContext();
        initLogger();
        Constants.init();
        UpSdkData.BuglyInit(getApplicationContext());
        UpSdkData.sdkInit(this);
    }

    private void initLogger() {
        PrettyFormatStrategy formatStrategy = PrettyFormatStrategy.newBuilder()
                .showThreadInfo(true)  // Whether to show thread info or not
                .methodCount(2)         // How many method lines to show
                .methodOffset(0)        // Hides internal method calls up to offset
                .tag("TZ")                 // Global tag for every log
                .build();
        // Logging is disabled for every priority
        Logger.addLogAdapter(new AndroidLogAdapter(formatStrategy){
            @Override
            public boolean isLoggable(int priority, String tag) {
                return false;
            }
        });
    }

}
