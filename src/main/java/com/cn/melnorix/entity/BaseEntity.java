package com.cn.melnorix.entity;

import java.io.Serializable;

/**
 * 实体基类（JsonUtil 解析的对象）
 */
public class BaseEntity implements Serializable {
}
