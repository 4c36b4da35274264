/*
 * A web view on the X5 engine whose two constructors both turn on support for multiple windows and
 * let page scripts open windows automatically.
 */
package com.cn.melnorix.x5;

import android.content.Context;
import android.util.AttributeSet;

import com.tencent.smtt.sdk.WebView;

/**
 * X5 内核浏览器控件，允许页面打开新窗口（onCreateWindow）
 */
public class X5WebView extends WebView {

    public X5WebView(Context context) {
        super(context);
        init();
    }

    public X5WebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        getSettings().setSupportMultipleWindows(true);
        getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
    }
}
