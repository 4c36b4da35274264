/*
 * Custom permission names kept as string constants in the nested permission class; each value is
 * the app package followed by .permission and a name, except MESSAGE, which adds a .push segment
 * before .permission.
 */
package com.cn.melnorix;

public final class Manifest {

    public static final class permission {
        public static final String C2D_MESSAGE = "com.cn.melnorix.permission.C2D_MESSAGE";
        public static final String JPUSH_MESSAGE = "com.cn.melnorix.permission.JPUSH_MESSAGE";
        public static final String MESSAGE = "com.cn.melnorix.push.permission.MESSAGE";
        public static final String MIPUSH_RECEIVE = "com.cn.melnorix.permission.MIPUSH_RECEIVE";
        public static final String PROCESS_PUSH_MSG = "com.cn.melnorix.permission.PROCESS_PUSH_MSG";
        public static final String PUSH_PROVIDER = "com.cn.melnorix.permission.PUSH_PROVIDER";
        public static final String PUSH_WRITE_PROVIDER = "com.cn.melnorix.permission.PUSH_WRITE_PROVIDER";
    }
}
