package com.cn.melnorix.entity;

/**
 * 菜单资源（旧的菜单格式，resourceId 为菜单 id），由 Gson 读写
 */
public class Resources {
    /**
     * No accessors. Gson reads and writes these fields by reflection, so renaming one changes its
     * JSON key.
     */
    private String parentId;
    private String resourceId;
    private String name;
    private String openWay;
    private String modelId;
    private String parentIds;
    private String mobileIcon;
    private String href;
    private String icon;
    private String userName;
    private String path;
    private String useX5;
    private String appName;
    private String androidDownload;
    private String iosDownload;
}
