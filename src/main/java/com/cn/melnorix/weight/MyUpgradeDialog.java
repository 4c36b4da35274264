/*
 * An update prompt whose layout is set in the constructor, so setText can fill in the content
 * before show. Both buttons only forward to the listener, which is read at click time and so can
 * be set after construction. Neither button dismisses the dialog; that is left to the listener.
 */
package com.cn.melnorix.weight;

import android.app.Dialog;
import android.content.Context;
import android.widget.Button;
import android.widget.TextView;

import com.cn.melnorix.R;

/**
 * 版本更新对话框：更新内容，"立即更新" 和 "取消" 交给监听者处理
 */
public class MyUpgradeDialog extends Dialog {

    private OnlickLisenter lisenter;

    public interface OnlickLisenter {
        void confirmOnclick();

        void cancelOnclick();
    }

    public MyUpgradeDialog(Context context) {
        super(context);
        setContentView(R.layout.dialog_custom);
        ((TextView) findViewById(R.id.dialog_title)).setText("发现新版本");
        Button ok = findViewById(R.id.dialog_ok);
        ok.setText("立即更新");
        ok.setOnClickListener(v -> {
            if (lisenter != null) {
                lisenter.confirmOnclick();
            }
        });
        findViewById(R.id.dialog_cancel).setOnClickListener(v -> {
            if (lisenter != null) {
                lisenter.cancelOnclick();
            }
        });
    }

    public void setText(String content) {
        ((TextView) findViewById(R.id.dialog_content)).setText(content);
    }

    public void setLisenter(OnlickLisenter lisenter) {
        this.lisenter = lisenter;
    }
}
