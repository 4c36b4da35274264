package com.cn.melnorix.utils;

/**
 * 运行时共享的状态和微信配置
 */
public class Constant {
    /** 最近一次分享的去向：friend 好友，pyq 朋友圈 */
    public static String shareType = "";
    /** 微信小程序认证返回后是否跳转首页 */
    public static boolean wx_yxq_judgeToIndex = true;
    /** 微信开放平台 AppID */
    public static final String WX_APP_ID = "WX_APP_ID_PLACEHOLDER";
}
