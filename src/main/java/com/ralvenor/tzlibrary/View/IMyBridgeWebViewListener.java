/*
 * Game page events from MyBridgeWebView, delivered on the main thread: load results and bridge
 * messages by kind.
 */
package com.ralvenor.tzlibrary.View;

/**
 * 游戏页面回调
 */
public interface IMyBridgeWebViewListener {
    void loadErrorListener(String msg);

    void loadFinish(String url);

    void LogListener(String msg);

    void DataListener(String msg);

    void ToastListener(String msg);
}
