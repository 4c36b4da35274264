/*
 * Checks that the push popup screen, started with title, summary and JSON extParameters extras,
 * shows all three in its info text.
 */
package com.cn.melnorix.activity;

import android.content.Intent;
import android.widget.TextView;

import com.cn.melnorix.AppTest;
import com.cn.melnorix.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PopupPushActivityTest extends AppTest {

    @Test
    public void showsTheTappedNotification() {
        // what the push channel's notification carries when it opens the popup
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PopupPushActivity.class)
                .putExtra("title", "办件通知")
                .putExtra("summary", "您的申请已受理")
                .putExtra("extParameters", "{\"url\":\"http://gov-app.example/govapp/index.html\",\"type\":\"2\"}");
        PopupPushActivity activity = Robolectric.buildActivity(PopupPushActivity.class, intent).setup().get();
        // Idles the main looper so that any work the activity posted during setup runs before the
        // text is read.
        shadowOf(activity.getMainLooper()).idle();
        // The JSON extra is shown as a braced key=value map in the same key order as the JSON,
        // after the title and content.
        assertEquals("title: 办件通知, content: 您的申请已受理, extMap: {url=http://gov-app.example/govapp/index.html, type=2}",
                ((TextView) activity.findViewById(R.id.tv_popup_info)).getText().toString());
    }
}
