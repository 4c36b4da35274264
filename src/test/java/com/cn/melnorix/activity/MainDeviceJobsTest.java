/*
 * Tests the device jobs that MainActivity's JavaScript bridge runs for the page, under Robolectric
 * with the local server started before each test. Most tests build the activity through open(),
 * which keeps the activity, its bridge and the shadow of its web view. The step test builds the
 * activity in stages so it can add sensors first. A test calls bridge methods and then checks what
 * came back: requested permissions, started activities or services, toasts, files, and the
 * JavaScript the web view loaded or evaluated. Jobs gated by a permission are called once without
 * it to see the request, then again after ShadowApplication.grantPermissions.
 */
package com.cn.melnorix.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Environment;
import android.view.ViewGroup;
import android.widget.EditText;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.cn.melnorix.AppTest;
import com.cn.melnorix.R;
import com.cn.melnorix.TestSupport;
import com.cn.melnorix.iat.manager.RecognizeActivity;
import com.cn.melnorix.utils.GPS;
import com.cn.melnorix.x5.X5WebView;
import com.dorbeno.locationlib.service.CameraLocationService;
import com.google.zxing.activity.CaptureActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The portal's device jobs through MainActivity's bridge: scan, steps, location, weather, cache. */
@RunWith(RobolectricTestRunner.class)
public class MainDeviceJobsTest extends AppTest {

    /**
     * open() sets main and bridge, except in the step test, which sets them itself; app is set in
     * setUp.
     */
    private MainActivity main;
    private MainActivity.WebYuYueAppInterface bridge;
    private ShadowWebView web;
    private ShadowApplication app;

    @Before
    public void setUp() {
        TestSupport.startServer();
        app = shadowOf(RuntimeEnvironment.getApplication());
    }

    private void open() {
        // setup() runs create, start, resume and visible, so the web view and bridge exist before
        // the test uses them.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        bridge = TestSupport.bridge(main);
        // The shadow records the last URL loaded and the last script evaluated, and the assertions
        // read these to see what reached the page.
        web = TestSupport.web((X5WebView) main.findViewById(R.id.wv_detail));
    }

    /**
     * Needs main to be set first (open() called), since main is one of the contexts whose
     * LocationManager gets the fix.
     */
    private void locateAt(double lat, double lng) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setAccuracy(10);
        location.setTime(System.currentTimeMillis());
        // The same fix goes on both the application's and the activity's LocationManager, so it is
        // found whichever context asks.
        for (Context context : new Context[]{RuntimeEnvironment.getApplication(), main}) {
            shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE))
                    .setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
        }
    }

    /** The scanner screen the scan opened, with the text entered and confirmed; hands its result back. */
    private void scanText(Intent scanIntent, String text) {
        // The scanner is built from the very intent the scan started, so its result can be matched
        // back to that request.
        CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class, scanIntent).setup().get();
        // The form is the first child of the content view; child 1 is the text field and child 2
        // the confirm button, so a change in that layout order breaks this helper.
        ViewGroup form = (ViewGroup) ((ViewGroup) capture.findViewById(android.R.id.content)).getChildAt(0);
        ((EditText) form.getChildAt(1)).setText(text);
        form.getChildAt(2).performClick();
        ShadowActivity scanner = shadowOf(capture);
        // Delivers the scanner's result code and intent to main as the answer to scanIntent, as if
        // the started activity had returned.
        shadowOf(main).receiveResult(scanIntent, scanner.getResultCode(), scanner.getResultIntent());
    }

    @Test
    public void scanAsksForTheCameraThenOpensWhatTheServerRecognises() {
        open();
        // Without the camera permission the call only requests it, so the first requested
        // permission must be CAMERA.
        bridge.scan();
        assertEquals(Manifest.permission.CAMERA, shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);
        // Clears anything started so far, so the next getNextStartedActivity returns the scanner
        // and nothing older.
        shadowOf(main).clearNextStartedActivities();

        app.grantPermissions(Manifest.permission.CAMERA);
        bridge.scan();
        Intent scanIntent = shadowOf(main).getNextStartedActivity();
        assertEquals(CaptureActivity.class.getName(), scanIntent.getComponent().getClassName());
        scanText(scanIntent, "https://gov-app.example/service?id=7&from=qr");
        Intent[] opened = new Intent[1];
        // A one-element array holds the intent because the lambda can only write through an
        // effectively final reference; the wait ends once an activity has started.
        TestSupport.waitFor(() -> (opened[0] = shadowOf(main).getNextStartedActivity()) != null);
        assertEquals(DetailActivity2.class.getName(), opened[0].getComponent().getClassName());
        assertEquals("https://gov-app.example/service?id=7&from=qr", opened[0].getStringExtra("url"));
        // The name extra is the host part of the scanned URL, here the text between "://" and the
        // first "/".
        assertEquals("gov-app.example", opened[0].getStringExtra("name"));

        // A text that is not a URL opens nothing and only shows a toast.
        bridge.scan();
        scanText(shadowOf(main).getNextStartedActivity(), "WIFI:S:guest;;");
        TestSupport.waitFor(() -> "无法识别的二维码".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void openVoiceAsksForTheMicrophoneThenOpensTheVoiceInput() {
        open();
        // The first call without RECORD_AUDIO only asks for it; the second, after the grant,
        // starts RecognizeActivity.
        bridge.openVoice();
        assertEquals(Manifest.permission.RECORD_AUDIO, shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(main).clearNextStartedActivities();
        app.grantPermissions(Manifest.permission.RECORD_AUDIO);
        bridge.openVoice();
        assertEquals(RecognizeActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void stepSensorsCountWhileTheScreenIsShown() {
        // Only create() runs here, so the sensors can be added to the shadow manager before the
        // screen is started and resumed.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).create();
        main = controller.get();
        ShadowSensorManager sensors = shadowOf((SensorManager) main.getSystemService(Context.SENSOR_SERVICE));
        Sensor detector = ShadowSensor.newInstance(Sensor.TYPE_STEP_DETECTOR);
        Sensor counter = ShadowSensor.newInstance(Sensor.TYPE_STEP_COUNTER);
        sensors.addSensor(detector);
        sensors.addSensor(counter);
        controller.start().resume().visible();
        bridge = TestSupport.bridge(main);
        // Before any sensor event the bridge reports an empty string.
        assertEquals("", bridge.getHealthStep());

        step(sensors, detector, 1f);
        step(sensors, detector, 1f);
        step(sensors, counter, 1234f);
        // Two detector events of 1 each give a count of 2, and the counter's value 1234 is passed
        // on unchanged, joined as "2&1234".
        assertEquals("2&1234", bridge.getHealthStep());

        // After pause a further detector event leaves the value at "2&1234", so steps count only
        // while the screen is shown.
        controller.pause();
        step(sensors, detector, 1f);
        assertEquals("2&1234", bridge.getHealthStep());
    }

    private static void step(ShadowSensorManager sensors, Sensor sensor, float value) {
        // Wraps the one value in a SensorEvent for the given sensor and sends it to every listener
        // registered with the shadow manager.
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(sensor, new float[]{value}).build());
    }

    @Test
    public void showAndGetCurrentLocationGiveThePositionOnlyWithPermission() {
        open();
        locateAt(22.84, 113.27);
        // A fix is present, yet show() returns null while the location permissions are missing.
        assertNull(bridge.show());

        app.grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // With the grants, show() returns the fix as "latitude,longitude".
        assertEquals("22.84,113.27", bridge.show());

        // getCurrentLocation starts CameraLocationService with the page's callback name.
        bridge.getCurrentLocation("onLocated");
        Intent service = shadowOf(main).getNextStartedService();
        assertEquals(CameraLocationService.class.getName(), service.getComponent().getClassName());
        // Robolectric does not run started services, so the test builds the service from the
        // recorded intent and runs one start command (flags 0, start id 1).
        Robolectric.buildService(CameraLocationService.class, service).create().startCommand(0, 1);
        String script = web.getLastEvaluatedJavascript();
        // The result reaches the page as an eval of the named callback with a JSON object holding
        // the coordinates, and afterwards the service is recorded as stopped.
        assertTrue(script, script.startsWith("javascript:eval(onLocated('{"));
        assertTrue(script, script.contains("22.84") && script.contains("113.27"));
        assertEquals(CameraLocationService.class.getName(), shadowOf(main).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void weatherOfTheDistrictWhereTheDeviceIsGoesToThePage() {
        open();
        bridge.getWeather();
        // With no fix set, setWeather is called with an empty string.
        TestSupport.waitFor(() -> "javascript:setWeather('')".equals(web.getLastLoadedUrl()));

        locateAt(22.84, 113.27);
        bridge.getWeather();
        TestSupport.waitFor(() -> web.getLastLoadedUrl().startsWith("javascript:setWeather('{"));
        String url = web.getLastLoadedUrl();
        // Cuts the prefix "javascript:setWeather('" and the closing "')" (two characters), leaving
        // the JSON object.
        JSONObject weather = JSON.parseObject(url.substring("javascript:setWeather('".length(), url.length() - 2));
        // The fix at 22.84, 113.27 must map to the station named here.
        assertEquals("顺德", weather.getString("stationid"));
        // The datetime is parsed as yyyy-MM-dd HH:mm:ss and must be no later than now and less
        // than 3 hours old, that is under 10,800,000 ms.
        long age = new Date().getTime() - new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(weather.getString("datetime"), new java.text.ParsePosition(0)).getTime();
        assertTrue(weather.toString(), age >= 0 && age < 3 * 3600 * 1000);
    }

    @Test
    public void cacheSizeIsShownAndClearedAfterConfirmation() throws Exception {
        // With external storage mounted, getExternalCacheDir returns a directory, so both cache
        // folders hold a file.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        open();
        // 3072 + 1024 = 4096 bytes in total, which shows as "(4.00K)" since 4096 / 1024 = 4.00.
        write(new File(main.getCacheDir(), "page.html"), 3072);
        write(new File(main.getExternalCacheDir(), "photo.jpg"), 1024);
        // getCacheSize returns an empty string at once; the size reaches the page later through
        // setCacheSizeValue.
        assertEquals("", bridge.getCacheSize());
        TestSupport.waitFor(() -> "javascript:setCacheSizeValue('(4.00K)')".equals(web.getLastLoadedUrl()));

        // clearCache only asks for confirmation; the files go only after the positive button is
        // clicked.
        bridge.clearCache();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("确定要清空缓存吗？", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.waitFor(() -> "清除成功".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(new File(main.getCacheDir(), "page.html").exists());
        assertFalse(new File(main.getExternalCacheDir(), "photo.jpg").exists());
        // Once the files are gone, the page is told the size is empty.
        TestSupport.waitFor(() -> "javascript:setCacheSizeValue('')".equals(web.getLastLoadedUrl()));
    }

    private static void write(File file, int size) throws Exception {
        // Creates any missing parent folders, then writes size zero bytes.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[size]);
        }
    }
}
