package com.cn.melnorix;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.webkit.WebView;

import com.cn.melnorix.activity.MainActivity;
import com.cn.melnorix.application.SdtApplication;
import com.cn.melnorix.x5.X5WebView;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowWebView;

import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import standin.StandInServer;

import static org.robolectric.Shadows.shadowOf;

/** Waiting for the app's background work (real threads) while the main looper runs. */
public final class TestSupport {

    private TestSupport() {
    }

    /** The server stand-in behind the proxy setting, and the user's consent given (what the launcher does first). */
    public static void startServer() {
        SdtApplication.privacyFinished();
        try {
            StandInServer.start();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Runs the main looper until the condition holds (at most 10 s). */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not reached in 10 s");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /**
     * Lets the screens' background requests finish and their results reach the main looper before the
     * test ends (no AsyncTask running, the server quiet for 500 ms), so that none lands in the next test's set-up.
     */
    public static void settle() {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        try {
            waitFor(() -> pool.getActiveCount() == 0 && pool.getQueue().isEmpty() && StandInServer.quietFor() > 500);
        } catch (AssertionError stillBusy) {
            // a request that never ends is the test's own business, not this wait's
        }
    }

    /** The system WebView inside an X5WebView (X5 falls back to it here). */
    public static ShadowWebView web(X5WebView x5) {
        return shadowOf((WebView) x5.getView());
    }

    /** MainActivity's bridge, as the portal page reaches it ("myobj"). */
    public static MainActivity.WebYuYueAppInterface bridge(MainActivity main) {
        return (MainActivity.WebYuYueAppInterface) web((X5WebView) main.findViewById(R.id.wv_detail)).getJavascriptInterface("myobj");
    }

    /** Opens a screen the way the portal page does: a bridge call on the main screen, then the activity it starts. */
    public static <T extends Activity> T openFromPortal(Class<T> screen, Consumer<MainActivity.WebYuYueAppInterface> call) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        call.accept(bridge(main));
        Intent intent = shadowOf(main).getNextStartedActivity();
        if (intent == null || !screen.getName().equals(intent.getComponent().getClassName())) {
            throw new AssertionError("the portal did not open " + screen.getSimpleName() + ": " + intent);
        }
        return Robolectric.buildActivity(screen, intent).setup().get();
    }
}
