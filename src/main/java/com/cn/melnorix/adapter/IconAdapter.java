package com.cn.melnorix.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.cn.melnorix.entity.Icon;

import java.util.List;

/**
 * 首页个人定制的图标网格
 */
public class IconAdapter extends SuperBaseAdpter<Icon> {

    public IconAdapter(Context context) {
        super(context);
    }

    /**
     * Same as setData. The list must not be null.
     */
    public void setdata(List<Icon> data) {
        setData(data);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Icons already hold a full URL, unlike the menu adapters, which prefix a path.
        return menuCell(convertView, parent, getItem(position).getName(), getItem(position).getIconUrl());
    }
}
