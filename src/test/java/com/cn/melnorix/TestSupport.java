package com.cn.melnorix;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.webkit.WebView;

import com.blankj.utilcode.util.ThreadUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.engine.executor.FifoPriorityThreadPoolExecutor;
import com.cn.melnorix.activity.MainActivity;
import com.cn.melnorix.application.SdtApplication;
import com.cn.melnorix.x5.X5WebView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

import java.util.Arrays;
import java.util.Map;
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
        // Consent is given first, as the launcher does, before the server and screens start.
        SdtApplication.privacyFinished();
        try {
            StandInServer.start();
        } catch (Exception e) {
            // Rethrown unchecked, so callers need no throws clause.
            throw new IllegalStateException(e);
        }
    }

    /** Runs the main looper until the condition holds (at most 10 s). */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // The looper runs before the first check, so a condition that is already true still
            // gets one pass; waitFor(() -> true) relies on this.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not reached in 10 s");
            }
            try {
                // Real threads move on during the sleep. At 20 ms per check, the 10 s limit allows
                // about 500 checks.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Glide's loader pools, made by the tests so that settle() can see when they are idle. */
    private static final ThreadPoolExecutor GLIDE_SOURCE = new FifoPriorityThreadPoolExecutor(2);
    private static final ThreadPoolExecutor GLIDE_DISK_CACHE = new FifoPriorityThreadPoolExecutor(1);

    /** Sets Glide up with the pools above, before a screen first loads a picture. */
    public static void useKnownGlidePools() {
        // Later tests find Glide already set up and keep these same pools.
        if (!Glide.isSetup()) {
            Glide.setup(new GlideBuilder(RuntimeEnvironment.getApplication())
                    .setResizeService(GLIDE_SOURCE).setDiskCacheService(GLIDE_DISK_CACHE));
        }
    }

    private static boolean busy(ThreadPoolExecutor pool) {
        return pool.getActiveCount() > 0 || !pool.getQueue().isEmpty();
    }

    /**
     * Whether the app's own threads still run: new Thread(...) ones, and timers with a task due or running one of
     * the app's tasks, such as the 60-second SMS code countdowns, whose sleeps are cut short here so that they end
     * within the test.
     */
    private static boolean appThreadRunning() {
        boolean running = false;
        for (Map.Entry<Thread, StackTraceElement[]> entry : Thread.getAllStackTraces().entrySet()) {
            Thread thread = entry.getKey();
            // Threads made by new Thread(...) are named Thread-N by default. Daemon threads are
            // not waited for.
            if (thread.getName().matches("Thread-\\d+") && !thread.isDaemon()) {
                running = true;
            } else if (thread.getName().matches("Timer-\\d+")) {
                boolean runsAppTask = Arrays.stream(entry.getValue())
                        .anyMatch(frame -> frame.getClassName().startsWith("com.cn.melnorix."));
                if (runsAppTask) {
                    thread.interrupt();
                }
                // An idle Timer with no tasks waits untimed (WAITING) and is not counted.
                running |= runsAppTask || thread.getState() == Thread.State.TIMED_WAITING; // or a task due later
            }
        }
        return running;
    }

    /**
     * Lets the screens' background work finish and its results reach the main looper before the test ends
     * (no AsyncTask, Glide load, ThreadUtils task, app thread or app timer running, nothing new on the main
     * looper and the server quiet for 500 ms), so that none lands in the next test's set-up.
     */
    public static void settle() {
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        long end = System.currentTimeMillis() + 10000;
        long lastWork = System.currentTimeMillis();
        // After 10 s this returns without failing.
        while (System.currentTimeMillis() < end) { // a request that never ends is the test's own business
            if (!main.isIdle() || busy((ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR) || busy(GLIDE_SOURCE)
                    || busy(GLIDE_DISK_CACHE) || busy((ThreadPoolExecutor) ThreadUtils.getCpuPool())
                    || busy((ThreadPoolExecutor) ThreadUtils.getCachedPool()) || appThreadRunning()) {
                // Any work seen pushes lastWork forward, so returning needs 500 ms with nothing
                // running.
                lastWork = System.currentTimeMillis();
            }
            // Runs the results that finished work posted; anything they start is caught on the
            // next pass.
            main.idle();
            // Both the app and the server must have been quiet for over 500 ms.
            if (System.currentTimeMillis() - lastWork > 500 && StandInServer.quietFor() > 500) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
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
        // Builds a fresh main screen on every call.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        call.accept(bridge(main));
        Intent intent = shadowOf(main).getNextStartedActivity();
        // Fails unless the call started exactly the requested screen; the message shows the
        // intent, or null.
        if (intent == null || !screen.getName().equals(intent.getComponent().getClassName())) {
            throw new AssertionError("the portal did not open " + screen.getSimpleName() + ": " + intent);
        }
        // Built from the started intent, so the screen sees the extras the bridge put in.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }
}
