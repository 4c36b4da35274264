package com.cn.melnorix.entity;

/**
 * 首页个人定制的图标：显示名（过长时截短）、图标地址和打开方式
 */
public class Icon {
    private String name;
    private String iconUrl;
    private String realName;
    private String url;
    private String userName;
    private String path;
    private String useX5;
    private String id;
    private String way;

    /**
     * Only name and icon URL are set here. The other fields have setters but no getters, so this
     * class never reads them back.
     */
    public Icon(String name, String iconUrl) {
        // Stored exactly as passed. Any shortening has to happen before construction.
        this.name = name;
        this.iconUrl = iconUrl;
    }

    public String getName() {
        return name;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setRealName(String realName) {
        this.realName = realName;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setUseX5(String useX5) {
        this.useX5 = useX5;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setWay(String way) {
        this.way = way;
    }
}
