package com.brinebex.app.home;

import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.TextView;

import com.brinebex.app.AppTest;
import com.brinebex.app.R;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Steps of a user on the home tab, the categories and the search: taps on texts, list items, pulls. */
abstract class HomeAreaTest extends AppTest {

    /** Taps the shown view with this text (or its clickable parent). */
    static void tap(View root, String text) {
        View v = find(root, text);
        if (v == null) {
            fail("no " + text + " on screen");
        }
        while (!v.isClickable() && !(v.getParent() instanceof AdapterView)) {
            v = (View) v.getParent();
        }
        if (v.getParent() instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) v.getParent();
            int position = list.getPositionForView(v);
            list.performItemClick(v, position, list.getItemIdAtPosition(position));
        } else {
            v.performClick();
        }
    }

    static View find(View v, String text) {
        if (v.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = find(((ViewGroup) v).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Number of items in the goods grid (gv_goods) of this page. */
    static int goods(Fragment page) {
        AdapterView<?> grid = page.getView().findViewById(R.id.gv_goods);
        return grid.getAdapter() == null ? 0 : grid.getAdapter().getCount();
    }

    /** The address that this web page's web view loaded last. */
    static String loaded(Fragment web) {
        return shadowOf((WebView) web.getView().findViewById(R.id.x5webview)).getLastLoadedUrl();
    }

    /** Taps the picture of this page (0-based) of a banner. */
    static void tapBanner(View banner, int position) {
        ViewPager pager = (ViewPager) ((ViewGroup) banner).getChildAt(0);
        pager.setCurrentItem(position, false);
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
                pager.getChildAt(i).performClick();
                return;
            }
        }
        fail("banner page " + position + " not shown");
    }

    /** Pulls the list down at its top (refresh) or up at its bottom (load more). */
    static void pull(Fragment page, boolean down) {
        SmartRefreshLayout refresh = page.getView().findViewById(R.id.refresh);
        View content = refresh.getChildAt(0);
        content.scrollTo(0, down ? 0 : Integer.MAX_VALUE / 2);
        float y = refresh.getHeight() / 2f, dy = down ? 300 : -300;
        long t = SystemClock.uptimeMillis();
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        float[] ys = {y, y + dy / 2, y + dy, y + dy};
        for (int i = 0; i < actions.length; i++) {
            MotionEvent e = MotionEvent.obtain(t, t + i * 20, actions[i], 100, ys[i], 0);
            refresh.dispatchTouchEvent(e);
            e.recycle();
        }
    }
}
