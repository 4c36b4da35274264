/*
 * Binds the push service to an account and unbinds it through the push SDK's CloudPushService.
 * Both calls return at once, and the outcome arrives in a CommonCallback that only logs it, so
 * callers get no result.
 */
package com.cn.melnorix.utils;

import com.alibaba.sdk.android.push.CloudPushService;
import com.alibaba.sdk.android.push.CommonCallback;
import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;
import com.dorbeno.logger.Logger;

/**
 * 推送账号绑定：登录后用手机号绑定，退出后解绑
 */
public class AliyunBindUtil {
    static Logger logger = Logger.getLogger(AliyunBindUtil.class);

    public static void bindAccount(String account) {
        CloudPushService pushService = PushServiceFactory.getCloudPushService();
        pushService.bindAccount(account, new CommonCallback() {
            @Override
            public void onSuccess(String response) {
                logger.info("推送账号绑定成功: " + account);
            }

            @Override
            public void onFailed(String errorCode, String errorMessage) {
                // A failed bind is logged with the SDK's code and message and is not retried.
                logger.error("推送账号绑定失败: {} {}", errorCode, errorMessage);
            }
        });
    }

    public static void unBindAccount() {
        PushServiceFactory.getCloudPushService().unbindAccount(new CommonCallback() {
            @Override
            public void onSuccess(String response) {
                logger.info("推送账号解绑成功");
            }

            @Override
            public void onFailed(String errorCode, String errorMessage) {
                // A failed unbind is only logged, so the caller cannot tell that the binding may
                // remain.
                logger.error("推送账号解绑失败: {} {}", errorCode, errorMessage);
            }
        });
    }
}
