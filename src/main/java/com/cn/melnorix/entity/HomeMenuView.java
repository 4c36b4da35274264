package com.cn.melnorix.entity;

import java.util.List;

/**
 * 首页数据：应用模式、轮播文章、轮播菜单、热门菜单和专栏
 */
public class HomeMenuView {
    private String appMode;
    /**
     * Has no fixed type here, so callers have to cast or convert it.
     */
    private Object articleMap;
    private List<Menu> banners;
    private List<Menu> hotMenu;
    /**
     * A single column menu, not a list. It stays null when the response has none.
     */
    private Menu epidemicColumn;

    public String getAppMode() {
        return appMode;
    }

    public void setAppMode(String appMode) {
        this.appMode = appMode;
    }

    public Object getArticleMap() {
        return articleMap;
    }

    public void setArticleMap(Object articleMap) {
        this.articleMap = articleMap;
    }

    public List<Menu> getBanners() {
        return banners;
    }

    public void setBanners(List<Menu> banners) {
        this.banners = banners;
    }

    public List<Menu> getHotMenu() {
        return hotMenu;
    }

    public void setHotMenu(List<Menu> hotMenu) {
        this.hotMenu = hotMenu;
    }

    public Menu getEpidemicColumn() {
        return epidemicColumn;
    }

    public void setEpidemicColumn(Menu epidemicColumn) {
        this.epidemicColumn = epidemicColumn;
    }
}
