/*
 * Shows one department's details: an expandable description, its name, its address, a vertical
 * contact list and a two-column service grid. The views and adapters are bound in onResume, and
 * updateView, called from outside, pushes a record into them, so it relies on a resume having
 * already happened. Tapping a contact stores its number in phone and starts the call path, which
 * on newer Android waits for the CALL_PHONE permission reply before dialing.
 */
package com.cn.melnorix.fragment;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cn.melnorix.R;
import com.cn.melnorix.adapter.ServiceAdapter;
import com.cn.melnorix.adapter.TelAdapter;
import com.cn.melnorix.bean.DepartmenInfo;
import com.cn.melnorix.entity.ServiceBean;
import com.cn.melnorix.weight.ExpandableTextView;
import com.dorbeno.logger.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the department text, address, contact list and service grid.
 */
public class IntroduceFragment extends Fragment {
    /**
     * Only one permission is listed, and the result handler checks only the first grant entry.
     */
    private String[] perms = { Manifest.permission.CALL_PHONE};// 需要判断同意权限的集合 ，可以添加多个权限
    private final int PERMS_REQUEST_CODE = 200;// 申请 请求码
    static Logger logger = Logger.getLogger(IntroduceFragment.class);
    private View view;
    TelAdapter adapter;

    ExpandableTextView expTv1;
    private RecyclerView rv_tel, rv_service;

    private TextView tv_department;
    private TextView tv_location;

    private List<ServiceBean> serviceBeanList = new ArrayList<>();
    private ServiceAdapter serviceAdapter;
    private List serviceList = new ArrayList();//服务列表
    private List contactList =new ArrayList();//联系人列表
    private Context mContext;

    public static IntroduceFragment newInstance() {
        return new IntroduceFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mContext = getActivity();
        view = inflater.inflate(R.layout.introduce_fragment, container, false);
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so the widgets are found again and new adapters are built each
        // time from the current contactList and serviceList fields, which keeps data set by
        // updateView across resumes.
        init_data();
        init_view();//初始化视图
    }

    /**
     * 初始化各个控件
     */
    private void init_view() {
        expTv1 = (ExpandableTextView) view.findViewById(R.id.expand_text_view);
        tv_department = (TextView) view.findViewById(R.id.tv_department);

        rv_tel = (RecyclerView) view.findViewById(R.id.rv_tel);
        tv_location = (TextView) view.findViewById(R.id.tv_location);

        rv_service = (RecyclerView) view.findViewById(R.id.rv_service);
        rv_tel = (RecyclerView) view.findViewById(R.id.rv_tel);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);//布局
        rv_tel.setLayoutManager(linearLayoutManager);

        adapter = new TelAdapter(contactList);
        rv_tel.setAdapter(adapter);


        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 2, LinearLayoutManager.VERTICAL, false);
        rv_service.setLayoutManager(gridLayoutManager);

        serviceAdapter = new ServiceAdapter(mContext, serviceList);
        rv_service.setAdapter(serviceAdapter);


        adapter.setOnItemClickListener(new TelAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(String phone) {
                // Saved in the field because the call may happen later, from the permission
                // callback, which receives no number.
                IntroduceFragment.this.phone = phone;
                callWithPermission(phone);
            }
        });

    }

    /**
     *
     * @param data 内容更新
     */
    public   void updateView(DepartmenInfo data){
        //部门介绍
        String departdes=data.getData().getDepartmentMechanism();
        String depart=(departdes!=null?data.getData().getDepartmentMechanism():departdes);
        expTv1.setText(depart);

        //地址
        tv_location.setText(data.getData().getAddress());
        //联系人
        contactList=data.getData().getContact();
        // The field is replaced as well as the adapter's data, so a later init_view rebuilds the
        // adapter from this data rather than from an empty list.
        adapter.setdata(contactList);
        //机构
        tv_department.setText(data.getData().getDepartmentName());
        //所能提供的服务
         serviceList=data.getData().getChildsMenu();
         serviceAdapter.setdata(serviceList);

    }

    private  void init_data(){

    }
    private String phone;//立即拨打电话字符串

    private void callWithPermission(String phone) {
        int version = Build.VERSION.SDK_INT;// 在手动赋予权限的基础上再进行以下判断
        // Above API 22 it always requests the permission, even if it is already granted, and
        // dialing waits for onRequestPermissionsResult; below that, install-time permissions apply
        // and it dials at once.
        if (version > Build.VERSION_CODES.LOLLIPOP_MR1) {// 6.0才用动态权限
            // 申请权限
            requestPermissions(perms, PERMS_REQUEST_CODE);
        } else {// android 6.0以下
            callPhone();
        }
    }

    private void callPhone() {
        // ACTION_CALL places the call directly rather than opening the dialer, which is why
        // CALL_PHONE is needed; a phone of 12345 becomes tel:12345.
        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone));
        startActivity(intent);

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == PERMS_REQUEST_CODE) {// 拨打电话权限的申请结果
            // An empty result array, as when the request is cancelled, counts as refused.
            boolean granted = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;// 是否同意拨打电话的权限
            if (granted) {// 同意
                callPhone();
            } else {// 拒绝
                // A refusal only logs; nothing is shown to the user, and the stored phone stays
                // for the next tap.
                logger.debug("MainActivity", "没有权限操作这个请求");
            }
        }
    }
}
