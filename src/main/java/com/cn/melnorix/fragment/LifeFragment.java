/*
 * Builds a three-column grid of menu entries, plus a search box that opens a search page and an
 * icon that opens a QR scanner. The menu JSON comes first from the static FristActivity.menuJson,
 * which other fragments share, then from the "menuData" preference, then from the network. getData
 * fetches in the background, writes the result back to both the static field and the preference,
 * and redraws the grid. setAdapter turns the flat JSON list into header entries, each followed by
 * its own children.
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
import android.widget.ImageView;
import android.widget.ListView;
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
import com.cn.melnorix.tool.WaitAsyncTask;
import com.cn.melnorix.utils.SharedPreferenceUtil;
import com.google.zxing.activity.CaptureActivity;
import com.dorbeno.logger.Logger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class LifeFragment extends Fragment {

    private View rootView;
    private RecyclerView recycler;
    private GridLayoutManager mLayoutManager;
    /**
     * Static, so one logger serves every instance.
     */
    static Logger logger = Logger.getLogger(LifeFragment.class);
    @Override

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private ListAdapter mListAdapter;

    private ListView mLv;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_life, container, false);
        EditText et_searchS = (EditText) rootView.findViewById(R.id.et_searh);
        // Without focus the first tap does not open the keyboard; it reaches the click listener,
        // which opens SearchActivity instead.
        et_searchS.setFocusable(false);
        et_searchS.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), SearchActivity.class);
                intent.putExtra("url", "http://gov-app.example/govapp/search.html");
                intent.putExtra("name", "搜索");
                startActivity(intent);
            }
        });
        ImageView imageView = rootView.findViewById(R.id.iv_notice);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 没有相机权限时
                if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_DENIED) {
                    // 先去获取相机设备权限
                    ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.CAMERA}, 2);
                } else {
                    // 已有相机权限，直接打开二维码扫描界面
                    Intent intent = new Intent(getActivity(), CaptureActivity.class);
                    // Started from the activity, so the scan result with code 111 reaches the
                    // activity's onActivityResult, not this fragment's.
                    getActivity().startActivityForResult(intent, 111);
                }
            }
        });
        initViews(rootView);
        // Example: the first tab fills the static field after a successful fetch, so a later tab
        // builds its grid from it with no network call.
        if (FristActivity.menuJson != null) {
            setAdapter(FristActivity.menuJson);
        } else {
            String menuData = SharedPreferenceUtil.getPreference(getActivity(), "menuData");
            // An empty string counts as no cached menu, so only the network can fill the grid.
            if ("".equals(menuData)) {
                getData();
            } else {
                setAdapter(menuData);
                // The cached grid shows at once, and is rebuilt when the fresh menu arrives.
                getData();
            }
        }

        return rootView;
    }

    private void initViews(View view) {
        recycler = view.findViewById(R.id.recycler);
    }
    /**
     * 从服务器加载菜单数据
     */
    public void getData() {
        WaitAsyncTask.IWaitting iWaitting = new WaitAsyncTask.IWaitting() {
            // These fields carry the outcome from doWaitting to doPostUISomething.
            JSONObject jsonObject;
            boolean failed = false;
            List<Menu> dataList = null;

            @Override
            public void doPreUISomething() {

            }

            @Override
            public void doWaitting() {
                String url = "https://sdt-menu.example/app/menu/find1To3Menu";
                try {
                    String result = HttpRequest.requestCookieGet(getActivity(), url);
                    MenuDataResp respData = JSON.parseObject(result, MenuDataResp.class);
                    // A non-200 code marks failure, and so does any exception, such as a null or
                    // malformed body.
                    if (respData.getCode() != 200) failed = true;
                    else dataList = respData.getData();
                } catch (Exception e) {
                    logger.error(e);
                    failed = true;
                }
            }

            @Override
            public void doPostUISomething() {
                // A fragment that has left its screen has no grid to fill.
                if (!isAdded()) {
                    return;
                }
                if (failed) {
                    Toast.makeText(getActivity(), getString(R.string.error), Toast.LENGTH_SHORT).show();
                    try {
                        // On failure, falls back to the cached menu, and any error during that
                        // fallback is ignored. With nothing cached the shared menuJson stays
                        // null, so the next tab asks again.
                        String menuData = SharedPreferenceUtil.getPreference(getActivity(), "menuData");
                        FristActivity.menuJson = "".equals(menuData) ? null : menuData;
                        setAdapter(menuData);
                    } catch (Exception e) {
                    }


                } else {

                    // The list is serialized back to JSON so that the cache holds the same format
                    // setAdapter parses.
                    String json = JSON.toJSONString(dataList);
                    FristActivity.menuJson = json;
                    setAdapter(json);
                    // The cache is written after the grid is built, so the next launch can show
                    // this menu before the fetch finishes.
                    SharedPreferenceUtil.setPreference(getActivity(), "menuData", json);
                }

            }
        };
        WaitAsyncTask.doWaitTask(getActivity(), -1, iWaitting);

    }
    /**
     * Example: A has the fixed parent id, B and C have A's id as parent, and D's parent is some
     * other id; the list becomes [A with total 2, B, C], and D is dropped. Null or unparsable
     * JSON, or any other exception, leaves the grid as it was.
     */
    private void setAdapter(String json) {
        try {
            List<Menu> data = JSON.parseArray(json, Menu.class);
            List<Menu> headers = new ArrayList<>();
            List<Menu> children = new ArrayList<>();
            // 按父级拆分：顶级菜单与其余子菜单
            for (Menu menu : data) {
                // A menu with a null parentId throws here, which aborts the whole build.
                if (menu.getParentId().equals("5f374d2fb2a446718294611fcbbdfb8a")) {
                    headers.add(menu);
                } else {
                    children.add(menu);
                }
            }
            List<SudokuEntity> list = new ArrayList<>();
            List<SudokuEntity> childrenOfHeader = new ArrayList<>();
            // Headers keep their JSON order, and each header's children follow it in their own
            // JSON order.
            for (int i = 0; i < headers.size(); i++) {
                SudokuEntity header = new SudokuEntity();
                header.setMenu(headers.get(i));
                list.add(header);
                // childrenOfHeader is reused for each header only to count its children; the
                // counted entries are never displayed.
                childrenOfHeader.clear();
                for (Menu menu : children) {
                    if (headers.get(i).getId().equals(menu.getParentId())) {
                        list.add(new SudokuEntity(menu, 0));
                        childrenOfHeader.add(new SudokuEntity(menu, 0));
                    }
                }
                header.setTotal(childrenOfHeader.size());
            }
            //创建布局管理器，这里用创建的是网格布局。
            mLayoutManager = new GridLayoutManager(getContext(),3);

            recycler.setLayoutManager(mLayoutManager);

            //加载显示的内容
            RecyclerViewAdapter mAdapter = new RecyclerViewAdapter(list, getContext());
            recycler.setAdapter(mAdapter);

        } catch (Exception e) {
        }



    }
    /**
     * Converts dp to pixels by screen density and truncates, e.g. 10 dp at density 1.5 gives 15
     * px.
     */
    private int dip2px(Context context, float dpValue) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpValue, context.getResources().getDisplayMetrics());
    }
}
