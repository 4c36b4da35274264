package com.cn.melnorix.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.cn.melnorix.R;
import com.cn.melnorix.entity.Yjfw;

import java.util.List;

/**
 * 首页一键服务的网格：图标、名称和简介
 */
public class YjfwGridAdapter extends SuperBaseAdpter<Yjfw> {

    public YjfwGridAdapter(Context context, List<Yjfw> data) {
        super(context);
        setData(data);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Has its own item_yjfw layout instead of menuCell, because each cell also shows a
        // description.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_yjfw, parent, false);
        }
        Yjfw yjfw = getItem(position);
        ((TextView) convertView.findViewById(R.id.tv_name)).setText(yjfw.getName());
        ((TextView) convertView.findViewById(R.id.tv_descript)).setText(yjfw.getDescript());
        // url is the icon file name appended to the image path. reqUrl is not used by this
        // adapter.
        Glide.with(parent.getContext()).load("http://portal.example/sdbstImages/" + yjfw.getUrl())
                .into((ImageView) convertView.findViewById(R.id.iv_icon));
        return convertView;
    }
}
