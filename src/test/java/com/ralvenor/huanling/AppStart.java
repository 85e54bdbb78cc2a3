package com.ralvenor.huanling;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.widget.TextView;

import com.ralvenor.huanling.activity.WebViewActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import gameserver.GameServer;

/**
 * The start (README): the stand-in game server up, then the app as a phone starts it, and what
 * its first screen shows. Not a test; run it with: mvn test -Dtest=AppStart
 */
public class AppStart extends AppTestBase {
    private static GameServer started;

    @BeforeClass
    public static void serverUp() throws Exception {
        // The server is started once for the class, then handed to server inside the test so that
        // tearDown stops it.
        started = new GameServer(1);
    }

    @Test
    public void start() throws Exception {
        server = started;
        WebViewActivity activity = launch(1);
        // Waits for both the dialog and a record containing event=751, so the printout includes
        // them.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && received("event=751") > 0);
        Dialog dialog = ShadowDialog.getLatestDialog();
        System.out.println("\n== Privacy dialog showing: " + dialog.isShowing());
        // These ids must exist in the dialog's layout, or getText is called on null.
        System.out.println("   " + ((TextView) dialog.findViewById(R.id.tv_sprint_content)).getText());
        System.out.println("   [" + ((TextView) dialog.findViewById(R.id.tv_dialog_no)).getText() + "] ["
                + ((TextView) dialog.findViewById(R.id.tv_dialog_ok)).getText() + "]");
        System.out.println("== Game view loaded: " + shadowOf(gameView(activity)).getLastLoadedUrl());
        System.out.println("== Reports the game server received:");
        synchronized (server.records) {
            for (String record : server.records) {
                System.out.println("   " + record);
            }
        }
    }
}
