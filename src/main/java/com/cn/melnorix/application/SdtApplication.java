package com.cn.melnorix.application;

import android.app.Application;

import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.Utils;
import com.cn.melnorix.lifecycle.ActivityLifecycleListener;
import com.dorbeno.logger.Logger;

/**
 * 应用入口。隐私协议同意之前不初始化任何组件，同意之后由 {@link #privacyFinished()} 初始化。
 */
public class SdtApplication extends Application {
    static Logger logger = Logger.getLogger(SdtApplication.class);

    private static SdtApplication instance;
    /**
     * Records which instance was initialized. Comparing it with instance turns repeat calls into
     * no-ops.
     */
    private static SdtApplication initialized;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    /**
     * 用户已同意隐私协议：初始化工具库并登记页面生命周期监听（每个应用实例只做一次）
     */
    public static void privacyFinished() {
        // Before onCreate, instance is null and the call does nothing. Nothing in this class
        // repeats it later.
        if (instance == null || initialized == instance) {
            return;
        }
        initialized = instance;
        logger.info("隐私协议已同意，初始化组件");
        Utils.init(instance);
        ActivityUtils.addActivityLifecycleCallbacks(new ActivityLifecycleListener());
    }
}
