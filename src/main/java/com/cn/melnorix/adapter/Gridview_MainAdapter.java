/*
 * Shows a list of GridViewItem entries as icon-and-title grid cells. getView reuses recycled cells
 * through a ViewHolder stored as the view tag, and fills each cell from the item at its position.
 */
package com.cn.melnorix.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cn.melnorix.R;
import com.cn.melnorix.entity.GridViewItem;

import java.util.List;

@SuppressLint("ViewHolder")
public class Gridview_MainAdapter extends BaseAdapter {


    private Context context;
    private LayoutInflater mInflater;
    private List<GridViewItem> gridviews;

    public Gridview_MainAdapter(Context context, List<GridViewItem> gridviews) {
        // The inflater is fetched once here and reused for every new cell in getView.
        mInflater = LayoutInflater.from(context);
        this.gridviews = gridviews;
        this.context = context;
    }

    private class ViewHolder {
        private ImageView icon;
        private TextView tv_name;
    }

    @Override
    public int getCount() {
        return gridviews.size();
    }

    @Override
    public Object getItem(int position) {
        return gridviews.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;

        if (convertView == null) {
            holder = new ViewHolder();
            // Inflated with a null parent, so the item layout's root layout params are not
            // resolved against the grid.
            convertView = mInflater.inflate(R.layout.item_gridview, null);
            holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            holder.icon = (ImageView) convertView.findViewById(R.id.iv_gvimage);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Both fields are set on every bind, because a recycled cell still holds the previous
        // item's text and icon.
        GridViewItem gridview = gridviews.get(position);
        holder.tv_name.setText(gridview.getTitle());
        // getImage supplies a drawable resource id, which setImageResource loads on the UI thread.
        holder.icon.setImageResource(gridview.getImage());
        return convertView;
    }

}
