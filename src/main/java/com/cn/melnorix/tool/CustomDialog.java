/*
 * Confirm dialog: callers set the title, content, and OK button text and action on the object, and
 * onCreate copies them into the dialog_custom layout when the dialog is created.
 */
package com.cn.melnorix.tool;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.cn.melnorix.R;

/**
 * 确认对话框：标题、内容、确定和取消按钮；点确定执行传入的操作并关闭
 */
public class CustomDialog extends Dialog {
    /**
     * These are read only in onCreate, so setting them after the dialog has been created does not
     * update the views.
     */
    private String title;
    private String content;
    private String okText = "确定";
    private View.OnClickListener okListener;

    public CustomDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_custom);
        ((TextView) findViewById(R.id.dialog_title)).setText(title);
        ((TextView) findViewById(R.id.dialog_content)).setText(content);
        Button ok = findViewById(R.id.dialog_ok);
        ok.setText(okText);
        // The action runs before dismiss, and the dialog closes even when no listener is set.
        ok.setOnClickListener(v -> {
            if (okListener != null) {
                okListener.onClick(v);
            }
            dismiss();
        });
        findViewById(R.id.dialog_cancel).setOnClickListener(v -> dismiss());
    }

    /**
     * Overloads rather than overrides Dialog.setTitle(CharSequence): a String argument is stored
     * for the layout's title view and does not become the window title.
     */
    public void setTitle(String title) {
        this.title = title;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setOKButton(String text, View.OnClickListener listener) {
        this.okText = text;
        this.okListener = listener;
    }
}
