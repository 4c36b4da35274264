package com.cn.melnorix.bean;

/**
 * 首页个人定制菜单（回调类型）
 */
public class MenuBean {
}
