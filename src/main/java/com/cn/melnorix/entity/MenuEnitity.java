package com.cn.melnorix.entity;

/**
 * 菜单（个人定制）：parentIds 为上级 id 的逗号串，如 "0,1,<一级菜单 id>,<二级菜单 id>,"
 */
public class MenuEnitity extends BaseEntity {
    private String id;
    private String name;
    /**
     * For example, "0,1,5,12," means first-level menu 5 and second-level menu 12, and the string
     * ends with a comma.
     */
    private String parentIds;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getParentIds() {
        return parentIds;
    }
}
