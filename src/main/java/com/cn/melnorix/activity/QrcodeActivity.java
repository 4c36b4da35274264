/*
 * Shows a merchant's QR code image, loaded by Glide from the "url" extra, under a title built from
 * the "name" extra. Storage permission is checked on creation and again on each save click. The
 * save button stores the image shown in the ImageView through SavePhoto and then tries to open
 * WeChat's scanner. saveBitmap is a separate helper that writes a Bitmap as a JPEG into the DCIM
 * folder, adds it to the media store and asks the media scanner to index it.
 */
package com.cn.melnorix.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.cn.melnorix.R;
import com.cn.melnorix.tool.SavePhoto;
import com.dorbeno.logger.Logger;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.ParseException;

public class QrcodeActivity extends BaseActivity {
    private ImageView iv_goback;
    private TextView tv_title;
    private FrameLayout iv_gobackp;
    static Logger logger = Logger.getLogger(QrcodeActivity.class);

    private ImageView qrImgImageView;// 二维码图片

    private Button saveBtn;
    private Button save1;
    private Button sysBtn;

    private String url;

    private Bitmap bitmap;

    // 显示到界面当中的商户名称
    private String name;

    // 不做省略操作的商户名称
    private String fullName;

    /**
     * Request code passed with the storage permission request, both here and in
     * verifyStoragePermissions.
     */
    private final int REQUEST_EXTERNAL_STORAGE = 1;
    private String[] PERMISSIONS_STORAGE = new String[]{
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.qrcode);

        safejump = true;

        tv_title = (TextView) findViewById(R.id.tv_title);
        qrImgImageView = (ImageView) findViewById(R.id.qrcode);
        saveBtn = (Button) findViewById(R.id.save);

        iv_goback = (ImageView) findViewById(R.id.iv_goback);
        iv_gobackp = (FrameLayout) findViewById(R.id.iv_gobackp);

        Intent intent = getIntent();
        // With no intent the method returns before the title, the image and both click listeners
        // are set, so the buttons do nothing.
        if (intent == null) {
            logger.error("intent = null");
            return;
        } else {

            url = intent.getStringExtra("url");    //url为二维码图片地址,intent为调用方传递的数据
            name = intent.getStringExtra("name");    //商户名称
            // Both fields come from the same "name" extra; fullName keeps it whole while name is
            // shortened for the title.
            fullName = intent.getStringExtra("name");
            // The "name" extra must be present; a name over 9 characters is cut, e.g. a
            // 12-character name shows its first 9 followed by "...", so the title is at most 12
            // characters.
            if (name.length() > 9) {
                name = name.substring(0, 9) + "...";
            }
        }

        tv_title.setText(name);

        Glide.with(this).load(url).into(qrImgImageView);// 加载二维码图片

        verifyStoragePermissions(this);

        saveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // 申请WRITE_EXTERNAL_STORAGE权限
                //检测是否有写的权限
                int permission = ContextCompat.checkSelfPermission(QrcodeActivity.this,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE);
                // requestPermissions returns at once and shows its dialog asynchronously, so the
                // save below runs in the same click before the user answers.
                if (permission != PackageManager.PERMISSION_GRANTED) {
                    // 没有写的权限，去申请写的权限，会弹出对话框
                    ActivityCompat.requestPermissions(QrcodeActivity.this, PERMISSIONS_STORAGE, REQUEST_EXTERNAL_STORAGE);
                }

                try {// 保存图片
                    new SavePhoto(QrcodeActivity.this).SaveBitmapFromView(qrImgImageView);
                } catch (ParseException e) {
                    Toast.makeText(QrcodeActivity.this, "保存图片失败！", Toast.LENGTH_SHORT).show();
                }
                // 跳转到微信扫一扫界面
                try {
                    // getLaunchIntentForPackage returns null when WeChat is not installed; the
                    // following putExtra then throws, and the broad catch turns that into the
                    // toast.
                    Intent intent = getApplication().getPackageManager().getLaunchIntentForPackage("com.tencent.mm");
                    intent.putExtra("LauncherUI.From.Scaner.Shortcut", true);
                    startActivity(intent);
                } catch (Exception e) {
                    Toast.makeText(QrcodeActivity.this, "无法跳转到微信，请检查您是否安装了微信！", Toast.LENGTH_SHORT).show();
                }

            }
        });

        iv_gobackp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }


    //动态获取内存存储权限
    public void verifyStoragePermissions(Activity activity) {

        //检测是否有写的权限
        int permission = ActivityCompat.checkSelfPermission(activity,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (permission != PackageManager.PERMISSION_GRANTED) {
            // 没有写的权限，去申请写的权限，会弹出对话框
            ActivityCompat.requestPermissions(activity, PERMISSIONS_STORAGE, REQUEST_EXTERNAL_STORAGE);
        }

    }

    /**
     * Writes a JPEG at quality 90 under external DCIM, in DCIM/Camera on Xiaomi devices, so
     * bitName "qr.jpg" becomes .../DCIM/Camera/qr.jpg there; an existing file of that name is
     * deleted first so it is replaced.
     */
    public void saveBitmap(Bitmap image, String bitName) {
        String path = "";
        if (Build.BRAND.equals("Xiaomi")) { // 小米手机
            path = Environment.getExternalStorageDirectory().getPath() + "/DCIM/Camera/";
        } else {  // 其他手机
            path = Environment.getExternalStorageDirectory().getPath() + "/DCIM/";
        }
        File file = new File(path + bitName);
        if (file.exists()) {
            file.delete();
        }
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(file);
            // The file is flushed, closed and added to the gallery only when compression succeeds,
            // but the scan broadcast at the end is sent in every case, even after a failed write.
            if (image.compress(Bitmap.CompressFormat.JPEG, 90, fos)) {
                fos.flush();
                fos.close();
                MediaStore.Images.Media.insertImage(getContentResolver(), file.getAbsolutePath(), bitName, null);
            }
        } catch (FileNotFoundException e) {
            logger.error(e);
        } catch (IOException e) {
            logger.error(e);
        }
        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + path + bitName)));
    }
}
