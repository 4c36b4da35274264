/*
 * Tests WeChat sharing and mini-program launches through MainActivity's bridge. Before each test a
 * package named com.tencent.mm is installed with the certificate read from the SDK, and
 * WechatRequests is registered under the SDK's provider authority. A share shows up as an activity
 * started on the application, with the message in its extras. A mini-program launch shows up as
 * one query recorded by WechatRequests.
 */
package com.cn.melnorix.activity;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.database.Cursor;
import android.net.Uri;

import com.cn.melnorix.AppTest;
import com.cn.melnorix.TestSupport;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * WeChat share and mini programs through MainActivity's bridge and the real OpenSDK. WeChat itself
 * can't be had (without it the SDK sends nothing): a package takes its place, com.tencent.mm with the
 * certificate the SDK checks for and a provider for the SDK's requests, and the requests go out to it.
 */
@RunWith(RobolectricTestRunner.class)
public class MainWechatTest extends AppTest {

    /** WeChat's provider for SDK requests: keeps what it is asked. */
    public static class WechatRequests extends ContentProvider {
        /**
         * Static, so it outlives each test; setup clears it so the counts cover only the current
         * test.
         */
        static final List<String> received = new ArrayList<>();

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // Records the query's last path segment and the selection arguments as Arrays.toString
            // prints them, for example "[a, b]".
            received.add(uri.getLastPathSegment() + " " + Arrays.toString(args));
            // Returns no cursor; the tests only look at what was asked.
            return null;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private MainActivity.WebYuYueAppInterface bridge;

    @Before
    public void installWechatAndOpenThePortal() throws Exception {
        TestSupport.startServer();
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        // Read by reflection from WXApiImplComm, so the installed package carries exactly the
        // value the SDK holds.
        String certificate = ReflectionHelpers.getStaticField(
                Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm"), "WX_APP_SIGNATURE");
        wechat.signatures = new Signature[]{new Signature(certificate)};
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(wechat);
        // Registers the provider under the authority the SDK sends its requests to.
        Robolectric.setupContentProvider(WechatRequests.class, "com.tencent.mm.sdk.comm.provider");
        WechatRequests.received.clear();
        // Only the bridge is kept; started activities are read from the application's shadow.
        bridge = TestSupport.bridge(Robolectric.buildActivity(MainActivity.class).setup().get());
    }

    private static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void sharesGoToFriendsOrMomentsAsTheAppsWebpage() {
        bridge.share("/app/personal/myShare");
        Intent friend = nextStarted();
        assertEquals("com.tencent.mm", friend.getComponent().getPackageName());
        // The shared page is the portal base URL with the given path appended, sent to the chat
        // scene with a thumbnail that is not empty.
        assertEquals("http://portal.example/app/personal/myShare", friend.getStringExtra("_wxwebpageobject_webpageUrl"));
        assertEquals(SendMessageToWX.Req.WXSceneSession, friend.getIntExtra("_wxapi_sendmessagetowx_req_scene", -1));
        assertTrue(friend.getByteArrayExtra("_wxobject_thumbdata").length > 0);

        bridge.shareToPyq("/app/personal/myShare");
        // shareToPyq builds the same message but for the timeline scene.
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, nextStarted().getIntExtra("_wxapi_sendmessagetowx_req_scene", -1));
    }

    @Test
    public void miniProgramsOpenAtTheirPages() {
        bridge.toWxSt();
        bridge.toYxqIndex();
        bridge.toDetailPage("", "pages/index/index", "", "6", "gh_service", "");
        // Each of the three calls makes exactly one provider query, in call order.
        assertEquals(3, WechatRequests.received.size());
        assertTrue(WechatRequests.received.get(0), WechatRequests.received.get(0).contains("pages/authenticate/login/login-account/login-account?"));
        assertTrue(WechatRequests.received.get(1), WechatRequests.received.get(1).contains("pages/authenticate/index/index"));
        // toDetailPage passes the user name and the page path, which appear together in the
        // recorded arguments as "gh_service, pages/index/index".
        assertTrue(WechatRequests.received.get(2), WechatRequests.received.get(2).contains("gh_service, pages/index/index"));
    }
}
