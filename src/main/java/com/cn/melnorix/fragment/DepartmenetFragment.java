/*
 * Hosts three tabbed child pages and fills them from one department record, loaded each time the
 * view is created. onCreateView builds the tabs and pager first, then asks DepartmentService for a
 * fixed department and passes this fragment as the callback. When getDepartmentInfo receives the
 * reply it hands each page its part, so the page fields must point at the instances the pager
 * actually displays.
 */
package com.cn.melnorix.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.androidkun.xtablayout.XTabLayout;
import com.cn.melnorix.R;
import com.cn.melnorix.activity.ActvityContract;
import com.cn.melnorix.bean.DepartmenInfo;
import com.cn.melnorix.service.DepartmentService;
import com.cn.melnorix.tool.StatusBarUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DepartmenetFragment extends Fragment implements ActvityContract.Department {


    private List<Fragment> fragments;
    IntroduceFragment introduceFragment = IntroduceFragment.newInstance();
    LeaderFragment leaderFragment = LeaderFragment.newInstance();
    OrginFragment orginFragment = OrginFragment.newInstance();
    View rootView;
    XTabLayout tabLayout;
    ViewPager viewPager;
    private MyAdapter adapter;
    private List<String> titles;
    private DepartmentService service;

    /**
     * Returns a new instance each time; the service is built with the activity the fragment is
     * attached to, not with the given context.
     */
    public static DepartmenetFragment newInstance(Context context) {
        return new DepartmenetFragment();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_departmenet, container, false);
        StatusBarUtil.setStatusBarColor(getActivity(),R.color.main_colo);
        init_view();
        // The service is created after init_view, so the pages and adapter already exist when the
        // request goes out; each view creation makes a new service and a new request.
        service = new DepartmentService(getActivity(),this);
        service.getDepartmentInfoByDepName("8356de9e169344e8af23165e50a8fce2","区公安局");
        return rootView;
    }

    private void init_view() {
        tabLayout = (XTabLayout) rootView.findViewById(R.id.xTablayout);
        viewPager = (ViewPager) rootView.findViewById(R.id.vp_department);
        // With three pages, a limit of 3 keeps every page alive off screen, so none is detached
        // and each keeps its view for updateView.
        viewPager.setOffscreenPageLimit(3);
        initData();
        tabLayout.setxTabDisplayNum(3);
        tabLayout.setupWithViewPager(viewPager);
    }

    private void initData() {
        // Titles and pages are matched by index, so their orders must agree: position 1 pairs the
        // second title with orginFragment, not with leaderFragment.
        titles = new ArrayList<>(Arrays.asList("部门介绍", "部门机构", "领导分工"));
        fragments = new ArrayList<>();
        fragments.add(introduceFragment);
        fragments.add(orginFragment);
        fragments.add(leaderFragment);

        // The child fragment manager is used because the pages live inside this fragment, so they
        // are saved and restored with it.
        adapter = new MyAdapter(getChildFragmentManager());
        viewPager.setAdapter(adapter);
    }


    class MyAdapter extends FragmentPagerAdapter {

        public MyAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        //ViewPager与TabLayout绑定后，这里获取到PageTitle就是Tab的Text
        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }

        // After a recreation the child manager hands back the pages it restored, not the ones
        // above; the fields are pointed at the pages on screen so the data reaches them.
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Fragment page = (Fragment) super.instantiateItem(container, position);
            if (page instanceof IntroduceFragment) {
                introduceFragment = (IntroduceFragment) page;
            } else if (page instanceof OrginFragment) {
                orginFragment = (OrginFragment) page;
            } else if (page instanceof LeaderFragment) {
                leaderFragment = (LeaderFragment) page;
            }
            return page;
        }
    }

    @Override
    public void getDepartmentInfo(DepartmenInfo data) {
        // Needs both data and data.getData() to be non-null; the introduction page gets the whole
        // record, while the other two get one part each.
        introduceFragment.updateView(data);
        orginFragment.updateView(data.getData().getDepartmentOffice());
        leaderFragment.updateView(data.getData().getDepartmentLaborDivision());

    }


}
