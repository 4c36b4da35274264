package com.cn.melnorix.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.cn.melnorix.entity.Menu;

/**
 * 列表栏目里的子菜单网格：每格一个图标和菜单名
 */
public class GridAdapter extends SuperBaseAdpter<Menu> {

    public GridAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Menu menu = getItem(position);
        // The icon URL is the fixed image path plus mobileIcon. A null icon name appends the text
        // null.
        return menuCell(convertView, parent, menu.getName(), "http://app-server.example/sdbstImages/" + menu.getMobileIcon());
    }
}
