/*
 * Supplies grid cells for a list of Menu entries. Most rows show a remote image scaled to the
 * screen width. One row, picked by an exact name match, instead shows a panel with its own tap
 * targets. getView inflates or reuses a cell, keeps its views in a ViewHolder tag, cancels the
 * image load the cell started earlier, and then binds one of the two branches. Tapping the panel
 * background packs the menu's fields into a string map, opens it through
 * OpenWayUtil.startActivityByOpenWay and reports the visit through LiuLiangUtil.sendFlowRate; the
 * dial icon opens the phone dialer.
 */
package com.cn.melnorix.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.blankj.utilcode.util.ScreenUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.cn.melnorix.R;
import com.cn.melnorix.entity.Menu;
import com.cn.melnorix.tool.DisplayUtils;
import com.cn.melnorix.utils.LiuLiangUtil;
import com.cn.melnorix.utils.OpenWayUtil;
import com.cn.melnorix.utils.SharedPreferenceUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GridOneAdapter extends BaseAdapter {

    private List<Menu> data;
    private Context mContext;

    /**
     * Cached as the cell's tag so a reused cell skips findViewById; logoTarget holds the Glide
     * load last started for this cell, and stays null until the cell first binds an image row.
     */
    static class ViewHolder {
        ImageView iv_logo;
        RelativeLayout rl_sjrx;
        ImageView sjrxbg;
        ImageView sjrxtw;
        ImageView sjrxdial;
        SimpleTarget<Bitmap> logoTarget;
    }

    /**
     * The list is held as given, not copied; getCount and getView read it directly, so later
     * changes to it show on the next rebind.
     */
    public GridOneAdapter(Context context, List<Menu> data) {
        mContext = context;
        this.data = data;
    }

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
            // Inflating with a null parent means the root layout params from the XML are not
            // resolved against the grid.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.grid_item_image, null);
            holder = new ViewHolder();
            holder.iv_logo = convertView.findViewById(R.id.iv_logo);

            holder.rl_sjrx = convertView.findViewById(R.id.rl_sjrx);
            holder.sjrxbg = convertView.findViewById(R.id.sjrxbg);
            holder.sjrxtw = convertView.findViewById(R.id.sjrxtw);
            holder.sjrxdial = convertView.findViewById(R.id.sjrxdial);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // A recycled cell first drops the picture load it started for its earlier row, so that
        // load cannot land here after this row's.
        if (holder.logoTarget != null) {
            Glide.clear(holder.logoTarget);
        }
        // Only an exact match on the menu name takes the panel branch; every other row, including
        // one with a null name, takes the image branch.
        if ("区委书记热线".equals(data.get(position).getName())) {
            holder.rl_sjrx.setVisibility(View.VISIBLE);
            holder.iv_logo.setVisibility(View.GONE);
            holder.sjrxbg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The four common fields are always read; the rest stay null unless the
                    // openWay code asks for them: "1" adds useX5, "6" adds userName and path, "13"
                    // adds appName and both download links, and any other code sends only the
                    // common four.
                    String openWay = null;
                    String href = null;
                    String name = null;
                    String id = null;
                    String useX5 = null;
                    String userName = null;
                    String path = null;
                    String appName = null;
                    String androidDownload = null;
                    String iosDownload = null;
                    openWay = data.get(position).getOpenWay();
                    href = data.get(position).getHref();
                    name = data.get(position).getName();
                    id = data.get(position).getId();
                    if ("1".equals(openWay)) {
                        useX5 = data.get(position).getUseX5();
                    } else if ("6".equals(openWay)) {
                        userName = data.get(position).getUserName();
                        path = data.get(position).getPath();
                    } else if ("13".equals(openWay)) {
                        appName = data.get(position).getAppName();
                        androidDownload = data.get(position).getAndroidDownload();
                        iosDownload = data.get(position).getIosDownload();
                    }
                    // All ten keys are put even when their value is null, which HashMap allows, so
                    // the map passed on always has the same key set.
                    Map<String, String> item = new HashMap<String, String>();
                    item.put("openWay", openWay);
                    item.put("href", href);
                    item.put("name", name);
                    item.put("id", id);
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
            holder.sjrxdial.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // ACTION_DIAL only opens the dialer with the number filled in, so it needs no
                    // CALL_PHONE permission.
                    Intent intent = new Intent(Intent.ACTION_DIAL);
                    // This local named data shadows the adapter's list field for the rest of this
                    // listener.
                    Uri data = Uri.parse("tel:" + "12345678");
                    intent.setData(data);
                    mContext.startActivity(intent);
                }
            });
        } else {
            // Both visibilities are set again because a reused cell may last have shown the panel
            // row.
            holder.rl_sjrx.setVisibility(View.GONE);
            holder.iv_logo.setVisibility(View.VISIBLE);
            // The URL is a fixed host prefix plus the menu's mobile icon name, and the returned
            // target is saved so that the next bind of this cell can clear it.
            holder.logoTarget = Glide.with(mContext)
                    .load("http://images.example/images/" + data.get(position).getMobileIcon())
                    .asBitmap()
                    .into(new SimpleTarget<Bitmap>(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL) {
                        @Override
                        public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                            int bitmapWidth = resource.getWidth();
                            int bitmapHeight = resource.getHeight();

                            // The target width is the screen width less 30dp, and the height keeps
                            // the image's aspect ratio. Example: a 1080 px screen at density 3
                            // gives 1080 − 90 = 990; a 600×300 bitmap then gives 300 × 990 / 600 =
                            // 495. Multiplying before dividing keeps integer precision.
                            int layoutWidth = ScreenUtils.getScreenWidth() - DisplayUtils.dip2px(mContext, 30);
                            int layoutHeight = (bitmapHeight * layoutWidth / bitmapWidth);
                            // The view's existing params object is changed in place, so the new
                            // size takes effect on the view's next layout pass.
                            ViewGroup.LayoutParams layoutParams = holder.iv_logo.getLayoutParams();
                            layoutParams.height = layoutHeight;
                            layoutParams.width = layoutWidth;
                            ViewGroup.MarginLayoutParams marginParams = new ViewGroup.MarginLayoutParams(layoutParams);
                            marginParams.setMargins(15, 0, 15, 15);

                            holder.iv_logo.setImageBitmap(resource);
                            // With adjustViewBounds on, the ImageView sizes its bounds to the
                            // bitmap's aspect ratio within the size set above.
                            holder.iv_logo.setAdjustViewBounds(true);
                        }
                    });
        }
        return convertView;
    }

}
