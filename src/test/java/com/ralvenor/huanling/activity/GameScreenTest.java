/*
 * Drives WebViewActivity's game screen under Robolectric against the local GameServer and checks
 * views, preferences, clipboard, started intents, toasts, timer threads and the request lines the
 * server recorded. Each test launches the screen and then acts on it, either through the game
 * WebView client's callbacks or by sending bridge calls such as postMessage and toast with
 * fromGame. The server handles requests on its own threads, so record checks poll with waitFor or
 * waitForReport instead of reading once. Two tests close the screen and launch it again to prove
 * that work stops or is not repeated across instances.
 */
package com.ralvenor.huanling.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import com.ralvenor.huanling.AppTestBase;
import com.ralvenor.huanling.R;
import com.ralvenor.huanling.application.Constants;
import com.ralvenor.huanling.utils.Preferences;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import gameserver.GameServer;

public class GameScreenTest extends AppTestBase {

    @Test
    public void gameLoadsWithItsParametersAndHandsBackTheSavedLogin() throws Exception {
        // Login data is saved before launch so the page-finished step has something to hand back;
        // its quotes come back escaped in the javascript: call checked below.
        Preferences.getPrefer().putString("LOGIN_DATA", "{\"token\":\"t1\"}");
        WebViewActivity activity = launch(2);
        WebView game = gameView(activity);
        // The URL may not be set yet when launch returns, so the test polls the shadow until one
        // is there.
        waitFor(() -> shadowOf(game).getLastLoadedUrl() != null);
        Uri url = Uri.parse(shadowOf(game).getLastLoadedUrl());
        // Clearing the query leaves only the page address, so base and path are checked apart from
        // the parameters.
        assertEquals(GameServer.BASE + "game/index.html", url.buildUpon().clearQuery().build().toString());
        assertEquals("android", url.getQueryParameter("platform"));
        assertEquals("167", url.getQueryParameter("app_id"));
        assertEquals("1210", url.getQueryParameter("channel_id"));
        assertEquals("0", url.getQueryParameter("notch_height"));
        assertEquals("onLine", url.getQueryParameter("tz_kefu_qq"));
        assertFalse(url.getQueryParameter("uuid").isEmpty());
        // These four parameters only have to be present; their values are not pinned.
        for (String name : new String[]{"bottom_height", "phone_model", "sys_ver", "cpu_name"}) {
            assertNotNull(name, url.getQueryParameter(name));
        }
        assertTrue(ShadowToast.showedToast("现在是测试地址：" + Constants.WEB_GAME_URL));
        // The splash stays up until the page reports that it has finished.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.web_splash).getVisibility());

        // Robolectric's WebView never really loads a page, so onPageFinished is called directly to
        // move the screen on.
        shadowOf(game).getWebViewClient().onPageFinished(game, url.toString());
        assertEquals(View.GONE, activity.findViewById(R.id.web_splash).getVisibility());
        // The saved JSON is passed as a quoted string literal, so {"token":"t1"} arrives as
        // "{\"token\":\"t1\"}".
        assertEquals("javascript:getLoginDataCallBack(\"{\\\"token\\\":\\\"t1\\\"}\")", shadowOf(game).getLastLoadedUrl());
        waitForReport("event=752");
    }

    @Test
    public void gameMessagesThroughTheBridge() throws Exception {
        WebViewActivity activity = launchGame();
        // actionLoginData writes its param into LOGIN_DATA, and actionCopy puts its param on the
        // clipboard.
        fromGame(activity, "postMessage", "{\"type\":\"actionLoginData\",\"param\":\"saved-login\"}");
        assertEquals("saved-login", Preferences.getPrefer().getString("LOGIN_DATA", ""));
        fromGame(activity, "postMessage", "{\"type\":\"actionCopy\",\"param\":\"invite-42\"}");
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("invite-42", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // The next six messages are checked only by their totals, two records each of events 771,
        // 772 and 773, so which message sends which event is not pinned here.
        fromGame(activity, "postMessage", "{\"type\":\"actionLogin\",\"param\":\"\"}");
        fromGame(activity, "postMessage", "{\"type\":\"actionRegister\",\"param\":\"\"}");
        fromGame(activity, "postMessage", "{\"type\":\"actionPay\",\"param\":{\"data\":\"order-1\",\"price\":6}}");
        for (String type : new String[]{"1", "2", "3"}) {
            fromGame(activity, "postMessage", "{\"type\":\"actionReport\",\"param\":{\"type\":\"" + type + "\"}}");
        }
        waitFor(() -> received("event=771") == 2 && received("event=772") == 2 && received("event=773") == 2);

        WebView pay = activity.findViewById(R.id.pay_webview);
        // A type 2 actionPayFun loads its url in the separate pay view, not the game view.
        fromGame(activity, "postMessage", "{\"type\":\"actionPayFun\",\"param\":{\"type\":\"2\",\"url\":\"https://pay.example/order-1\"}}");
        assertEquals("https://pay.example/order-1", shadowOf(pay).getLastLoadedUrl());
        // A bare URL that is not JSON, passed to postMessage, also ends up loaded in the pay view.
        fromGame(activity, "postMessage", "https://admin.qidian.qq.com/service?id=1");
        assertEquals("https://admin.qidian.qq.com/service?id=1", shadowOf(pay).getLastLoadedUrl());

        fromGame(activity, "toast", "背包已满");
        assertEquals("背包已满", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void payPageHandsOtherSchemesToTheirApps() throws Exception {
        WebViewActivity activity = launchGame();
        WebView pay = activity.findViewById(R.id.pay_webview);
        // False lets an https page load inside the pay view; true means the client took the URL
        // itself, here by starting an activity with it as data.
        assertFalse(shadowOf(pay).getWebViewClient().shouldOverrideUrlLoading(pay, "https://pay.example/a"));
        assertTrue(shadowOf(pay).getWebViewClient().shouldOverrideUrlLoading(pay, "weixin://wap/pay?prepayid=1"));
        assertEquals("weixin://wap/pay?prepayid=1", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());

        // With checkActivities on, Robolectric throws when no activity resolves an intent, so the
        // alipays link reaches the branch that shows a toast instead.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        assertTrue(shadowOf(pay).getWebViewClient().shouldOverrideUrlLoading(pay, "alipays://platformapi/startapp"));
        assertEquals("未安装可以打开此链接的应用", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void disconnectedLoadShowsTheErrorAndTapReloads() throws Exception {
        WebViewActivity activity = launchGame();
        WebView game = gameView(activity);
        // A disconnected error for the game URL shows the error layout and sends event 753.
        shadowOf(game).getWebViewClient().onReceivedError(game, -2, "net::ERR_INTERNET_DISCONNECTED", Constants.WEB_GAME_URL);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.web_error_ll).getVisibility());
        waitForReport("event=753");

        // The tap hides the error with INVISIBLE, not GONE, brings the splash back and reloads
        // exactly once.
        activity.findViewById(R.id.web_error_text).performClick();
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.web_error_ll).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.web_splash).getVisibility());
        assertEquals(1, shadowOf(game).getReloadInvocations());
    }

    @Test
    public void deniedLoadRetriesOnlyWhileTheScreenLives() throws Exception {
        // The count taken before launch is the baseline, because timers from elsewhere in the
        // process are counted too.
        long timers = timerThreads();
        WebViewActivity activity = launchGame();
        WebView game = gameView(activity);
        shadowOf(game).getWebViewClient().onReceivedError(game, -1, "net::ERR_NETWORK_ACCESS_DENIED", Constants.WEB_GAME_URL);
        // The denied-access error must start exactly one new timer thread, and closing the screen
        // must let that thread end.
        waitFor(() -> timerThreads() == timers + 1);
        closeAll();
        waitFor(() -> timerThreads() == timers);
    }

    /**
     * Counts live threads named with the Timer- prefix that java.util.Timer gives threads it is
     * not given a name for.
     */
    private static long timerThreads() {
        return Thread.getAllStackTraces().keySet().stream().filter(thread -> thread.getName().startsWith("Timer-")).count();
    }

    @Test
    public void roleInfoDownloadsTheListedFilesOnce() throws Exception {
        WebViewActivity activity = launchGame();
        // With is_reg 1 the listed files are fetched; the DOWN_RESOURCES flag marks the end, and
        // then each file must have been requested exactly once.
        fromGame(activity, "postMessage", "{\"type\":\"reportRoleInfo\",\"param\":{\"is_reg\":1}}");
        waitFor(() -> Preferences.getPrefer().getBoolean("DOWN_RESOURCES", false));
        assertEquals(1, received("GET /game/js/main.js"));
        assertEquals(1, received("GET /game/res/config.json"));

        WebView game = gameView(activity);
        WebResourceResponse local = shadowOf(game).getWebViewClient().shouldInterceptRequest(game, GameServer.BASE + "game/js/main.js");
        assertEquals(new String(Files.readAllBytes(new File("stubs/server/www/game/js/main.js").toPath())),
                new String(local.getData().readAllBytes()));
        // A file not on the list yields null, so the WebView fetches it over the network.
        assertNull(shadowOf(game).getWebViewClient().shouldInterceptRequest(game, GameServer.BASE + "game/index.html"));

        fromGame(activity, "postMessage", "{\"type\":\"reportRoleInfo\",\"param\":{\"is_reg\":0}}");
        closeAll();
        fromGame(launchGame(), "postMessage", "{\"type\":\"reportRoleInfo\",\"param\":{\"is_reg\":0}}");
        // A fixed sleep rather than a poll, since the check is that no second download arrives,
        // whether from the same screen or a new one.
        Thread.sleep(300);
        assertEquals(1, received("GET /game/js/main.js"));
    }

    @Test
    public void pageAndReportsFollowPauseAndResume() throws Exception {
        WebViewActivity activity = launchGame();
        WebView game = gameView(activity);
        // Pausing must pause the WebView and send event 782; resuming sends event 781 a second
        // time, the first having come at launch.
        controller().pause();
        assertTrue(shadowOf(game).wasOnPauseCalled());
        waitForReport("event=782");
        controller().resume();
        assertTrue(shadowOf(game).wasOnResumeCalled());
        waitFor(() -> received("event=781") == 2);
    }
}
