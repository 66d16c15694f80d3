/*
 * Builds each page's root view from setLayout, either inflating a layout id or using a given view,
 * then hands it to onBindView. It also keeps a reusable loading dialog, toast helpers and activity
 * launchers, and a 401 handler that clears the login and opens the login screen.
 */
package com.brinebex.app.delegates;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.brinebex.app.R;
import com.brinebex.app.activities.base.Jverification.LoginJverificationActivity;
import com.brinebex.app.ui.Loading_view;
import com.brinebex.app.utils.SharedPreferencesUtil;
import com.brinebex.app.utils.ToastUtil;
import com.brinebex.app.utils.Util;

import es.dmoral.toasty.Toasty;
import me.yokeyword.fragmentation.SupportFragment;

/**
 * 所有页面的基类：setLayout() 给出布局（布局id或View），onBindView() 绑定控件。
 */
public abstract class LatterDelegate extends SupportFragment {
    protected View rootView;
    protected int screenWidth;// 屏幕宽度
    private Loading_view loading;

    public abstract Object setLayout();

    public abstract void onBindView(@Nullable Bundle savedInstanceState, View rootView);

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Any return type other than Integer or View throws here, before onBindView runs.
        Object layout = setLayout();
        if (layout instanceof Integer) {
            // attachToRoot is false because the fragment manager adds the returned view to its
            // container.
            rootView = inflater.inflate((Integer) layout, container, false);
        } else if (layout instanceof View) {
            rootView = (View) layout;
        } else {
            throw new ClassCastException("setLayout() must return an int or a View");
        }
        // screenWidth is set before onBindView, so subclasses can use it while binding.
        screenWidth = Util.getScreenWidth(_mActivity);
        onBindView(savedInstanceState, rootView);
        return rootView;
    }

    /**
     * 开启弹窗
     */
    public void loadProcess() {
        // One dialog is created lazily and reused, and it is shown only when not already showing,
        // so repeated calls never stack dialogs.
        if (loading == null) {
            loading = new Loading_view(_mActivity, R.style.CustomDialog);
        }
        if (!loading.isShowing()) {
            loading.show();
        }
    }

    /**
     * 关闭弹窗
     */
    public void dismissLoadProcess() {
        // Does nothing if loadProcess was never called.
        if (loading != null) {
            loading.dismiss();
        }
    }

    public void show(String str) {
        ToastUtil.showShortToast(str);
    }

    public void showError(String str) {
        Toasty.error(_mActivity, str, Toast.LENGTH_SHORT, true).show();
    }

    /**
     * 清除登录信息并打开登录页
     */
    public void showMsg401() {
        SharedPreferencesUtil.clearlogin(_mActivity);
        // The login screen opens as a new activity on top; the current page stays where it is.
        goToNextAty(LoginJverificationActivity.class);
    }

    public void goToNextAty(Class<?> clazz) {
        startActivity(new Intent(_mActivity, clazz));
    }

    public void goToNextAty(Class<?> clazz, String to_where, int to_what) {
        Intent intent = new Intent(_mActivity, clazz);
        // The int travels as an extra under the key named by to_where.
        intent.putExtra(to_where, to_what);
        startActivity(intent);
    }
}
