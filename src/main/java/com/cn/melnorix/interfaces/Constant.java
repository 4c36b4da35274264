/*
 * Holds app-wide constants: server base addresses, menu endpoints built from BASE_URL, Intent
 * extra key names, a map page address and photo file paths. Loading the class fixes SDCARD_PATH
 * from the clock once and runs a static block that creates directories at that path, logging any
 * failure. getPhotopath builds a new timestamped path under a fixed photo folder on each call.
 */
package com.cn.melnorix.interfaces;

import android.os.Environment;

import com.dorbeno.logger.Logger;

import java.io.File;

public class  Constant {
    public static final String BASE_IMAGE_URL = "http://portal.example:8082/PORTAL/img?url=";
    public static final String BASE_URL = "https://service.example/portal";
    /**
     * Used by the static initializer to log failures without aborting class loading.
     */
    static Logger logger = Logger.getLogger(Constant.class);

    public static final String BASE_LOGIN = "https://portal.example:8082/PORTAL";

    public static final String LifeHead = "5f374d2fb2a446718294611fcbbdfb8a";//生活
    public static final String WorkHead = "74acdf64837e4b0bb5517e40d05c2ae4";//工作
    public static final String AffairsHead = "1d87c70238694e89a13a59ffaa86a3cd";//政务

    /**
     * These four endpoints are concatenated at class initialization, so a change to BASE_URL moves
     * all of them together.
     */
    public static final String GETONEMEUN = Constant.BASE_URL  + "/app/menu/oneMenu";
    public static final String GETSUNMENU = Constant.BASE_URL + "/app/menu/sunMenu";
    public static final String userMenus =Constant.BASE_URL + "/app/menu/homeMenu";
    public static final String saveMenus =Constant.BASE_URL + "/a/sys/sysUserMenu/saveUserMenu";


    /**
     * Key names rather than values, used to label data passed between screens.
     */
    public static final String URL = "url";
    public static final String ID = "id";
    public static final String DEPARTMENT = "department_name";
    public static final String WEBTYPE = "webtype";
    public static final String WEBTITLE = "WEBTITLE";
    public static final String MAP_URL = "https://map.baidu.com/mobile/webapp/index/index/?itj=45&wtj=wi&ssid=0&from=844b&uid=&pu=sz%401320_2001%2Cta%40iphone_1_10.3_3_603&bd_page_type=1&showcvr=1";
    /**
     * Evaluated once at class load, so the timestamp and the path stay fixed for the life of the
     * process. The millisecond value is appended directly to the storage path string.
     */
    public static final String SDCARD_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + System.currentTimeMillis() + ".jpg";
    static {
        try {
            // Any exception is caught and logged so that a failure here does not prevent the class
            // from loading.
            File file = new File(SDCARD_PATH);
            if (!file.exists()){
                file.mkdirs();
            }
        }catch (Exception e){
            logger.error(e);
        }
    }

    /**
     * The returned path differs from SDCARD_PATH: only the file name changes on each call, and
     * its folder is created here.
     */
    public static String getPhotopath() {
        // Millisecond timestamp names the file, so two calls within the same millisecond return
        // the same path.
        String fileName = System.currentTimeMillis()+".jpg";
        File photoDir = new File("/sdcard/track/photo/");
        if (!photoDir.exists()) {
            photoDir.mkdirs();
        }
        return "/sdcard/track/photo/"+fileName;
    }
}
