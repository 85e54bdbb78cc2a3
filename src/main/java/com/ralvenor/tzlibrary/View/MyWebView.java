/*
 * Lets http and https links load in place and hands any other link to the system as a VIEW intent,
 * reporting through the listener when no app accepts it.
 */
package com.ralvenor.tzlibrary.View;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * 支付、客服WebView：http(s) 以外的链接（weixin://、alipays://、mqqwpa:// 等）交给对应的应用打开
 */
public class MyWebView extends WebView {
    private IMyWebViewListener listener;

    public MyWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url.startsWith("http://") || url.startsWith("https://")) {
                    return false;
                }
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    getContext().startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    if (listener != null) {
                        listener.ToastListener("未安装可以打开此链接的应用");
                    }
                }
                // True even after a failed launch, so the WebView never tries to load a non-http
                // link itself.
                return true;
            }
        });
    }

    public void setListener(IMyWebViewListener listener) {
        this.listener = listener;
    }
}
