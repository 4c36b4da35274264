/*
 * Serves a web page's file chooser through one shared instance. The caller stores the page's
 * callback in mUploadCallbackAboveL or mUploadMessage and calls showOptions, and the user picks
 * camera, gallery or a file. The activity must forward onActivityResult and
 * onRequestPermissionsResult here. The camera first needs the CAMERA permission and resumes once
 * it is granted. Chosen files, cancels and failures all go to deliver, which gives the page a Uri
 * or null and then clears the callbacks.
 */
package com.cn.melnorix.tool;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.webkit.ValueCallback;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.dorbeno.logger.Logger;

import java.io.File;

/**
 * 网页选择文件（input type=file）：拍照或从相册选择，结果交给网页；取消时交给网页 null
 */
public class WebCameraHelper {
    static Logger logger = Logger.getLogger(WebCameraHelper.class);

    /**
     * Results are matched by these values, so they must differ from other request codes the
     * activity uses.
     */
    static final int REQUEST_CAMERA = 0x1C01;
    static final int REQUEST_ALBUM = 0x1C02;
    static final int REQUEST_CAMERA_PERMISSION = 0x1C03;

    private static WebCameraHelper mInstance;

    /** 旧接口（单个文件）的回调 */
    public ValueCallback<Uri> mUploadMessage;
    /**
     * When set, this array callback is answered by deliver instead of mUploadMessage.
     */
    public ValueCallback<Uri[]> mUploadCallbackAboveL;

    /** 网页要求的文件类型 */
    String acceptType = "image/*";
    /**
     * Set just before the camera is launched and delivered on RESULT_OK, because the photo is
     * written to this Uri rather than returned in the Intent.
     */
    private Uri cameraUri;
    /**
     * The last activity passed to showOptions; openCamera uses it, including when it resumes from
     * the permission result.
     */
    private Activity activity;

    public static synchronized WebCameraHelper getInstance() {
        if (mInstance == null) {
            mInstance = new WebCameraHelper();
        }
        return mInstance;
    }

    /**
     * 选择拍照或相册（非图片类型时只选文件）
     */
    public void showOptions(Activity activity) {
        this.activity = activity;
        // A null or empty type counts as image.
        boolean image = acceptType == null || acceptType.isEmpty() || acceptType.startsWith("image");
        String[] items = image ? new String[]{"拍照", "相册"} : new String[]{"选择文件"};
        new AlertDialog.Builder(activity)
                .setItems(items, (dialog, which) -> {
                    if (image && which == 0) {
                        openCamera();
                    } else {
                        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                        intent.addCategory(Intent.CATEGORY_OPENABLE);
                        intent.setType(image ? "image/*" : acceptType);
                        // The album and the plain file picker share REQUEST_ALBUM, so both results
                        // take the same path.
                        activity.startActivityForResult(intent, REQUEST_ALBUM);
                    }
                })
                .setOnCancelListener(dialog -> deliver(null))
                .show();
    }

    private void openCamera() {
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            // Returns without a result; onRequestPermissionsResult calls openCamera again on
            // grant, or delivers null on denial.
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA_PERMISSION);
            return;
        }
        File dir = new File(activity.getCacheDir(), "camera");
        dir.mkdirs();
        File file = new File(dir, System.currentTimeMillis() + ".jpg");
        // getUriForFile needs a provider with this authority whose paths cover the camera cache
        // folder; otherwise it throws.
        cameraUri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", file);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
        // Lets the camera app write the photo to the content Uri.
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        try {
            activity.startActivityForResult(intent, REQUEST_CAMERA);
        } catch (Exception e) {
            // For example, when no app handles the capture intent; the page still gets a null
            // answer.
            logger.error(e);
            deliver(null);
        }
    }

    /** 其他请求码不处理 */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CAMERA) {
            deliver(resultCode == Activity.RESULT_OK ? new Uri[]{cameraUri} : null);
        } else if (requestCode == REQUEST_ALBUM) {
            // A picker result without data counts as cancelled.
            deliver(resultCode == Activity.RESULT_OK && data != null && data.getData() != null
                    ? new Uri[]{data.getData()} : null);
        }
    }

    /** 其他请求码不处理 */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != REQUEST_CAMERA_PERMISSION) {
            return;
        }
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            openCamera();
        } else {
            deliver(null);
        }
    }

    /** 把结果交给网页并清除回调 */
    void deliver(Uri[] uris) {
        if (mUploadCallbackAboveL != null) {
            mUploadCallbackAboveL.onReceiveValue(uris);
        } else if (mUploadMessage != null) {
            // The single-file callback gets the first Uri, or null.
            mUploadMessage.onReceiveValue(uris == null ? null : uris[0]);
        }
        // Both are cleared after each delivery, so a callback is not answered a second time.
        mUploadCallbackAboveL = null;
        mUploadMessage = null;
    }
}
