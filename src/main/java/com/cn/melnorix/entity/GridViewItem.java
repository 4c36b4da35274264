package com.cn.melnorix.entity;

/**
 * 宫格项：标题和图标（drawable 资源 id）
 */
public interface GridViewItem {
    String getTitle();

    /**
     * A drawable resource id, not a URL. Android treats 0 as no resource.
     */
    int getImage();
}
