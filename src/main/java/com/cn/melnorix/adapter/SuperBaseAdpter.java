package com.cn.melnorix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.cn.melnorix.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 列表适配器的基类：持有数据和 inflater，子类只写 getView
 */
public abstract class SuperBaseAdpter<T> extends BaseAdapter {

    protected LayoutInflater inflater;
    /**
     * Starts empty so getCount works before setData is called.
     */
    private List<T> data = new ArrayList<>();

    public SuperBaseAdpter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    /**
     * Keeps the caller's list, not a copy. It must not be null, since getCount calls size on it.
     */
    public void setData(List<T> data) {
        this.data = data;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public T getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids do not follow an item when the data changes.
        return position;
    }

    /** 菜单格子：图标和名称 */
    protected View menuCell(View convertView, ViewGroup parent, String name, String iconUrl) {
        // Reuses a recycled cell when one is given; otherwise it inflates item_menu.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_menu, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.tv_name)).setText(name);
        // Glide loads against the parent's context.
        Glide.with(parent.getContext()).load(iconUrl).into((ImageView) convertView.findViewById(R.id.iv_icon));
        return convertView;
    }
}
