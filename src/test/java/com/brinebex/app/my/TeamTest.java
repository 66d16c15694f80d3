/*
 * Covers the team page of a fresh user inserted into the fake server. The new user binds an
 * inviter through the invite dialog. Then, logged in as the inviter, the same page is pulled to
 * refresh and shows the team counts, the member list and the mobile search. The second case puts a
 * small local HTTP server in front of the app: it performs the bind itself, answers with a JSON
 * body that has no error field, and points the API host back at the fake server for the following
 * reload. The inserted JSONObject is read after the bind to see the server's change.
 */
package com.brinebex.app.my;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.alibaba.fastjson.JSONObject;
import com.brinebex.app.R;
import com.brinebex.app.latte.ConfigType;
import com.brinebex.app.latte.Latte;
import com.brinebex.app.delegates.main.my.MyDelegate;
import com.brinebex.app.delegates.main.my.MyTeamDelegate;
import com.brinebex.app.delegates.main.my.SharePicNewDelegate;
import com.brinebex.app.dialog.SetInviteDialog;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;

import java.net.InetSocketAddress;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;

public class TeamTest extends MineTest {

    @Test
    public void newUserBindsAnInviterAndTheInviterSeesAndSearchesTheTeam() throws Exception {
        JSONObject user = new JSONObject();
        MyTeamDelegate team = newUsersTeam(user);
        // A user with no inviter and no team shows the empty-state image.
        assertEquals(View.VISIBLE, view(team, R.id.iv_empty).getVisibility());

        // An unknown code is refused first, so the valid bind that follows happens on a page that
        // has already failed once.
        bind(team, "ZZZZZZ");
        waitToast("邀请码不存在");
        bind(team, "A1B2C3");
        waitToast("绑定成功");
        waitText(team, "13800000001");
        // After the bind the entry tv_person is hidden, so this page offers no second bind.
        assertEquals(View.GONE, view(team, R.id.tv_person).getVisibility());
        assertEquals(1, user.getIntValue("inviter_id"));

        // 邀请人下拉刷新：两名成员，今天新增一名，新加入的在前
        loginAs("13800000001");
        pull(view(team, R.id.refresh), 200);
        waitText(team, "A1B2C3");
        // The total, today and yesterday counts are compared as one list, so a mismatch prints all
        // three.
        assertEquals(Arrays.asList("2", "1", "0"), Arrays.asList(text(team, R.id.tv_total_person),
                text(team, R.id.tv_today_person), text(team, R.id.tv_yestoday_person)));
        RecyclerView members = view(team, R.id.rv_myteam);
        waitFor(() -> members.getAdapter().getItemCount() == 2);
        assertEquals(Arrays.asList("小刚", "13800000003"), texts(members.getChildAt(0)).subList(0, 2));

        ((EditText) view(team, R.id.et_search)).setText("0002");
        view(team, R.id.iv_search).performClick();
        waitFor(() -> members.getAdapter().getItemCount() == 1);
        waitText(team, "小红");
        ((EditText) view(team, R.id.et_search)).setText("1399");
        view(team, R.id.iv_search).performClick();
        waitToast("输入的手机号有误或团队成员不存在");

        // The invite button leads to the share page.
        view(team, R.id.tv_yaoqing).performClick();
        page(main, SharePicNewDelegate.class);
    }

    @Test
    public void aBindAnsweredWithAJsonBodyIsToldAndReloadsTheTeam() throws Exception {
        JSONObject user = new JSONObject();
        MyTeamDelegate team = newUsersTeam(user);

        // 绑定成功时服务器回一个不带 error 的 JSON：前置服务器代为绑定并这样回答，之后的请求回到服务器
        String real = Latte.getConfiguration(ConfigType.API_HOST);
        // Port 0 lets the system pick a free port, which is read back through getAddress to build
        // the host URL.
        HttpServer front = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        front.createContext("/", ex -> {
            user.put("inviter_id", 1);
            user.put("invited_at", "2024-05-03 10:00:00");
            // The handler restores the real host before replying. The reload that follows the
            // success toast then reaches the fake server, which already holds the inviter written
            // above.
            Latte.getConfigurator().withApiHost(real);
            byte[] body = "{\"data\":{\"inviter_mobile\":\"13800000001\"}}".getBytes("UTF-8");
            // The content length is the byte count of the UTF-8 body, not its character count.
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        front.start();
        try {
            Latte.getConfigurator().withApiHost("http://127.0.0.1:" + front.getAddress().getPort());
            bind(team, "A1B2C3");
            waitToast("绑定成功");
            waitText(team, "13800000001");
        } finally {
            // stop(0) shuts the front server at once, whether or not the bind passed.
            front.stop(0);
        }
    }

    /** Adds this user as 13800000003 (code G7H8I9, no inviter) and opens its team page. */
    private MyTeamDelegate newUsersTeam(JSONObject user) throws Exception {
        user.put("mobile", "13800000003");
        user.put("invitation_code", "G7H8I9");
        user.put("nickname", "小刚");
        server.insert("users", user);
        MyDelegate my = openMine("13800000003");
        // Tool row 1 opens the team page. Waiting for the user's own code shows the page has
        // loaded.
        tapRow(view(my, R.id.rv_tool), 1);
        MyTeamDelegate team = page(main, MyTeamDelegate.class);
        waitText(team, "G7H8I9");
        return team;
    }

    private void bind(MyTeamDelegate team, String code) throws Exception {
        view(team, R.id.tv_person).performClick();
        // The invite dialog is looked up like a page, but its fields live in its Dialog rather
        // than in getView.
        SetInviteDialog dialog = page(main, SetInviteDialog.class);
        ((EditText) dialog.getDialog().findViewById(R.id.et_name)).setText(code);
        dialog.getDialog().findViewById(R.id.btn_ok).performClick();
    }

    private static String text(MyTeamDelegate team, int id) {
        return ((android.widget.TextView) view(team, id)).getText().toString();
    }
}
