/*
 * Builds a mixed home list from SudokuEntity items, each wrapping a Menu, in four layouts: a
 * full-width image tile, a section header with a service count, a grid tile, and an auto-scrolling
 * banner. getItemViewType picks the layout from the menu's banner, icon and parent id fields.
 * onCreateViewHolder inflates the matching layout, and onBindViewHolder fills it according to the
 * holder's class. Taps on image tiles, grid tiles and banner slides all build the same ten-key
 * parameter map for OpenWayUtil.startActivityByOpenWay, then send a usage record through
 * LiuLiangUtil.sendFlowRate. When the adapter is attached to a GridLayoutManager, it sets span
 * sizes so that grid tiles take one span and the other rows take three.
 */
package com.cn.melnorix.adapter;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.ScreenUtils;
import com.blankj.utilcode.util.Utils;
import com.bumptech.glide.Glide;
import com.cn.melnorix.R;
import com.cn.melnorix.entity.Menu;
import com.cn.melnorix.entity.SudokuEntity;
import com.cn.melnorix.loader.GlideImageLoader;
import com.cn.melnorix.utils.LiuLiangUtil;
import com.cn.melnorix.utils.OpenWayUtil;
import com.cn.melnorix.utils.SharedPreferenceUtil;
import com.dorbeno.logger.Logger;
import com.youth.banner.Banner;
import com.youth.banner.listener.OnBannerListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * These type codes are shared by getItemViewType, onCreateViewHolder and the span lookup. Code
     * 0 gets no holder and a span size of 0.
     */
    private static final int UNKNOWN_TYPE = 0;
    private static final int IMAGE_TYPE = 1;
    private static final int MENU_TYPE = 2;
    private static final int SUDOKU_TYPE = 3;
    private static final int BANNER_TYPE = 4;
    private LayoutInflater inflater;
    private Context mContext;
    /**
     * Read by position in every bind, type and span call, so its order decides the order and
     * layout of the rows.
     */
    private List<SudokuEntity> mData;
    static Logger logger = Logger.getLogger(RecyclerViewAdapter.class);

    /**
     * The inflater is created once from the given context and reused for every row.
     */
    public RecyclerViewAdapter(List<SudokuEntity> data,Context context) {
        this.mData = data;
        this.mContext = context;
       inflater = LayoutInflater.from(mContext);
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // getItemViewType only ever returns 1 to 4, so this adapter's own types never reach the
        // null branch.
        switch (viewType) {
            case IMAGE_TYPE:
                return new ViewHolderOne(inflater.inflate(R.layout.list_image, parent, false));
            case MENU_TYPE:
                return new ViewHolderTwo(inflater.inflate(R.layout.second_menu, parent, false));
            case SUDOKU_TYPE:
                return new ViewHolderThree(inflater.inflate(R.layout.grid_item, parent, false));
            case BANNER_TYPE:
                return new ViewHolderFour(inflater.inflate(R.layout.banner_item, parent, false));
            case UNKNOWN_TYPE:
            default:
                return null;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {

        // The holder's class identifies the layout that onCreateViewHolder chose for this
        // position's type.
        if (viewHolder instanceof ViewHolderOne) {

            // The menu's icon file name is appended to a fixed image base path, and Glide loads
            // the result into the tile.
            Glide.with(mContext).load("http://portal.example/appImages/" +
                    mData.get(position).getMenu().getMobileIcon()).into(((ViewHolderOne) viewHolder).iv_wgsb);

            ((ViewHolderOne) viewHolder).iv_wgsb.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // All values are read at click time through the bind-time position, so they
                    // follow whatever entry is at that index in the list.
                    String openWay = mData.get(position).getMenu().getOpenWay();
                    String href = mData.get(position).getMenu().getHref();
                    String mName = mData.get(position).getMenu().getName();
                    String id = mData.get(position).getMenu().getId();
                    String useX5 = null;
                    String userName = null;
                    String path = null;
                    String appName = null;
                    String androidDownload = null;
                    String iosDownload = null;
                    // Only open way "1" fills useX5, "6" fills userName and path, and "13" fills
                    // the app name and both download links. Any other open way leaves all six
                    // extras null. For example, openWay "6" gives a map where only userName and
                    // path are set among the extras.
                    if ("1".equals(openWay)) {
                        useX5 = mData.get(position).getMenu().getUseX5();
                    } else if ("6".equals(openWay)) {
                        userName = mData.get(position).getMenu().getUserName();
                        path = mData.get(position).getMenu().getPath();
                    } else if ("13".equals(openWay)) {
                        appName = mData.get(position).getMenu().getAppName();
                        androidDownload = mData.get(position).getMenu().getAndroidDownload();
                        iosDownload = mData.get(position).getMenu().getIosDownload();
                    }
                    // All ten keys are always put, null or not, so the receiving utility always
                    // sees the same key set.
                    Map<String, String> paMap = new HashMap<>();
                    paMap.put("openWay", openWay);
                    paMap.put("href", href);
                    paMap.put("name", mName);
                    paMap.put("id", id);
                    paMap.put("useX5", useX5);
                    paMap.put("userName", userName);
                    paMap.put("path", path);
                    paMap.put("appName", appName);
                    paMap.put("androidDownload", androidDownload);
                    paMap.put("iosDownload", iosDownload);

                    OpenWayUtil.startActivityByOpenWay(mContext, paMap);
                    // The usage record holds a fixed app type, the clicked href and name, and the
                    // phone and user id read from shared preferences.
                    Map<String, String> flowMap = new HashMap<>();
                    flowMap.put("appTypes", "Android");
                    flowMap.put("mUrl", href);
                    flowMap.put("phoneCode", SharedPreferenceUtil.getPreference(mContext, "phone"));
                    flowMap.put("mName",mName);
                    flowMap.put("userId",SharedPreferenceUtil.getPreference(mContext,"userId"));
                    // Any exception while joining the brand and model just leaves "brand" out of
                    // the record.
                    try {
                        flowMap.put("brand",Build.BRAND+Build.MODEL);
                    } catch (Exception e) {
                    }
                    // The record is sent after the target screen has been requested, once per
                    // click.
                    LiuLiangUtil.sendFlowRate(mContext, flowMap);

                }
            });

        } else if (viewHolder instanceof ViewHolderTwo) {

            // The header name may carry its own count after an "&". For example, "Finance&12"
            // shows "Finance" as the title and 12 inside the fixed count text. A name without "&"
            // shows in full, and the count comes from getTotal.
            String menuName= mData.get(position).getMenu().getName();
            if (menuName.contains("&")){
                // Only the first "&" splits the name, so "A&B&C" shows title "A" and count text
                // "B&C".
                int index = menuName.indexOf("&");
                ((ViewHolderTwo) viewHolder).tv_tabname.setText(menuName.substring(0,index));
                ((ViewHolderTwo) viewHolder).tv_tabnum.setText("\u5171" + menuName.substring(index+1) + "\u9879\u670d\u52a1");
            }else{
                ((ViewHolderTwo) viewHolder).tv_tabname.setText(menuName);
                ((ViewHolderTwo) viewHolder).tv_tabnum.setText("\u5171" + mData.get(position).getTotal() + "\u9879\u670d\u52a1");
            }

        } else if (viewHolder instanceof ViewHolderThree) {

            // Grid tiles use the same icon path rule as image tiles and show the menu name under
            // the icon.
            Glide.with(mContext).load("http://portal.example/appImages/" +
                    mData.get(position).getMenu().getMobileIcon()).into(((ViewHolderThree) viewHolder).imageView);
            ((ViewHolderThree) viewHolder).text.setText(mData.get(position).getMenu().getName());

            ((ViewHolderThree) viewHolder).cv_item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Builds the same parameter map and usage record as the image tile's click,
                    // with the same per-open-way extras.
                    String openWay = mData.get(position).getMenu().getOpenWay();
                    String href = mData.get(position).getMenu().getHref();
                    String mName = mData.get(position).getMenu().getName();
                    String id = mData.get(position).getMenu().getId();
                    String useX5 = null;
                    String userName = null;
                    String path = null;
                    String appName = null;
                    String androidDownload = null;
                    String iosDownload = null;
                    if ("1".equals(openWay)) {
                        useX5 = mData.get(position).getMenu().getUseX5();
                    } else if ("6".equals(openWay)) {
                        userName = mData.get(position).getMenu().getUserName();
                        path = mData.get(position).getMenu().getPath();
                    } else if ("13".equals(openWay)) {
                        appName = mData.get(position).getMenu().getAppName();
                        androidDownload = mData.get(position).getMenu().getAndroidDownload();
                        iosDownload = mData.get(position).getMenu().getIosDownload();
                    }
                    Map<String, String> paMap = new HashMap<>();
                    paMap.put("openWay", openWay);
                    paMap.put("href", href);
                    paMap.put("name", mName);
                    paMap.put("id", id);
                    paMap.put("useX5", useX5);
                    paMap.put("userName", userName);
                    paMap.put("path", path);
                    paMap.put("appName", appName);
                    paMap.put("androidDownload", androidDownload);
                    paMap.put("iosDownload", iosDownload);

                    OpenWayUtil.startActivityByOpenWay(mContext, paMap);
                    Map<String, String> flowMap = new HashMap<>();
                    flowMap.put("appTypes", "Android");
                    flowMap.put("mUrl", href);
                    flowMap.put("phoneCode", SharedPreferenceUtil.getPreference(mContext, "phone"));
                    flowMap.put("mName",mName);
                    flowMap.put("userId",SharedPreferenceUtil.getPreference(mContext,"userId"));
                    try {
                        flowMap.put("brand",Build.BRAND+Build.MODEL);
                    } catch (Exception e) {
                    }
                    LiuLiangUtil.sendFlowRate(mContext, flowMap);

                }
            });

        } else if (viewHolder instanceof ViewHolderFour) {
            ((ViewHolderFour) viewHolder).banner.setDelayTime(4000);
            // The banner height is 41% of the screen width. Because applyDimension with pixel
            // units returns the value unchanged, a 1080-px-wide screen gives 442.8, which the cast
            // below truncates to 442 px.
            float width = ScreenUtils.getScreenWidth() * 0.41f;
            // The cast requires the banner's parent to be a LinearLayout. Any other parent throws
            // ClassCastException here.
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) ((ViewHolderFour) viewHolder).banner.getLayoutParams();
            lp.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, width, Utils.getApp().getResources().getDisplayMetrics());
            ((ViewHolderFour) viewHolder).banner.setLayoutParams(lp);
            // These are ten parallel lists with one entry per slide. The click listener indexes
            // all of them by slide position.
            List<String> images = new ArrayList<>();
            List<String> banner_titles = new ArrayList<>();
            List<String> banner_links = new ArrayList<>();
            List<String> banner_openWays = new ArrayList<>();
            List<String> banner_ids = new ArrayList<>();
            List<String> banner_userName = new ArrayList<>();
            List<String> banner_path = new ArrayList<>();
            List<String> banner_appName = new ArrayList<>();
            List<String> banner_androidDownload = new ArrayList<>();
            List<String> banner_iosDownload = new ArrayList<>();
            // Without a menu, every list stays empty and the banner starts with no slides.
            if (mData.get(position).getMenu() != null) {
                // Icon, name, href and open-way lists are split without a null check, so they must
                // be present. The limit of 1000 keeps trailing empty entries, so "a;b;" gives
                // three entries.
                String[] images_url = mData.get(position).getMenu().getMobileIconList().split(";", 1000);
                String[] names = mData.get(position).getMenu().getNameList().split(";", 1000);
                String[] hreflist = mData.get(position).getMenu().getHrefList().split(";", 1000);
                String[] openwaylist = mData.get(position).getMenu().getOpenwayList().split(";", 1000);
                String[] idlist = mData.get(position).getMenu().getIdList() == null ? null : mData.get(position).getMenu().getIdList().split(";", 1000);
                String[] username = mData.get(position).getMenu().getUsernameList() == null ? null : mData.get(position).getMenu().getUsernameList().split(";", 1000);
                String[] pathlist = mData.get(position).getMenu().getPathList() == null ? null : mData.get(position).getMenu().getPathList().split(";", 1000);
                String[] appName = mData.get(position).getMenu().getAppNameList() == null ? null : mData.get(position).getMenu().getAppNameList().split(";", 1000);
                String[] androidDownload = mData.get(position).getMenu().getAndroidDownloadList() == null ? null : mData.get(position).getMenu().getAndroidDownloadList().split(";", 1000);
                String[] iosDownload = mData.get(position).getMenu().getIosDownloadList() == null ? null : mData.get(position).getMenu().getIosDownloadList().split(";", 1000);
                // The icon list decides the slide count. The name, href and open-way lists need at
                // least as many entries, or indexing throws ArrayIndexOutOfBoundsException.
                for (int x = 0; x < images_url.length; x++) {
                    images.add("http://portal.example/appImages/" + images_url[x]);
                    banner_titles.add(names[x]);
                    banner_links.add(hreflist[x]);
                    banner_openWays.add(openwaylist[x]);
                    // Optional lists are copied only when present. An absent one stays empty, so a
                    // click that reads it would throw.
                    if (idlist != null) {
                        banner_ids.add(idlist[x]);
                    }
                    if (username != null) {
                        banner_userName.add(username[x]);
                    }
                    if (pathlist != null) {
                        banner_path.add(pathlist[x]);
                    }
                    if (appName != null) {
                        banner_appName.add(appName[x]);
                    }
                    if (androidDownload != null) {
                        banner_androidDownload.add(androidDownload[x]);
                    }
                    if (iosDownload != null) {
                        banner_iosDownload.add(iosDownload[x]);
                    }
                }

            }

            ((ViewHolderFour) viewHolder).banner.setImages(images).setBannerTitles(banner_titles).setImageLoader(new GlideImageLoader())
                    .start();
            ((ViewHolderFour) viewHolder).banner.updateBannerStyle(1);
            ((ViewHolderFour) viewHolder).banner.setIndicatorGravity(6);
            ((ViewHolderFour) viewHolder).banner.setOnBannerListener(new OnBannerListener() {
                @Override
                public void OnBannerClick(int position) {
                    // This position is the slide index, which shadows the adapter position. It
                    // indexes the parallel lists built above.
                    String openWay = banner_openWays.get(position);
                    String href = banner_links.get(position);
                    String mName = banner_titles.get(position);
                    // For banners the id is sent only for open way "2" and only if the menu has an
                    // id list, and useX5 is always null.
                    String id = "2".equals(openWay) && !banner_ids.isEmpty() ? banner_ids.get(position) : null;
                    String userName = null;
                    String path = null;
                    String appName = null;
                    String androidDownload = null;
                    String iosDownload = null;
                    // Open ways "6" and "13" read per-slide lists, so the menu must have supplied
                    // those lists for such slides.
                    if ("6".equals(openWay)) {
                        userName = banner_userName.get(position);
                        path = banner_path.get(position);
                    } else if ("13".equals(openWay)) {
                        appName = banner_appName.get(position);
                        androidDownload = banner_androidDownload.get(position);
                        iosDownload = banner_iosDownload.get(position);
                    }
                    // Uses the same ten keys as the tile clicks, so OpenWayUtil receives the same
                    // shape of map from every source.
                    Map<String, String> paMap = new HashMap<>();
                    paMap.put("openWay", openWay);
                    paMap.put("href", href);
                    paMap.put("name", mName);
                    paMap.put("id", id);
                    paMap.put("useX5", null);
                    paMap.put("userName", userName);
                    paMap.put("path", path);
                    paMap.put("appName", appName);
                    paMap.put("androidDownload", androidDownload);
                    paMap.put("iosDownload", iosDownload);

                    OpenWayUtil.startActivityByOpenWay(mContext, paMap);
                    // The usage record is built the same way as for tile clicks, using the slide's
                    // href and title.
                    Map<String, String> flowMap = new HashMap<>();
                    flowMap.put("appTypes", "Android");
                    flowMap.put("mUrl", href);
                    flowMap.put("phoneCode", SharedPreferenceUtil.getPreference(mContext, "phone"));
                    flowMap.put("mName",mName);
                    flowMap.put("userId",SharedPreferenceUtil.getPreference(mContext,"userId"));
                    try {
                        flowMap.put("brand",Build.BRAND+Build.MODEL);
                    } catch (Exception e) {
                    }
                    LiuLiangUtil.sendFlowRate(mContext, flowMap);
                }
            });
        }
    }

    /**
     * The banner field is checked first, and only the value "banner" makes a banner. Otherwise the
     * icon "image" makes an image tile, and any other icon, or none, makes a header or grid item.
     */
    @Override
    public int getItemViewType(int position) {
        // The menu must be non-null here because getBanner is called on it directly.
        Menu menu = mData.get(position).getMenu();
        if ("banner".equals(menu.getBanner())) {
            return BANNER_TYPE;
        }else {
            // For non-image entries the parent id is compared with equals, so it must be non-null
            // for those entries.
            if (!"image".equals(menu.getIcon())) {

                // Entries whose parent id is one of these three values become section headers; all
                // others become grid items.
                if (menu.getParentId().equals("74acdf64837e4b0bb5517e40d05c2ae4") || menu.getParentId().equals("1d87c70238694e89a13a59ffaa86a3cd") || menu.getParentId().equals("5f374d2fb2a446718294611fcbbdfb8a")) {
                    // Header rows show only a name and a count and have no click handler.
                    return MENU_TYPE;
                } else {
                    return SUDOKU_TYPE;
                }
            } else {
                return IMAGE_TYPE;
            }
        }
    }

    @Override
    public int getItemCount() {
        // One row per entity. Each of the four layouts counts as a single row.
        return mData.size();
    }

    /**
     * Holds the single ImageView of an image tile. onBindViewHolder loads it and sets the click.
     */
    public static class ViewHolderOne extends RecyclerView.ViewHolder {

        private ImageView iv_wgsb;

        public ViewHolderOne(View itemView) {
            super(itemView);
            iv_wgsb = (ImageView) itemView.findViewById(R.id.iv_wgsb);
        }
    }

    /**
     * Holds the title and count views of a section header.
     */
    public static class ViewHolderTwo extends RecyclerView.ViewHolder {
        private TextView tv_tabname;
        private TextView tv_tabnum;
        private LinearLayout ly_fathertab;

        public ViewHolderTwo(View itemView) {
            super(itemView);
            ly_fathertab = (LinearLayout) itemView.findViewById(R.id.ly_fathertab);
            tv_tabnum = (TextView) itemView.findViewById(R.id.tv_tabnum);
            tv_tabname = (TextView) itemView.findViewById(R.id.tv_tabname);
        }
    }

    /**
     * Holds a grid tile's name, icon and the card that receives the click.
     */
    public static class ViewHolderThree extends RecyclerView.ViewHolder {

        private TextView text;
        private ImageView imageView;
        private CardView cv_item;

        public ViewHolderThree(View itemView) {
            super(itemView);
            text = (TextView) itemView.findViewById(R.id.text);
            imageView = (ImageView) itemView.findViewById(R.id.image);
            cv_item = (CardView) itemView.findViewById(R.id.cv_item);
        }
    }

    /**
     * Holds the banner view. Its height, slides and click listener are all set on every bind.
     */
    public static class ViewHolderFour extends RecyclerView.ViewHolder {
        private Banner banner;

        public ViewHolderFour(View itemView) {
            super(itemView);
            banner = (Banner) itemView.findViewById(R.id.banner);
        }

    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // The span lookup is only installed for a GridLayoutManager. Other layout managers place
        // rows without it.
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        if (manager instanceof GridLayoutManager) {
            final GridLayoutManager gridManager = ((GridLayoutManager) manager);
            gridManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // Grid tiles take 1 span; image, header and banner rows take 3; unknown takes
                    // 0. In a three-span grid, headers fill a whole row and three tiles share one.
                    return getItemViewType(position) == UNKNOWN_TYPE
                            ? 0 : getItemViewType(position)
                            == IMAGE_TYPE ? 3 : getItemViewType(position)
                            == MENU_TYPE ? 3 : getItemViewType(position)
                            == SUDOKU_TYPE ? 1 : getItemViewType(position)
                            == BANNER_TYPE ? 3 : 0;
                }
            });
        }
    }


    /**
     * 获取当前版本号
     */
    private String getCurrentVersonStr() {
        // Returns an empty string if the package cannot be found. Otherwise it returns versionName
        // in parentheses after a fixed label.
        String version = "";

        try {
            PackageInfo packageInfo = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
            version = "(" + "版本" + ":" + packageInfo.versionName + ")";
        } catch (PackageManager.NameNotFoundException e) {
            // The lookup failure is logged and the empty string is returned.
            logger.error(e);
        }
        return version;
    }

}
