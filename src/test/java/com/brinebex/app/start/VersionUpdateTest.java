/*
 * Checks the splash screen's update check under Robolectric: before each test the server's
 * client_version record is raised to 2.0, the app is launched until an update popup shows, and its
 * buttons are tapped by view id. The storage-permission request is answered by hand through the
 * shadow activity. Popups are told apart by object identity: a helper keeps the popup last shown
 * and waits until a different one is showing, so an offer shown again is not mistaken for the
 * earlier one. The download test first points the version url at one file name and then at
 * another, then checks the install intent, the saved file and the progress texts. The other tests
 * cover a refused permission, cancel, and a forced update.
 */
package com.brinebex.app.start;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.brinebex.app.AppTest;
import com.brinebex.app.R;
import com.brinebex.app.activities.proxy.MainActivity;
import com.liulishuo.filedownloader.services.FileDownloadService;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The version check of the start: a newer client version on the server offers the update. */
public class VersionUpdateTest extends AppTest {
    /**
     * Robolectric's application, whose shadow reports the latest popup and the started activities
     * and grants permissions.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The client_version object from the server database; the tests put new url and force_update
     * values into it between steps.
     */
    private JSONObject version;
    private Activity splash;

    @Before
    public void newerVersion() {
        version = server.db.getJSONObject("client_version");
        // Version code 2 named 2.0 with a content text; the download test later expects "版本号：2.0"
        // and this content among the popup texts.
        version.fluentPut("version_code", "2").fluentPut("version", "2.0").put("content", "修复已知问题");
    }

    /** Starts the app and answers the update popup that it shows. */
    private List<String> launchToPopup() throws Exception {
        // Taken before launching, so the wait below needs a new popup object and ignores one left
        // over from an earlier launch in the same test, such as the second launch in the cancel
        // test.
        PopupWindow before = shadowOf(app).getLatestPopupWindow();
        splash = launch();
        // Needs both a new popup object and that it is showing, since a popup can be created
        // before it is shown.
        waitFor(() -> shadowOf(app).getLatestPopupWindow() != before && shadowOf(app).getLatestPopupWindow().isShowing());
        // The popup's texts, which callers search for labels such as "取消" or "退出APP".
        return texts(shadowOf(app).getLatestPopupWindow().getContentView());
    }

    /**
     * Clicks the view with this id inside the content of the popup shown last.
     */
    private void tapInPopup(int id) {
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        popup.getContentView().findViewById(id).performClick();
    }

    /** The phone's storage is mounted with room, and FileDownloader's download service can be bound. */
    private void phoneCanDownload() {
        // 手机的存储：已挂载，有空间
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // 10000 blocks in total, free and available, so a check for free space finds room.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 10000, 10000, 10000);
        // 系统的一步：Robolectric 不运行被绑定的 Service，这里把 FileDownloader 的下载服务绑上
        Intent bind = new Intent(app, FileDownloadService.SeparateProcessService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(bind.getComponent(),
                Robolectric.buildService(FileDownloadService.SeparateProcessService.class, bind).create().get().onBind(bind));
    }

    /** Answers the storage permission that the splash asks for: allowed or refused. */
    private void answerPermission(boolean allow) {
        // 系统询问存储权限
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(app).getNextStartedActivity().getAction());
        // The permission request the splash made last; its code and permission names are handed
        // back unchanged below.
        ShadowActivity.PermissionsRequest ask = shadowOf(splash).getLastRequestedPermission();
        if (allow) {
            // Granted only when allowed, so the shadow's permission state agrees with the result
            // sent below.
            shadowOf(app).grantPermissions(ask.requestedPermissions);
        }
        splash.onRequestPermissionsResult(ask.requestCode, ask.requestedPermissions,
                new int[]{allow ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED});
    }

    /** Waits for the update popup to be shown again (another one than this). */
    private void popupAgain(PopupWindow shown) throws Exception {
        waitFor(() -> shadowOf(app).getLatestPopupWindow() != shown && shadowOf(app).getLatestPopupWindow().isShowing());
        // The loading view must be hidden again when the offer comes back.
        assertEquals(View.GONE, splash.findViewById(R.id.ll_loading).getVisibility());
    }

    @Test
    public void theNewVersionIsDownloadedAndHandedToTheInstaller() throws Exception {
        phoneCanDownload();
        assertTrue(launchToPopup().containsAll(Arrays.asList("版本号：2.0", "修复已知问题", "取消")));
        // 第一次下载时服务器上没有这个安装包：更新框再次弹出，可以再试
        version.put("url", "/download/brinebex-2.1.apk");
        // Kept so popupAgain can wait for a different popup after the failed download.
        PopupWindow first = shadowOf(app).getLatestPopupWindow();
        tapInPopup(R.id.tv_exit_ok);
        // 用户允许
        answerPermission(true);
        // The failed download brings back the popup; the url is then switched and the same button
        // tapped again.
        popupAgain(first);
        version.put("url", "/download/brinebex.apk");
        tapInPopup(R.id.tv_exit_ok);

        // peek leaves the intent in the queue for getNextStartedActivity on the next line to take.
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The apk is handed to the installer through the app's apkprovider content URI, not as a
        // file path.
        assertEquals("content://com.brinebex.app.apkprovider/download/IGo_.apk", install.getData().toString());
        File apk = new File(Environment.getExternalStorageDirectory(), "IGoDownload/IGo_.apk");
        // 2 * 1024 * 1024 = 2,097,152 bytes, the full size of the saved file.
        assertEquals(2 * 1024 * 1024, apk.length());
        assertTrue(new String(Files.readAllBytes(apk.toPath()), StandardCharsets.UTF_8).startsWith("brinebex 2.0\n"));
        assertEquals("IGo_.apk", ((TextView) splash.findViewById(R.id.tv_filename)).getText().toString());
        // Progress at its end: 100% of 100%.
        assertEquals("更新进度:100% / 100%", ((TextView) splash.findViewById(R.id.tv_speed)).getText().toString());
    }

    @Test
    public void aRefusedPermissionOffersTheUpdateAgain() throws Exception {
        launchToPopup();
        PopupWindow first = shadowOf(app).getLatestPopupWindow();
        tapInPopup(R.id.tv_exit_ok);
        // Refusing the permission brings the offer back (checked by popupAgain below), and
        // cancelling it still leads to the main screen.
        answerPermission(false);
        popupAgain(first);
        tapInPopup(R.id.tv_exit_cancel);
        follow(MainActivity.class);
    }

    @Test
    public void cancelGoesOnToTheMainScreenAndAForcedUpdateOffersToQuit() throws Exception {
        launchToPopup();
        tapInPopup(R.id.tv_exit_cancel);
        follow(MainActivity.class);

        // Set only after the first launch, so the second launch shows the forced variant, whose
        // popup has a quit text.
        version.put("force_update", true);
        assertTrue(launchToPopup().contains("退出APP"));
    }
}
