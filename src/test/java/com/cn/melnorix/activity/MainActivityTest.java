/*
 * Robolectric tests for the portal screen MainActivity, whose X5WebView loads ConstUtil.govappUrl
 * and exposes the myobj bridge. open builds the screen and fetches that bridge. Most tests then
 * call bridge methods or the inner WebView's client directly, and check started intents, stored
 * preferences, toasts and dialogs. Tests that change the server's published version or app mode
 * restore them in finally blocks, so later tests see version 1 and the normal mode again.
 */
package com.cn.melnorix.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;

import com.blankj.utilcode.util.SPUtils;
import com.cn.melnorix.AppTest;
import com.cn.melnorix.R;
import com.cn.melnorix.TestSupport;
import com.cn.melnorix.tool.CustomDialog;
import com.cn.melnorix.utils.SharedPreferenceUtil;
import com.cn.melnorix.x5.X5WebView;
import com.dorbeno.utils.ConstUtil;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import standin.AppServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends AppTest {

    /**
     * The download address that every version entry the tests publish points to.
     */
    private static final String APK_URL = "http://gov-app.example/download/app.apk";
    private MainActivity main;
    private MainActivity.WebYuYueAppInterface bridge;
    private ShadowApplication app;

    @Before
    public void setUp() {
        TestSupport.startServer();
        app = shadowOf(RuntimeEnvironment.getApplication());
    }

    /**
     * open must run before main, bridge or pref are used; setUp leaves them null.
     */
    private void open() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        bridge = TestSupport.bridge(main);
    }

    /**
     * Reads a value that the screen stored through SharedPreferenceUtil, such as accountType,
     * appMode, phone or userId.
     */
    private String pref(String key) {
        return SharedPreferenceUtil.getPreference(main, key);
    }

    /** The text of utilcode's latest toast (ToastUtils shows it in a view of its own). */
    private static String utilToastText() {
        // This is a breadth-first walk over the toast's view tree. The list serves as a queue:
        // each ViewGroup's children are appended as it is visited, and the first TextView reached
        // gives the text. The result is null when there is no toast or no TextView.
        Toast toast = ShadowToast.getLatestToast();
        List<View> views = new ArrayList<>();
        if (toast != null) {
            views.add(toast.getView());
        }
        for (int i = 0; i < views.size(); i++) {
            if (views.get(i) instanceof TextView) {
                return ((TextView) views.get(i)).getText().toString();
            }
            for (int c = 0; views.get(i) instanceof ViewGroup && c < ((ViewGroup) views.get(i)).getChildCount(); c++) {
                views.add(((ViewGroup) views.get(i)).getChildAt(c));
            }
        }
        return null;
    }

    @Test
    public void loadsThePortalPageWithTheBridge() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowWebView web = TestSupport.web((X5WebView) activity.findViewById(R.id.wv_detail));
        // The portal url loads after setup, so the test waits for it; afterwards checkLoginState
        // is the last script the page received.
        TestSupport.waitFor(() -> ConstUtil.govappUrl.equals(web.getLastLoadedUrl()));
        assertTrue(web.getJavascriptInterface("myobj") instanceof MainActivity.WebYuYueAppInterface);
        assertEquals("javascript:checkLoginState()", web.getLastEvaluatedJavascript());
    }

    @Test
    public void aFilePageCanReadNeitherOtherFilesNorOtherSites() {
        open();
        // The settings are read from the inner system WebView that the X5 view wraps.
        WebSettings settings = ((WebView) ((X5WebView) main.findViewById(R.id.wv_detail)).getView()).getSettings();
        assertFalse(settings.getAllowFileAccessFromFileURLs());
        assertFalse(settings.getAllowUniversalAccessFromFileURLs());
    }

    @Test
    public void backWithoutAPageStateLeavesTheApp() {
        // With backNotify set to yes, the back key asks the page through evaluateJavascript.
        // Answering the callback with the string null means the page reports no state, so the
        // screen finishes. The flag is removed before the assertion so no later test inherits it.
        SPUtils.getInstance("SETTING_Infos").put("backNotify", "yes");
        open();
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        TestSupport.web((X5WebView) main.findViewById(R.id.wv_detail)).getLastEvaluatedJavascriptCallback().onReceiveValue("null");
        SPUtils.getInstance("SETTING_Infos").remove("backNotify");
        assertTrue(main.isFinishing());
    }

    @Test
    public void startUpOffersTheNewerVersionAndItsDownloadSendsTheVisitLogAndStoresTheAppMode() throws Exception {
        // Publishing version 2 makes startup offer an update with this text. The same start stores
        // the server's app mode and sends a visit log that carries the stored userId.
        AppServer.publishVersion("android", 2, "新增预约办事", APK_URL);
        AppServer.setAppMode("emergency");
        SharedPreferenceUtil.setPreference(RuntimeEnvironment.getApplication(), "userId", "u-start");
        try {
            open();
            TestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals("新增预约办事", shadowOf(dialog).getMessage().toString());
            TestSupport.waitFor(() -> "emergency".equals(pref("appMode")));
            TestSupport.waitFor(() -> AppServer.visitLogs.stream().anyMatch(log -> "u-start".equals(log.getString("userId"))));

            // The positive button leads to an install intent for a package archive. The file at
            // its data path must hold the text expected for version 2.
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            Intent[] install = new Intent[1];
            TestSupport.waitFor(() -> (install[0] = app.getNextStartedActivity()) != null);
            assertEquals("application/vnd.android.package-archive", install[0].getType());
            assertEquals("package com.cn.melnorix, version 2.0",
                    new String(Files.readAllBytes(new File(install[0].getData().getPath()).toPath())));
        } finally {
            // Restoring version 1 and the normal mode keeps later tests from seeing an update
            // offer.
            AppServer.publishVersion("android", 1, "当前为最新版本", APK_URL);
            AppServer.setAppMode("normal");
        }
    }

    @Test
    public void aFailedUpdateCheckSaysSo() {
        // With no android version published, the check fails, and the failure shows as a utilcode
        // toast with no dialog.
        AppServer.withdrawVersion("android");
        try {
            open();
            TestSupport.waitFor(() -> "检查更新异常".equals(utilToastText()));
            assertNull(ShadowAlertDialog.getLatestAlertDialog());
        } finally {
            AppServer.publishVersion("android", 1, "当前为最新版本", APK_URL);
        }
    }

    @Test
    public void loginDataIsStoredReadAndClearedAndLogoutWithoutLoginSaysSo() throws Exception {
        open();
        // A logout before any login only shows the not-logged-in toast.
        bridge.logout();
        assertEquals("未登陆", ShadowToast.getTextOfLatestToast());

        // With a phone in the data, accountType is stored as phone, and getUserInfo returns the
        // stored fields, with id read back as userId.
        bridge.finishLogin("{\"loginName\":\"张三\",\"identityNumber\":\"440606199001011234\",\"identityType\":\"1\","
                + "\"phone\":\"13800000000\",\"id\":\"u-1\"}", "1");
        assertFalse(main.isFinishing());
        assertEquals("phone", pref("accountType"));
        JSONObject user = new JSONObject(bridge.getUserInfo());
        assertEquals("13800000000", user.getString("phone"));
        assertEquals("440606199001011234", user.getString("identityNumber"));
        assertEquals("张三", user.getString("loginName"));
        assertEquals("u-1", user.getString("userId"));

        bridge.setPrivateParam("{\"lastService\":\"社保查询\"}");
        // An unknown key gives an empty string, not null.
        assertEquals("社保查询", bridge.getPrivateParam("lastService"));
        assertEquals("", bridge.getPrivateParam("other"));

        assertEquals("success", bridge.logout());
        assertEquals("退出成功", ShadowToast.getTextOfLatestToast());
        // Logout returns success and leaves phone and userId as empty strings.
        assertEquals("", pref("phone"));
        assertEquals("", pref("userId"));
    }

    @Test
    public void anEnterpriseLoginKeepsItsCompanyData() throws Exception {
        open();
        // accountType corp in the data stores corpData as JSON, with cid taken from identityNumber
        // and uid from the uid field.
        bridge.finishLogin("{\"loginName\":\"某公司\",\"identityNumber\":\"91440606MA1\",\"identityType\":\"2\","
                + "\"phone\":\"13900000000\",\"id\":\"c-1\",\"accountType\":\"corp\",\"uid\":\"U9\"}", "0");
        assertEquals("corp", pref("accountType"));
        JSONObject corp = new JSONObject(pref("corpData"));
        assertEquals("91440606MA1", corp.getString("cid"));
        assertEquals("U9", corp.getString("uid"));
    }

    @Test
    public void toDetailPageOpensTheNamedScreenOrThePageByItsOpenWay() {
        open();
        // A non-empty class name picks the screen: BankMapActivity starts carrying the name extra.
        bridge.toDetailPage("http://gov-app.example/map", "", "网点", "1", "", "BankMapActivity");
        Intent screen = shadowOf(main).getNextStartedActivity();
        assertEquals(BankMapActivity.class.getName(), screen.getComponent().getClassName());
        assertEquals("网点", screen.getStringExtra("name"));

        // With an empty class name and open way 2, the page opens in DetailActivity with its url
        // and name.
        bridge.toDetailPage("http://gov-app.example/guide", "", "办事指南", "2", "", "");
        Intent page = shadowOf(main).getNextStartedActivity();
        assertEquals(DetailActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("http://gov-app.example/guide", page.getStringExtra("url"));
        assertEquals("办事指南", page.getStringExtra("name"));

        // With a null class name and open way 13, the url goes out as an ACTION_VIEW intent.
        bridge.toDetailPage("http://gov-app.example/download/app.apk", "", "下载", "13", "", null);
        Intent download = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        assertEquals("http://gov-app.example/download/app.apk", download.getDataString());
    }

    @Test
    public void pageControlsCloseGoHomeDialAndOpenTheMap() {
        open();
        bridge.openMap();
        assertEquals("门口办查询", shadowOf(main).getNextStartedActivity().getStringExtra("name"));
        bridge.gotoHome();
        // The home intent is read from the application's started list rather than the activity's.
        assertTrue(app.getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));

        // Without CALL_PHONE, the first call only requests it with code 123; after the grant, the
        // same call dials at once.
        bridge.callServerPhone("12345");
        assertEquals(123, shadowOf(main).getLastRequestedPermission().requestCode);
        app.grantPermissions(Manifest.permission.CALL_PHONE);
        bridge.callServerPhone("12345");
        Intent call = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:12345", call.getDataString());

        bridge.closePage();
        assertTrue(main.isFinishing());
    }

    @Test
    public void linksGoToPayAppsViewersDialerMapsOrStayInThePage() {
        open();
        WebView view = (WebView) ((X5WebView) main.findViewById(R.id.wv_detail)).getView();
        WebViewClient client = shadowOf(view).getWebViewClient();

        // The payment link and the pdf link both leave the page as intents that carry the same
        // data.
        assertTrue(client.shouldOverrideUrlLoading(view, "weixin://wap/pay?prepayid=wx1"));
        assertEquals("weixin://wap/pay?prepayid=wx1", shadowOf(main).getNextStartedActivity().getDataString());
        client.shouldOverrideUrlLoading(view, "http://gov-app.example/files/guide.pdf");
        assertEquals("http://gov-app.example/files/guide.pdf", shadowOf(main).getNextStartedActivity().getDataString());

        app.grantPermissions(Manifest.permission.CALL_PHONE);
        assertTrue(client.shouldOverrideUrlLoading(view, "tel:0757-22223333"));
        Intent call = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:0757-22223333", call.getDataString());

        // A plain http page returns false and loads in place, while an unknown custom scheme is
        // passed on as an intent.
        assertFalse(client.shouldOverrideUrlLoading(view, "http://gov-app.example/news/1.html"));
        assertTrue(client.shouldOverrideUrlLoading(view, "ddjs://open?id=1"));
        assertEquals("ddjs://open?id=1", shadowOf(main).getNextStartedActivity().getDataString());

        // With checkActivities on, the map app is absent. Its confirm dialog's OK then shows the
        // not-installed toast.
        app.checkActivities(true);
        assertTrue(client.shouldOverrideUrlLoading(view, "baidumap://map/direction?destination=顺德区"));
        CustomDialog dialog = (CustomDialog) ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.dialog_ok).performClick();
        assertEquals("未安装百度地图", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aHotelPageAndAWechatArticleLoadInThePageAndAPayLinkWithoutWechatSaysSo() {
        open();
        WebView view = (WebView) ((X5WebView) main.findViewById(R.id.wv_detail)).getView();
        WebViewClient client = shadowOf(view).getWebViewClient();
        app.grantPermissions(Manifest.permission.CALL_PHONE);
        // "hotel" contains tel, yet the link must load in the page.
        assertFalse(client.shouldOverrideUrlLoading(view, "http://gov-app.example/hotel/list.html"));

        // The article link is intercepted and reloaded by the screen with a Referer header for the
        // article's host.
        assertTrue(client.shouldOverrideUrlLoading(view, "https://mp.weixin.qq.com/s/notice"));
        TestSupport.waitFor(() -> "https://mp.weixin.qq.com/s/notice".equals(shadowOf(view).getLastLoadedUrl()));
        assertEquals("https://mp.weixin.qq.com", shadowOf(view).getLastAdditionalHttpHeaders().get("Referer"));

        app.checkActivities(true);
        assertTrue(client.shouldOverrideUrlLoading(view, "weixin://wap/pay?prepayid=wx1"));
        assertEquals("未安装微信", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aPictureLinkAsksFirstAndAFailedSaveIsNotReportedAsSaved() throws Exception {
        open();
        WebView view = (WebView) ((X5WebView) main.findViewById(R.id.wv_detail)).getView();
        // The picture's save folder sits under external storage, and the parent directories are
        // created so that the blocking file can be made.
        File folder = new File(Environment.getExternalStorageDirectory(), "webViewCache");
        folder.getParentFile().mkdirs();
        assertTrue(folder.createNewFile());  // a file in the folder's place: the picture cannot be written

        // A picture link is intercepted and first asks in a dialog before saving.
        assertTrue(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "http://gov-app.example/pictures/notice.gif"));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("保存图片到本地", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The failure toast is awaited first. The sleep and the extra wait give a late success
        // toast time to appear before the check that it never did.
        TestSupport.waitFor(() -> ShadowToast.showedToast("图片保存失败..."));
        assertTrue(ShadowToast.showedToast("开始保存图片"));
        Thread.sleep(300);
        TestSupport.waitFor(() -> true);
        assertFalse(ShadowToast.showedToast("图片保存成功"));
    }
}
