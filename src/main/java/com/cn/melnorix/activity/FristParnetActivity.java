/*
 * Acts as a launch screen. It shows its layout, warns with a toast when NetworkUtil finds no
 * active connection, and after one second on a worker thread starts MainActivity and finishes,
 * whether or not the network is up. It also holds a recursive copier that mirrors asset folders
 * into the app's files directory.
 */
package com.cn.melnorix.activity;

import android.content.Intent;
import android.content.res.AssetManager;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.widget.Toast;

import com.cn.melnorix.R;
import com.cn.melnorix.utils.NetworkUtil;
import com.cn.melnorix.utils.StringUtil;
import com.dorbeno.logger.Logger;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

public class FristParnetActivity extends BaseActivity {
    static Logger logger = Logger.getLogger(FristParnetActivity.class);

    private ConnectivityManager cm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_fristparent);
        boolean isConn = NetworkUtil.isActive(this);
        if (!isConn) {
            Toast.makeText(getApplicationContext(), "网络连接不可用", Toast.LENGTH_SHORT).show();
        }



        // The wait runs on its own thread so that onCreate can return. If the sleep or the launch
        // throws, the error is only logged and this activity stays open.
        Thread myThread = new Thread() { // 创建子线程
            @Override
            public void run() {
                try {
                    sleep(1000); // 当前子线程等待1秒钟

                    Intent it = new Intent(getApplicationContext(), MainActivity.class); // 创建Intent对象
                    startActivity(it); // 执行界面跳转
                    finish();
                } catch (Exception e) {
                    logger.error(e);
                }
            }
        };
        myThread.start(); // 启动线程


    }

    /**
     * Walks each asset path in a comma-separated list. A name containing a dot is copied to
     * filesDir/path/name. Any other name is treated as a folder and walked again with the path
     * extended, so "web/js/app.js" lands at filesDir/web/js/app.js. An error ends the current
     * call's loop and is logged, while the caller's loop carries on. The return value is always
     * "1".
     */
    private String copyAssets(AssetManager assetManager, String sourceDir) {
        try {
            logger.error("ljs sourceDirs", sourceDir);
            String[] sources = sourceDir.split(",");

            for (String source : sources) {
                String[] files = assetManager.list(source);

                for (String file : files) {
                    if (StringUtil.isBlank(file)) {
                        continue;
                    }
                    if (file.contains(".")) {
                        String source_file = source + File.separator + file;
                        String target_file = getFilesDir() + File.separator + source + File.separator + file;
                        copyFile(assetManager, source_file, target_file);
                    } else {
                        String source_dir = source + File.separator + file;
                        copyAssets(assetManager, source_dir);
                    }
                }
            }

        } catch (Exception ex) {
            logger.error(ex);
        }
        return "1";

    }

    /**
     * Copies an asset only when the target does not exist yet, so files already in place are never
     * overwritten. Parent folders are made from the part of the path up to the last slash, and the
     * streams are closed in finally, with the writer flushed first.
     */
    private void copyFile(AssetManager assetManager, String sourceFile, String targetFile) {
        logger.error("ljs copyFile", sourceFile + " -- " + targetFile);
        BufferedReader in = null;

        BufferedWriter out = null;
        InputStream inputStream = null;
        try {
            File f = new File(targetFile);
            if (f.exists()) {
                logger.error("ljs 文件存在", targetFile);
            } else {
                String dirs = targetFile.substring(0, targetFile.lastIndexOf("/") + 1);
                logger.error("ljs dirs", dirs);
                File newDir = new File(dirs);
                if (!newDir.exists() ||
                        (newDir.exists() && !newDir.isDirectory())) {
                    newDir.mkdirs();  //建立文件夹
                }
                f.createNewFile();
                inputStream = assetManager.open(sourceFile);
                in = new BufferedReader(new InputStreamReader(inputStream));
                out = new BufferedWriter(new OutputStreamWriter(
                        new FileOutputStream(f)));

                String line;
                while ((line = in.readLine()) != null) {
                    out.write(line);
                }

            }


        } catch (Exception ex) {
            logger.error("ljs cpyt exception", "复制报错");
            logger.error(ex);

        } finally {
            try {
                if (out != null) {
                    out.flush();
                    out.close();
                }
                if (in != null)
                    in.close();
                if (inputStream != null)
                    inputStream.close();
            } catch (Exception ex) {
                logger.error(ex);
            }
        }
    }

}
