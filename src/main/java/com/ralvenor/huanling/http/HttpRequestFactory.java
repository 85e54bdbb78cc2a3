/*
 * Sends form-encoded POST requests to Constants.SERVER_URL plus an endpoint name and hands results
 * back on the main thread. Each public method names its endpoint and passes alternating field
 * names and values to post. post prefixes app_id and channel_id, runs on the single shared worker
 * thread, reads the reply and, when a listener is given, parses it as JSON. Every failure reaches
 * httpFail through fail.
 */
package com.ralvenor.huanling.http;

import com.ralvenor.huanling.application.Constants;
import com.ralvenor.huanling.application.MyApplication;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 游戏服务器请求：配置与数据上报
 */
public class HttpRequestFactory {
    /**
     * One worker thread, so requests run strictly in submission order and a slow one delays those
     * queued behind it.
     */
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();

    /**
     * httpSuccess receives the reply's "type" plus its "url" and "privacy_url" strings; httpFail
     * receives the HTTP status, or -1, with a message.
     */
    public interface IHttpListener {
        void httpSuccess(int type, String url, String privacyUrl);

        void httpFail(int type, String msg);
    }

    /**
     * 隐私协议配置：type 为 1 时弹出隐私协议
     */
    public static void gameConfig(IHttpListener listener) {
        post("config", listener);
    }

    public static void updateReq(String uuid, String ext, int event, IHttpListener listener) {
        post("update", listener, "uuid", uuid, "ext", ext, "event", String.valueOf(event));
    }

    public static void updateInfo(String imei, String ext, String uuid, IHttpListener listener) {
        post("info", listener, "imei", imei, "ext", ext, "uuid", uuid);
    }

    public static void upGGData(String imei, String uuid, String oaid_two, String oaid, String mac, String ext, String ua) {
        // With no listener the reply is read but never parsed, and every failure is dropped
        // silently.
        post("gg", null, "imei", imei, "uuid", uuid, "oaid_two", oaid_two, "oaid", oaid, "mac", mac, "ext", ext, "ua", ua);
    }

    /**
     * 子线程中请求，结果回到主线程；请求失败、服务器不可达或应答无法解析都回调 httpFail
     */
    private static void post(final String api, final IHttpListener listener, final String... fields) {
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    StringBuilder body = new StringBuilder("app_id=" + URLEncoder.encode(Constants.APP_ID, "UTF-8")
                            + "&channel_id=" + URLEncoder.encode(Constants.CHANNEL_ID, "UTF-8"));
                    // Fields alternate name and value; names are appended unencoded and null
                    // values become empty. Example: updateReq("u1", null, 751, l) adds
                    // &uuid=u1&ext=&event=751. An odd count throws inside the try and ends as
                    // fail(-1).
                    for (int i = 0; i < fields.length; i += 2) {
                        body.append('&').append(fields[i]).append('=')
                                .append(URLEncoder.encode(fields[i + 1] == null ? "" : fields[i + 1], "UTF-8"));
                    }
                    HttpURLConnection connection = (HttpURLConnection) new URL(Constants.SERVER_URL + api).openConnection();
                    // Connect and read each time out after 5000 ms; a timeout surfaces as an
                    // exception and so as fail(-1).
                    connection.setConnectTimeout(5000);
                    connection.setReadTimeout(5000);
                    // Requesting output makes HttpURLConnection send a POST rather than a GET.
                    connection.setDoOutput(true);
                    connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                    OutputStream out = connection.getOutputStream();
                    out.write(body.toString().getBytes("UTF-8"));
                    out.close();
                    int code = connection.getResponseCode();
                    // Any status but 200, even another 2xx, is a failure typed with that status,
                    // e.g. 404 gives httpFail(404, "HTTP 404").
                    if (code != HttpURLConnection.HTTP_OK) {
                        connection.disconnect();
                        fail(listener, code, "HTTP " + code);
                        return;
                    }
                    ByteArrayOutputStream answer = new ByteArrayOutputStream();
                    copy(connection.getInputStream(), answer);
                    if (listener == null) {
                        return;
                    }
                    // A reply that is not JSON or lacks an integer "type" throws here and ends in
                    // fail(-1); missing url fields become empty strings through optString.
                    final JSONObject json = new JSONObject(answer.toString("UTF-8"));
                    final int type = json.getInt("type");
                    MyApplication.getMainHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            listener.httpSuccess(type, json.optString("url"), json.optString("privacy_url"));
                        }
                    });
                } catch (Exception e) {
                    fail(listener, -1, String.valueOf(e));
                }
            }
        });
    }

    /**
     * 读完输入流写入输出流，两者都会关闭
     */
    static void copy(InputStream in, OutputStream out) throws IOException {
        // Resources close in reverse order, output first, even when a read or write throws; data
        // moves in chunks of up to 8192 bytes.
        try (InputStream input = in; OutputStream output = out) {
            byte[] buffer = new byte[8192];
            for (int n; (n = input.read(buffer)) != -1; ) {
                output.write(buffer, 0, n);
            }
        }
    }

    private static void fail(final IHttpListener listener, final int type, final String msg) {
        if (listener == null) {
            return;
        }
        // The callback runs later on the main looper, not on the worker thread.
        MyApplication.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                listener.httpFail(type, msg);
            }
        });
    }
}
