package com.brinebex.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.brinebex.app.activities.proxy.MainActivity;
import com.brinebex.app.latte.ConfigType;
import com.brinebex.app.latte.Latte;
import com.brinebex.app.ui.MyGridView;
import com.brinebex.app.utils.SharedPreferencesUtil;
import com.brinebex.server.ApiServer;

import me.yokeyword.fragmentation.SupportFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * The app's host here: runs the app under Robolectric against a fresh in-process stubs/server,
 * opens the activities that the app starts, and shows what is on screen.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    private static final List<ActivityController<? extends Activity>> OPENED = new ArrayList<>();
    protected ApiServer server;

    @Before
    public void startServer() throws Exception {
        server = new ApiServer();
        Latte.getConfigurator().withApiHost(server.start(0));
    }

    @After
    public void stopServer() {
        // 测试结束如同进程结束，销毁打开的 Activity（Robolectric 不做）：它们的计时器、权限请求等不会漏到下一个测试
        for (ActivityController<? extends Activity> opened : OPENED) {
            opened.close();
        }
        OPENED.clear();
        server.stop();
    }

    /**
     * Runs the main looper, 50 ms of the app's clock a step, until the condition holds (the server
     * answers on other threads).
     */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(5);
        }
    }

    /** Runs the main looper for a while of real time, so that pending answers arrive. */
    protected static void settle(long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        waitFor(() -> System.currentTimeMillis() > end);
    }

    /** Runs this step with the server out of reach (its requests fail), then points the app back at it. */
    protected static void offline(Runnable step) throws Exception {
        String host = Latte.getConfiguration(ConfigType.API_HOST);
        Latte.getConfigurator().withApiHost("http://127.0.0.1:1");
        step.run();
        settle(1000);
        Latte.getConfigurator().withApiHost(host);
    }

    /** Starts the app as the launcher does. */
    protected static Activity launch() {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(RuntimeEnvironment.getApplication(), "com.brinebex.app.activities.base.SplashActivity");
        return open(com.brinebex.app.activities.base.SplashActivity.class, intent);
    }

    /** Opens the activity that the app started last, as the system would. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T follow(Class<T> expected) throws Exception {
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
        if (!expected.isAssignableFrom(cls)) {
            fail("started " + cls.getName());
        }
        return open(cls, intent);
    }

    private static <T extends Activity> T open(Class<T> cls, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(cls, intent).setup();
        OPENED.add(controller);
        return controller.get();
    }

    /** Starts the app and opens the main screen that the splash opens. */
    protected static MainActivity openMain() throws Exception {
        launch();
        return follow(MainActivity.class);
    }

    /** Stores what a login of this seed user stores (its token, id, mobile and invitation code). */
    protected void loginAs(String mobile) {
        Context ctx = RuntimeEnvironment.getApplication();
        JSONObject user = null;
        for (Object o : server.users) {
            if (((JSONObject) o).getString("mobile").equals(mobile)) {
                user = (JSONObject) o;
            }
        }
        SharedPreferencesUtil.putString(ctx, "Token", server.tokenOf(mobile));
        SharedPreferencesUtil.putString(ctx, "id", user.getString("id"));
        SharedPreferencesUtil.putString(ctx, "mobile", mobile);
        SharedPreferencesUtil.putString(ctx, "invitation_code", user.getString("invitation_code"));
    }

    /** Taps the bottom bar of the main screen at this position (0 home, 1 category, 2 cart, 3 mine). */
    protected static void tapTab(MainActivity main, int position) {
        MyGridView bar = main.findViewById(R.id.gv_bottomBar);
        bar.performItemClick(bar.getChildAt(position), position, position);
    }

    /** Presses back; a page that closes itself with pop() is gone once the looper has run. */
    protected static void back(Activity activity) {
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Closes the page as its back arrow does (pop() is carried out after the call, as in the library). */
    protected static void close(SupportFragment page) {
        page.pop();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits until a fragment of this class is shown anywhere in the activity and laid out, and answers it. */
    protected static <T extends Fragment> T page(FragmentActivity activity, Class<T> cls) throws Exception {
        waitFor(() -> {
            T f = find(activity.getSupportFragmentManager().getFragments(), cls);
            return f != null && f.getView() != null && f.getView().isLaidOut();
        });
        return find(activity.getSupportFragmentManager().getFragments(), cls);
    }

    @SuppressWarnings("unchecked")
    private static <T extends Fragment> T find(List<Fragment> fragments, Class<T> cls) {
        for (Fragment f : fragments) {
            if (f.isAdded() && !f.isHidden()) {
                if (cls.isInstance(f)) {
                    return (T) f;
                }
                T child = find(f.getChildFragmentManager().getFragments(), cls);
                if (child != null) {
                    return child;
                }
            }
        }
        return null;
    }

    /** The texts of the shown TextViews, in screen order. */
    protected static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        if (view.getVisibility() != View.VISIBLE) {
            return out;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out;
    }

    /** Draws the activity's window into a PNG (under @GraphicsMode(NATIVE)). */
    protected static void screenshot(Activity activity, File png) throws Exception {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
