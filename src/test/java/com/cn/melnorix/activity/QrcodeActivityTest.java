/*
 * Tests the QR code screen, opened the way the portal opens it through the bridge's toDetailPage
 * with the activity name. open waits until Glide's request, which is kept in the image view's tag,
 * has completed or failed, so assertions see the final image. Saving writes the loaded image to
 * the public DCIM folder, broadcasts a media scan of that file, then launches WeChat's scanner.
 * When no image has loaded the save fails, and when WeChat is not installed a toast says so.
 */
package com.cn.melnorix.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.request.Request;
import com.cn.melnorix.AppTest;
import com.cn.melnorix.R;
import com.cn.melnorix.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class QrcodeActivityTest extends AppTest {

    /**
     * The id is appended to this query: "merchant1" loads an image from the test server, while
     * "unknown" fails to load.
     */
    private static final String QRCODE = "http://gov-app.example/mess/qrcode.jsp?action=getQrcode&id=";

    @Before
    public void setUp() {
        TestSupport.startServer();
    }

    /** WeChat on the device: a launcher activity in com.tencent.mm. */
    private static void installWeChat() {
        // Registers the package and a MAIN/LAUNCHER entry for it, so a launch intent for that
        // package resolves to the launcher activity.
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(weChat);
        ResolveInfo launcher = new ResolveInfo();
        launcher.activityInfo = new ActivityInfo();
        launcher.activityInfo.packageName = "com.tencent.mm";
        launcher.activityInfo.name = "com.tencent.mm.ui.LauncherUI";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.tencent.mm"), launcher);
    }

    /** The QR page as the portal opens it (toDetailPage with the activity's name), once Glide is done. */
    private static QrcodeActivity open(String id) {
        QrcodeActivity activity = TestSupport.openFromPortal(QrcodeActivity.class,
                bridge -> bridge.toDetailPage(QRCODE + id, "", "示例商户收款二维码（大良）", "", "", "QrcodeActivity"));
        ImageView image = activity.findViewById(R.id.qrcode);
        // Polling for complete or failed stops the test from asserting while the load is still in
        // progress.
        TestSupport.waitFor(() -> image.getTag() instanceof Request
                && (((Request) image.getTag()).isComplete() || ((Request) image.getTag()).isFailed()));
        return activity;
    }

    private static File[] savedPictures() {
        File[] files = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).listFiles();
        // listFiles returns null when DCIM doesn't exist, so an empty array stands for nothing
        // saved.
        return files == null ? new File[0] : files;
    }

    @Test
    public void showsTheQrImageAndSavesItBeforeOpeningTheWeChatScanner() {
        QrcodeActivity activity = open("merchant1");
        // The title passed in is longer than the view shows; the screen truncates it with a
        // trailing "...".
        assertEquals("示例商户收款二维码...", ((TextView) activity.findViewById(R.id.tv_title)).getText().toString());
        ImageView image = activity.findViewById(R.id.qrcode);
        assertTrue(((Request) image.getTag()).isComplete());
        // Glide fits the square image to the view's width: square, and the view shows it
        assertEquals(image.getDrawable().getIntrinsicWidth(), image.getDrawable().getIntrinsicHeight());
        assertEquals(image.getDrawable().getIntrinsicWidth(), image.getWidth());

        installWeChat();
        // This single click saves the file, broadcasts the scan and starts WeChat, all checked
        // below.
        activity.findViewById(R.id.save).performClick();
        File[] saved = savedPictures();
        assertEquals(1, saved.length);
        assertTrue(saved[0].length() > 0);
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream().anyMatch(scan ->
                Intent.ACTION_MEDIA_SCANNER_SCAN_FILE.equals(scan.getAction()) && Uri.fromFile(saved[0]).equals(scan.getData())));
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.tencent.mm", started.getComponent().getPackageName());
        // The scanner is reached through a launcher intent carrying this shortcut flag set to
        // true.
        assertTrue(started.getBooleanExtra("LauncherUI.From.Scaner.Shortcut", false));
    }

    @Test
    public void saveFailsWhenTheImageDidNotLoadAndSaysWeChatIsMissing() {
        // With no image, the save writes no file and shows a failure toast. WeChat is not
        // installed here, so a later toast reports it missing: showedToast checks the earlier
        // toast, and getTextOfLatestToast checks the last one.
        QrcodeActivity activity = open("unknown");
        assertTrue(((Request) ((ImageView) activity.findViewById(R.id.qrcode)).getTag()).isFailed());

        activity.findViewById(R.id.save).performClick();
        assertEquals(0, savedPictures().length);
        assertTrue(ShadowToast.showedToast("保存图片失败！"));
        assertEquals("无法跳转到微信，请检查您是否安装了微信！", ShadowToast.getTextOfLatestToast());
    }
}
