/*
 * Robolectric tests of the speech functions of the bridge that MainActivity's web view exposes as
 * "myobj", called the way the page calls them. Each test builds MainActivity after the local
 * server starts, and most first grant the recording permissions. The tests then check what reached
 * the page, using the web view shadow's last evaluated script, the return values, toasts, dialogs
 * and started activities. Helpers run the main looper to collect page scripts, move the shadow
 * clock past the dictation timeout, or point the microphone at a silent WAV file through a system
 * property.
 */
package com.cn.melnorix;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;

import com.cn.melnorix.activity.DetailActivity;
import com.cn.melnorix.activity.MainActivity;
import com.cn.melnorix.iat.util.SpeechRecognizeUtil;
import com.cn.melnorix.x5.X5WebView;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Voice input through the portal's bridge, as the page calls it; the microphone says "打开办事指南". */
@RunWith(RobolectricTestRunner.class)
public class JavaScriptInterfaceVoiceTest extends AppTest {

    /**
     * Every expected result and page script below is built from this text, so it must match what
     * recognition returns.
     */
    private static final String SAID = "打开办事指南";

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    private MainActivity activity;
    private ShadowWebView web;
    /**
     * The registered bridge object; the tests call its methods directly on the test thread.
     */
    private JavaScriptInterface jsi;

    @Before
    public void setUp() {
        TestSupport.startServer();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The inner system WebView's shadow, through which the evaluated scripts and the
        // registered interfaces can be seen.
        web = TestSupport.web((X5WebView) activity.findViewById(R.id.wv_detail));
        jsi = (JavaScriptInterface) web.getJavascriptInterface("myobj");
    }

    @After
    public void tearDown() {
        // The microphone override is a JVM-wide system property, so it is cleared here so that
        // silence() does not carry into later tests.
        System.clearProperty("standin.microphone");
    }

    private void grant() {
        // Every test except the permission test calls this first; that test depends on the
        // permissions being missing.
        shadowOf(activity.getApplication()).grantPermissions(SpeechRecognizeUtil.PERMISSION_ALL);
    }

    /** The next n scripts run on the page, in order (the main looper runs one task at a time). */
    private List<String> scripts(int n) throws InterruptedException {
        List<String> seen = new ArrayList<>();
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        String last = web.getLastEvaluatedJavascript();
        long end = System.currentTimeMillis() + 10000;
        while (seen.size() < n) {
            assertTrue("page got only " + seen, System.currentTimeMillis() < end);
            // Recognition results reach the page through main-looper tasks. While the looper is
            // idle, the loop sleeps 20 ms and looks again, until the 10 s deadline checked above.
            if (main.isIdle()) {
                Thread.sleep(20);
            } else {
                // Running one task at a time means each script is seen before a later task can
                // replace it as the last evaluated one.
                main.runOneTask();
            }
            String script = web.getLastEvaluatedJavascript();
            // The comparison is by reference, not equals, so the same text evaluated twice in a
            // row still counts as two scripts.
            if (script != last) {
                seen.add(script);
                last = script;
            }
        }
        return seen;
    }

    /** The 2 s dictation timeout, counted from the latest result. */
    private void timeout() {
        // 2100 ms is 100 ms past the 2 s timeout, and it moves only the shadow clock.
        ShadowSystemClock.advanceBy(Duration.ofMillis(2100));
    }

    /** From now on the microphone hears a recording without speech. */
    private void silence() throws Exception {
        // A 44-byte header plus 640 data bytes of zeros: at 16 kHz, mono and 16 bits, that is 640
        // / 32000 = 20 ms of sound.
        ByteBuffer wav = ByteBuffer.allocate(44 + 640).order(ByteOrder.LITTLE_ENDIAN);
        // The header fields are the RIFF size (36 + data length), PCM format 1, 1 channel, 16000
        // Hz, 32000 bytes per second, block align 2 and 16 bits per sample.
        wav.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + 640).put("WAVEfmt ".getBytes(StandardCharsets.US_ASCII))
                .putInt(16).putShort((short) 1).putShort((short) 1).putInt(16000).putInt(32000).putShort((short) 2).putShort((short) 16)
                .put("data".getBytes(StandardCharsets.US_ASCII)).putInt(640);
        File file = temp.newFile("silence.wav");
        Files.write(file.toPath(), wav.array());
        System.setProperty("standin.microphone", file.getPath());
    }

    private void waitForToast(String start) {
        // String.valueOf turns a missing toast (null) into "null", so startsWith never throws
        // while waiting.
        TestSupport.waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith(start));
    }

    @Test
    public void dictationShowsTheTextCallsThePageBackAndEndsAfterTheTimeout() throws Exception {
        grant();
        String called = "javascript:onIat('" + SAID + "')";
        List<String> both = Arrays.asList("javascript:setVideoText('" + SAID + "')", called);
        // The first dictation shows the text through setVideoText and then calls the page's onIat
        // callback with it.
        jsi.startIat("onTimeout", "onIat");
        assertEquals(both, scripts(2));
        jsi.cancelIat();
        // After cancelIat, a restarted dictation produces only the onIat call, without
        // setVideoText.
        jsi.startIat("onTimeout", "onIat");
        assertEquals(Arrays.asList(called), scripts(1));
        jsi.stopNavigation("");
        // After stopNavigation, clickVoice("1") brings back both calls, and so does
        // startNavigation("1") after a second clickVoice("1").
        jsi.clickVoice("1");
        assertEquals(both, scripts(2));
        jsi.clickVoice("1");
        jsi.startNavigation("1");
        assertEquals(both, scripts(2));
        timeout();
        // When the timeout passes, the page gets only onTimeout, with an empty argument.
        assertEquals(Arrays.asList("javascript:onTimeout('')"), scripts(1));
    }

    @Test
    public void dictationEndsTwoSecondsAfterTheLatestResult() throws Exception {
        grant();
        String called = "javascript:onIat('" + SAID + "')";
        jsi.startIat("onTimeout", "onIat");
        scripts(2);
        // 1.5 s after the first result, a new result restarts the 2 s count.
        ShadowSystemClock.advanceBy(Duration.ofMillis(1500));
        jsi.startIat("onTimeout", "onIat");
        assertEquals(Arrays.asList(called), scripts(1));
        // At 2.5 s in total, only 1 s after the latest result, so no timeout may fire yet.
        ShadowSystemClock.advanceBy(Duration.ofMillis(1000));
        Thread.sleep(300);
        // A condition that is always true just idles the main looper once after the real sleep, so
        // a pending timeout would have run by now.
        TestSupport.waitFor(() -> true);
        assertEquals(called, web.getLastEvaluatedJavascript());
        timeout();
        assertEquals(Arrays.asList("javascript:onTimeout('')"), scripts(1));
    }

    @Test
    public void recordingIsRecognisedByTheServer() throws Exception {
        grant();
        // startOrStopRecord starts with 0 and returns "1", then stops with 1, returning the
        // recognised text and also passing it to the named page callback.
        assertEquals("1", jsi.startOrStopRecord("onText", 0));
        assertEquals(SAID, jsi.startOrStopRecord("onText", 1));
        assertEquals(Arrays.asList("javascript:onText('" + SAID + "')"), scripts(1));
        // startOrStopRecordCommon uses the opposite flags: 1 starts it, and 0 stops it and returns
        // the text wrapped as {"data": text}.
        assertEquals("1", jsi.startOrStopRecordCommon(1, "common"));
        assertEquals("{\"data\":\"" + SAID + "\"}", jsi.startOrStopRecordCommon(0, "common"));
    }

    @Test
    public void recordingForNavigationOpensThePageItNames() {
        grant();
        // Navigation recording starts with 1. Stopping it with 0 returns a result that holds the
        // guide page's address and opens DetailActivity with that url and the name "办事指南".
        assertEquals("1", jsi.startOrStopRecordAndNavigation(1));
        assertTrue(jsi.startOrStopRecordAndNavigation(0).contains("http://portal.example/app/guide"));
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(DetailActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("http://portal.example/app/guide", page.getStringExtra("url"));
        assertEquals("办事指南", page.getStringExtra("name"));
    }

    @Test
    public void aRecordingWithoutSpeechIsNotUnderstood() throws Exception {
        grant();
        silence();
        jsi.startOrStopRecord("onText", 0);
        // With silence, each recording path returns its own "not understood" text, and navigation
        // starts no activity.
        assertEquals("没有听清", jsi.startOrStopRecord("onText", 1));
        assertEquals(Arrays.asList("javascript:onText('没有听清')"), scripts(1));
        jsi.startOrStopRecordAndNavigation(1);
        assertEquals("无法识别,没有匹配的导航", jsi.startOrStopRecordAndNavigation(0));
        assertNull(shadowOf(activity).getNextStartedActivity());
        String before = web.getLastEvaluatedJavascript();
        jsi.startIat("onTimeout", "onIat");
        // Dictation over silence reports error 20002 in a toast. assertSame checks that the last
        // script is the very same object, so nothing new was evaluated.
        waitForToast("出错事件。错误码 [20002]");
        assertSame(before, web.getLastEvaluatedJavascript());
    }

    @Test
    public void theFirstUseAsksForThePermissionsAfterADenialTheSettingsOpenAndNothingIsRecorded() {
        // Without the permissions, the first start requests RECORD_AUDIO first and shows no
        // dialog.
        jsi.startIat("onTimeout", "onIat");
        assertEquals(Manifest.permission.RECORD_AUDIO, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        assertNull(ShadowAlertDialog.getLatestDialog());
        // Once a rationale should be shown, the next start shows the missing-permission dialog
        // instead.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.RECORD_AUDIO, true);
        jsi.startIat("onTimeout", "onIat");
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(shadowOf(dialog).getMessage().toString().startsWith("当前应用缺少必要权限【麦克风/录音】"));
        // The dialog's positive button opens this app's details settings, and a toast reports
        // error 20001.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitForToast("出错事件。错误码 [20001]");
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
        // Without the permission, recording returns "-1", and the page's last script becomes
        // checkLoginState().
        assertEquals("-1", jsi.startOrStopRecord("onText", 0));
        assertEquals("javascript:checkLoginState()", web.getLastEvaluatedJavascript());
    }
}
