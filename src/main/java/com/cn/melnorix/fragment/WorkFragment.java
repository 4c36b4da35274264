/*
 * Shows a work tab with a search field, a camera-scan button and a three-column grid that lists
 * each menu section followed by its entries. The menu JSON comes from one of three places. The
 * first is the static FristActivity.menuJson, which other screens share. If that is unset, it
 * comes from the "menuData" preference cache, the network through getMenuData, or both. A fresh
 * network result is written to both the static field and the cache. Every source ends in
 * setAdapter, which splits the flat menu list into parents and children and rebuilds the grid's
 * adapter. setAdapter needs the recycler that initViews looks up.
 */
package com.cn.melnorix.fragment;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.cn.melnorix.R;
import com.cn.melnorix.activity.FristActivity;
import com.cn.melnorix.activity.SearchActivity;
import com.cn.melnorix.adapter.ListAdapter;
import com.cn.melnorix.adapter.RecyclerViewAdapter;
import com.cn.melnorix.entity.Menu;
import com.cn.melnorix.entity.MenuDataResp;
import com.cn.melnorix.entity.SudokuEntity;
import com.cn.melnorix.tool.HttpRequest;
import com.cn.melnorix.tool.MyGridView;
import com.cn.melnorix.tool.WaitAsyncTask;
import com.cn.melnorix.utils.SharedPreferenceUtil;
import com.google.zxing.activity.CaptureActivity;
import com.dorbeno.logger.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class WorkFragment extends Fragment {

    static Logger logger = Logger.getLogger(WorkFragment.class);

    private View rootView;
    private MyGridView gview;
    private LinearLayout ly_tab;
    private LinearLayout ly_fathertab;
    private SharedPreferences sharedPreferences;
    private String enCodePhone;
    private ListView mLv;
    private ListAdapter mListAdapter;
    private List<Map<String, Object>> data_list;
    private SimpleAdapter sim_adapter;

    /**
     * Grid of menu cells; it is bound in initViews and gets a new layout manager and adapter on
     * each setAdapter call.
     */
    private RecyclerView recycler;
    private GridLayoutManager mLayoutManager;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_banshi, container, false);

        sharedPreferences = getActivity().getSharedPreferences("user", Context.MODE_PRIVATE);


        EditText et_searh = rootView.findViewById(R.id.et_searh);
        // Not focusable, so a tap fires the click listener and opens the search screen instead of
        // raising the keyboard.
        et_searh.setFocusable(false);
        et_searh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), SearchActivity.class);
                intent.putExtra("url", "http://gov-app.example/govapp/search.html");
                intent.putExtra("name", "搜索");
                startActivity(intent);

            }
        });
        View iv_notice = rootView.findViewById(R.id.iv_notice);
        iv_notice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without the camera permission, this tap only asks for it with request code 2 and
                // does not open the scanner.
                if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_DENIED) {

                    ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.CAMERA}, 2);

                } else {
                    Intent intent = new Intent(getActivity(), CaptureActivity.class);
                    // Started through the activity, so the result with request code 111 arrives in
                    // the host activity's onActivityResult, not in this fragment.
                    getActivity().startActivityForResult(intent, 111);
                }
            }
        });

        // The recycler must be bound before any setAdapter call below, since setAdapter uses it.
        initViews(rootView);

        // A menu already loaded this session is reused with no network call. Otherwise the cached
        // copy is drawn at once and then redrawn when getMenuData finishes.
        if (FristActivity.menuJson != null) {
            setAdapter(FristActivity.menuJson);
        } else {
            //  首先读取缓存的数据 ，然后请求最新数据
            String json = SharedPreferenceUtil.getPreference(getActivity(), "menuData");
            if ("".equals(json)) {
                getMenuData();
            } else {
                setAdapter(json);
                //  再请求最新数据
                getMenuData();
            }
        }
        return rootView;
    }

    /**
     * 绑定控件id
     */
    private void initViews(View view) {
        recycler = (RecyclerView) view.findViewById(R.id.recycler);
    }

    // 获取菜单
    public void getMenuData() {
        WaitAsyncTask.IWaitting waitTask = new WaitAsyncTask.IWaitting() {

            // These fields carry the outcome of doWaitting over to doPostUISomething.
            boolean requestFailed = false;
            JSONObject jsonObject;

            List<Menu> dataList = null;
            @Override
            public void doWaitting() {
                try {
                    String response = HttpRequest.requestCookieGet(getActivity(), "https://menu-service.example/app/menu/find1To3Menu");
                    MenuDataResp menuDataResp = JSON.parseObject(response, MenuDataResp.class);
                    // Any code other than 200 counts as failure. So does any exception while
                    // fetching or parsing. In both cases dataList stays null.
                    if (menuDataResp.getCode() != 200) {
                        requestFailed = true;
                    } else {
                        dataList = menuDataResp.getData();
                    }
                } catch (Exception e) {
                    logger.error(e);
                    requestFailed = true;
                }
            }

            @SuppressWarnings({"unchecked", "rawtypes"})
            @Override
            public void doPostUISomething() {
                // A fragment that has left its screen has no grid to fill.
                if (!isAdded()) {
                    return;
                }
                if (requestFailed) {
                    Toast.makeText(getActivity(), getString(R.string.error), Toast.LENGTH_SHORT).show();
                    try {
                        // 请求失败时改用缓存的数据
                        // With nothing cached menuJson stays null, so the next tab asks again.
                        String json = SharedPreferenceUtil.getPreference(getActivity(), "menuData");
                        FristActivity.menuJson = "".equals(json) ? null : json;
                        setAdapter(json);
                    } catch (Exception e) {

                    }

                } else {

                    // The list is turned back into JSON, so the static field, the cache and
                    // setAdapter all share one string form.
                    String jsonString = JSON.toJSONString(dataList);
                    FristActivity.menuJson = jsonString;
                    setAdapter(FristActivity.menuJson);

                    //  把数据缓存到文件里
                    SharedPreferenceUtil.setPreference(getActivity(), "menuData", FristActivity.menuJson);
                }
            }

            @Override
            public void doPreUISomething() {

            }
        };
        WaitAsyncTask.doWaitTask(getActivity(), -1, waitTask);

    }

    /**
     * Builds the flat list the grid shows: each top-level menu is followed directly by its
     * children and stores their count through setTotal. Example: parent A with children a1 and a2,
     * and parent B with child b1, give [A, a1, a2, B, b1], with A's total 2 and B's total 1. A
     * child whose parent is not top-level never appears. An exception here, such as one from
     * malformed JSON, leaves the grid as it was.
     */
    private void setAdapter(String json) {
        try {
            List<Menu> menuList = JSON.parseArray(json, Menu.class);

            List<Menu> fatherList = new ArrayList<>();
            List<Menu> childMenuList = new ArrayList<>();

            for (Menu menu : menuList) {
                // Only menus whose parentId equals this fixed id count as top-level. A null
                // parentId throws, which ends the whole build in the catch below.
                if (menu.getParentId().equals("74acdf64837e4b0bb5517e40d05c2ae4")) {
                    fatherList.add(menu);
                } else {
                    childMenuList.add(menu);
                }
            }

            //  创建一个list 放入所有的数据
            List<SudokuEntity> allDatas = new ArrayList<>();

            List<SudokuEntity> oneChild = new ArrayList<>();

            for (int i = 0; i < fatherList.size(); i++) {
                SudokuEntity entity = new SudokuEntity();
                Menu menu = fatherList.get(i);
                entity.setMenu(menu);
                allDatas.add(entity);


                // Cleared for each parent; it only counts that parent's children for setTotal.
                oneChild.clear();
                for (Menu item : childMenuList) {
                    // Every parent scans the whole child list, so children keep their input order
                    // under their parent.
                    if (fatherList.get(i).getId().equals(item.getParentId())) {

                        allDatas.add(new SudokuEntity(item, 0));
                        oneChild.add(new SudokuEntity(item, 0));
                    }
                }

                entity.setTotal(oneChild.size());
            }

            //设置网格布局
            mLayoutManager = new GridLayoutManager(getContext(), 3);
            recycler.setLayoutManager(mLayoutManager);
            //初始化Adapter
            RecyclerViewAdapter theAdapter = new RecyclerViewAdapter(allDatas, getContext());
            recycler.setAdapter(theAdapter);

        } catch (Exception e) {

        }
    }

    /**
     * Converts density-independent pixels to pixels by the screen density and truncates. For
     * example, 10dp at density 2.0 gives 20px, and 1.5dp at density 1.5 gives 2.25, which becomes
     * 2.
     */
    private int dip2px(Context context, float dipValue) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dipValue, context.getResources().getDisplayMetrics());
    }


}
