/*
 * Shows HTML as rich text in a TextView through the RichText library, and offers jsoup and WebView
 * helpers. onCreateView inflates the layout, and each onResume calls init, which sets RichText's
 * cache directory and finds the target TextView. updateView therefore works only after the first
 * onResume. getNewContent rewrites img tags so that they scale to full width.
 */
package com.cn.melnorix.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.cn.melnorix.R;
import com.zzhoujay.richtext.RichText;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class OrginFragment extends Fragment {
    /**
     * Fixed HTML made of paragraphs, each holding a bold name followed by a role and its duties,
     * and ending with a paragraph that contains only a line break.
     */
    String content="<p>\n" +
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
            "    <strong>钱七</strong> （区人大常委会教育科学文化卫生华侨工作委员会副主任）：协助分管教育科学文化卫生华侨工作委员会工作；\n" +
            "</p>\n" +
            "<p>\n" +
            "    <strong>孙八</strong> （区人大常委会城乡建设环境与资源保护工作委员会副主任）：协助分管城乡建设环境与资源保护工作委员会工作；\n" +
            "</p>\n" +
            "<p>\n" +
            "    <strong>周九</strong> （区人大常委会选举联络人事任免工作委员会副主任）：协助分管选举联络人事任免工作委员会工作；\n" +
            "</p>\n" +
            "<p>\n" +
            "    <strong>吴十</strong> （区人大常委会办公室副主任）：负责区人大常委会机关对外联络工作；\n" +
            "</p>\n" +
            "<p>\n" +
            "    <br/>\n" +
            "</p>";
    /**
     * Stays null until the first onResume runs init.
     */
    TextView tvHeadlineContent;
    WebView webView;
    View view;

    public OrginFragment() {

    }

    /**
     * Returns a new fragment each time, as a fragment instance can only be attached once at a
     * time.
     */
    public static OrginFragment newInstance() {
        return new OrginFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is kept so that init can look up the TextView later.
        view =  inflater.inflate(R.layout.orgin_fragment, container,false);
        return view;
    }
    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so the cache directory is set before any load and the TextView is
        // looked up again.
        init();
    }
    private void init() {
        RichText.initCacheDir(getActivity());
        tvHeadlineContent = (TextView) view.findViewById(R.id.tv_headline_content);
    }
    public void updateView(String html){
        // The html is rendered into tvHeadlineContent, with the load bound to this fragment and
        // image borders hidden.
        RichText.from(html)
                .bind(this)
                .showBorder(false)
                .size(Integer.MAX_VALUE, Integer.MIN_VALUE)
                .into(tvHeadlineContent);

    }
    private void initWebView(){
        // webView must be non-null here. JavaScript is switched on, pinch zoom and both zoom
        // controls are turned off, and overscroll effects are suppressed.
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        //不支持缩放
        webSettings.setSupportZoom(false);
        //隐藏原生的缩放控件
        webSettings.setBuiltInZoomControls(false);
        webSettings.setDisplayZoomControls(false);
        webView.setOverScrollMode(WebView.OVER_SCROLL_NEVER);
    }
    public String getNewContent(String htmltext){
        // Example: the input <img src="a.png"> comes back inside a full jsoup document as <img
        // src="a.png" width="100%" height="auto">. Any other markup is kept as parsed.
        Document doc = Jsoup.parse(htmltext);
        Elements elements = doc.getElementsByTag("img");
        for(Element element:elements){
            element.attr("width","100%").attr("height","auto");
        }
        return doc.toString();
    }
}
