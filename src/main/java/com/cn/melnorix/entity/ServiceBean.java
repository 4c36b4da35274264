package com.cn.melnorix.entity;

/**
 * 部门服务
 */
public class ServiceBean {
}
