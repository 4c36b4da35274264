/*
 * Extends Resources with a list of GridDataInfo children for one list row; toString prints only
 * that list and nothing inherited from Resources.
 */
package com.cn.melnorix.entity;

import java.util.List;

// 列表栏行及其子栏目的类
public class ListDataInfo extends Resources{

private List<GridDataInfo> gridDataInfos;

    public List<GridDataInfo> getGridDataInfos() {
        return gridDataInfos;
    }

    public void setGridDataInfos(List<GridDataInfo> gridDataInfos) {
        this.gridDataInfos = gridDataInfos;
    }

    @Override
    public String toString() {
        return "ListDataInfo{" +
                "gridDataInfos=" + gridDataInfos +
                '}';
    }
}
