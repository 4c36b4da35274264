package com.cn.melnorix.entity;

import java.util.List;

/**
 * 菜单：首页（轮播菜单、热门菜单、专栏）和生活、办事、政务三栏的菜单项。
 * banner 为 "banner" 的是轮播行，各 xxxList 为以 ";" 分隔的各张轮播的值；children 为子菜单。
 */
public class Menu {
    private String id;
    private String name;
    private String parentId;
    private String parentIds;
    /**
     * openWay, href, name and id are the four values ServiceAdapter passes to OpenWayUtil on a
     * click.
     */
    private String openWay;
    private String href;
    private String useX5;
    private String userName;
    private String path;
    private String appName;
    private String androidDownload;
    private String iosDownload;
    /**
     * mobileIcon is a file name that the grid adapters append to their image path. icon is a
     * separate field they do not use.
     */
    private String mobileIcon;
    private String icon;
    /**
     * A value of "banner" marks a slide row. Its xxxList fields then carry the per-slide values
     * instead of the single fields.
     */
    private String banner;
    private String showMenu;
    /**
     * Each xxxList splits on ";", and the same index across lists is one slide. For example,
     * nameList "A;B" with hrefList "x;y" means slide 0 is A opening x. The lists need equal counts
     * for the indexes to line up.
     */
    private String mobileIconList;
    private String nameList;
    private String hrefList;
    private String openwayList;
    private String idList;
    private String usernameList;
    private String pathList;
    private String appNameList;
    private String androidDownloadList;
    private String iosDownloadList;
    /**
     * Sub-menus of the same type, so the tree nests to any depth. gridDataInfos is a separate list
     * of the same type.
     */
    private List<Menu> children;
    private List<Menu> gridDataInfos;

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

    public String getParentId() {
        return parentId;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    public String getParentIds() {
        return parentIds;
    }

    public void setParentIds(String parentIds) {
        this.parentIds = parentIds;
    }

    public String getOpenWay() {
        return openWay;
    }

    public void setOpenWay(String openWay) {
        this.openWay = openWay;
    }

    public String getHref() {
        return href;
    }

    public void setHref(String href) {
        this.href = href;
    }

    public String getUseX5() {
        return useX5;
    }

    public void setUseX5(String useX5) {
        this.useX5 = useX5;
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

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getAndroidDownload() {
        return androidDownload;
    }

    public void setAndroidDownload(String androidDownload) {
        this.androidDownload = androidDownload;
    }

    public String getIosDownload() {
        return iosDownload;
    }

    public void setIosDownload(String iosDownload) {
        this.iosDownload = iosDownload;
    }

    public String getMobileIcon() {
        return mobileIcon;
    }

    public void setMobileIcon(String mobileIcon) {
        this.mobileIcon = mobileIcon;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getBanner() {
        return banner;
    }

    public void setBanner(String banner) {
        this.banner = banner;
    }

    public String getShowMenu() {
        return showMenu;
    }

    public void setShowMenu(String showMenu) {
        this.showMenu = showMenu;
    }

    public String getMobileIconList() {
        return mobileIconList;
    }

    public void setMobileIconList(String mobileIconList) {
        this.mobileIconList = mobileIconList;
    }

    public String getNameList() {
        return nameList;
    }

    public void setNameList(String nameList) {
        this.nameList = nameList;
    }

    public String getHrefList() {
        return hrefList;
    }

    public void setHrefList(String hrefList) {
        this.hrefList = hrefList;
    }

    public String getOpenwayList() {
        return openwayList;
    }

    public void setOpenwayList(String openwayList) {
        this.openwayList = openwayList;
    }

    public String getIdList() {
        return idList;
    }

    public void setIdList(String idList) {
        this.idList = idList;
    }

    public String getUsernameList() {
        return usernameList;
    }

    public void setUsernameList(String usernameList) {
        this.usernameList = usernameList;
    }

    public String getPathList() {
        return pathList;
    }

    public void setPathList(String pathList) {
        this.pathList = pathList;
    }

    public String getAppNameList() {
        return appNameList;
    }

    public void setAppNameList(String appNameList) {
        this.appNameList = appNameList;
    }

    public String getAndroidDownloadList() {
        return androidDownloadList;
    }

    public void setAndroidDownloadList(String androidDownloadList) {
        this.androidDownloadList = androidDownloadList;
    }

    public String getIosDownloadList() {
        return iosDownloadList;
    }

    public void setIosDownloadList(String iosDownloadList) {
        this.iosDownloadList = iosDownloadList;
    }

    public List<Menu> getChildren() {
        return children;
    }

    /**
     * The list reference is stored as given, so later changes by the caller show through
     * getChildren.
     */
    public void setChildren(List<Menu> children) {
        this.children = children;
    }

    public List<Menu> getGridDataInfos() {
        return gridDataInfos;
    }

    public void setGridDataInfos(List<Menu> gridDataInfos) {
        this.gridDataInfos = gridDataInfos;
    }
}
