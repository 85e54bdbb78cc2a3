/*
 * Exposes a Bridge object to page script as tzBridge; its three methods tag each string with a
 * kind and post it to one listener on the main looper. The WebViewClient reports page finish and
 * main-frame errors, and answers requests for resources listed in ImgValues.imgs from local files
 * when they exist. stopMusic and resumeMusic only call WebView's onPause and onResume.
 */
package com.ralvenor.tzlibrary.View;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ralvenor.tzlibrary.utils.ImgValues;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.URLConnection;

/**
 * 游戏WebView：页面通过 window.tzBridge 把消息交给 App
 */
public class MyBridgeWebView extends WebView {
    private IMyBridgeWebViewListener iMyBridgeWebViewListener;
    /**
     * Bridge methods are called on a WebView background thread, so deliveries hop to the main
     * looper through this handler.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    public MyBridgeWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        addJavascriptInterface(new Bridge(), "tzBridge");
        setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                if (iMyBridgeWebViewListener != null) {
                    iMyBridgeWebViewListener.loadFinish(url);
                }
            }

            // 只在主页面加载失败时回调
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                if (iMyBridgeWebViewListener != null) {
                    iMyBridgeWebViewListener.loadErrorListener(description);
                }
            }

            // 已下载的资源从本地读取，其余走网络
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                // Only the path is compared, so query strings never block a match; the list stays
                // empty until ImgValues.readAssetsTxt has run.
                String path = Uri.parse(url).getPath();
                for (String img : ImgValues.imgs) {
                    File file = ImgValues.localFile(getContext(), img);
                    // Example: /g/res/a.png matches entry res/a.png while /g/xres/a.png does not,
                    // thanks to the leading slash; the file must also exist under files/game.
                    if (path != null && path.endsWith("/" + img) && file.isFile()) {
                        try {
                            // The MIME type is guessed from the entry name, e.g. image/png for
                            // .png, with no encoding given.
                            return new WebResourceResponse(URLConnection.guessContentTypeFromName(img), null, new FileInputStream(file));
                        } catch (IOException e) {
                            // If the file cannot be opened, null lets the WebView fetch it from
                            // the network.
                            return null;
                        }
                    }
                }
                return null;
            }
        });
    }

    public void setiMyBridgeWebViewListener(IMyBridgeWebViewListener iMyBridgeWebViewListener) {
        this.iMyBridgeWebViewListener = iMyBridgeWebViewListener;
    }

    public void stopMusic() {
        onPause();
    }

    public void resumeMusic() {
        onResume();
    }

    /**
     * 页面消息回到主线程交给监听者
     */
    private void deliver(final String kind, final String msg) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // The listener is read at delivery time, so one set after the message was sent
                // still gets it; with none, the message is dropped.
                if (iMyBridgeWebViewListener == null) {
                    return;
                }
                if ("log".equals(kind)) {
                    iMyBridgeWebViewListener.LogListener(msg);
                } else if ("toast".equals(kind)) {
                    iMyBridgeWebViewListener.ToastListener(msg);
                } else {
                    // Any kind other than log or toast, including data, goes to DataListener.
                    iMyBridgeWebViewListener.DataListener(msg);
                }
            }
        });
    }

    private class Bridge {
        @JavascriptInterface
        public void postMessage(String msg) {
            deliver("data", msg);
        }

        @JavascriptInterface
        public void log(String msg) {
            deliver("log", msg);
        }

        @JavascriptInterface
        public void toast(String msg) {
            deliver("toast", msg);
        }
    }
}
