/*
 * Robolectric tests of the bank map screen, opened the way the portal's openMap bridge call opens
 * it, against the local server's bank list. BankServer's failing flag and a location system
 * property can be set per test, and tearDown resets both. open() waits until the server's three
 * banks are drawn as markers. Helpers then tap a marker through the view tagged with it, read the
 * info window's text from inside the MapView, and take the route address from the DetailActivity2
 * that the screen starts next.
 */
package com.cn.melnorix.activity;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.cn.melnorix.AppTest;
import com.cn.melnorix.R;
import com.cn.melnorix.TestSupport;
import com.cn.melnorix.utils.SharedPreferenceUtil;
import com.cn.melnorix.x5.X5WebView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import standin.BankServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BankMapActivityTest extends AppTest {

    /**
     * The two %s slots take origin and destination as "latitude,longitude". With no location
     * reported, the origin is "0.0,0.0".
     */
    private static final String ROUTE = "https://api.map.baidu.com/direction?origin=latlng:%s|name:当前"
            + "&destination=latlng:%s|目的地&mode=driving&region=佛山&output=html&src=pc.baidu.openAPIdemo";

    @Before
    public void setUp() {
        TestSupport.startServer();
    }

    @After
    public void tearDown() {
        // Both the static failing flag and the system property are global, so they would otherwise
        // carry into later tests.
        BankServer.failing = false;
        System.clearProperty("standin.location");
    }

    /** The bank map as the portal's openMap() opens it, once the server's banks are on it. */
    private BankMapActivity open() {
        BankMapActivity activity = TestSupport.openFromPortal(BankMapActivity.class, bridge -> bridge.openMap());
        // Three is the size of the server's list; once the markers exist, the list has been
        // fetched and drawn.
        TestSupport.waitFor(() -> map(activity).getMarkers().size() == 3);
        return activity;
    }

    private static BaiduMap map(BankMapActivity activity) {
        return ((MapView) activity.findViewById(R.id.bmapView)).getMap();
    }

    private static void tap(BankMapActivity activity, int index) {
        MapView mapView = activity.findViewById(R.id.bmapView);
        Marker marker = map(activity).getMarkers().get(index);
        // Each marker is found as the MapView child view tagged with it, and is clicked there.
        mapView.findViewWithTag(marker).performClick();
    }

    private static String route(String origin, String destination) {
        return String.format(ROUTE, origin, destination);
    }

    private static String startedRoute() {
        // Asserts that the next started page is DetailActivity2 and returns its "url" extra.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(DetailActivity2.class.getName(), intent.getComponent().getClassName());
        return intent.getStringExtra("url");
    }

    @Test
    public void showsTheServersBanksCentredOnTheFirst() {
        BankMapActivity activity = open();
        assertEquals("门口办查询", ((TextView) activity.findViewById(R.id.tv_title)).getText().toString());
        ShadowWebView web = TestSupport.web((X5WebView) activity.findViewById(R.id.wv_detail));
        assertEquals("http://gov-app.example/govapp/app/traffic/bankMap2.jsp", web.getLastLoadedUrl());

        BaiduMap map = map(activity);
        // Markers 1 and 2 carry the server's coordinates. The map centres on the first bank at
        // zoom 18 and stores its position under firstLonAndLat, latitude first.
        assertEquals(22.7712, map.getMarkers().get(1).getPosition().latitude, 0);
        assertEquals(113.2051, map.getMarkers().get(2).getPosition().longitude, 0);
        assertEquals(22.8389, map.getMapStatus().target.latitude, 0);
        assertEquals(113.2486, map.getMapStatus().target.longitude, 0);
        assertEquals(18f, map.getMapStatus().zoom, 0);
        assertEquals("22.8389,113.2486", SharedPreferenceUtil.getPreference(activity, "firstLonAndLat"));
    }

    @Test
    public void markerTapShowsTheBankWithItsFlaggedServices() {
        BankMapActivity activity = open();
        // Tapping a bank shows its name, address, phone and service lines and centres the map on
        // it. The second bank gives a service count, the first gives two flagged lines.
        tap(activity, 1);
        assertEquals("网点名称：示例银行容桂支行\n网点地址：容桂街道桂洲大道12号\n网点电话：0757-22220002\n"
                + "可办理不动产抵押登记等7项事项\n", bankInfo(activity).getText().toString());
        assertEquals(22.7712, map(activity).getMapStatus().target.latitude, 0);

        tap(activity, 0);
        assertEquals("网点名称：示例银行大良支行\n网点地址：大良街道府又路8号\n网点电话：0757-22220001\n"
                + "已配备“市民之窗”\n可办理机动车抵押、解除抵押登记\n", bankInfo(activity).getText().toString());
    }

    private static TextView bankInfo(BankMapActivity activity) {
        // The info window lives inside the MapView, so the lookup goes through it and returns null
        // once the window is closed.
        return activity.findViewById(R.id.bmapView).findViewById(R.id.bank_info);
    }

    @Test
    public void infoWindowButtonsCallThePageRouteAndClose() {
        BankMapActivity activity = open();
        tap(activity, 2);
        View window = activity.findViewById(R.id.bmapView);
        // Idling lets the window lay out, so the widths below are real: the close image is
        // non-zero, and the text and both buttons are wider than it.
        shadowOf(Looper.getMainLooper()).idle();
        int close = window.findViewById(R.id.close_img).getWidth();
        assertTrue(close > 0 && bankInfo(activity).getWidth() > close);
        assertTrue(window.findViewById(R.id.btn_enter).getWidth() > close);
        assertTrue(window.findViewById(R.id.btn_cancle).getWidth() > close);

        // btn_enter calls showPopUp() on the page. btn_cancle starts a route from the unknown
        // origin 0.0,0.0 to the tapped bank at 22.8465,113.2051.
        window.findViewById(R.id.btn_enter).performClick();
        ShadowWebView web = TestSupport.web((X5WebView) activity.findViewById(R.id.wv_detail));
        assertEquals("javascript:showPopUp()", web.getLastEvaluatedJavascript());

        window.findViewById(R.id.btn_cancle).performClick();
        assertEquals(route("0.0,0.0", "22.8465,113.2051"), startedRoute());

        window.findViewById(R.id.close_img).performClick();
        assertNull(bankInfo(activity));
    }

    @Test
    public void pageBridgeLocatesABankAndNavigatesToIt() throws Exception {
        BankMapActivity activity = open();
        BankMapActivity.WebYuYueAppInterface bridge = (BankMapActivity.WebYuYueAppInterface)
                TestSupport.web((X5WebView) activity.findViewById(R.id.wv_detail)).getJavascriptInterface("myobj");

        // locate runs on its own thread, like a bridge call from the page. Joining first means
        // waitFor then runs whatever it posted to the main looper.
        Thread page = new Thread(() -> bridge.locate("22.8465", "113.2051"));
        page.start();
        page.join();
        TestSupport.waitFor(() -> bankInfo(activity) != null);
        assertEquals("网点名称：示例银行伦教支行", bankInfo(activity).getText().toString().split("\n")[0]);

        // navigation builds the route from the given coordinates, with the unknown origin, since
        // no location was reported.
        bridge.navigation("22.7712", "113.2824");
        assertEquals(route("0.0,0.0", "22.7712,113.2824"), startedRoute());
    }

    @Test
    public void locationReportIsTheRouteOrigin() {
        // The reported position 22.8401,113.2599 becomes the route's origin, and the first bank at
        // 22.8389,113.2486 is its destination.
        System.setProperty("standin.location", "22.8401,113.2599");
        BankMapActivity activity = open();
        tap(activity, 0);
        activity.findViewById(R.id.bmapView).findViewById(R.id.btn_cancle).performClick();
        assertEquals(route("22.8401,113.2599", "22.8389,113.2486"), startedRoute());
    }

    @Test
    public void aPageWhoseAddressHoldsTelLoadsAsAPage() {
        BankMapActivity activity = open();
        X5WebView x5 = activity.findViewById(R.id.wv_detail);
        WebViewClient client = TestSupport.web(x5).getWebViewClient();
        // This address contains "tel" only inside "hotel"; it is still loaded as a page (false),
        // and nothing is started.
        assertFalse(client.shouldOverrideUrlLoading((WebView) x5.getView(), "http://pages.example/hotel/list.html"));
        assertNull(shadowOf(activity).getNextStartedActivity());

        // This address is overridden, but the same view ends up loading it.
        assertTrue(client.shouldOverrideUrlLoading((WebView) x5.getView(), "https://mp.weixin.qq.com/s/guide"));
        TestSupport.waitFor(() -> "https://mp.weixin.qq.com/s/guide".equals(TestSupport.web(x5).getLastLoadedUrl()));
        // checkActivities(true) makes starting an activity that nothing resolves fail. The app
        // scheme is then overridden and answered with the "未安装支付宝" toast.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        assertTrue(client.shouldOverrideUrlLoading((WebView) x5.getView(), "alipays://platformapi/startapp?appId=1"));
        assertEquals("未安装支付宝", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void withTheServerDownAndNoCachedListTheMapHasNoBanks() {
        BankServer.failing = true;
        BankMapActivity activity = TestSupport.openFromPortal(BankMapActivity.class, bridge -> bridge.openMap());
        // With no cache and a failing server there is no marker to wait for, so settle() lets the
        // failed request finish before zero markers are counted.
        TestSupport.settle();
        assertEquals(0, map(activity).getMarkers().size());
    }

    @Test
    public void usesTheCachedBankListWhenTheServerFails() {
        // The first open fills the cache. Finishing it before the server fails leaves only the
        // cached list, whose third bank is at 22.8465.
        open().finish();
        BankServer.failing = true;
        BankMapActivity activity = open();
        assertEquals(22.8465, map(activity).getMarkers().get(2).getPosition().latitude, 0);
    }
}
