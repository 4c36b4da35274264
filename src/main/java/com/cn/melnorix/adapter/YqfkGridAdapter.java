package com.cn.melnorix.adapter;

import android.content.Context;

import com.cn.melnorix.entity.Menu;

import java.util.List;

/**
 * 首页专栏里一个栏目的子菜单网格，格子与热门菜单的相同
 */
public class YqfkGridAdapter extends HotMenuAdapter {

    /**
     * Only a constructor. Cells and image path all come from HotMenuAdapter.
     */
    public YqfkGridAdapter(Context context, List<Menu> data) {
        super(context, data);
    }
}
