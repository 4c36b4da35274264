/*
 * Checks that the WeChat callback activity shows, as a toast, the extMsg of a mini-program launch
 * reply. The reply Bundle is built with the OpenSDK's Resp.toBundle and wrapped in an intent
 * shaped like the one WeChat sends.
 */
package com.cn.melnorix.activity;

import com.cn.melnorix.AppTest;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.opensdk.constants.Build;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class WXEntryActivityTest extends AppTest {

    @Test
    public void showsTheMiniProgramsReply() {
        WXLaunchMiniProgram.Resp resp = new WXLaunchMiniProgram.Resp();
        resp.extMsg = "{\"authResult\":\"success\"}";
        Bundle reply = new Bundle();
        resp.toBundle(reply);

        // the reply as WeChat delivers it: to <package>.wxapi.WXEntryActivity, with the message
        // fields and the checksum that the OpenSDK's handleIntent verifies
        Application app = RuntimeEnvironment.getApplication();
        // The content names the app id that the activity declares. The same content, SDK level and
        // sender package go into the plain extras and into the checksum call, so a change to one
        // must be made in both places.
        String content = "weixin://sendresp?appid=" + WXEntryActivity.APP_ID;
        Intent intent = new Intent().setClassName(app, app.getPackageName() + ".wxapi.WXEntryActivity")
                .putExtras(reply)
                .putExtra("wx_token_key", "com.tencent.mm.openapi.token")
                .putExtra("_mmessage_content", content)
                .putExtra("_mmessage_sdkVersion", Build.SDK_INT)
                .putExtra("_mmessage_appPackage", "com.tencent.mm")
                .putExtra("_mmessage_checksum",
                        com.tencent.mm.opensdk.channel.a.a.a(content, Build.SDK_INT, "com.tencent.mm"));
        // targetActivity is only set for an activity-alias, so this checks that the manifest maps
        // the .wxapi name to WXEntryActivity.
        assertEquals(WXEntryActivity.class.getName(),
                app.getPackageManager().resolveActivity(intent, 0).activityInfo.targetActivity);

        // setup runs onCreate, where the incoming reply is handled and the toast is shown.
        Robolectric.buildActivity(WXEntryActivity.class, intent).setup();
        assertEquals("{\"authResult\":\"success\"}", ShadowToast.getTextOfLatestToast());
    }
}
