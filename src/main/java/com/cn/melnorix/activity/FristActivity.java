/*
 * Runs the main screen, where a bottom RadioGroup of tabs switches among five fragments. Each
 * fragment is created the first time its tab is chosen, and after that it is only hidden and
 * shown, so it keeps its state. onCreate sets the layout, and initView wires the tab listener and
 * opens the today tab. The activity can also fetch the menu tree into the static menuJson and a
 * "menuData" preference, pass QR scan results to ScanUtil, open the dialer once the phone
 * permission is held, and ask for notification, location and storage access.
 */
package com.cn.melnorix.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.provider.Settings;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.RadioGroup;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.cn.melnorix.R;
import com.cn.melnorix.entity.JsonRootBean;
import com.cn.melnorix.fragment.AffairsFragment;
import com.cn.melnorix.fragment.LifeFragment;
import com.cn.melnorix.fragment.MainFragment;
import com.cn.melnorix.fragment.MeFragment;
import com.cn.melnorix.fragment.WorkFragment;
import com.cn.melnorix.tool.CustomDialog;
import com.cn.melnorix.tool.HttpRequest;
import com.cn.melnorix.tool.WaitAsyncTask;
import com.cn.melnorix.utils.NotificationUtils;
import com.cn.melnorix.utils.ScanUtil;
import com.cn.melnorix.utils.SharedPreferenceUtil;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.dorbeno.logger.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

public class FristActivity extends BaseActivity {
    /**
     * Request code matched in onActivityResult; a result that comes back with any other code is
     * ignored here.
     */
    private static final int REQUEST_SCAN_QR = 0x006F;
    /**
     * Static, so the 500 ms window in checkDoubleClick is shared by every caller in the process,
     * not kept per view or per instance.
     */
    private static long lastClickTime;
    static Logger logger = Logger.getLogger(FristActivity.class);
    Context context;
    /**
     * Set by getMenuData when its request ends, from the server response or, on failure, from the
     * "menuData" preference; null until then.
     */
    public static String menuJson;
    MainFragment mainFragment;
    WorkFragment workFragment;

    AffairsFragment affairsFragment;

    MeFragment meFragment;

    LifeFragment lifeFragment;
    private SparseArray<Fragment> mFragmentSparseArray;
    private RadioGroup mTabRadioGroup;
    /**
     * Time of the last back press that showed the exit hint; it starts at 0, so the first press
     * always shows the hint.
     */
    private long mExitTime;
    private CustomDialog mDialog = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_frist);
        context = this;
        initView();
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 点击返回键
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Two presses less than 2000 ms apart exit. A press at 5000 shows the hint and stores
            // 5000; a press at 6500 takes the else branch and ends the process, while a press at
            // 7500 would show the hint again.
            if (System.currentTimeMillis() - mExitTime > 2000) {
                Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
                mExitTime = System.currentTimeMillis();
            } else {
                System.exit(0);
            }
            // Returning true consumes the back key, so the activity's default back handling never
            // runs.
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Opens the today tab directly so that a fragment is visible before the user taps any tab.
     */
    private void initView() {
        mTabRadioGroup = (RadioGroup) findViewById(R.id.tabs_rg);
        mTabRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkId) {
                showFragment(checkId);

            }
        });
        showFragment(R.id.today_tab);
    }

    /**
     * Hides every fragment already created; a fragment that is still null was never added, so
     * there is nothing to hide.
     */
    private void hideAllFragment(FragmentTransaction transaction) {

        if (mainFragment != null)
            transaction.hide(mainFragment);

        if (meFragment != null) {
            transaction.hide(meFragment);
        }

        if (affairsFragment != null) {
            transaction.hide(affairsFragment);
        }

        if (lifeFragment != null) {
            transaction.hide(lifeFragment);
        }

        if (workFragment != null) {
            transaction.hide(workFragment);
        }
    }

    /**
     * Makes the fragment for the tab id the only visible one, all within one transaction. For
     * example, the first tap on record_tab builds a WorkFragment and adds it to
     * fragment_container, and a later tap only shows that same instance. An id that matches no
     * case leaves every fragment hidden. Any exception is swallowed without logging.
     */
    public void showFragment(int id) {
        try {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

            hideAllFragment(transaction);
            switch (id) {
                case R.id.contact_tab:
                    hideAllFragment(transaction);
                    if (affairsFragment == null) {
                        affairsFragment = new AffairsFragment();
                        transaction.add(R.id.fragment_container, affairsFragment);
                    } else {
                        transaction.show(affairsFragment);
                    }
                    break;
                case R.id.record_tab:
                    hideAllFragment(transaction);
                    if (workFragment == null) {
                        workFragment = new WorkFragment();
                        transaction.add(R.id.fragment_container, workFragment);
                    } else {
                        transaction.show(workFragment);
                    }
                    break;

                case R.id.contact_tab1:
                    hideAllFragment(transaction);
                    if (lifeFragment == null) {
                        lifeFragment = new LifeFragment();
                        transaction.add(R.id.fragment_container, lifeFragment);
                    } else {
                        transaction.show(lifeFragment);
                    }
                    break;
                case R.id.settings_tab:
                    hideAllFragment(transaction);
                    if (meFragment == null) {
                        meFragment = new MeFragment();
                        transaction.add(R.id.fragment_container, meFragment);
                    } else {
                        transaction.show(meFragment);
                    }

                    break;

                case R.id.today_tab:
                    hideAllFragment(transaction);
                    if (mainFragment == null) {
                        mainFragment = new MainFragment();
                        transaction.add(R.id.fragment_container, mainFragment);
                    } else {
                        transaction.show(mainFragment);
                    }

                    break;
            }

            transaction.commit();
        } catch (Exception e) {
        }
    }


    /**
     * Loads the menu through WaitAsyncTask. doWaitting calls HttpRequest.requestCookieGet and
     * flattens each entry of the response's data array, then doPostUISomething stores the result.
     * On failure it shows the error string and falls back to the cached "menuData", so menuJson
     * keeps the last saved menu, if one was ever saved.
     */
    public void getMenuData() {
        WaitAsyncTask.IWaitting iWaitting = new WaitAsyncTask.IWaitting() {
            // These are set in doWaitting and read in doPostUISomething; resultJson is used only
            // when failed is still false.
            JSONObject resultJson;
            boolean failed = false;

            @Override
            public void doWaitting() {
                String loadUrl = "https://menu-server.example/app/menu/find1To3Menu";
                try {
                    String result = HttpRequest.requestCookieGet(FristActivity.this, loadUrl);
                    JSONObject jo = new JSONObject(result);
                    // A data field that is missing or is not an array throws, and the outer catch
                    // then marks the whole request as failed.
                    JSONArray jsonArray = jo.getJSONArray("data");
                    JSONArray jsonArray_new = new JSONArray();

                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject json_r = (JSONObject) jsonArray.get(i);
                        // These five keys are required. If any of them is absent, getString throws
                        // and the whole menu is treated as failed, not just this entry.
                        String parentId = json_r.getString("parentId");
                        String parentIds = json_r.getString("parentIds");
                        String resourceId = json_r.getString("id");
                        String name = json_r.getString("name");
                        String openWay = json_r.getString("openWay");
                        String modelId = "";
                        try {
                            modelId = json_r.getString("modelid");
                        } catch (Exception ex) {
                        }
                        JSONObject itemIndex = new JSONObject();
                        itemIndex.put("parentId", parentId);
                        itemIndex.put("resourceId", resourceId);
                        itemIndex.put("name", name);
                        itemIndex.put("openWay", openWay);
                        itemIndex.put("modelId", modelId);
                        itemIndex.put("parentIds", parentIds);

                        // The fields are copied in order until one is missing; a missing href, for
                        // example, keeps mobileIcon but drops both href and icon.
                        try {
                            itemIndex.put("mobileIcon", json_r.getString("mobileIcon"));
                            itemIndex.put("href", json_r.getString("href"));
                            itemIndex.put("icon", json_r.getString("icon"));
                        } catch (Exception ex) {
                        }
                        try {
                            itemIndex.put("userName", json_r.getString("userName"));
                            itemIndex.put("path", json_r.getString("path"));
                        } catch (Exception ex) {
                            logger.error(ex);
                        }

                        try {
                            itemIndex.put("useX5", json_r.getString("useX5"));
                        } catch (Exception ex) {
                        }

                        // All three values are read before any is stored, so they are kept
                        // together or not at all.
                        try {
                            String appName = json_r.getString("appName");
                            String androidDownload = json_r.getString("androidDownload");
                            String iosDownload = json_r.getString("iosDownload");

                            itemIndex.put("appName", appName);
                            itemIndex.put("androidDownload", androidDownload);
                            itemIndex.put("iosDownload", iosDownload);
                        } catch (Exception ex) {
                        }
                        jsonArray_new.put(itemIndex);
                    }
                    // Wraps the rebuilt entries as resources, next to ret "0" and a success
                    // message; this is the shape that is parsed into JsonRootBean below.
                    resultJson = new JSONObject();
                    resultJson.put("ret", "0");
                    resultJson.put("retInfo", "请求服务器成功");
                    resultJson.put("resources", jsonArray_new);


                } catch (Exception e) {
                    logger.error(e);
                    failed = true;
                }
            }

            @Override
            public void doPreUISomething() {

            }

            @Override
            public void doPostUISomething() {
                // Errors here are swallowed. On the success path menuJson is assigned before
                // parsing, so it keeps the fresh response even if caching fails.
                try {
                    if (failed) {
                        Toast.makeText(context, getString(R.string.error), Toast.LENGTH_SHORT).show();

                        menuJson = SharedPreferenceUtil.getPreference(context, "menuData");
                    } else {
                        menuJson = resultJson.toString();
                        Gson gson = new Gson();
                        // Round-tripping through JsonRootBean with Gson keeps only the fields that
                        // class maps, so the cached copy, which later fallbacks read, can differ
                        // from menuJson.
                        JsonRootBean jsonRoot = gson.fromJson(menuJson, JsonRootBean.class);


                        GsonBuilder gsonBuilder = new GsonBuilder();
                        Gson gson_new = gsonBuilder.create();
                        String meun_json = gson_new.toJson(jsonRoot);

                        SharedPreferenceUtil.setPreference(context, "menuData", meun_json);

                    }
                } catch (Exception e) {
                }


            }

        };
        WaitAsyncTask.doWaitTask(context, -1, iWaitting);

    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {


        return super.dispatchTouchEvent(event);
    }

    /**
     * Returns true when this call comes within 500 ms of the last accepted click. It uses uptime,
     * which does not follow changes to the wall clock. With clicks at 1000, 1300 and 1600 ms, the
     * first returns false and records 1000. The second returns true and records nothing. The third
     * returns false, because 1000 is less than 1100, and records 1600.
     */
    public static boolean checkDoubleClick() {
        boolean bRet = false;
        long lcurrentTime = SystemClock.uptimeMillis();
        if (lastClickTime >= (lcurrentTime - 500)) {
            bRet = true;
        } else {

            lastClickTime = lcurrentTime;
        }


        return bRet;

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // data is read only when resultCode is RESULT_OK; its qr_scan_result extra goes to
        // ScanUtil with this activity as the context.
        switch (requestCode) {
            case REQUEST_SCAN_QR:
                if (resultCode == RESULT_OK) {
                    Bundle bundle = data.getExtras();
                    String result = bundle.getString("qr_scan_result");
                    ScanUtil.doScanResult(result, context);

                }
                break;


        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only request code 1 is acted on. CALL_PHONE is checked again instead of reading
        // grantResults, so the dialer opens whenever the permission is held at this point.
        if (requestCode == 1) {  // 1 == call_phone
            if (PackageManager.PERMISSION_GRANTED == ContextCompat.checkSelfPermission(this,
                    Manifest.permission.CALL_PHONE)) {
                Intent intent = new Intent(Intent.ACTION_DIAL);
                Uri data = Uri.parse("tel:" + "55501234");
                intent.setData(data);
                startActivity(intent);
            }
        }
    }

    /**
     * When NotificationUtils reports that notifications are off, a dialog offers to open settings.
     * Confirm tries the app's notification settings page, and cancel just closes the dialog.
     */
    private void checkNotify() {
        if (!NotificationUtils.checkNotifySetting(this)) {
            new AlertDialog.Builder(this).setMessage("尚未开启通知权限，点击去开启").setPositiveButton("确认",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            try {
                                Intent localIntent = new Intent();

                                localIntent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
                                localIntent.putExtra(Settings.EXTRA_APP_PACKAGE, getPackageName());
                                localIntent.putExtra("android.intent.extra.CHANNEL_ID", getApplicationInfo().uid);

                                localIntent.putExtra("app_package", getPackageName());
                                localIntent.putExtra("app_uid", getApplicationInfo().uid);

                                startActivity(localIntent);

                            } catch (Exception ex) {
                                logger.error(ex);

                                // Reached only if starting the notification settings page throws;
                                // the package URI points the app details page at this app.
                                Intent intent = new Intent();
                                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                Uri uri = Uri.fromParts("package", getPackageName(), null);
                                intent.setData(uri);
                                startActivity(intent);

                            }

                        }
                    }).setNegativeButton("取消", null).show();
        }

    }

    /**
     * If any of coarse location, fine location or external storage write is missing, shows a toast
     * and requests all three together with code 100.
     */
    private void checkPermission() {
        if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

            Toast.makeText(this, "没有权限,请手动开启定位权限", Toast.LENGTH_SHORT).show();
            // 申请一个（或多个）权限，并提供用于回调返回的获取码（用户定义）
            ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.ACCESS_COARSE_LOCATION,
                    android.Manifest.permission.ACCESS_FINE_LOCATION,
                    android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, 100);
        }
    }

}
