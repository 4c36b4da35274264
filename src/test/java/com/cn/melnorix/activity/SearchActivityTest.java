/*
 * Tests the search page screen. setUp grants location, storage and call permissions, opens the
 * activity with url and name extras, waits for the X5 web view to load that url, and fetches the
 * bridge registered as "myobj". The tests call the web view client's shouldOverrideUrlLoading
 * directly to check how each kind of link is routed, and call bridge methods as the page's
 * JavaScript would. Network answers come from the test server and AccountServer.
 */
package com.cn.melnorix.activity;

import android.Manifest;
import android.content.Intent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.alibaba.fastjson.JSON;
import com.cn.melnorix.AppTest;
import com.cn.melnorix.R;
import com.cn.melnorix.TestSupport;
import com.cn.melnorix.tool.AES;
import com.cn.melnorix.tool.CustomDialog;
import com.cn.melnorix.utils.SharedPreferenceUtil;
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


import standin.AccountServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest extends AppTest {

    static final String PAGE = "http://gov-app.example/govapp/search.html";

    /**
     * These three fields are assigned fresh in setUp for every test.
     */
    private SearchActivity activity;
    private ShadowWebView web;
    private SearchActivity.WebYuYueAppInterface page;

    @Before
    public void setUp() {
        TestSupport.startServer();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CALL_PHONE);
        // as the tab pages' search boxes open it
        Intent intent = new Intent().putExtra("url", PAGE).putExtra("name", "搜索");
        activity = Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
        // TestSupport.web gives the shadow of the web view held by the X5 wrapper; loaded URLs,
        // headers and JavaScript interfaces are read through it.
        web = TestSupport.web((X5WebView) activity.findViewById(R.id.wv_detail));
        // The load may be posted rather than run during setup, so the test polls until the page
        // url is recorded.
        TestSupport.waitFor(() -> PAGE.equals(web.getLastLoadedUrl()));
        page = (SearchActivity.WebYuYueAppInterface) web.getJavascriptInterface("myobj");
    }

    @Test
    public void loadsThePageWithItsBridgeAndRoutesItsLinks() {
        WebViewClient client = web.getWebViewClient();
        // getView supplies the underlying WebView, which the client receives as it would from a
        // real page.
        WebView view = (WebView) ((X5WebView) activity.findViewById(R.id.wv_detail)).getView();

        // An ordinary page link returns false, so the web view loads it itself.
        assertFalse(client.shouldOverrideUrlLoading(view, "http://gov-app.example/govapp/list.html"));
        // A .pdf link, even with a query string, is handed to an ACTION_VIEW intent carrying the
        // full URL; the return value is not checked.
        client.shouldOverrideUrlLoading(view, "http://gov-app.example/files/guide.pdf?v=2");
        Intent download = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        assertEquals("http://gov-app.example/files/guide.pdf?v=2", download.getDataString());

        // A tel: link is consumed and starts ACTION_CALL directly, which relies on CALL_PHONE
        // being granted in setUp.
        assertTrue(client.shouldOverrideUrlLoading(view, "tel:075712345"));
        Intent call = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:075712345", call.getDataString());

        // A map-app link is consumed and shows a CustomDialog instead of navigating.
        assertTrue(client.shouldOverrideUrlLoading(view, "baidumap://map/direction?destination=22.8,113.2"));
        assertTrue(ShadowDialog.getLatestDialog() instanceof CustomDialog);

        // The last argument names the activity to open, and the url travels as its "url" extra.
        page.toDetailPage("http://gov-app.example/govapp/guide.html", "", "办事指南", "1", "", "DetailActivity1");
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(DetailActivity1.class.getName(), detail.getComponent().getClassName());
        assertEquals("http://gov-app.example/govapp/guide.html", detail.getStringExtra("url"));
    }

    @Test
    public void aHotelPageAndAWechatArticleLoadInThePageAndAPayLinkWithoutAlipaySaysSo() {
        WebViewClient client = web.getWebViewClient();
        WebView view = (WebView) ((X5WebView) activity.findViewById(R.id.wv_detail)).getView();
        assertFalse(client.shouldOverrideUrlLoading(view, "http://gov-app.example/hotel/list.html"));

        // A WeChat article link is consumed, then loaded by the activity itself with a Referer
        // header set to the article's origin.
        assertTrue(client.shouldOverrideUrlLoading(view, "https://mp.weixin.qq.com/s/notice"));
        TestSupport.waitFor(() -> "https://mp.weixin.qq.com/s/notice".equals(web.getLastLoadedUrl()));
        assertEquals("https://mp.weixin.qq.com", web.getLastAdditionalHttpHeaders().get("Referer"));

        // checkActivities(true) makes Robolectric throw ActivityNotFoundException when nothing
        // resolves an intent, so the pay link has no target and the screen falls back to its
        // toast.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        assertTrue(client.shouldOverrideUrlLoading(view, "alipays://platformapi/startapp?appId=20000067"));
        assertEquals("未安装支付宝", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void eachPaymentQueryIsAnsweredAfterAFailedOrAnAnsweredOne() {
        // After logging in, an empty form returns "". Each of the two identical full forms then
        // returns a payment URL, so neither a failed query nor an answered one blocks the next.
        MainPaymentTest.logIn(activity);
        assertEquals("", page.nonTaxPay("{}"));
        assertTrue(page.nonTaxPay(MainPaymentTest.FORM).startsWith("https://gz.nontax.cn/"));
        assertTrue(page.nonTaxPay(MainPaymentTest.FORM).startsWith("https://gz.nontax.cn/"));
    }

    @Test
    public void qyLoginStoresTheCompanyAndOpensDetailActivity2() {
        String login = "{\"linkPersonName\":\"李四\",\"linkPersonCid\":\"440681199001011234\",\"loginName\":\"某某科技有限公司\","
                + "\"identityNumber\":\"91440606MA4W000001\",\"identityType\":\"49\",\"phone\":\"13800138000\",\"clevel\":\"2\",\"id\":\"c-1\"}";
        // The JSON is encrypted before it is passed in. The activity decrypts it, stores the
        // account fields, finishes, and opens DetailActivity2 with the url and name given.
        page.qyLogin(AES.encrypt(login, "YOUR_AES_KEY_16B"), "http://gov-app.example/corp/home.html", "企业服务");
        assertEquals("corp", SharedPreferenceUtil.getPreference(activity, "accountType"));
        assertEquals("13800138000", SharedPreferenceUtil.getPreference(activity, "phone"));
        assertEquals("c-1", SharedPreferenceUtil.getPreference(activity, "userId"));
        assertEquals("李四", SharedPreferenceUtil.getPreference(activity, "link_person_name"));
        // The JSON's clevel is stored as "level" inside the saved corpData.
        assertEquals("2", JSON.parseObject(SharedPreferenceUtil.getPreference(activity, "corpData")).getString("level"));
        assertTrue(activity.isFinishing());
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(DetailActivity2.class.getName(), next.getComponent().getClassName());
        assertEquals("http://gov-app.example/corp/home.html", next.getStringExtra("url"));
        assertEquals("企业服务", next.getStringExtra("name"));
    }

    @Test
    public void aBlankQyLoginIsIgnored() {
        // A blank string is ignored: nothing is stored, no activity starts, and the screen stays
        // open.
        page.qyLogin(" ", "http://gov-app.example/corp/home.html", "企业服务");
        assertEquals("", SharedPreferenceUtil.getPreference(activity, "accountType"));
        assertFalse(activity.isFinishing());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void getCodeSendsTheCodeAndHandsTheAnswerToThePage() {
        // The number is trimmed before sending, since the server records the code under the bare
        // number. The answer reaches the page by loading a javascript: URL carrying the status and
        // message.
        page.getCode(" 13800138000 ");
        TestSupport.waitFor(() -> web.getLastLoadedUrl().startsWith("javascript:getCodeCallback("));
        assertNotNull(AccountServer.lastCode("13800138000"));
        assertEquals("javascript:getCodeCallback('200','验证码已发送')", web.getLastLoadedUrl());
        assertEquals("验证码已发送", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void getCodeWithAnEmptyOrMalformedPhoneOnlyWarns() {
        // A blank number, which is empty after trimming, gives empty_phone, and a ten-digit number
        // gives wrong_phone. The last URL is still the page itself, so no callback was sent.
        page.getCode("  ");
        assertEquals(activity.getString(R.string.empty_phone), ShadowToast.getTextOfLatestToast());
        page.getCode("1380013800");
        assertEquals(activity.getString(R.string.wrong_phone), ShadowToast.getTextOfLatestToast());
        assertEquals(PAGE, web.getLastLoadedUrl());
    }
}
