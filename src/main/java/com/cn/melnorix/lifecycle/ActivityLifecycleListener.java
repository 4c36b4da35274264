/*
 * Logs every activity lifecycle callback together with the activity it concerns. Each activity's
 * window also gets FLAG_SECURE when it is created, which keeps its content out of screenshots and
 * screen recordings.
 */
package com.cn.melnorix.lifecycle;

import android.app.Activity;
import android.view.WindowManager;

import androidx.lifecycle.Lifecycle;

import com.blankj.utilcode.util.Utils;
import com.dorbeno.logger.Logger;

public class ActivityLifecycleListener extends Utils.ActivityLifecycleCallbacks {
    static Logger logger = Logger.getLogger(ActivityLifecycleListener.class);

    /**
     * The secure flag is added during creation, before the window's content is shown.
     */
    @Override
    public void onActivityCreated(Activity activity) {
        logger.info("生命周期: onActivityCreated: " + activity);

        // set secure.
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        logger.info("生命周期: onActivityStarted: " + activity);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        logger.info("生命周期: onActivityResumed: " + activity);
    }

    @Override
    public void onActivityPaused(Activity activity) {
        logger.info("生命周期: onActivityPaused: " + activity);
    }

    @Override
    public void onActivityStopped(Activity activity) {
        logger.info("生命周期: onActivityStopped: " + activity);
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        logger.info("生命周期: onActivityDestroyed: " + activity);
    }

    @Override
    public void onLifecycleChanged(Activity activity, Lifecycle.Event event) {
        logger.info("生命周期: onLifecycleChanged: " + activity);
    }
}
