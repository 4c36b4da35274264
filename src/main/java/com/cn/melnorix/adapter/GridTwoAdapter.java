/*
 * Builds two-level menu sections. Each row shows a Menu's name as a title over a nested MyGridView
 * of that menu's children, backed by a YqfkGridAdapter. Tapping a child packs its fields into a
 * string map, opens it through OpenWayUtil.startActivityByOpenWay, and then reports the visit
 * through LiuLiangUtil.sendFlowRate. This is the same open-and-report flow that GridOneAdapter
 * uses for its panel row.
 */
package com.cn.melnorix.adapter;

import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cn.melnorix.R;
import com.cn.melnorix.entity.Menu;
import com.cn.melnorix.tool.MyGridView;
import com.cn.melnorix.utils.LiuLiangUtil;
import com.cn.melnorix.utils.OpenWayUtil;
import com.cn.melnorix.utils.SharedPreferenceUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GridTwoAdapter extends BaseAdapter {

    private List<Menu> data;

    static class ViewHolder {
        TextView tv_second_title;
        MyGridView grid;
        /**
         * Replaced on every bind rather than reused, so it always wraps the children of the menu
         * the cell shows now.
         */
        YqfkGridAdapter adapter;
    }

    public GridTwoAdapter(Context context, List<Menu> data) {
        mContext = context;
        this.data = data;
    }

    /**
     * Assigned in the constructor above; getView uses it for inflating and for the click handling.
     */
    private Context mContext;

    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {

        final ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.grid_item_two, null);
            holder = new ViewHolder();
            holder.tv_second_title = convertView.findViewById(R.id.tv_second_title);
            holder.grid = convertView.findViewById(R.id.grid);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // menu is final so the click listener below can capture the section this cell shows at
        // bind time.
        final Menu menu = (Menu) getItem(position);
        holder.tv_second_title.setText(menu.getName());

        // A new child adapter is made on every bind, even for a reused cell, from parent's context
        // and the current menu's children list.
        holder.adapter = new YqfkGridAdapter(parent.getContext(), menu.getChildren());
        holder.adapter.notifyDataSetChanged();
        holder.grid.setAdapter(holder.adapter);
        // The listener is replaced on every bind, so taps on a reused cell resolve against the
        // current section's children, not an earlier row's.
        holder.grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // This reads the same list that was given to the child adapter, so the tapped
                // index lines up with the cell that was tapped.
                Menu child = menu.getChildren().get(position);
                String openWay = null;
                String href = null;
                String name = null;
                String id2 = null;
                String useX5 = null;
                String userName = null;
                String path = null;
                String appName = null;
                String androidDownload = null;
                String iosDownload = null;
                openWay = child.getOpenWay();
                href = child.getHref();
                name = child.getName();
                id2 = child.getId();
                // The openWay code picks which extra fields to fill: "1" reads useX5, "6" reads
                // userName and path, "13" reads appName and both download links; any other code
                // leaves all of these null.
                if ("1".equals(openWay)) {
                    try {
                        useX5 = child.getUseX5();
                    } catch (Exception e) {
                    }
                } else if ("6".equals(openWay)) {
                    userName = child.getUserName();
                    path = child.getPath();
                } else if ("13".equals(openWay)) {
                    appName = child.getAppName();
                    androidDownload = child.getAndroidDownload();
                    iosDownload = child.getIosDownload();
                }
                // Every key is put even with a null value, so the receiver always gets the same
                // ten keys.
                Map<String, String> item = new HashMap<String, String>();
                item.put("openWay", openWay);
                item.put("href", href);
                item.put("name", name);
                item.put("id", id2);
                item.put("useX5", useX5);
                item.put("userName", userName);
                item.put("path", path);
                item.put("appName", appName);
                item.put("androidDownload", androidDownload);
                item.put("iosDownload", iosDownload);

                OpenWayUtil.startActivityByOpenWay(mContext, item);
                // 流量
                Map<String, String> liuliang = new HashMap<String, String>();
                liuliang.put("appTypes", "Android");
                liuliang.put("mUrl", href);
                liuliang.put("phoneCode", SharedPreferenceUtil.getPreference(mContext, "phone"));
                liuliang.put("mName", name);
                liuliang.put("userId", SharedPreferenceUtil.getPreference(mContext, "userId"));
                try {
                    liuliang.put("brand", Build.BRAND + Build.MODEL);
                } catch (Exception e) {
                }
                LiuLiangUtil.sendFlowRate(mContext, liuliang);
            }
        });
        return convertView;
    }


}
