/*
 * Renders a view into an ARGB bitmap, writes it as a JPEG named after the current time into the
 * public DCIM folder, and then asks the media scanner to index it. Failures are reported as
 * ParseException.
 */
package com.cn.melnorix.tool;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Environment;
import android.view.View;

import com.cn.melnorix.utils.DateUtil;
import com.dorbeno.logger.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.ParseException;
import java.util.Date;

/**
 * 把控件当前显示的内容保存到相册（DCIM 目录），并通知媒体库扫描
 */
public class SavePhoto {
    static Logger logger = Logger.getLogger(SavePhoto.class);

    private Context mContext;

    public SavePhoto(Context context) {
        mContext = context;
    }

    /**
     * 保存控件显示的图片；控件还没有内容（宽或高为 0）或写文件失败时抛出 ParseException
     *
     * @param view
     * @throws ParseException
     */
    public void SaveBitmapFromView(View view) throws ParseException {
        int width = view.getWidth();
        int height = view.getHeight();
        // A view that has not been laid out has zero size, which createBitmap would reject.
        if (width <= 0 || height <= 0) {
            throw new ParseException("控件没有可保存的图片", 0);
        }
        Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bmp));

        File appDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        // The mkdirs result is not checked; if the folder is missing, the write below fails and
        // goes to the catch.
        appDir.mkdirs();
        // Names have second precision, so two saves within the same second use the same file, and
        // the later one replaces the earlier.
        File file = new File(appDir, DateUtil.formatDate(new Date(), "yyyyMMddHHmmss") + ".jpg");
        try (FileOutputStream fos = new FileOutputStream(file)) {
            // Quality 100 is the JPEG maximum; the try-with-resources closes the stream either
            // way.
            bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos);
        } catch (IOException e) {
            logger.error(e);
            throw new ParseException("图片写入失败：" + file.getAbsolutePath(), 0);
        }
        // 发送广播通知更新媒体库
        mContext.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
        logger.info("图片已保存：{}", file.getAbsolutePath());
    }
}
