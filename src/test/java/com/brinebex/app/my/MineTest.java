package com.brinebex.app.my;

import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

import com.brinebex.app.AppTest;
import com.brinebex.app.activities.proxy.MainActivity;
import com.brinebex.app.delegates.main.my.MyDelegate;
import com.brinebex.app.utils.SharedPreferencesUtil;

import org.robolectric.shadows.ShadowToast;

/** The steps of the mine tab's tests: open the tab as a seed user, wait for a page, a text, a toast. */
abstract class MineTest extends AppTest {
    MainActivity main;

    /** Starts the app, logs in as this seed user and opens the mine tab once its profile is shown. */
    MyDelegate openMine(String mobile) throws Exception {
        main = openMain();
        loginAs(mobile);
        tapTab(main, 3);
        MyDelegate my = page(main, MyDelegate.class);
        String code = SharedPreferencesUtil.getString(main, "invitation_code");
        waitFor(() -> texts(my.getView()).contains(code));
        return my;
    }

    /** Waits until the page shows this text. */
    static void waitText(Fragment page, String text) throws Exception {
        waitFor(() -> texts(page.getView()).contains(text));
    }

    /** Waits for a toast with this text (shown since the last call). */
    static void waitToast(String text) throws Exception {
        waitFor(() -> ShadowToast.showedToast(text));
        ShadowToast.reset();
    }

    static <T extends View> T view(Fragment page, int id) {
        return page.getView().findViewById(id);
    }

    /** Pulls the page down by 200dp (refresh) or, with a negative distance, up (load more). */
    static void pull(View refresh, int dp) {
        float y = refresh.getHeight() / 2f, dy = dp * refresh.getResources().getDisplayMetrics().density;
        refresh.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, y, 0));
        refresh.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 10, y + dy / 2, 0));
        refresh.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 10, y + dy, 0));
    }

    /** Taps the row at this position of a RecyclerView. */
    static void tapRow(RecyclerView rv, int position) throws Exception {
        waitFor(() -> rv.findViewHolderForAdapterPosition(position) != null);
        rv.findViewHolderForAdapterPosition(position).itemView.performClick();
    }
}
