/*
 * Runs the splash screen and a version check before the app proper starts. initParams finds the
 * views and asks the server for version data. The JSON reply's version code is compared with the
 * installed one: if it is not newer, or the request fails, a delayed jump opens MainActivity; if
 * it is newer, a full-screen update popup appears. Tapping OK asks for storage permission,
 * downloads the APK with FileDownloader while showing progress, and then hands the file to the
 * system installer. The fields flagState and versionIGo let the popup's dismiss listener, the
 * permission result and the download error handler decide whether to go to the main screen, exit
 * the app or show the popup again.
 */
package com.brinebex.app.activities.base;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.brinebex.app.R;
import com.brinebex.app.activities.proxy.MainActivity;
import com.brinebex.app.entity.VersionIGoBean;
import com.brinebex.app.latte.Latte;
import com.brinebex.app.utils.LatteLogger;
import com.brinebex.app.utils.NetConnectionNew;
import com.brinebex.app.utils.RandomUtil;
import com.brinebex.app.utils.Util;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadLargeFileListener;
import com.liulishuo.filedownloader.FileDownloader;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

public class SplashActivity extends BaseActivity {


    /**
     * Posts the delayed jump to MainActivity. onDestroy sets it to null, and handGoToMain treats
     * null as "screen destroyed", so no navigation starts after that.
     */
    private Handler handler = new Handler();
    private TextView tv_speed;
    private ProgressBar progressBar;
    private TextView tv_filename;
    private LinearLayout ll_loading;
    /**
     * Set only when the server reply carries a non-empty url. While it is null, downloadTask shows
     * a message and stops.
     */
    private String downLoadUrl;
    private ImageView iv1;
    /**
     * Holds either "ok" or "cancel". A popup click writes it before dismissing, and the dismiss
     * listener reads it. It starts as "cancel", so a dismissal without tapping OK is handled like
     * a cancel.
     */
    private String flagState = "cancel";
    /**
     * Kept after parsing so the same popup can be shown again after a permission denial or a
     * failed download.
     */
    private VersionIGoBean versionIGo;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the launcher starts the app while its task already exists, the intent has
        // BROUGHT_TO_FRONT together with MAIN and LAUNCHER. Finishing at once drops this extra
        // splash instead of running the version check again.
        if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            final Intent intent = getIntent();
            final String action = intent.getAction();
            if (intent.hasCategory(Intent.CATEGORY_LAUNCHER)
                    && action != null && action.equals(Intent.ACTION_MAIN)) {
                finish();
                return;
            }
        }
    }

    @Override
    protected void initParams() {
        // Views must be looked up before the version request, because its callbacks and the
        // download listener update ll_loading, tv_speed and progressBar.
        initViews();
        //进入APP之前判断是否需要版本更新
        getVersionData();

    }

    private void initViews() {
        iv1 = (ImageView) findViewById(R.id.iv1);
        ll_loading = (LinearLayout) findViewById(R.id.ll_loading);
        tv_filename = (TextView) findViewById(R.id.tv_filename);
        tv_speed = (TextView) findViewById(R.id.tv_speed);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
    }


    @Override
    protected int getLayoutId() {
        return R.layout.delegate_splash;
    }

    @Override
    public boolean setIsDark() {
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (handler != null) {
            // Removing pending callbacks cancels a jump to MainActivity that is already queued.
            // Nulling the handler makes later handGoToMain calls return early.
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        dismissLoadProcess();
    }

    public void handGoToMain() {
        //页面已销毁时不再跳转
        if (handler == null) {
            return;
        }
        // Every path that does not update ends here after 1500 ms: request failure, an unparsable
        // or empty reply, an up-to-date version, or an optional update that was cancelled.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                goToNextAty(MainActivity.class);
                finish();
            }
        }, 1500);
    }

    /**
     * 获取版本信息
     */
    private void getVersionData() {
        Map<String, String> headerMap = new HashMap<>();
        Map<String, String> paramMap = new HashMap<>();
        headerMap.put("Accept", "application/json");
        paramMap.put("tag", "android");
        // The time value differs on every request, so no two version queries carry the same
        // parameters.
        paramMap.put("time", System.currentTimeMillis() + "");
        // On success the raw body goes to processVersionData. On failure the app goes straight to
        // the main screen, so an unreachable server never blocks startup.
        NetConnectionNew.get("检测版本更新接口", this, "https://app.shop.example/api/v1/client_version", headerMap, paramMap, new NetConnectionNew.SuccessCallback() {
            @Override
            public void onSuccess(String response, int id) {
                processVersionData(response);
            }
        }, new NetConnectionNew.FailCallback() {
            @Override
            public void onFail(Call call, Exception e, int id) {
                handGoToMain();
            }
        });
    }

    private void processVersionData(String response) {
        if (response != null) {
            LatteLogger.e("版本更新接口", response);
        }
        Gson gson = new Gson();
        // If the reply cannot be mapped, or has no version_code, the else branch below opens the
        // main screen.
        versionIGo = gson.fromJson(response, VersionIGoBean.class);
        if (versionIGo != null && versionIGo.getVersion_code() != null) {
            //更新APP
            int cloud_version_code = Integer.parseInt(versionIGo.getVersion_code());
            int local_version_code = Integer.parseInt(Util.getVersionInfo(Latte.getApplicationContext())[0]);
            // An empty url leaves downLoadUrl as it was, so the popup can still appear even though
            // OK will only show an address error.
            if (!TextUtils.isEmpty(versionIGo.getUrl())) {
                downLoadUrl = versionIGo.getUrl();
            }
            if (cloud_version_code > local_version_code) {
                //需要版本更新
                showPopUpdate1(versionIGo);
            } else {
                handGoToMain();
            }


        } else {
            handGoToMain();
        }
    }

    /**
     * A variant of showPopUpdate1 that shows "V" plus the version and a background picked from
     * four images. Its button and dismiss handling are identical.
     */
    private void showPopUpdate(final VersionIGoBean versionIGo) {
        int[] i_array = {R.mipmap.gengxin1, R.mipmap.gengxin2, R.mipmap.gengxin3, R.mipmap.gengxin4};
        final ViewGroup parent = (ViewGroup) findViewById(android.R.id.content);
        View parent1 = parent.getChildAt(0);
        final View popView = View.inflate(this, R.layout.pop_update, null);
        ImageView iv_bg = (ImageView) popView.findViewById(R.id.iv_bg);
        TextView tv_versionName = (TextView) popView.findViewById(R.id.tv_versionName);
        final TextView tv_exit_cancel = (TextView) popView.findViewById(R.id.tv_exit_cancel);
        TextView tv_exit_ok = (TextView) popView.findViewById(R.id.tv_exit_ok);
        tv_versionName.setText("V" + versionIGo.getVersion());
        if (versionIGo.isForce_update()) {
            tv_exit_cancel.setText("退出APP");
        } else {
            tv_exit_cancel.setText("取消");
        }
        DisplayMetrics dm = getResources().getDisplayMetrics();
        int screen = dm.widthPixels;
        int screen1 = dm.heightPixels;
        // The popup covers the whole screen. Being focusable and not touchable outside, it closes
        // only through its buttons or focus handling.
        final PopupWindow popWindow = new PopupWindow(popView, screen, screen1);
        popWindow.setFocusable(true);//可以获取焦点
        popWindow.setOutsideTouchable(false);//在外边不可以点击
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // flagState is written before dismiss() because the dismiss listener runs
                // afterwards and relies on it. OK also starts the permission and download path and
                // shows the loading panel.
                switch (v.getId()) {
                    case R.id.tv_exit_cancel:
                        flagState = "cancel";
                        break;
                    case R.id.tv_exit_ok:
                        flagState = "ok";
                        initRequestPermissions();
                        ll_loading.setVisibility(View.VISIBLE);
                        break;
                }
                popWindow.dismiss();
            }
        };
        popWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Without OK, a forced update finishes the activity and ends the process, so the
                // old version cannot be used. An optional update just continues to the main
                // screen.
                if (!flagState.equals("ok")) {
                    if (versionIGo.isForce_update()) {
                        //强制更新
                        SplashActivity.this.finish();
                        android.os.Process.killProcess(android.os.Process.myPid());
                        System.exit(0);
                    } else {
                        //不强制更新
                        handGoToMain();
                    }
                }

            }
        });
        //展示弹框
        int randomRange = RandomUtil.getRandomRange(i_array.length, 0);
        // The random value is used directly as an index into i_array, so it must lie between 0 and
        // 3.
        iv_bg.setImageResource(i_array[randomRange]);
        tv_exit_cancel.setOnClickListener(listener);
        tv_exit_ok.setOnClickListener(listener);
        popWindow.setBackgroundDrawable(new ColorDrawable(0x90000000));//设置半透明度
        popWindow.showAtLocation(parent1, Gravity.CENTER, 0, 0);
    }

    /**
     * Builds and shows the update popup. The version line is hidden when the version is empty. The
     * content text is replaced only when non-empty; otherwise the layout's own text stays. Showing
     * it again after a denied permission or a failed download gives the user another chance to
     * retry or cancel.
     */
    private void showPopUpdate1(final VersionIGoBean versionIGo) {
        final ViewGroup parent = (ViewGroup) findViewById(android.R.id.content);
        View parent1 = parent.getChildAt(0);
        final View popView = View.inflate(this, R.layout.pop_update1, null);
        final TextView tv_exit_cancel = (TextView) popView.findViewById(R.id.tv_exit_cancel);
        TextView tv_exit_ok = (TextView) popView.findViewById(R.id.tv_exit_ok);
        TextView tv1 = (TextView) popView.findViewById(R.id.tv1);
        TextView tv2 = (TextView) popView.findViewById(R.id.tv2);
        String version = versionIGo.getVersion();
        String content = versionIGo.getContent();
        if (!TextUtils.isEmpty(version)) {
            tv1.setText("版本号：" + version);
            tv1.setVisibility(View.VISIBLE);
        } else {
            tv1.setVisibility(View.GONE);
        }

        if (versionIGo.isForce_update()) {
            // The cancel button's label tells the user whether cancelling exits the app (forced
            // update) or simply skips the update.
            tv_exit_cancel.setText("退出APP");
        } else {
            tv_exit_cancel.setText("取消");
        }
        if (!TextUtils.isEmpty(content)) {
            tv2.setText(content);
        }

        DisplayMetrics dm = getResources().getDisplayMetrics();
        int screen = dm.widthPixels;
        int screen1 = dm.heightPixels;
        final PopupWindow popWindow = new PopupWindow(popView, screen, screen1);
        popWindow.setFocusable(true);//可以获取焦点
        popWindow.setOutsideTouchable(false);//在外边不可以点击
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.tv_exit_cancel:
                        flagState = "cancel";
                        break;
                    case R.id.tv_exit_ok:
                        flagState = "ok";
                        initRequestPermissions();
                        ll_loading.setVisibility(View.VISIBLE);
                        break;
                }
                popWindow.dismiss();
            }
        };
        popWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Same rule as in showPopUpdate: cancelling a forced update ends the process,
                // while cancelling an optional one opens the main screen.
                if (!flagState.equals("ok")) {
                    if (versionIGo.isForce_update()) {
                        //强制更新
                        SplashActivity.this.finish();
                        android.os.Process.killProcess(android.os.Process.myPid());
                        System.exit(0);
                    } else {
                        handGoToMain();
                    }
                }

            }
        });
        //展示弹框
        tv_exit_cancel.setOnClickListener(listener);
        tv_exit_ok.setOnClickListener(listener);
        popWindow.setBackgroundDrawable(new ColorDrawable(0x90000000));//设置半透明度
        popWindow.showAtLocation(parent1, Gravity.CENTER, 0, 0);
    }

    /**
     * 申请动态权限
     */
    private static final int REQUEST_CODE = 5001;

    private void initRequestPermissions() {
        String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
        // Above LOLLIPOP, the permission is checked first. If it is missing, the system dialog
        // opens and the download waits for onRequestPermissionsResult; if it is granted, the
        // download starts right away, just as on older versions.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
            //判断是否有权限 有：返回0，开启下载 没有：返回-1，则申请权限
            int granted = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (granted != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, permissions,
                        REQUEST_CODE);
            } else {
                //开启下载
                downloadTask();
                return;
            }
        } else {
            //开启下载
            downloadTask();
            return;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_CODE) {
            // Only one permission was requested, so only the first result matters. An empty array,
            // which is what a cancelled request gives, counts as a denial.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                //用户成功同意了读取存储卡权限
                downloadTask();
            } else {
                show("你拒绝了文件读取权限，所以不能进行文件缓冲操作");
                //再次弹出更新框：可重试，或按取消的规则进入首页/退出
                ll_loading.setVisibility(View.GONE);
                flagState = "cancel";
                showPopUpdate1(versionIGo);
            }
        }
    }

    /**
     * 下载任务
     */
    private void downloadTask() {
        if (downLoadUrl == null) {
            show("下载地址异常，请联系技术人员");
            return;
        }
        // The file name is fixed, so the target is, for example, "<external
        // storage>/IGoDownload/IGo_.apk". apkPath deletes earlier files in that folder before the
        // download starts.
        FileDownloader.getImpl().create(downLoadUrl)
                .setPath(apkPath() + File.separator + "IGo" + "_" + ".apk")
                .setListener(new FileDownloadLargeFileListener() {
                    @Override
                    protected void pending(BaseDownloadTask task, long soFarBytes, long totalBytes) {
                        LatteLogger.e("pending", "pending");
                    }

                    @Override
                    protected void paused(BaseDownloadTask task, long soFarBytes, long totalBytes) {
                        LatteLogger.e("paused", "paused");
                    }

                    @Override
                    protected void error(BaseDownloadTask task, Throwable e) {
                        // The failure message is shown first. If the activity is already
                        // finishing, the popup is not shown again; otherwise the panel is hidden
                        // and the user can retry or cancel.
                        show("更新失败");
                        //页面已关闭时不再弹出更新框
                        if (isFinishing()) {
                            return;
                        }
                        ll_loading.setVisibility(View.GONE);
                        flagState = "cancel";
                        showPopUpdate1(versionIGo);
                    }

                    @Override
                    protected void progress(BaseDownloadTask task, long soFarBytes, long totalBytes) {
                        //显示下载进度
                        long l = soFarBytes * 100 / totalBytes;
                        LatteLogger.e("progress", "progress----" + l);
                        tv_filename.setText(task.getFilename());
                        long down = soFarBytes / 1024 / 1024;
                        long total = totalBytes / 1024 / 1024;
                        // Megabyte values are truncated, so a file under 1 MB shows as 0MB.
                        tv_speed.setText("更新进度: " + down + "MB/" + total + "MB" + "(" + ((int) l) + "%)");
                        progressBar.setProgress((int) l);
                    }

                    @Override
                    protected void warn(BaseDownloadTask task) {
                        LatteLogger.e("warn", "warn--:在下载队列中(正在等待/正在下载)已经存在相同下载连接与相同存储路径的任务");
                    }

                    @Override
                    protected void completed(BaseDownloadTask task) {
                        LatteLogger.e("completed", "completed----------" + task.getPath());
                        // The bar is set to 100 before the installer opens. The installer gets the
                        // path the downloader actually wrote, and then the loading panel is
                        // hidden.
                        tv_speed.setText("更新进度:100% / 100%");
                        progressBar.setProgress(100);
                        installAPK(task.getPath());
                        ll_loading.setVisibility(View.GONE);
                    }
                }).start();
    }

    /**
     * If external storage is mounted, this makes sure the IGoDownload folder exists. If the folder
     * is already there, it deletes the regular files in it, but not subfolders, and returns the
     * folder's absolute path. If storage is not mounted, it returns null.
     */
    private String apkPath() {
        String path = null;
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            File sdCardDir = new File(Environment.getExternalStorageDirectory().toString() + File.separator + "IGoDownload");
            if (!sdCardDir.exists() || !sdCardDir.isDirectory()) {
                // mkdir creates only this last folder level; its parent is the external storage
                // root.
                sdCardDir.mkdir();
            } else {

                File[] files = sdCardDir.listFiles();

                for (File file : files) {
                    if (file.isFile())
                        file.delete();
                }
            }
            path = sdCardDir.getAbsolutePath();

        }
        return path;
    }

    private void installAPK(String path) {
        //先判断文件是否成功下载
        File file = new File(path);
        // The check matters because a finished task may still have no file at the path. In that
        // case the user sees an install failure instead of an installer intent.
        if (!file.exists()) {
            show("安装失败");
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // NEW_TASK starts the installer in its own task, apart from the splash.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Uri data;
        // From Android N on, a file Uri cannot be given to another app. A content Uri from the
        // FileProvider authority, plus a read grant, lets the installer open the APK. Older
        // versions use the plain file Uri.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            //通过FileProvider创建一个content类型的Uri
            data = FileProvider.getUriForFile(this,
                    "com.brinebex.app.apkprovider", file);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            data = Uri.fromFile(file);
        }
        // The APK MIME type makes the system route the intent to the package installer.
        intent.setDataAndType(data, "application/vnd.android.package-archive");
        startActivity(intent);
    }


}
