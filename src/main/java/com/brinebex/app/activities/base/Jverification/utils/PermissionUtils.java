/*
 * Checks and requests runtime permissions, builder style. permission expands group names into
 * concrete permissions, callback stores the listener, and request checks each permission against
 * the application context. Only the permissions not yet granted are asked for, through a headless
 * RequestFragment added to the foreground FragmentActivity. The fragment asks in onCreate, removes
 * itself when the result arrives, and then calls onGranted or onDenied. callback must be set
 * before request, because every path of request ends in a call to it.
 */
package com.brinebex.app.activities.base.Jverification.utils;

import android.app.Activity;
import android.arch.lifecycle.Lifecycle;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;

import com.brinebex.app.latte.ConfigType;
import com.brinebex.app.latte.Latte;
import com.brinebex.app.utils.ActivityStack;

import java.util.ArrayList;
import java.util.List;

/**
 * 运行时权限：permission(权限组...).callback(...).request()。
 * 都已授予时直接回调 onGranted；否则通过当前 Activity 上一个无界面的 Fragment 申请，结果回调 onGranted / onDenied。
 */
public final class PermissionUtils {

    public interface SimpleCallback {
        void onGranted();

        void onDenied();
    }

    private static final String TAG_FRAGMENT = "PermissionUtils.Request";

    private final List<String> permissions = new ArrayList<>();
    private SimpleCallback callback;

    /**
     * LOCATION expands to fine and coarse location, and PHONE to read phone state. Any other
     * string is added as it is, so single permission names work too.
     */
    private PermissionUtils(String... groups) {
        for (String group : groups) {
            switch (group) {
                case "android.permission-group.LOCATION":
                    permissions.add(android.Manifest.permission.ACCESS_FINE_LOCATION);
                    permissions.add(android.Manifest.permission.ACCESS_COARSE_LOCATION);
                    break;
                case "android.permission-group.PHONE":
                    permissions.add(android.Manifest.permission.READ_PHONE_STATE);
                    break;
                default:
                    permissions.add(group);
                    break;
            }
        }
    }

    public static PermissionUtils permission(String... groups) {
        return new PermissionUtils(groups);
    }

    public PermissionUtils callback(SimpleCallback callback) {
        this.callback = callback;
        return this;
    }

    public void request() {
        Context context = Latte.getApplicationContext();
        List<String> denied = new ArrayList<>();
        for (String permission : permissions) {
            // Checked against the application context, so no activity is needed here. An empty
            // permission list reports onGranted at once.
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                denied.add(permission);
            }
        }
        if (denied.isEmpty()) {
            callback.onGranted();
            return;
        }
        // With no usable activity nothing is asked for, and the caller gets onDenied.
        FragmentActivity activity = topActivity();
        if (activity == null) {
            callback.onDenied();
            return;
        }
        RequestFragment fragment = new RequestFragment();
        fragment.permissions = denied.toArray(new String[0]);
        fragment.callback = callback;
        // commitAllowingStateLoss lets the fragment be added even after the activity has saved its
        // state. The request itself starts once the fragment is created.
        activity.getSupportFragmentManager().beginTransaction().add(fragment, TAG_FRAGMENT).commitAllowingStateLoss();
    }

    /**
     * 当前显示的 Activity：ActivityStack 栈顶，若它不在前台则用 Latte 里登记的 Activity
     */
    private static FragmentActivity topActivity() {
        Activity top = ActivityStack.getInstance().currentActivity();
        Activity configured = Latte.getConfiguration(ConfigType.ACTIVITY);
        // Falls back to the activity configured in Latte when the stack top is not a
        // FragmentActivity, or when the top is not started but the configured one is. A finishing
        // result gives null.
        if (!(top instanceof FragmentActivity) || (!isStarted(top) && isStarted(configured))) {
            top = configured;
        }
        return top instanceof FragmentActivity && !top.isFinishing() ? (FragmentActivity) top : null;
    }

    private static boolean isStarted(Activity activity) {
        // Started means not finishing and a lifecycle at least STARTED. A null or a
        // non-FragmentActivity is never started.
        return activity instanceof FragmentActivity && !activity.isFinishing()
                && ((FragmentActivity) activity).getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED);
    }

    /**
     * 无界面的 Fragment，只负责申请权限并接收结果
     */
    public static class RequestFragment extends Fragment {

        /**
         * Set by request before the fragment is added. These plain fields are empty when the
         * system recreates the fragment, which onCreate checks.
         */
        String[] permissions;
        SimpleCallback callback;

        @Override
        public void onCreate(@Nullable Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            if (permissions == null) {
                // 进程被回收后重建：没有要申请的权限，也没有回调
                getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
                return;
            }
            // The request code is fixed at 1 and is not checked in the result, because this
            // fragment makes only this one request.
            requestPermissions(permissions, 1);
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
            // An empty result array counts as denied, and a single denied entry makes the whole
            // request denied.
            boolean granted = grantResults.length > 0;
            for (int result : grantResults) {
                if (result != PackageManager.PERMISSION_GRANTED) {
                    granted = false;
                }
            }
            // The fragment is removed before the callback runs, so no request leaves a fragment
            // behind.
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            if (granted) {
                callback.onGranted();
            } else {
                callback.onDenied();
            }
        }
    }
}
