/*
 * Same chooser flow as WebCameraHelper for X5 web views. It keeps its own singleton, separate from
 * the parent's, and its own mUploadCallbackAboveL of the X5 callback type, which hides the
 * parent's field.
 */
package com.cn.melnorix.tool;

import android.net.Uri;

import com.tencent.smtt.sdk.ValueCallback;

/**
 * X5 浏览器的选择文件，与 WebCameraHelper 相同，回调为 X5 的类型
 */
public class X5WebCameraHelper extends WebCameraHelper {

    private static X5WebCameraHelper mInstance;

    public ValueCallback<Uri[]> mUploadCallbackAboveL;

    public static synchronized X5WebCameraHelper getInstance() {
        if (mInstance == null) {
            mInstance = new X5WebCameraHelper();
        }
        return mInstance;
    }

    /** 网页 input 的 accept 类型，如 image/* */
    public void setAcceptType(String acceptType) {
        this.acceptType = acceptType;
    }

    @Override
    void deliver(Uri[] uris) {
        if (mUploadCallbackAboveL != null) {
            mUploadCallbackAboveL.onReceiveValue(uris);
            mUploadCallbackAboveL = null;
        }
        // The parent still runs, so the inherited WebView callbacks are also answered and cleared.
        super.deliver(uris);
    }
}
