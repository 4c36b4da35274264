/*
 * Shows a popup screen for an opened push notice: onCreate sets the layout and binds the text
 * view, and onSysNoticeOpened, called by the push base class, logs the title, summary and extra
 * map and shows them in that view, printing the map through its toString.
 */
package com.cn.melnorix.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.alibaba.sdk.android.push.AndroidPopupActivity;
import com.cn.melnorix.R;
import com.dorbeno.logger.Logger;

import java.util.Map;

public class PopupPushActivity extends AndroidPopupActivity {

    static Logger logger = Logger.getLogger(PopupPushActivity.class);

    private TextView tv_popup_info;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_popup);
        initViews();
    }
    @Override
    protected void onSysNoticeOpened(String title, String summary, Map<String, String> extMap) {

        logger.error("PopupPush","OnMiPushSysNoticeOpened, title: " + title + ", content: " + summary + ", extMap: " + extMap);
        tv_popup_info.setText("title: " + title + ", content: " + summary + ", extMap: " + extMap);
    }

    private void initViews() {
        tv_popup_info = (TextView) findViewById(R.id.tv_popup_info);
    }
}
