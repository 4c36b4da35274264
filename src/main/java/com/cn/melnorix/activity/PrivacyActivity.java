/*
 * Decides at launch whether to ask for privacy consent: a stored flag in the "privacy" preferences
 * either sends the user straight to MainActivity in a fresh task or shows the consent layout. The
 * consent text carries two tappable red, underlined phrases, and each opens a dialog showing a
 * UTF-8 text file from assets, read by initAssets and getString. onFinishAgree stores the flag
 * only when the checkbox is ticked and starts the next screen. onClickAgree closes the open dialog
 * and onClickDisagree closes this screen.
 */
package com.cn.melnorix.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.cn.melnorix.R;
import com.cn.melnorix.application.SdtApplication;
import com.dorbeno.logger.Logger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;

public class PrivacyActivity extends AppCompatActivity {

    /**
     * Set only by showPrivacy, so onClickAgree expects a privacy dialog to have been opened first;
     * each new dialog replaces the reference to the previous one.
     */
    Dialog dialog;
    CheckBox checkBox;
    private SharedPreferences mSp;
    /**
     * Preference key for the consent flag; only the string "1" counts as agreed, and a missing key
     * reads as "" so the consent page is shown.
     */
    private String setValueKey = "agreeFlag7";
    static Logger logger = Logger.getLogger(PrivacyActivity.class);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //获取已经同意隐私协议标记值
        mSp = super.getSharedPreferences("privacy", MODE_PRIVATE);
        String isAgree = mSp.getString(setValueKey, "");
        logger.debug("先判断是否已经同意过隐私了: {}", isAgree);
        if ("1".equals(isAgree)) {
            SdtApplication.privacyFinished();
            // 为"1" 说明已经同意了，直接跳转到主Activity。
            Intent intent = new Intent(this, MainActivity.class);
            // With both flags MainActivity becomes the root of a new task and this activity is
            // removed from the stack, so this path needs no finish() call.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);//新任务并清空原任务栈
            startActivity(intent);
        } else {
            // 未同意则显示本页面
            setContentView(R.layout.activity_privacy);

            TextView textView = (TextView) findViewById(R.id.tv_customMultiHyperLink);
            checkBox = (CheckBox) findViewById(R.id.agreenCheckBox);
            textView.setText(getClickableSpan());
            //必须要设置，否则超链接不起作用
            textView.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }

    /**
     * 设置部分文字点击事件
     *
     * @return
     */
    private SpannableString getClickableSpan() {
        // The span offsets below index into this literal, which is 77 characters long: 68..72
        // covers 服务协议 and 73..77 covers the closing 隐私政策 (end exclusive), so any edit to the
        // sentence must move them.
        SpannableString spanableInfo = new SpannableString("  本应用尊重并保护所有用户的个人隐私权。为了给您提供更准确、更有个性化的服务,本应用会按照隐私政策的规定使用和坡露您的个人信息。可阅读服务协议和隐私政策");

        // SPAN_EXCLUSIVE_EXCLUSIVE: text inserted at either edge is not added to the span.
        spanableInfo.setSpan(new UnderlineSpan(), 68, 72, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);// 下划线
        // Each link gets three spans on the same range: an underline, a click handler that opens
        // the matching asset file in a dialog, and red text.
        spanableInfo.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                //显示服务协议
                showPrivacy("fwxy.txt", "服务协议");
            }
        }, 68, 72, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        spanableInfo.setSpan(new ForegroundColorSpan(Color.RED), 68, 72, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);//不同颜色

        spanableInfo.setSpan(new UnderlineSpan(), 73, 77, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);// 下划线
        spanableInfo.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                showPrivacy("yszc.txt", "隐私政策");
            }
        }, 73, 77, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanableInfo.setSpan(new ForegroundColorSpan(Color.RED), 73, 77, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);//不同颜色

        return spanableInfo;
    }

    /**
     * 同意
     *
     * @param view
     */
    public void onFinishAgree(View view) {
        // Consent is saved only when the checkbox is ticked, and commit() writes synchronously so
        // the flag is stored before the next screen starts; otherwise a centered long toast asks
        // for the tick.
        if (checkBox.isChecked()) {
            SharedPreferences.Editor editor = mSp.edit();
            editor.putString(setValueKey, "1");// "1" 表示已同意，下次直接跳转到主页面。
            editor.commit();
            SdtApplication.privacyFinished();
            // First-time consent leads to FristParnetActivity, while the already-agreed path in
            // onCreate goes to MainActivity.
            Intent intent = new Intent(this, FristParnetActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);//新任务并清空原任务栈
            startActivity(intent);
        } else {
            Toast toast = Toast.makeText(getApplicationContext(), "未勾选已同意", Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        }
    }

    /**
     * 关闭对话框
     *
     * @param view
     */
    public void onClickAgree(View view) {
        dialog.dismiss();
    }

    /**
     * 不同意
     *
     * @param view
     */
    public void onClickDisagree(View view) {
        // Declining closes this screen without writing the flag, so the consent page appears again
        // on the next launch.
        finish();
    }

    public void showPrivacy(String uri, String title) {
        // Null when the asset cannot be opened, as initAssets returns null on IOException.
        String privacyText = initAssets(uri);

        View view = LayoutInflater.from(this).inflate(R.layout.dialog_privacy_show, null);
        TextView titleTv = (TextView) view.findViewById(R.id.tv_title);
        titleTv.setText(title);
        TextView contentTv = (TextView) view.findViewById(R.id.tv_content);
        contentTv.setText(privacyText);
        dialog = new AlertDialog.Builder(this).setView(view).create();
        dialog.show();

        //重点 设置对话框参数，屏幕4/5
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        // Integer arithmetic truncates: a 1080 x 2340 display gives a dialog 864 px wide and 1872
        // px high, and the sizes are applied to the window after show().
        params.width = dm.widthPixels * 4 / 5;
        params.height = Double.valueOf(dm.heightPixels * 0.8).intValue();
        dialog.getWindow().setAttributes(params);
        // 背景透明
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
    }

    /**
     * 读取assets文件夹下的文件
     */
    public String initAssets(String uri) {
        // Stays null when opening the asset throws, so callers get null instead of an exception.
        String ret = null;
        try {
            InputStream inputReader = getAssets().open(uri);
            ret = getString(inputReader);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Reads the whole stream line by line and rejoins the lines with "\n", so CRLF endings become
     * "\n" and nonempty text always ends with a newline; an empty stream yields "", and a read
     * error is logged and the text read so far is returned.
     */
    public static String getString(InputStream inputStream) {
        InputStreamReader inputStreamReader = null;
        try {
            // Every Java platform must support UTF-8, so this catch is not reached in practice.
            inputStreamReader = new InputStreamReader(inputStream, "UTF-8");
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }
        BufferedReader reader = new BufferedReader(inputStreamReader);
        StringBuffer sb = new StringBuffer("");
        String line;
        try {
            while ((line = reader.readLine()) != null) {
                sb.append(line);
                sb.append("\n");
            }
        } catch (IOException e) {
            logger.error(e);
        }
        return sb.toString();
    }


}
