/*
 * Shows a menu as a three-column grid in which each header is followed by its items, and opens
 * search and a code scanner from the top bar. The menu JSON comes from three sources in turn: the
 * static FristActivity.menuJson shared across instances, the stored "menuData" preference, and
 * then a network request in getData. getData writes a fresh result to both caches, and setAdapter
 * turns any copy of that JSON into the grid, so all paths end in the same text format.
 */
package com.cn.melnorix.fragment;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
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

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 功能：事务的Fragment
 */

public class AffairsFragment extends Fragment {
    private View rootView;
    private GridLayoutManager mLayoutManager;
    private ListAdapter mListAdapter;
    private ListView mLv;
    private MyGridView gview;

    private RecyclerView recycler;

    private LinearLayout ly_tab, ly_fathertab;

    private List<Map<String, Object>> data_list;
    private SimpleAdapter sim_adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_affairs, container, false);
        EditText editText = (EditText) rootView.findViewById(R.id.et_searh);
        // Not focusable, so a tap does not raise the keyboard here; the click opens SearchActivity
        // instead, with an address and a title as extras.
        editText.setFocusable(false);
        editText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), SearchActivity.class)
                        .putExtra("url", "http://gov-app.example/govapp/search.html").putExtra("name", "搜索"));
            }
        });
        View iv_scan = rootView.findViewById(R.id.iv_notice);
        iv_scan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The first tap only asks for permission, and the user must tap again after
                // granting it.
                if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_DENIED) {
                    // Both the request and the scan below go through the host activity, so the
                    // permission reply (code 2) and the scan result (code 111) are delivered to
                    // that activity, not to this fragment.
                    ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.CAMERA}, 2);
                } else {
                    Intent intent = new Intent(getActivity(), CaptureActivity.class);
                    getActivity().startActivityForResult(intent, 111);
                }

            }
        });

        initViews(rootView);
        // A menu already held in memory is shown without any request; the stored copy is consulted
        // only when it is absent.
        if (FristActivity.menuJson != null) {
            setAdapter(FristActivity.menuJson);
        } else {
            String menudate = SharedPreferenceUtil.getPreference(getActivity(), "menuData");
            // An empty stored value means nothing is cached, so the grid waits for the network;
            // otherwise the stored menu is shown at once and then refreshed.
            if ("".equals(menudate)) {
                getData();
            } else {
                setAdapter(menudate);
                getData();
            }
        }
        return rootView;
    }

    private void initViews(View view) {

        recycler = (RecyclerView) view.findViewById(R.id.recycler);

    }

    /**
     * 获取数据
     */
    public void getData() {
        // The anonymous object's fields carry the outcome from doWaitting to doPostUISomething:
        // formatOk says whether list holds a usable menu.
        WaitAsyncTask.IWaitting mIWaiting = new WaitAsyncTask.IWaitting() {
            boolean formatOk;
            JSONObject jsonObject;
            List<Menu> list = null;

            @Override
            public void doPreUISomething() {
            }

            @Override
            public void doWaitting() {

                String url = "https://sdbst2.shunde.gov.cn/app/menu/find1To3Menu";
                try {
                    String ret = HttpRequest.requestCookieGet(getActivity(), url);
                    MenuDataResp menuDataResp = JSON.parseObject(ret, MenuDataResp.class);

                    // Any code other than 200 counts as failure; a null or unparsable reply
                    // throws, lands in the catch and gives the same result.
                    if (menuDataResp.getCode() != 200) {
                        formatOk = false;
                        return;
                    }

                    list = menuDataResp.getData();
                    formatOk = true;

                } catch (Exception e) {
                    formatOk = false;
                }

            }

            @Override
            public void doPostUISomething() {
                // A fragment that has left its screen has no grid to fill.
                if (!isAdded()) {
                    return;
                }
                if (formatOk) {
                    // The menu is serialized back to JSON so one string can feed setAdapter, the
                    // static field that spares later instances a request, and the preference that
                    // survives a restart.
                    String result = JSON.toJSONString(list);
                    FristActivity.menuJson = result;
                    setAdapter(result);
                    SharedPreferenceUtil.setPreference(getActivity(), "menuData", result);
                } else {
                    Toast.makeText(getActivity(), getString(R.string.error), Toast.LENGTH_SHORT).show();
                    // On failure it falls back to the cached menu. An empty or unreadable cache
                    // leaves the grid unchanged, because setAdapter swallows the error; with
                    // nothing cached menuJson stays null, so the next tab asks again.
                    try {
                        String menudate = SharedPreferenceUtil.getPreference(getActivity(), "menuData");
                        FristActivity.menuJson = "".equals(menudate) ? null : menudate;
                        setAdapter(menudate);

                    } catch (Exception e) {
                    }
                }

            }
        };

        WaitAsyncTask.doWaitTask(getActivity(), -1, mIWaiting);

    }

    /**
     * Parses the JSON into Menu items and splits them into top menus, whose parentId equals one
     * fixed id, and all others. Each top menu is followed by its direct children in input order,
     * and its total is set to their count. Example: input A, a1(A), B, b1(B), a2(A) gives [A total
     * 2, a1, a2, B total 1, b1]. Items whose parent is not a top menu are dropped. Any exception,
     * such as a null parentId, is swallowed and leaves the grid as it was.
     */
    private void setAdapter(String json) {

        try {
            List<Menu> menu_arrays = JSON.parseArray(json, Menu.class);
            List<Menu> parent_menu = new ArrayList<Menu>();
            List<Menu> child_menu = new ArrayList<Menu>();

            for (Menu menu : menu_arrays) {
                if (menu.getParentId().equals("1d87c70238694e89a13a59ffaa86a3cd")) {
                    parent_menu.add(menu);
                } else {
                    child_menu.add(menu);
                }
            }
            List<SudokuEntity> sudoku = new ArrayList<>();
            List<SudokuEntity> child = new ArrayList<>();
            for (int j = 0; j < parent_menu.size(); j++) {
                SudokuEntity header = new SudokuEntity();
                header.setMenu(parent_menu.get(j));
                sudoku.add(header);
                // child is reused across top menus and only counted, so it must be cleared before
                // each one or the totals would add up.
                child.clear();
                for (Menu menu : child_menu) {
                    if (parent_menu.get(j).getId().equals(menu.getParentId())) {
                        sudoku.add(new SudokuEntity(menu, 0));
                        child.add(new SudokuEntity(menu, 0));
                    }
                }
                header.setTotal(child.size());
            }

            // A new three-column layout manager and adapter are made on each call, replacing
            // whatever grid was shown.
            mLayoutManager = new GridLayoutManager(getContext(), 3);
            recycler.setLayoutManager(mLayoutManager);
            RecyclerViewAdapter adapter = new RecyclerViewAdapter(sudoku, getContext());
            recycler.setAdapter(adapter);

        } catch (Exception e) {
        }

    }

    /**
     * Converts dp to whole pixels through the display density, truncating: 10.5 dp at density 1.5
     * is 15.75, which gives 15.
     */
    private int dip2px(Context context, float dpValue) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpValue, context.getResources().getDisplayMetrics());
    }
}
