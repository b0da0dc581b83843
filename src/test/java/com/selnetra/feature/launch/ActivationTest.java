/*
 * Robolectric tests that drive the start page's activation dialog. Each test builds
 * StartPageActivity and idles the main looper so the dialog is on screen. It then finds the dialog
 * with ShadowDialog.getLatestDialog and clicks its views. Results are read from ShadowToast's
 * latest toast and from the activity shadow's queue of started intents, which each
 * getNextStartedActivity call takes from in order.
 */
package com.selnetra.feature.launch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;

import com.selnetra.JDDD.R;
import com.selnetra.TestDevice;
import com.selnetra.core.utils.DownloadUtils;
import com.selnetra.feature.launch.ui.StartPageActivity;
import com.selnetra.ui.common.WebViewActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ActivationTest {

    @Before
    public void setUp() {
        TestDevice.prepare();
        Waits.freshProcess();
    }

    /** Activation needs the agreement and both fields; without the cloud it ends in the network-error toast and the gate stays shut. */
    @Test
    public void activationIsRefusedWithoutTheCloud() {
        StartPageActivity activity = Robolectric.buildActivity(StartPageActivity.class).setup().get();
        // Runs the queued main-thread work, including showing the dialog; without this step,
        // getLatestDialog could return no dialog.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText account = dialog.findViewById(R.id.et_account);
        EditText password = dialog.findViewById(R.id.et_password);
        account.setText(" Shop@Example ");
        password.setText("secret");

        // The first click comes with the box unticked. The agreement is checked before the fields,
        // so filled-in fields still end in the has_not_to_agree toast.
        dialog.findViewById(R.id.btn_activate).performClick();
        assertEquals(text(activity, R.string.has_not_to_agree), ShadowToast.getTextOfLatestToast());

        CheckBox agree = dialog.findViewById(R.id.checkbox_agree);
        agree.setPressed(true);
        agree.performClick();
        // A whitespace-only password counts as empty: two spaces give the null_account_or_pwd
        // toast.
        password.setText("  ");
        dialog.findViewById(R.id.btn_activate).performClick();
        assertEquals(text(activity, R.string.null_account_or_pwd), ShadowToast.getTextOfLatestToast());

        password.setText("secret");
        dialog.findViewById(R.id.btn_activate).performClick();
        // The network-error toast arrives some time after the click, so the test polls for it
        // instead of asserting at once.
        Waits.until("the refusal", () -> text(activity, R.string.net_exception).equals(ShadowToast.getTextOfLatestToast()));

        // After the refusal, the dialog stays open and the account is not marked active. The logo,
        // which opens the main screen on an active device, is not clickable.
        assertTrue(dialog.isShowing());
        assertFalse(DownloadUtils.isAccountActive());
        assertFalse(activity.findViewById(R.id.logo_iv).isClickable());
    }

    /**
     * The activation dialog's agreement and privacy buttons open their page in the in-app
     * browser, which keeps links inside and closes with its back button; "know more" opens the
     * device's browser.
     */
    @Test
    public void webPagesAndBrowserLink() {
        StartPageActivity activity = Robolectric.buildActivity(StartPageActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();

        dialog.findViewById(R.id.btn_agreement).performClick();
        // The intent the click queued is used to build the browser page, so the page starts with
        // the same extras the dialog sent.
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        WebView web = page.findViewById(R.id.wv_webView);
        assertEquals(text(activity, R.string.user_agreement_url), shadowOf(web).getLastLoadedUrl());
        // A true result means the WebView handles the link itself; the next assertion shows it
        // loaded that URL in the same view.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://www.menuhost.example/terms#3"));
        assertEquals("https://www.menuhost.example/terms#3", shadowOf(web).getLastLoadedUrl());
        page.findViewById(R.id.btn_back).performClick();
        assertTrue(page.isFinishing());

        dialog.findViewById(R.id.btn_privacy_policy).performClick();
        // The agreement intent was already taken from the queue above, so this intent is the
        // privacy button's. Only its target class and its url extra are checked.
        Intent privacy = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), privacy.getComponent().getClassName());
        assertEquals(text(activity, R.string.privacy_policy_url), privacy.getStringExtra("url"));

        dialog.findViewById(R.id.tv_know_more).performClick();
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(text(activity, R.string.website_url), browser.getDataString());
    }

    private static String text(Context context, int id) {
        return context.getString(id);
    }
}
