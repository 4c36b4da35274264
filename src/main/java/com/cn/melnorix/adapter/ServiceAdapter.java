package com.cn.melnorix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cn.melnorix.R;
import com.cn.melnorix.entity.Menu;
import com.cn.melnorix.utils.OpenWayUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 部门所能提供的服务，点击按打开方式打开
 */
public class ServiceAdapter extends RecyclerView.Adapter<ServiceAdapter.ViewHolder> {
    private Context mContext;
    private List<Menu> list;

    /**
     * list may be null; getItemCount then reports no rows.
     */
    public ServiceAdapter(Context context, List<Menu> list) {
        this.mContext = context;
        this.list = list;
    }

    /**
     * Replaces the list and redraws every row. Passing null empties the view.
     */
    public void setdata(List<Menu> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_service, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // final, so the click listener below keeps the item bound at this position.
        final Menu menu = list.get(position);
        holder.tv_name.setText(menu.getName());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new map on each click. The keys are openWay, href, name and id, and HashMap
                // keeps any null values as they are.
                Map<String, String> map = new HashMap<>();
                map.put("openWay", menu.getOpenWay());
                map.put("href", menu.getHref());
                map.put("name", menu.getName());
                map.put("id", menu.getId());
                OpenWayUtil.startActivityByOpenWay(mContext, map);
            }
        });
    }

    @Override
    public int getItemCount() {
        return list == null ? 0 : list.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView tv_name;

        ViewHolder(View itemView) {
            super(itemView);
            tv_name = (TextView) itemView.findViewById(R.id.tv_name);
        }
    }
}
