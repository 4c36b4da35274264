/*
 * Robolectric tests for the web detail screens. DetailActivity hosts a system WebView, while
 * DetailActivity1, 2 and 4 host an X5WebView whose inner system WebView the helpers unwrap. Each
 * test opens a screen with url and name extras through open and page. It then drives the
 * WebViewClient and WebChromeClient that the ShadowWebView captured, as the page itself would. It
 * checks the title bar, started intents, toasts, dialogs and the JavaScript bridges.
 */
package com.cn.melnorix.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.TextView;

import com.cn.melnorix.AppTest;
import com.cn.melnorix.R;
import com.cn.melnorix.TestSupport;
import com.cn.melnorix.x5.X5WebView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Function;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DetailActivityTest extends AppTest {

    /**
     * Every test hands this page address to its screen and compares loads against this exact
     * string.
     */
    static final String PAGE = "http://gov-app.example/govapp/guide.html";

    @Before
    public void setUp() {
        // The server is started and the location, storage, phone and camera permissions are
        // granted before any screen is built, so the screens' permission checks pass instead of
        // asking.
        TestSupport.startServer();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CALL_PHONE, Manifest.permission.CAMERA, Manifest.permission.READ_PHONE_STATE);
    }

    /**
     * setup drives the activity through create, start and resume until it is visible, so its
     * WebView exists and its clients are set before a test touches them.
     */
    private static <T extends Activity> T open(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /**
     * These two extras are all the tests give a screen: url is what it loads, and name fills the
     * title bar until a page title replaces it.
     */
    private static Intent page(String url, String name) {
        return new Intent().putExtra("url", url).putExtra("name", name);
    }

    /**
     * Reads what the title bar shows now; the page callbacks below rewrite it.
     */
    private static String title(Activity activity) {
        return ((TextView) activity.findViewById(R.id.tv_title)).getText().toString();
    }

    /** The system WebView of a detail screen, X5 or not. */
    private static WebView view(Activity activity) {
        View view = activity.findViewById(R.id.wv_detail);
        // An X5WebView wraps the system view that getView returns, and the shadow clients are
        // registered on that inner view, so shadowOf needs the unwrapped view.
        return view instanceof X5WebView ? (WebView) ((X5WebView) view).getView() : (WebView) view;
    }

    /**
     * True means the screen takes over the url itself (intent, toast or its own load); false lets
     * the WebView load it normally.
     */
    private static boolean follows(Activity activity, String url) {
        WebView view = view(activity);
        return shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, url);
    }

    /** The window that a page's window.open gets in an X5 detail screen. */
    private static WebView popup(Activity activity) {
        // This simulates window.open: a WebViewTransport travels in a Message to onCreateWindow,
        // which must return true and later put the new WebView into the transport.
        WebView view = view(activity);
        WebView.WebViewTransport transport = view.new WebViewTransport();
        // The empty Runnable only gives the Message a main-thread target; waitFor allows the
        // transport to be filled asynchronously.
        Message opened = Message.obtain(new Handler(Looper.getMainLooper()), () -> { });
        opened.obj = transport;
        assertTrue(shadowOf(view).getWebChromeClient().onCreateWindow(view, false, true, opened));
        TestSupport.waitFor(() -> transport.getWebView() != null);
        return transport.getWebView();
    }

    /**
     * Waits until some url has loaded, so callers can read the bridges and loads that are set up
     * after start.
     */
    private static ShadowWebView x5(Activity activity) {
        ShadowWebView web = TestSupport.web((X5WebView) activity.findViewById(R.id.wv_detail));
        TestSupport.waitFor(() -> web.getLastLoadedUrl() != null);
        return web;
    }

    @Test
    public void detailShowsItsTitleGoesBackAndCloses() {
        // The 11-character name is cut to its first 9 characters plus three dots in the title bar.
        DetailActivity activity = open(DetailActivity.class, page(PAGE, "顺德区政务服务办事指南"));
        WebView view = activity.findViewById(R.id.wv_detail);
        ShadowWebView web = shadowOf(view);
        TestSupport.waitFor(() -> PAGE.equals(web.getLastLoadedUrl()));
        assertEquals("顺德区政务服务办事...", title(activity));
        assertTrue(web.getJavascriptInterface("myobj") instanceof DetailActivity.WebYuYueAppInterface);
        // onPageStarted puts a loading text in the bar, and onReceivedTitle then replaces it with
        // the page title; each call overwrites the bar, so the order decides what shows.
        web.getWebViewClient().onPageStarted(view, PAGE, null);
        assertEquals("正在打开...", title(activity));
        web.getWebChromeClient().onReceivedTitle(view, "不动产登记预约");
        assertEquals("不动产登记预约", title(activity));

        // When the history can go back, the back icon steps back once instead of closing, and the
        // close icon is visible and finishes the screen.
        web.setCanGoBack(true);
        activity.findViewById(R.id.iv_gobackp).performClick();
        assertEquals(1, web.getGoBackInvocations());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.iv_closep).getVisibility());
        activity.findViewById(R.id.iv_closep).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void detailKeepsItsTitleWhenAPageEndsWithoutOne() {
        DetailActivity activity = open(DetailActivity.class, page(PAGE, "办事指南"));
        WebView untitled = new WebView(activity); // getTitle() is null until a page gives one
        // A fresh WebView has a null title, so onPageFinished must keep the name extra rather than
        // blank the bar.
        shadowOf(view(activity)).getWebViewClient().onPageFinished(untitled, PAGE);
        assertEquals("办事指南", title(activity));
    }

    @Test
    public void aLinkWithTelInItsAddressIsLoadedNotDialled() {
        // The address contains the letters tel inside "hotel", which must not be read as a dial
        // link.
        String hotel = "http://gov-app.example/hotel/list.html";
        for (Class<? extends Activity> screen : Arrays.asList(DetailActivity.class, DetailActivity1.class,
                DetailActivity2.class, DetailActivity4.class)) {
            Activity activity = open(screen, page(PAGE, "酒店"));
            assertFalse(follows(activity, hotel));
            // No activity may start, because treating the link as tel would start a call.
            assertNull(shadowOf(activity).getNextStartedActivity());
            // Only the X5 screens are checked through window.open. In their popup the link is
            // intercepted (true) and then loaded into the screen's main view, still without any
            // intent.
            if (screen != DetailActivity.class) {
                WebView popup = popup(activity);
                assertTrue(shadowOf(popup).getWebViewClient().shouldOverrideUrlLoading(popup, hotel));
                assertNull(shadowOf(activity).getNextStartedActivity());
                TestSupport.waitFor(() -> hotel.equals(shadowOf(view(activity)).getLastLoadedUrl()));
            }
        }
    }

    @Test
    public void aWeChatArticleIsLoadedOnceWithItsReferer() {
        String article = "https://mp.weixin.qq.com/s/guide";
        for (Class<? extends Activity> screen : Arrays.asList(DetailActivity1.class, DetailActivity2.class, DetailActivity4.class)) {
            Activity activity = open(screen, page(PAGE, "办事指南"));
            // The article link is intercepted, and the screen reloads it itself with a Referer
            // header naming the article's host.
            assertTrue(follows(activity, article));
            ShadowWebView web = shadowOf(view(activity));
            TestSupport.waitFor(() -> article.equals(web.getLastLoadedUrl()));
            assertEquals("https://mp.weixin.qq.com", web.getLastAdditionalHttpHeaders().get("Referer"));
        }
    }

    @Test
    public void aPaymentLinkWithoutItsAppSaysSo() {
        // With checkActivities on, startActivity fails when nothing resolves the intent, which is
        // how a missing payment app is simulated. Each screen answers with a not-installed toast.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        assertTrue(follows(open(DetailActivity1.class, page(PAGE, "缴费")), "weixin://wap/pay?prepayid=wx1"));
        assertEquals("未安装微信", ShadowToast.getTextOfLatestToast());
        assertTrue(follows(open(DetailActivity2.class, page(PAGE, "缴费")), "alipays://platformapi/startapp?appId=1"));
        assertEquals("未安装支付宝", ShadowToast.getTextOfLatestToast());
        assertTrue(follows(open(DetailActivity4.class, page(PAGE, "缴费")), "weixin://wap/pay?prepayid=wx2"));
        assertEquals("未安装微信", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void detailHandsTheChosenPictureOrNullToThePage() {
        DetailActivity activity = open(DetailActivity.class, page(PAGE, "上传材料"));
        WebView view = activity.findViewById(R.id.wv_detail);
        List<Uri[]> chosen = new ArrayList<>();
        WebChromeClient chrome = shadowOf(view).getWebChromeClient();

        // chosen::add is the ValueCallback. Item 1 of the options dialog starts
        // ACTION_GET_CONTENT, and the returned data Uri reaches the page as a one-element array.
        chrome.onShowFileChooser(view, chosen::add, null);
        AlertDialog options = (AlertDialog) ShadowDialog.getLatestDialog();
        shadowOf(options).clickOnItem(1);
        Intent album = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, album.getAction());
        Uri picture = Uri.parse("content://media/external/images/media/7");
        shadowOf(activity).receiveResult(album, Activity.RESULT_OK, new Intent().setData(picture));
        assertArrayEquals(new Uri[]{picture}, chosen.get(0));

        // Cancelling the dialog must still answer the callback, with null. idle runs the cancel
        // listener, after which exactly two answers exist.
        chrome.onShowFileChooser(view, chosen::add, null);
        ShadowDialog.getLatestDialog().cancel();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, chosen.size());
        assertNull(chosen.get(1));
    }

    @Test
    public void aCameraPictureCancelledInAnX5DetailHandsThePageNull() {
        DetailActivity2 activity = open(DetailActivity2.class, page(PAGE, "上传材料"));
        WebView view = (WebView) ((X5WebView) activity.findViewById(R.id.wv_detail)).getView();
        List<Uri[]> chosen = new ArrayList<>();
        // Only the mode and the accept types carry values here: an image-only chooser in open
        // mode, whose dialog item 0 starts the camera.
        WebChromeClient.FileChooserParams params = new WebChromeClient.FileChooserParams() {
            public int getMode() { return MODE_OPEN; }
            public String[] getAcceptTypes() { return new String[]{"image/*"}; }
            public boolean isCaptureEnabled() { return false; }
            public CharSequence getTitle() { return null; }
            public String getFilenameHint() { return null; }
            public Intent createIntent() { return null; }
        };
        shadowOf(view).getWebChromeClient().onShowFileChooser(view, chosen::add, params);
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
        Intent camera = shadowOf(activity).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // A cancelled capture with no data must give exactly one null answer, neither none nor
        // two.
        shadowOf(activity).receiveResult(camera, Activity.RESULT_CANCELED, null);
        assertEquals(1, chosen.size());
        assertNull(chosen.get(0));
    }

    @Test
    public void detail1And4OpenThroughOpenWayUtilWithTheirBridges() {
        // DetailActivity2 exposes its bridge as NonTaxSdk. The last argument of toDetailPage names
        // the screen class to start.
        DetailActivity2 host = open(DetailActivity2.class, page("http://gov-app.example/nonTax/index.html", "非税缴费"));
        ShadowWebView hostWeb = x5(host);
        assertEquals("非税缴费", title(host));
        DetailActivity2.WebYuYueAppInterface hostPage = (DetailActivity2.WebYuYueAppInterface) hostWeb.getJavascriptInterface("NonTaxSdk");

        hostPage.toDetailPage(PAGE, "", "办事指南", "1", "", "DetailActivity4");
        Intent intent4 = shadowOf(host).getNextStartedActivity();
        assertEquals(DetailActivity4.class.getName(), intent4.getComponent().getClassName());
        // The started intent is fed into a new activity, showing that its extras alone are enough
        // to open the named screen.
        DetailActivity4 detail4 = open(DetailActivity4.class, intent4);
        ShadowWebView web4 = x5(detail4);
        assertEquals(PAGE, web4.getLastLoadedUrl());
        assertEquals("办事指南", title(detail4));
        assertTrue(web4.getJavascriptInterface("myobj") instanceof DetailActivity4.WebYuYueAppInterface);
        // After setup, the last script run on the page is its onResume hook.
        assertEquals("javascript:onResume()", web4.getLastEvaluatedJavascript());

        hostPage.toDetailPage(PAGE, "", "办事指南", "1", "", "DetailActivity1");
        DetailActivity1 detail1 = open(DetailActivity1.class, shadowOf(host).getNextStartedActivity());
        ShadowWebView web1 = x5(detail1);
        assertEquals(PAGE, web1.getLastLoadedUrl());
        assertTrue(web1.getJavascriptInterface("myobj") instanceof DetailActivity1.WebYuYueAppInterface);
        // With history available, the first back press only goes back and keeps the screen; the
        // second press finishes it.
        web1.setCanGoBack(true);
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        detail1.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertEquals(1, web1.getGoBackInvocations());
        assertFalse(detail1.isFinishing());
        detail1.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(detail1.isFinishing());
    }

    @Test
    public void aNonTaxQueryThatFailsLetsTheNextOneThrough() {
        String nonTax = "http://gov-app.example/nonTax/index.html";
        DetailActivity1 detail1 = open(DetailActivity1.class, page(nonTax, "非税缴费"));
        DetailActivity2 detail2 = open(DetailActivity2.class, page(nonTax, "非税缴费"));
        DetailActivity4 detail4 = open(DetailActivity4.class, page(nonTax, "非税缴费"));
        List<Function<String, String>> queries = Arrays.asList(
                ((DetailActivity1.WebYuYueAppInterface) x5(detail1).getJavascriptInterface("NonTaxSdk"))::nonTaxPay,
                ((DetailActivity2.WebYuYueAppInterface) x5(detail2).getJavascriptInterface("NonTaxSdk"))::nonTaxPay,
                ((DetailActivity4.WebYuYueAppInterface) x5(detail4).getJavascriptInterface("NonTaxSdk"))::nonTaxPay);
        // ShadowToast is reset for each screen, so the prompt toast checked below belongs to that
        // screen. The first query, with only a notice number, returns an empty string. The second,
        // whose number is a blank space, also returns an empty string but must still reach the
        // check that shows the prompt.
        for (Function<String, String> nonTaxPay : queries) {
            ShadowToast.reset();
            assertEquals("", nonTaxPay.apply("{\"tzsbh\":\"44010012\"}"));
            assertEquals("", nonTaxPay.apply("{\"tzsbh\":\" \",\"zxdwbh\":\"001\",\"jylx\":\"03021\"}"));
            assertEquals("请输入通知书号", ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void clearCacheCalledFromTheBridgeThreadAsksFirst() throws InterruptedException {
        DetailActivity1 detail1 = open(DetailActivity1.class, page(PAGE, "设置"));
        DetailActivity2 detail2 = open(DetailActivity2.class, page(PAGE, "设置"));
        DetailActivity4 detail4 = open(DetailActivity4.class, page(PAGE, "设置"));
        for (Runnable clearCache : Arrays.<Runnable>asList(
                ((DetailActivity1.WebYuYueAppInterface) x5(detail1).getJavascriptInterface("myobj"))::clearCache,
                ((DetailActivity2.WebYuYueAppInterface) x5(detail2).getJavascriptInterface("myobj"))::clearCache,
                ((DetailActivity4.WebYuYueAppInterface) x5(detail4).getJavascriptInterface("myobj"))::clearCache)) {
            // The bridge method runs on its own thread, as a JavaScript call would. join and then
            // idle let the dialog posted to the main looper show before it is checked.
            Thread page = new Thread(clearCache);
            page.start();
            page.join();
            shadowOf(Looper.getMainLooper()).idle();
            AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
            assertTrue(ask.isShowing());
            assertEquals("确定要清空缓存吗？", shadowOf(ask).getMessage());
            // Dismissing clears the way, so the next screen's dialog is the latest one.
            ask.dismiss();
        }
    }

    @Test
    public void aTelLinkInADetail4PopupDials() {
        DetailActivity4 activity = open(DetailActivity4.class, page(PAGE, "办事指南"));
        WebView popup = popup(activity);

        // In a DetailActivity4 popup a tel: link is intercepted and starts ACTION_CALL with the
        // same tel data; CALL_PHONE was granted in setUp.
        assertTrue(shadowOf(popup).getWebViewClient().shouldOverrideUrlLoading(popup, "tel:075722223333"));
        Intent call = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:075722223333", call.getDataString());
    }
}
