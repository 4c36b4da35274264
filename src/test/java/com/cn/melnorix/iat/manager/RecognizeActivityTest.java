/*
 * Robolectric tests that click the speech screen's start, cancel and stop buttons and check what
 * the screen logged under the tag RecognizeActivity, read back through ShadowLog. One test grants
 * the permissions first and expects two result lines for each completed recognition and none after
 * a cancel. The other grants nothing and expects a permission request at setup and one error line
 * on start. heard() turns the growing log into only the lines added since its last call, so each
 * assertion sees only its own step.
 */
package com.cn.melnorix.iat.manager;

import android.os.Looper;

import com.cn.melnorix.AppTest;
import com.cn.melnorix.R;
import com.cn.melnorix.TestSupport;
import com.cn.melnorix.iat.util.SpeechRecognizeUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The speech test screen: its buttons drive the recognizer, which reports to the screen's RecognizeListener (its log). */
@RunWith(RobolectricTestRunner.class)
public class RecognizeActivityTest extends AppTest {

    /**
     * Every log line that heard() has already returned; its size is the offset where the next
     * unread line starts.
     */
    private final List<String> heard = new ArrayList<>();

    @Before
    public void setUp() {
        TestSupport.startServer();
    }

    /** What the screen's listener was told since the last call. */
    private List<String> heard() {
        // Runs the pending main-thread work first, so results posted through the main looper are
        // logged before the log is read.
        shadowOf(Looper.getMainLooper()).idle();
        List<String> all = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("RecognizeActivity")) {
            all.add(item.msg);
        }
        // With 2 lines seen and 4 now logged, subList(2, 4) gives the last two; this relies on the
        // log only growing within one test.
        List<String> news = new ArrayList<>(all.subList(heard.size(), all.size()));
        heard.clear();
        heard.addAll(all);
        return news;
    }

    @Test
    public void theButtonsStartCancelAndStopRecognition() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(SpeechRecognizeUtil.PERMISSION_ALL);
        ActivityController<RecognizeActivity> controller = Robolectric.buildActivity(RecognizeActivity.class).setup();
        RecognizeActivity activity = controller.get();
        List<String> result = Arrays.asList("最新翻译 [打开办事指南]", "所有翻译 [打开办事指南], 是否最后一条 [true]");

        activity.findViewById(R.id.btStart_2).performClick();
        assertEquals(result, heard());
        activity.findViewById(R.id.btStart_2).performClick();
        // Start followed at once by cancel must log nothing, even after heard() idles the looper.
        activity.findViewById(R.id.btCancel_2).performClick();
        assertEquals(Arrays.asList(), heard());
        activity.findViewById(R.id.btStart_2).performClick();
        activity.findViewById(R.id.btStop_2).performClick();
        assertEquals(result, heard());
        controller.destroy();
    }

    @Test
    public void withoutPermissionItAsksForItAndRecognitionFails() {
        ActivityController<RecognizeActivity> controller = Robolectric.buildActivity(RecognizeActivity.class).setup();
        ShadowActivity.PermissionsRequest request = shadowOf(controller.get()).getLastRequestedPermission();
        assertEquals(4660, request.requestCode);
        assertArrayEquals(SpeechRecognizeUtil.PERMISSION_ALL, request.requestedPermissions);

        controller.get().findViewById(R.id.btStart_2).performClick();
        assertEquals(Arrays.asList("microphone unavailable: RECORD_AUDIO permission not granted (code 20003)"), heard());
        controller.destroy();
    }
}
