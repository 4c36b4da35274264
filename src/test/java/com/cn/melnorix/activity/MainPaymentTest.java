/*
 * Tests non-tax payment through MainActivity's bridge against PayServer. nonTaxPay takes the
 * page's JSON form and returns the pay address, or an empty string with a toast or a dialog when a
 * field is missing, the user's data is absent or no token comes back. getPayFee asks about an
 * order number, and PayServer records a fee only once the order is marked paid. Most tests first
 * call logIn, which stores the four user preferences the address is built from.
 */
package com.cn.melnorix.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.cn.melnorix.AppTest;
import com.cn.melnorix.TestSupport;
import com.cn.melnorix.activity.registerLogin.ModifyUserInfoActivity;
import com.cn.melnorix.utils.MD5;
import com.cn.melnorix.utils.SharedPreferenceUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import standin.PayServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Non-tax payment through MainActivity's bridge: the page's form, the token, the pay address, the fee. */
@RunWith(RobolectricTestRunner.class)
public class MainPaymentTest extends AppTest {

    /**
     * The notice number is padded with spaces, and the md5key matches PayServer.MD5_KEY; one test
     * swaps that key out to make the token request fail.
     */
    static final String FORM = "{\"tzsbh\":\" 44060624000123 \",\"zxdwbh\":\"440606001\",\"jylx\":\"03021\","
            + "\"xmbh\":\"001\",\"sqlybm\":\"SD01\",\"platform\":\"2\",\"isProduction\":\"false\","
            + "\"md5key\":\"" + PayServer.MD5_KEY + "\",\"url\":\"http://pay.example/nontax/token\"}";

    private MainActivity main;
    private MainActivity.WebYuYueAppInterface bridge;

    @Before
    public void setUp() {
        TestSupport.startServer();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        bridge = TestSupport.bridge(main);
    }

    private void logIn() {
        logIn(main);
    }

    /**
     * Package-private and static, so it can log in with any context, not only this test's
     * activity; leaving it out is what sends the user to complete their data.
     */
    static void logIn(Context context) {
        SharedPreferenceUtil.setPreference(context, "phone", "13800000000");
        SharedPreferenceUtil.setPreference(context, "identityNumber", "440606199001011234");
        SharedPreferenceUtil.setPreference(context, "loginName", "张三");
        SharedPreferenceUtil.setPreference(context, "userId", "u42");
    }

    @Test
    public void aNoticeGetsItsPayAddressAndThePaidFeeIsRecorded() {
        logIn();
        String address = bridge.nonTaxPay(FORM);
        // The address must carry a word-character token, then ddbh formed as "a" + the userId
        // "u42" + 14 digits + "21a", then the sign, and then the phone and id number taken from
        // the preferences.
        Matcher m = Pattern.compile("https://gz\\.nontax\\.cn/NonTaxPayMent_test/thirdaccess/apptopay\\.do\\?token=(\\w+)"
                + "&ddbh=(au42\\d{14}21a)&sign=(\\w+)&platform=2&currentPhone=13800000000&currentIdNum=440606199001011234"
                + "&currentPayType=nonTax&saveOrderUrl=saveOrder").matcher(address);
        assertTrue(address, m.matches());
        // The sign is the upper-case MD5 of token + ddbh + key, so it is checked by recomputing it
        // from the matched parts.
        assertEquals(MD5.md5(m.group(1) + m.group(2) + PayServer.MD5_KEY).toUpperCase(), m.group(3));

        String ddbh = m.group(2);
        String feeQuery = "{\"ddbh\":\"" + ddbh + "\",\"url\":\"http://pay.example/nontax/fee\",\"sqlybm\":\"SD01\",\"jylx\":\"03021\"}";
        // Before markPaid, the fee query records nothing for this order.
        bridge.getPayFee(feeQuery);
        assertNull("nobody paid the order", PayServer.recordedFees.get(ddbh));
        PayServer.markPaid(ddbh);
        bridge.getPayFee(feeQuery);
        // After markPaid the same query records "10.00" under the order number.
        assertEquals("10.00", PayServer.recordedFees.get(ddbh));
    }

    @Test
    public void aLoginIdWithAPlusSignKeepsItInThePayAddress() throws Exception {
        logIn();
        // Replaces the logged-in userId with one holding '+' and '@'.
        SharedPreferenceUtil.setPreference(main, "userId", "zhang+san@example.com");
        String address = bridge.nonTaxPay(FORM);
        Map<String, String> query = new HashMap<>();
        // Splits the query at each '&' and each pair at its first '=', then URL-decodes the value.
        for (String pair : address.substring(address.indexOf('?') + 1).split("&")) {
            query.put(pair.substring(0, pair.indexOf('=')), URLDecoder.decode(pair.substring(pair.indexOf('=') + 1), "UTF-8"));
        }
        // URLDecoder turns a raw '+' into a space, so this holds only if the address carries the
        // '+' percent-encoded.
        assertTrue(query.get("ddbh"), query.get("ddbh").startsWith("azhang+san@example.com"));
        // The sign must be computed over the decoded order number.
        assertEquals(MD5.md5(query.get("token") + query.get("ddbh") + PayServer.MD5_KEY).toUpperCase(), query.get("sign"));
    }

    @Test
    public void eachQueryIsAnsweredAfterAFailedOrAnAnsweredOne() {
        logIn();
        // An empty form fails, yet the two full forms after it both get an address, so neither a
        // failed query nor an answered one blocks the next.
        assertEquals("", bridge.nonTaxPay("{}"));
        assertTrue(bridge.nonTaxPay(FORM).startsWith("https://gz.nontax.cn/"));
        assertTrue(bridge.nonTaxPay(FORM).startsWith("https://gz.nontax.cn/"));
    }

    @Test
    public void aMissingFieldIsAskedFor() {
        logIn();
        // The fields are checked in the order tzsbh, zxdwbh, jylx, each with its own toast; an
        // empty value, a lone space or an absent key each counts as missing.
        assertEquals("", bridge.nonTaxPay("{\"tzsbh\":\"\",\"zxdwbh\":\"440606001\",\"jylx\":\"03021\"}"));
        assertEquals("请输入通知书号", ShadowToast.getTextOfLatestToast());
        assertEquals("", bridge.nonTaxPay("{\"tzsbh\":\"44060624000123\",\"zxdwbh\":\" \",\"jylx\":\"03021\"}"));
        assertEquals("请输入执行单位编号", ShadowToast.getTextOfLatestToast());
        assertEquals("", bridge.nonTaxPay("{\"tzsbh\":\"44060624000123\",\"zxdwbh\":\"440606001\"}"));
        assertEquals("请选择缴费类型", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aRequestSignedWithAnotherKeyGetsNoToken() {
        logIn();
        // With another key the server gives no token, so the call returns an empty string and
        // shows a toast.
        assertEquals("", bridge.nonTaxPay(FORM.replace(PayServer.MD5_KEY, "another-key")));
        assertEquals("网络错误，请稍候再试", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void withoutThePersonalDataTheUserIsSentToCompleteIt() {
        // Without the logIn preferences no address is made; a dialog asks the user to complete
        // their data, and its positive button opens ModifyUserInfoActivity.
        assertEquals("", bridge.nonTaxPay(FORM));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("请先完善个人信息", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.waitFor(() -> true);
        assertEquals(ModifyUserInfoActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
