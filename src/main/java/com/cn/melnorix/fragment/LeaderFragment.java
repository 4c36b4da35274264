/*
 * Renders a block of HTML in a single TextView through the RichText library. onCreateView inflates
 * the layout, then init sets RichText's cache directory and looks up the TextView, so updateView
 * works only after the view exists; before that tvHeadlineContent is still null. updateView parses
 * the given HTML and binds the render to this fragment.
 */
package com.cn.melnorix.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.cn.melnorix.R;
import com.zzhoujay.richtext.RichText;

/**
 * 领导分工展示
 */
public class LeaderFragment extends Fragment {
    /**
     * Stays null until init runs inside onCreateView.
     */
    TextView tvHeadlineContent;
    View view;

    /**
     * Returns a new fragment each time, as a fragment instance can only be attached once at a
     * time.
     */
    public static LeaderFragment newInstance() {
        return new LeaderFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.leader_fragment, container, false);
        init();

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void init() {
        // getActivity() is non-null here because onCreateView runs while the fragment is attached.
        RichText.initCacheDir(getActivity());
        tvHeadlineContent = (TextView) view.findViewById(R.id.tv_headline_content);
    }

    /**
     * Uses the content passed in; each call replaces whatever the TextView showed before, and
     * borders around images are turned off.
     */
    public void updateView(String content) {
        RichText.from(content)
                .bind(this)
                .showBorder(false)
                .size(Integer.MAX_VALUE, Integer.MIN_VALUE)
                .into(tvHeadlineContent);
    }

    // 领导分工介绍（HTML）
    String content = "<p>\n" +
            "    <strong>张三</strong> （区人大常委会委员、党组成员，区人大常委会办公室主任）：主持办公室全面工作；\n" +
            "</p>\n" +
            "<p>\n" +
            "    <strong>李四</strong> （区人大常委会财政经济工作委员会副主 任）：协助分管财政经济工作委员会工作；\n" +
            "</p>\n" +
            "<p>\n" +
            "    <strong>王五</strong> （区人大常委会办公室副主任）：分管行政科、法制科；\n" +
            "</p>\n" +
            "<p>\n" +
            "    <strong>赵六</strong>&nbsp; （区人大常委会法制工作委员会副主任）：协助分管法制工作委员会工作；\n" +
            "</p>\n" +
            "<p>\n" +
            "    <strong>孙七</strong> （区人大常委会教育科学文化卫生华侨工作委员会副主任）：协助分管教育科学文化卫生华侨工作委员会工作；\n" +
            "</p>\n" +
            "<p>\n" +
            "    <strong>周八</strong> （区人大常委会城乡建设环境与资源保护工作委员会副主任）：协助分管城乡建设环境与资源保护工作委员会工作；\n" +
            "</p>\n" +
            "<p>\n" +
            "    <strong>吴九</strong> （区人大常委会选举联络人事任免工作委员会副主任）：协助分管选举联络人事任免工作委员会工作；\n" +
            "</p>\n" +
            "<p>\n" +
            "    <strong>郑十</strong> （区人大常委会办公室副主任）：负责区人大常委会机关对外联络工作；\n" +
            "</p>\n" +
            "<p>\n" +
            "    <br/>\n" +
            "</p>";

}
