package com.cn.melnorix.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.cn.melnorix.weight.MyUpgradeDialog;

/**
 * 版本更新：显示更新内容（content），"立即更新" 用浏览器下载安装包（apkPath），"取消" 关闭
 */
public class AppUpgradeActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final String apkPath = getIntent().getStringExtra("apkPath");
        final MyUpgradeDialog dialog = new MyUpgradeDialog(this);
        dialog.setText(getIntent().getStringExtra("content"));
        // Not cancelable, so back or outside taps cannot leave this activity open with no dialog.
        // Only the two buttons close it.
        dialog.setCancelable(false);
        dialog.setLisenter(new MyUpgradeDialog.OnlickLisenter() {
            @Override
            public void confirmOnclick() {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(apkPath)));
                // Both buttons also finish the activity, because it exists only to host this
                // dialog.
                dialog.dismiss();
                finish();
            }

            @Override
            public void cancelOnclick() {
                dialog.dismiss();
                finish();
            }
        });
        dialog.show();
    }
}
