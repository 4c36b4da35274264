package com.cn.melnorix.entity;

/**
 * 一键服务：名称、简介、图标（url）、服务地址（reqUrl）和打开方式
 */
public class Yjfw {
    private String openWay;
    private String userName;
    private String path;
    private String name;
    private String descript;
    /**
     * url is the icon file name that YjfwGridAdapter appends to its image path. reqUrl is the
     * service address.
     */
    private String url;
    private String reqUrl;
    private String id;
    private String appName;
    private String androidDownload;
    private String iosDownload;

    public String getOpenWay() {
        return openWay;
    }

    public void setOpenWay(String openWay) {
        this.openWay = openWay;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescript() {
        return descript;
    }

    public void setDescript(String descript) {
        this.descript = descript;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getReqUrl() {
        return reqUrl;
    }

    public void setReqUrl(String reqUrl) {
        this.reqUrl = reqUrl;
    }

    /**
     * id, appName and the two download fields have no setters. Only reflection-based parsing can
     * fill them, so they stay null otherwise.
     */
    public String getId() {
        return id;
    }

    public String getAppName() {
        return appName;
    }

    public String getAndroidDownload() {
        return androidDownload;
    }

    public String getIosDownload() {
        return iosDownload;
    }

}
