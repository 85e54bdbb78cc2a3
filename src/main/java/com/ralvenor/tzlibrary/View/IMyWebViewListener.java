/*
 * MyWebView calls it when no installed app can open a link.
 */
package com.ralvenor.tzlibrary.View;

/**
 * 支付、客服页面回调
 */
public interface IMyWebViewListener {
    void ToastListener(String msg);
}
