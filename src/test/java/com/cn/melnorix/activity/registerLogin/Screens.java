package com.cn.melnorix.activity.registerLogin;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;

import com.cn.melnorix.R;
import com.cn.melnorix.TestSupport;
import com.cn.melnorix.utils.SharedPreferenceUtil;

import org.robolectric.shadows.ShadowToast;

import standin.AccountServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/** What the account screens' tests do on a screen: type, click, wait for the toast, get an SMS code. */
public final class Screens {

    /**
     * The class only holds static helpers.
     */
    private Screens() {
    }

    public static void type(View root, int id, String text) {
        ((EditText) root.findViewById(id)).setText(text);
    }

    public static void type(Activity activity, int id, String text) {
        // Lookups start at the window's decor view, so both overloads find any view in the window.
        type(activity.getWindow().getDecorView(), id, text);
    }

    /**
     * Clicks the view and waits until a toast shows the text (a string resource id or a text; null:
     * no waiting).
     */
    public static void clickExpecting(View root, int id, Object toast) {
        // An Integer is a string resource id, resolved with the view's context. Any other non-null
        // type fails the String cast.
        String text = toast instanceof Integer ? root.getContext().getString((Integer) toast) : (String) toast;
        // The reset comes before the click, so an earlier toast with the same text cannot satisfy
        // the wait.
        ShadowToast.reset();
        root.findViewById(id).performClick();
        if (text != null) {
            // Only the latest toast is compared, so a later toast hides an earlier match.
            TestSupport.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
        }
    }

    public static void clickExpecting(Activity activity, int id, Object toast) {
        clickExpecting(activity.getWindow().getDecorView(), id, toast);
    }

    /** Types the phone, asks for a code (iv_getcode), checks the countdown started, returns the code the SMS brought. */
    public static String smsCode(Activity activity, int phoneField, String phone) {
        type(activity, phoneField, phone);
        clickExpecting(activity, R.id.iv_getcode, "验证码已发送");
        // The button stays unclickable while the countdown runs.
        assertFalse(activity.findViewById(R.id.iv_getcode).isClickable());
        // The code is read from AccountServer's record of the last code sent to that phone.
        return AccountServer.lastCode(phone);
    }

    /** Runs the steps with the proxy's plain-HTTP port closed: only https requests reach the server. */
    public static void httpsOnly(Runnable steps) {
        String port = System.getProperty("http.proxyPort");
        System.setProperty("http.proxyPort", "1");
        try {
            steps.run();
        } finally {
            // Restoring the port in finally keeps a failing step from leaving plain HTTP closed
            // for later tests.
            System.setProperty("http.proxyPort", port);
        }
    }

    static String pref(Activity activity, String key) {
        return SharedPreferenceUtil.getPreference(activity, key);
    }

    /** The account a login or registration stored: userId, loginName, identityNumber, identityType, phone. */
    static void assertStored(Activity activity, String... values) {
        // Values are matched to keys by position, so they must come in this order. Fewer than five
        // values throws an ArrayIndexOutOfBoundsException.
        String[] keys = {"userId", "loginName", "identityNumber", "identityType", "phone"};
        for (int i = 0; i < keys.length; i++) {
            assertEquals(keys[i], values[i], pref(activity, keys[i]));
        }
        // Every login and registration checked with this helper stores the account type "phone".
        assertEquals("phone", pref(activity, "accountType"));
    }
}
