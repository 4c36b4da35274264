package anet.channel.util;

/**
 * Stand-in for the string helper of the network library shipped with the Aliyun push SDK.
 */
public final class StringUtils {

    private StringUtils() {
    }

    /** True for null, "" and strings of whitespace only. */
    public static boolean isBlank(String s) {
        return com.alibaba.sdk.android.tbrest.utils.StringUtils.isBlank(s);
    }
}
