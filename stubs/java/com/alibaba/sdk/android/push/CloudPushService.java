package com.alibaba.sdk.android.push;

/**
 * Stand-in for Aliyun push's cloud service: the push server can't be reached, so the account bound
 * to this device is kept in memory ({@link #getBoundAccount()}) and each call answers its callback
 * at once.
 */
public class CloudPushService {

    private volatile String boundAccount;

    public void bindAccount(String account, CommonCallback callback) {
        if (account == null || account.trim().isEmpty()) {
            if (callback != null) {
                callback.onFailed("INVALID_ACCOUNT", "account is blank");
            }
            return;
        }
        boundAccount = account;
        if (callback != null) {
            callback.onSuccess(account);
        }
    }

    public void unbindAccount(CommonCallback callback) {
        String previous = boundAccount;
        boundAccount = null;
        if (callback != null) {
            callback.onSuccess(previous == null ? "" : previous);
        }
    }

    /** The account bound now, or null. */
    public String getBoundAccount() {
        return boundAccount;
    }
}
