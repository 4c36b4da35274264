package com.cn.melnorix.entity;

/**
 * 接口的返回，data 的内容因接口而异
 */
public class RespEntity {
    /**
     * Object, because each endpoint returns a different shape. Callers convert it.
     */
    private Object data;

    public Object getData() {
        return data;
    }
}
