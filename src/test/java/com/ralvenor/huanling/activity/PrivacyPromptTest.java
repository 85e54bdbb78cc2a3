/*
 * Exercises the privacy prompt that WebViewActivity shows at launch: the agreement dialog, the
 * second dialog shown after a refusal, the two links in the tips text, and the launches where no
 * dialog appears. Dialogs are found through ShadowDialog.getLatestDialog, so each step waits for
 * the newest dialog to be showing before it clicks a button. Outcomes are read from the isFirstUse
 * preference, requested permissions, started intents, activity finishing and the report records on
 * the local GameServer.
 */
package com.ralvenor.huanling.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.ralvenor.huanling.AppTestBase;
import com.ralvenor.huanling.R;
import com.ralvenor.huanling.dialog.IsPrivacyDialog;
import com.ralvenor.huanling.dialog.PrivacyDialog;
import com.ralvenor.huanling.utils.Preferences;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

import gameserver.GameServer;

public class PrivacyPromptTest extends AppTestBase {

    /**
     * After a click replaces one dialog with another, this returns only once the newest one is
     * showing.
     */
    private Dialog shownDialog() throws InterruptedException {
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Takes the clickable span that covers the first character of the key text inside the tips, so
     * the key string must occur in the tips text.
     */
    private ClickableSpan link(Dialog dialog, int keyId) {
        Spanned text = (Spanned) ((TextView) dialog.findViewById(R.id.tv_sprint_content)).getText();
        int start = text.toString().indexOf(RuntimeEnvironment.getApplication().getString(keyId));
        return text.getSpans(start, start + 1, ClickableSpan.class)[0];
    }

    @Test
    public void agreeingStoresTheChoiceAndGoesOnToPermissions() throws Exception {
        WebViewActivity activity = launch(1);
        Dialog dialog = shownDialog();
        TextView tips = dialog.findViewById(R.id.tv_sprint_content);
        assertEquals(activity.getString(R.string.privacy_tips), tips.getText().toString());
        // Exactly two links, and the dialog cannot be cancelled, so back does not dismiss it.
        assertEquals(2, ((Spanned) tips.getText()).getSpans(0, tips.length(), ClickableSpan.class).length);
        assertFalse(shadowOf(dialog).isCancelable());

        // Agreeing dismisses the dialog, stores isFirstUse as false and requests permissions with
        // request code 1, READ_PHONE_STATE among them.
        dialog.findViewById(R.id.tv_dialog_ok).performClick();
        assertFalse(dialog.isShowing());
        assertFalse(activity.getSharedPreferences("isFirstUse", 0).getBoolean("isFirstUse", true));
        assertEquals(1, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertTrue(Arrays.asList(shadowOf(activity).getLastRequestedPermission().requestedPermissions)
                .contains(Manifest.permission.READ_PHONE_STATE));
        waitForReport("event=774");
        waitForReport("/api/info");
        waitForReport("/api/gg");
    }

    @Test
    public void refusingAsksAgainThenExitsOrReopensThePrompt() throws Exception {
        WebViewActivity activity = launch(1);
        // Refusing opens the second dialog with its own tips and sends event 775.
        shownDialog().findViewById(R.id.tv_dialog_no).performClick();
        Dialog second = shownDialog();
        assertTrue(second instanceof IsPrivacyDialog);
        assertEquals(activity.getString(R.string.is_privacy_tips),
                ((TextView) second.findViewById(R.id.is_tv_sprint_content)).getText().toString());
        waitForReport("event=775");

        second.findViewById(R.id.is_tv_dialog_ok).performClick();
        Dialog again = shownDialog();
        // Checked both ways so that the latest dialog is a newly shown PrivacyDialog and not the
        // second dialog still showing.
        assertFalse(again instanceof IsPrivacyDialog);
        assertTrue(again instanceof PrivacyDialog);
        waitForReport("event=777");

        // Refusing in both dialogs finishes the activity, sends event 776 and leaves UUID empty.
        again.findViewById(R.id.tv_dialog_no).performClick();
        shownDialog().findViewById(R.id.is_tv_dialog_no).performClick();
        assertTrue(activity.isFinishing());
        waitForReport("event=776");
        assertEquals("", Preferences.getPrefer().getString("UUID", ""));
    }

    @Test
    public void eachLinkOpensItsOwnAgreementPage() throws Exception {
        WebViewActivity activity = launch(1);
        Dialog dialog = shownDialog();
        TextView tips = dialog.findViewById(R.id.tv_sprint_content);

        // The config answer lists PRIVACY_URL under url and REGISTER_URL under privacy_url, so
        // these two checks pin which field each link reads.
        link(dialog, R.string.privacy_tips_key1).onClick(tips);
        Intent privacy = shadowOf(activity).getNextStartedActivity();
        assertEquals(PrivacyPolicyActivity.class.getName(), privacy.getComponent().getClassName());
        assertEquals(GameServer.PRIVACY_URL, privacy.getStringExtra("url"));
        waitForReport("event=778");

        link(dialog, R.string.privacy_tips_key2).onClick(tips);
        Intent register = shadowOf(activity).getNextStartedActivity();
        assertEquals(GameServer.REGISTER_URL, register.getStringExtra("url"));
        waitForReport("event=779");

        // Starting the policy page with that intent loads its url into the WebView that is the
        // first child of the content view.
        PrivacyPolicyActivity page = Robolectric.buildActivity(PrivacyPolicyActivity.class, register).setup().get();
        ViewGroup content = page.findViewById(android.R.id.content);
        assertEquals(GameServer.REGISTER_URL, shadowOf((WebView) content.getChildAt(0)).getLastLoadedUrl());
    }

    @Test
    public void noPromptAfterAgreeingForOtherTypesOrWithoutServer() throws Exception {
        launch(1);
        shownDialog().findViewById(R.id.tv_dialog_ok).performClick();
        closeAll();
        // Resetting ShadowDialog means the null check below only sees dialogs from the second
        // launch.
        ShadowDialog.reset();
        launch(1);
        waitForReport("event=751");
        waitFor(() -> received("/api/gg") == 2);
        assertNull(ShadowDialog.getLatestDialog());
        // Stopping frees the fixed port for the next launch; the new server's /api/gg count starts
        // again at 1.
        server.stop();
        server = null;

        // Clearing isFirstUse makes this a first use again, yet launching with 2 still shows no
        // dialog.
        RuntimeEnvironment.getApplication().getSharedPreferences("isFirstUse", 0).edit().clear().commit();
        closeAll();
        launch(2);
        waitFor(() -> received("/api/gg") == 1);
        assertNull(ShadowDialog.getLatestDialog());
        server.stop();
        server = null;

        closeAll();
        Preferences.getPrefer().putString("UA", "");
        launch(-1);
        // With UA blanked first, a non-empty UA shows this launch got far enough to set it, and no
        // dialog appeared.
        waitFor(() -> !Preferences.getPrefer().getString("UA", "").isEmpty());
        assertNull(ShadowDialog.getLatestDialog());
    }
}
