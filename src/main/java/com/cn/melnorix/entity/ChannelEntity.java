package com.cn.melnorix.entity;

/**
 * 定制页的一个模块：type 为它所属一级菜单的 id
 */
public class ChannelEntity {
    private String id;
    private String name;
    /**
     * type holds the id of a first-level menu, not a kind. Compare it with Menu ids.
     */
    private String type;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
