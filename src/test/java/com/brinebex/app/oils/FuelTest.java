package com.brinebex.app.oils;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.brinebex.app.AppTest;
import com.brinebex.app.R;
import com.brinebex.app.activities.proxy.MainActivity;
import com.brinebex.app.delegates.oils.MainOilsDelegate;
import com.brinebex.app.delegates.oils.oillist.OilListDelegate1;
import com.brinebex.app.latte.ConfigType;
import com.brinebex.app.latte.Latte;
import com.brinebex.app.ui.MyGridView;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;

import static org.robolectric.Shadows.shadowOf;

/** The fuel hub's jobs, from the home tab's "加油" icon into MainOilsDelegate. */
public abstract class FuelTest extends AppTest {
    private final List<Runnable> frontStops = new ArrayList<>();

    /** Grants the location permission and, with a position, gives the phone that GPS fix. */
    protected static void locateAt(Double lat, Double lng) {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        if (lat != null) {
            Location location = new Location(LocationManager.GPS_PROVIDER);
            location.setLatitude(lat);
            location.setLongitude(lng);
            location.setTime(System.currentTimeMillis());
            shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
        }
    }

    /** Installs an app of this package on the phone (e.g. a map app). */
    protected static void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    /** Opens the main screen and taps the home tab's "加油" icon. */
    protected static MainOilsDelegate enterHub() throws Exception {
        MainActivity main = openMain();
        waitFor(() -> find(main.getWindow().getDecorView(), "加油") != null);
        tap(find(main.getWindow().getDecorView(), "加油"));
        return page(main, MainOilsDelegate.class);
    }

    /** Enters the fuel hub and waits for the station list. */
    protected static MainOilsDelegate openHub() throws Exception {
        MainOilsDelegate hub = enterHub();
        waitFor(() -> rows(hub).size() > 0);
        return hub;
    }

    /**
     * Puts a front between the app and the server that holds back each request whose path and
     * query contain this text until the latch is counted down: an answer that comes late.
     */
    protected CountDownLatch holdBack(String part) throws IOException {
        String server = Latte.getConfiguration(ConfigType.API_HOST);
        CountDownLatch release = new CountDownLatch(1);
        HttpServer front = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        front.setExecutor(Executors.newCachedThreadPool());
        front.createContext("/", ex -> {
            try {
                if (ex.getRequestURI().toString().contains(part)) {
                    release.await();
                }
                HttpURLConnection c = (HttpURLConnection) new URL(server + ex.getRequestURI()).openConnection();
                c.setRequestMethod(ex.getRequestMethod());
                ex.getRequestHeaders().forEach((k, v) -> c.setRequestProperty(k, v.get(0)));
                InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
                byte[] body = in == null ? new byte[0] : in.readAllBytes();
                ex.sendResponseHeaders(c.getResponseCode(), body.length == 0 ? -1 : body.length);
                ex.getResponseBody().write(body);
            } catch (InterruptedException e) {
                ex.sendResponseHeaders(503, -1);
            }
            ex.close();
        });
        front.start();
        frontStops.add(() -> {
            release.countDown();
            front.stop(0);
        });
        Latte.getConfigurator().withApiHost("http://127.0.0.1:" + front.getAddress().getPort());
        return release;
    }

    @After
    public void stopFronts() {
        frontStops.forEach(Runnable::run);
    }

    /** The address of the in-process server, as the app's requests reach it (host:port). */
    protected static String serverHost() {
        return Latte.<String>getConfiguration(ConfigType.API_HOST).replace("http://", "");
    }

    /** Taps the view, or the nearest of its parents that takes taps. */
    protected static void tap(View v) {
        while (!v.hasOnClickListeners()) {
            v = (View) v.getParent();
        }
        v.performClick();
    }

    /** Taps the hub's bottom bar at this position (0 stations, 1 orders, 2 recharge). */
    protected static void tapHubTab(MainOilsDelegate hub, int position) {
        MyGridView bar = hub.getView().findViewById(R.id.gv_bottomBar);
        bar.performItemClick(bar.getChildAt(position), position, position);
    }

    /** Taps the item at this position of a list or grid. */
    protected static void tapItem(AdapterView<?> list, int position) {
        frame();
        if (list.getChildCount() == 0) {
            // 弹窗里的列表这里不排版：按屏宽排一次
            list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            list.layout(0, 0, 720, list.getMeasuredHeight());
        }
        list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position, position);
    }

    /** Runs the main looper for a frame, so that changed views are laid out. */
    protected static void frame() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    /** The station list's row views, as laid out. */
    protected static List<View> rowViews(MainOilsDelegate hub) {
        RecyclerView rv = hub.findChildFragment(OilListDelegate1.class).getView().findViewById(R.id.rv_station1);
        frame();
        List<View> out = new ArrayList<>();
        for (int i = 0; i < rv.getChildCount(); i++) {
            out.add(rv.getChildAt(i));
        }
        return out;
    }

    /** The station rows on screen, as their names. */
    protected static List<String> rows(MainOilsDelegate hub) {
        List<String> out = new ArrayList<>();
        for (View row : rowViews(hub)) {
            out.add(((TextView) row.findViewById(R.id.tv_name)).getText().toString());
        }
        return out;
    }

    /** Pulls the content of a refresh layout down (refresh) or, scrolled to its end, up (load more). */
    protected static void pull(SmartRefreshLayout layout, boolean up) {
        View content = layout.getChildAt(0);
        if (up) {
            content.scrollTo(0, ((ViewGroup) content).getChildAt(0).getHeight());
        }
        float y0 = 600, y1 = up ? 100 : 1100;
        long t = SystemClock.uptimeMillis();
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, y0, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, (y0 + y1) / 2, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 100, y1, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, 100, y1, 0));
    }

    /** The seed user with this mobile, as the server holds it. */
    protected JSONObject user(String mobile) {
        for (Object o : server.users) {
            if (((JSONObject) o).getString("mobile").equals(mobile)) {
                return (JSONObject) o;
            }
        }
        return null;
    }

    /** The last row of a server table. */
    protected JSONObject last(String table) {
        return server.table(table).getJSONObject(server.table(table).size() - 1);
    }

    /** The first shown view whose text is this. */
    protected static View find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
