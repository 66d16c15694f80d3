/*
 * Drives the mine tab of a logged-in user through three pages it opens: the notifications list,
 * the feedback form and the settings page with its log-out. Each step clicks a view on the mine
 * page, follows into the started activity, then checks both the screen and the rows the test
 * server now holds. Log-out comes last because it clears the stored token, and the final tab taps
 * depend on that to land on the login screen.
 */
package com.brinebex.app.account;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.brinebex.app.AppTest;
import com.brinebex.app.R;
import com.brinebex.app.activities.base.Jverification.LoginJverificationActivity;
import com.brinebex.app.activities.base.NewsActivity;
import com.brinebex.app.activities.base.SettingActivity;
import com.brinebex.app.activities.base.YiJianActivity;
import com.brinebex.app.activities.proxy.MainActivity;
import com.brinebex.app.delegates.main.my.MyDelegate;
import com.brinebex.app.utils.SharedPreferencesUtil;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The three pages that the mine tab opens by class: notifications, feedback, settings. */
public class MinePagesTest extends AppTest {
    /**
     * Application context, used only to read the stored token after log-out.
     */
    private final Context ctx = RuntimeEnvironment.getApplication();

    @Test
    public void notificationsFeedbackAndLogOut() throws Exception {
        // The checks below expect this phone number to be user_id 1 on the server.
        loginAs("13800000001");
        MainActivity main = openMain();
        // Tab index 3 is the mine tab, whose page is MyDelegate.
        tapTab(main, 3);
        MyDelegate mine = page(main, MyDelegate.class);

        // 消息：新的在前，看过即全部已读
        mine.getView().findViewById(R.id.iv_news).performClick();
        NewsActivity news = follow(NewsActivity.class);
        // The notification icon passes an int extra named news; the 0 default would show if it
        // were missing.
        assertEquals(1, news.getIntent().getIntExtra("news", 0));
        ListView list = news.findViewById(R.id.listview);
        // Three notifications belong to this user, and the first row must be the newest, titled
        // 收益到账.
        waitFor(() -> list.getAdapter().getCount() == 3);
        assertEquals("收益到账", ((JSONObject) list.getAdapter().getItem(0)).getString("title"));
        // Opening the list marks every notification of user 1 as read on the server; unread()
        // counts what is left.
        waitFor(() -> unread(1) == 0);
        news.findViewById(R.id.iv_back).performClick();
        // Back finishes the activity itself rather than popping a fragment.
        assertTrue(news.isFinishing());

        // 意见反馈（客服中心）
        RecyclerView tools = mine.getView().findViewById(R.id.rv_tool);
        // Position 7 of the tool grid is the feedback entry; its view holder exists only after the
        // grid is laid out, hence the wait.
        waitFor(() -> tools.findViewHolderForAdapterPosition(7) != null);
        tools.findViewHolderForAdapterPosition(7).itemView.performClick();
        YiJianActivity feedback = follow(YiJianActivity.class);
        // Empty content is rejected with a toast before any request is sent.
        feedback.findViewById(R.id.tv_submit).performClick();
        assertEquals("请输入反馈内容", ShadowToast.getTextOfLatestToast());
        ((TextView) feedback.findViewById(R.id.et_content)).setText("加油站能再多一些吗");
        feedback.findViewById(R.id.tv_submit).performClick();
        // A successful send both finishes the page and shows the thanks toast, so waiting on
        // finishing means the request has returned.
        waitFor(feedback::isFinishing);
        assertEquals("感谢您的反馈！", ShadowToast.getTextOfLatestToast());
        // Row 0 is read, so the feedbacks table must be empty before this send.
        JSONObject sent = server.table("feedbacks").getJSONObject(0);
        assertEquals(Arrays.asList(1, "加油站能再多一些吗"), Arrays.asList(sent.getIntValue("user_id"), sent.getString("content")));

        // 设置：退出登录后购物车、我的 重新要求登录
        mine.getView().findViewById(R.id.iv_setting).performClick();
        SettingActivity setting = follow(SettingActivity.class);
        setting.findViewById(R.id.tv_logout).performClick();
        assertTrue(setting.isFinishing());
        // After log-out the stored token reads as an empty string.
        assertEquals("", SharedPreferencesUtil.getString(ctx, "Token"));
        // Both the cart tab (2) and the mine tab (3) now send the user to the login activity.
        tapTab(main, 2);
        follow(LoginJverificationActivity.class);
        tapTab(main, 3);
        follow(LoginJverificationActivity.class);
    }

    /**
     * Counts this user's notifications whose read flag is false; a missing read field also counts,
     * since getBooleanValue yields false for it.
     */
    private int unread(int userId) {
        int n = 0;
        for (Object o : server.table("notifications")) {
            JSONObject row = (JSONObject) o;
            if (row.getIntValue("user_id") == userId && !row.getBooleanValue("read")) {
                n++;
            }
        }
        return n;
    }
}
