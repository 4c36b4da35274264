package com.cn.melnorix.bean;

/**
 * 首页一键服务（回调类型）
 */
public class ServiceBean {
}
