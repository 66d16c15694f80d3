/*
 * Base for the app's activities. Each subclass supplies a layout id, a dark status-bar flag and a
 * one-time init hook. onCreate removes the title bar, sets the layout, measures the screen, makes
 * the status bar translucent and registers the activity in ActivityStack. onResume then runs
 * initParams only on the first resume after creation and applies the status-bar mode on every
 * resume. Helpers cover a reusable loading dialog, navigation, hiding the keyboard and toasts.
 */
package com.brinebex.app.activities.base;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.brinebex.app.R;
import com.brinebex.app.activities.base.Jverification.LoginJverificationActivity;
import com.brinebex.app.ui.Loading_view;
import com.brinebex.app.utils.ActivityStack;
import com.brinebex.app.utils.SharedPreferencesUtil;
import com.brinebex.app.utils.ToastUtil;
import com.brinebex.app.utils.Util;

import es.dmoral.toasty.Toasty;

public abstract class BaseActivity extends FragmentActivity {
    /**
     * Both screen sizes are filled in onCreate from Util and stay 0 until then.
     */
    public int screenWidth;// 屏幕宽度
    public int screenHeight;
    /**
     * True only between onCreate and the first onResume, so initParams runs once per creation and
     * not when the user returns from another activity.
     */
    private boolean isCreate = false;
    public InputMethodManager imm;

    public Loading_view loading;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature must be called before any content is set, so it comes before
        // super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        isCreate = true;
        screenWidth = Util.getScreenWidth(this);
        screenHeight = Util.getScreenHeight(this);
        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // 将当前activity添加到工具类ActivityStack
        ActivityStack.getInstance().addActivity(this);
    }

    @Override
    protected void onResume() {// 界面显示时走
        if (isCreate) {// false：onResume为createActivity到下一个activity时到返回这个create到activity//true：onResume为第一次进入时到onCreate后面
            // 第一次进入时isCreate为true,直接走以下流程
            isCreate = false;
            // Runs before super.onResume, after the layout from getLayoutId has been set in
            // onCreate, so subclasses can find their views here.
            initParams();
        }
        super.onResume();
        // Called on every resume, so the subclass's setIsDark choice is applied again after
        // another screen has changed the status bar.
        Util.setStatusBarMode(this, setIsDark());
    }

    /**
     * 开启弹窗
     */
    public void loadProcess() {
        // The dialog is created once and reused. A call while it is already showing does nothing.
        if(loading == null){
            loading = new Loading_view(this, R.style.CustomDialog);
            loading.show();
        }else if(!loading.isShowing()){
            loading.show();
        }

    }

    /**
     * 关闭弹窗
     */
    public void dismissLoadProcess() {
        if (loading != null) {
            // The instance is kept, so a later loadProcess shows the same dialog again.
            loading.dismiss();
        }
    }

    @Override
    protected void onPause() {// 被覆盖时候走
        super.onPause();
    }

    /**
     * 不带Bundle的页面跳转
     *
     * @param clazz
     */
    public void goToNextAty(Class<?> clazz) {
        Intent intent = new Intent(this, clazz);
        startActivity(intent);
    }

    /**
     * 传string的跳转
     *
     * @param clazz
     * @param to_where
     * @param to_what
     */
    public void goToNextAty(Class<?> clazz, String to_where, String to_what) {
        Intent intent = new Intent(this, clazz);
        // The value is stored under the key to_where, and the target reads it with
        // getStringExtra(to_where).
        intent.putExtra(to_where, to_what);
        startActivity(intent);
    }

    /**
     * 隐藏键盘
     */
    public void hideKey(View view) {
        // imm is set in onCreate, so this must not be called before then.
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0); //隐藏键盘
    }

    /**
     * 吐丝弹窗
     */
    public void show(String str) {
        ToastUtil.showShortToast(str);
    }

    /**
     * 成功弹窗
     *
     * @param str
     */
    public void showSuccess(String str) {
        Toasty.success(this, str, Toast.LENGTH_SHORT, true).show();
    }

    /**
     * 错误弹窗
     *
     * @param str
     */
    public void showError(String str) {
        Toasty.error(this, str, Toast.LENGTH_SHORT, true).show();
    }

    /**
     * 信息弹窗
     *
     * @param str
     */
    public void showInfo(String str) {
        Toasty.info(this, str, Toast.LENGTH_SHORT, true).show();
    }

    /**
     * 警告弹窗
     *
     * @param str
     */
    public void showWarning(String str) {
        Toasty.warning(this, str, Toast.LENGTH_SHORT, true).show();
    }

    /**
     * 自定标题icon背景颜色弹窗
     *
     * @param str  内容
     * @param icon icon
     * @param tint 内容背景颜色
     */
    public void showCustom(@NonNull CharSequence str, Drawable icon, @ColorInt int tint, @ColorInt int textColor, int duration, boolean withIcon, boolean shouldTint) {
        // Sets a global Toasty font loaded from assets and turns off queueing, shows the toast,
        // then resets the config so other toasts use the defaults again.
        Toasty.Config.getInstance().setToastTypeface(Typeface.createFromAsset(getAssets(), "PCap Terminal.otf")).allowQueue(false).apply();
        Toasty.custom(this, str, icon, tint, textColor, duration, withIcon, shouldTint).show();
        Toasty.Config.reset();
    }
    public void showMsg401() {
        // Clears the saved login and opens the login screen; the current activity is left open
        // under it.
        SharedPreferencesUtil.clearlogin(this);
        goToNextAty(LoginJverificationActivity.class);
    }

    /**
     * Layout resource passed to setContentView in onCreate.
     */
    protected abstract int getLayoutId();

    /**
     * Passed to Util.setStatusBarMode on each resume.
     */
    public abstract boolean setIsDark();

    /**
     * One-time setup hook, called from the first onResume after onCreate.
     */
    protected abstract void initParams();
}
