package com.cn.melnorix.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.cn.melnorix.entity.Menu;

import java.util.List;

/**
 * 首页热门菜单的网格：每格一个图标和菜单名
 */
public class HotMenuAdapter extends SuperBaseAdpter<Menu> {

    public HotMenuAdapter(Context context, List<Menu> data) {
        super(context);
        // The caller's list is kept as given, not copied.
        setData(data);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Menu menu = getItem(position);
        // The image host differs from GridAdapter. YqfkGridAdapter cells use this one too.
        return menuCell(convertView, parent, menu.getName(), "http://portal.example/sdbstImages/" + menu.getMobileIcon());
    }
}
