package com.cn.melnorix.activity;

import com.cn.melnorix.R;
import com.cn.melnorix.TestSupport;
import com.cn.melnorix.x5.X5WebView;
import com.dorbeno.utils.ConstUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void setUp() {
        TestSupport.startServer();
    }

    @Test
    public void loadsThePortalPageWithTheBridge() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowWebView web = TestSupport.web((X5WebView) activity.findViewById(R.id.wv_detail));
        TestSupport.waitFor(() -> ConstUtil.govappUrl.equals(web.getLastLoadedUrl()));
        assertTrue(web.getJavascriptInterface("myobj") instanceof MainActivity.WebYuYueAppInterface);
        assertEquals("javascript:checkLoginState()", web.getLastEvaluatedJavascript());
    }
}
