/*
 * Robolectric base for activity tests. Before each test it sets an ANDROID_ID, a Wi-Fi connection
 * MAC and an existing DCIM folder; launch builds WebViewActivity through its full start-up
 * lifecycle with a GameServer running; after each test every launched activity is destroyed and
 * the server stopped. The helpers poll the server's records while idling the main looper, so
 * callbacks posted from background work get to run.
 */
package com.ralvenor.huanling;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.webkit.WebView;

import com.ralvenor.huanling.activity.WebViewActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWifiInfo;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import gameserver.GameServer;

/**
 * Starts the app as a phone does (an ANDROID_ID, a Wi-Fi MAC, a DCIM folder), against the
 * stand-in game server.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected static final String ANDROID_ID = "a1b2c3d4e5f60718";
    protected static final String MAC = "8c:85:90:12:34:56";
    /**
     * A subclass may set it before launch, which then does not create another.
     */
    protected GameServer server;
    /**
     * Every launched controller is kept so tearDown can destroy them all.
     */
    private final List<ActivityController<WebViewActivity>> launched = new ArrayList<>();

    @Before
    public void phone() {
        Context app = RuntimeEnvironment.getApplication();
        Settings.System.putString(app.getContentResolver(), Settings.System.ANDROID_ID, ANDROID_ID);
        WifiInfo wifiInfo = ShadowWifiInfo.newInstance();
        shadowOf(wifiInfo).setMacAddress(MAC);
        // MacUtil reads this connection info first, so MAC is the value the app stores.
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifiInfo);
        // Creating DCIM up front lets tests count its files; File.list on a missing folder would
        // return null.
        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).mkdirs();
    }

    @After
    public void tearDown() {
        closeAll();
        if (server != null) {
            server.stop();
        }
    }

    /** The launcher activity as the system starts it; a type below 0 leaves the server down. */
    protected WebViewActivity launch(int type) throws Exception {
        // Later launches in the same test reuse the first server and ignore their type.
        if (server == null && type >= 0) {
            server = new GameServer(type);
        }
        // setup drives create, start, post-create, resume and visible in order.
        ActivityController<WebViewActivity> controller = Robolectric.buildActivity(WebViewActivity.class).setup();
        launched.add(controller);
        return controller.get();
    }

    /** A launch whose privacy prompt is settled and whose game page has loaded. */
    protected WebViewActivity launchGame() throws Exception {
        WebViewActivity activity = launch(2);
        waitForReport("/api/gg");
        WebView game = gameView(activity);
        // Robolectric loads no real page, so onPageFinished is invoked by hand with the last
        // loaded URL to let the activity see the game page finish.
        shadowOf(game).getWebViewClient().onPageFinished(game, shadowOf(game).getLastLoadedUrl());
        return activity;
    }

    protected ActivityController<WebViewActivity> controller() {
        // The most recent launch; throws if nothing was launched.
        return launched.get(launched.size() - 1);
    }

    protected void closeAll() {
        for (ActivityController<WebViewActivity> controller : launched) {
            // Each lifecycle is unwound in order: pause, stop, destroy.
            controller.pause().stop().destroy();
        }
        launched.clear();
    }

    protected static WebView gameView(WebViewActivity activity) {
        return activity.findViewById(R.id.webview);
    }

    /** A message from the game page, as its script sends it through the bridge. */
    protected void fromGame(WebViewActivity activity, String method, String message) throws Exception {
        // Bridge is a private inner class, so its public methods still need setAccessible before a
        // reflective invoke.
        Object bridge = shadowOf(gameView(activity)).getJavascriptInterface("tzBridge");
        Method call = bridge.getClass().getMethod(method, String.class);
        call.setAccessible(true);
        call.invoke(bridge, message);
        // Idling runs the main-looper delivery, so the listener has acted when this returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Up to 500 rounds with 20 ms sleeps, about 10 seconds, each idling the main looper before
        // checking.
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("timed out");
    }

    /** How many records of the server hold this text. */
    protected int received(String text) {
        int count = 0;
        // Scans under the records list's own lock, the one every helper here takes.
        synchronized (server.records) {
            for (String record : server.records) {
                if (record.contains(text)) {
                    count++;
                }
            }
        }
        return count;
    }

    protected void waitForReport(String text) throws InterruptedException {
        waitFor(() -> received(text) > 0);
    }

    protected String report(String text) throws InterruptedException {
        waitForReport(text);
        synchronized (server.records) {
            for (String record : server.records) {
                if (record.contains(text)) {
                    return record;
                }
            }
        }
        return null;
    }
}
