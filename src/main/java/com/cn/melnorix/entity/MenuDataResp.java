package com.cn.melnorix.entity;

import java.util.List;

/**
 * 菜单接口的返回：code 为 200 时 data 为全部菜单（一到三级）
 */
public class MenuDataResp {
    /**
     * data is meaningful only when code is 200. Check code before reading it.
     */
    private int code;
    private List<Menu> data;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public List<Menu> getData() {
        return data;
    }

    public void setData(List<Menu> data) {
        this.data = data;
    }
}
