/*
 * Tests the privacy consent screen. Consent is stored as "1" under agreeFlag7 in the "privacy"
 * preferences file, and once it is there a new PrivacyActivity forwards straight to MainActivity.
 * The full path runs through consent, then FristParnetActivity, which finishes and starts
 * MainActivity. Other tests cover refusing, agreeing without ticking the box, and the agreement
 * links that open dialogs filled from asset text.
 */
package com.cn.melnorix.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.CheckBox;
import android.widget.TextView;

import com.cn.melnorix.AppTest;
import com.cn.melnorix.R;
import com.cn.melnorix.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PrivacyActivityTest extends AppTest {

    private SharedPreferences privacy() {
        // Mode 0 is MODE_PRIVATE. This is the file the activity writes its marker to, so reading
        // it shows what was persisted.
        return RuntimeEnvironment.getApplication().getSharedPreferences("privacy", 0);
    }

    @Test
    public void agreeingWithoutTheBoxOnlyWarns() {
        PrivacyActivity activity = Robolectric.buildActivity(PrivacyActivity.class).setup().get();
        // The handler is called directly with a null view instead of through a click.
        activity.onFinishAgree(null);
        assertEquals("未勾选已同意", ShadowToast.getTextOfLatestToast());
        // The key must be absent, not just empty, and no activity may be started: a warning writes
        // nothing and goes nowhere.
        assertFalse(privacy().contains("agreeFlag7"));
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void agreeingStoresTheMarkerThenSplashThenMainAndNextLaunchSkipsThePage() {
        TestSupport.startServer();
        PrivacyActivity activity = Robolectric.buildActivity(PrivacyActivity.class).setup().get();
        ((CheckBox) activity.findViewById(R.id.agreenCheckBox)).setChecked(true);
        activity.onFinishAgree(null);
        // Consent is stored before the splash intent is fired, so the marker is already in place
        // when the next screen starts.
        assertEquals("1", privacy().getString("agreeFlag7", ""));
        Intent splashIntent = shadowOf(activity).getNextStartedActivity();
        assertEquals(FristParnetActivity.class.getName(), splashIntent.getComponent().getClassName());

        // The splash is built from the exact intent the privacy screen fired, so every extra it
        // carries reaches the splash.
        FristParnetActivity splash = Robolectric.buildActivity(FristParnetActivity.class, splashIntent).setup().get();
        TestSupport.waitFor(splash::isFinishing);
        // MainActivity is read from the application's shadow rather than the splash's own, since
        // the splash is already finishing when the next start is checked.
        assertEquals(MainActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());

        // A second privacy screen finds the marker at setup and forwards to MainActivity without
        // any input.
        PrivacyActivity again = Robolectric.buildActivity(PrivacyActivity.class).setup().get();
        assertEquals(MainActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void disagreeingClosesThePage() {
        PrivacyActivity activity = Robolectric.buildActivity(PrivacyActivity.class).setup().get();
        activity.onClickDisagree(null);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aLinkOpensItsAgreementWithTheAssetText() {
        PrivacyActivity activity = Robolectric.buildActivity(PrivacyActivity.class).setup().get();
        TextView text = activity.findViewById(R.id.tv_customMultiHyperLink);
        // The hyperlink text holds two clickable spans; the one at index 1 opens the privacy
        // policy, as the title assertion shows.
        ClickableSpan[] links = ((Spanned) text.getText()).getSpans(0, text.length(), ClickableSpan.class);
        assertEquals(2, links.length);
        links[1].onClick(text);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("隐私政策", ((TextView) dialog.findViewById(R.id.tv_title)).getText().toString());
        assertTrue(((TextView) dialog.findViewById(R.id.tv_content)).getText().toString().startsWith("隐私政策\n"));
        // The agree handler also closes the open agreement dialog.
        activity.onClickAgree(null);
        assertFalse(dialog.isShowing());
    }
}
