/*
 * Covers the order lists reached from the Mine tab. Own orders are filtered by state, either
 * through the shortcut grid or the tabs, and show refund and pay buttons. Third-party commission
 * orders load ten per page. openMine logs in, opens Mine and waits for the order shortcut grid to
 * fill. rowWith finds a row by its text so checks don't depend on row order, and pullUp fakes the
 * drag that loads the next page.
 */
package com.brinebex.app.order;

import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.brinebex.app.AppTest;
import com.brinebex.app.R;
import com.brinebex.app.activities.proxy.MainActivity;
import com.brinebex.app.delegates.main.my.MyDelegate;
import com.brinebex.app.delegates.order.BaseOrderThirdDelegate;
import com.brinebex.app.delegates.order.OrderOwnDelegate;
import com.brinebex.app.delegates.order.OrderThirdDelegate;
import com.brinebex.app.delegates.refound.RefoundServiceDelegate;
import com.brinebex.app.delegates.refound.TuiKuanDetailActivity;
import com.brinebex.app.ui.MyGridView;

import org.junit.Test;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class OrdersTest extends AppTest {

    /**
     * Login comes first so Mine loads this user's data; waiting for the grid keeps later item
     * clicks from landing on an empty grid.
     */
    private View openMine(MainActivity main) throws Exception {
        loginAs("13800000001");
        tapTab(main, 3);
        View mine = page(main, MyDelegate.class).getView();
        waitFor(() -> ((MyGridView) mine.findViewById(R.id.gv_order)).getChildCount() > 0);
        return mine;
    }

    /** The first row of the list that shows this text. */
    static View rowWith(ListView list, String text) {
        // Only rows currently laid out are searched, so a row scrolled off screen counts as
        // missing and fails the test.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).contains(text)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError(text + " not listed");
    }

    @Test
    public void ownOrdersListByStateAndLeadToTheRefunds() throws Exception {
        // A refund under review for order 1 is seeded before the app starts, so that order's row
        // offers refund details instead of an application.
        JSONObject refund = new JSONObject();
        refund.put("user_id", 1);
        refund.put("order_type", "order");
        refund.put("order_id", 1);
        refund.put("state", "under_review");
        server.insert("refunds", refund);
        MainActivity main = openMain();
        View mine = openMine(main);

        // "待发货" 快捷入口：只列出已付款的订单，可申请退款（未发货只能仅退款）
        MyGridView shortcuts = mine.findViewById(R.id.gv_order);
        // Position 1 of the shortcut grid is the awaiting-shipment entry; the same value is passed
        // as both position and id.
        shortcuts.performItemClick(shortcuts.getChildAt(1), 1, 1);
        View orders = page(main, OrderOwnDelegate.class).getView();
        ListView list = orders.findViewById(R.id.lv);
        waitFor(() -> list.getChildCount() == 1);
        assertTrue(texts(list).containsAll(Arrays.asList("订单号：202403081402080003", "待发货", "水洗棉床品四件套", "灰色，1.5m床", "申请退款")));
        list.getChildAt(0).findViewById(R.id.tv_refund).performClick();
        View service = page(main, RefoundServiceDelegate.class).getView();
        waitFor(() -> texts(service).contains("水洗棉床品四件套"));
        // For an unshipped order the service page shows only the refund-only option and hides the
        // return option.
        assertEquals(View.VISIBLE, service.findViewById(R.id.ll_tuihuan).getVisibility());
        assertEquals(View.GONE, service.findViewById(R.id.ll_tuihuotuihuan).getVisibility());
        service.findViewById(R.id.iv_back).performClick();

        // "全部"：最新的在前；待付款的可去付款，有退款的看退款详情
        ((TabLayout) orders.findViewById(R.id.tab_layout_order)).getTabAt(0).select();
        // Tab 0 reloads the list with all five of the user's orders.
        waitFor(() -> list.getChildCount() == 5);
        assertTrue(texts(list.getChildAt(0)).containsAll(Arrays.asList("订单号：202403121648590005", "待付款")));
        assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.tv_pay).getVisibility());
        // This order's refund button is hidden.
        assertEquals(View.GONE, rowWith(list, "订单号：202403101120330004").findViewById(R.id.tv_refund).getVisibility());
        View received = rowWith(list, "订单号：202403011030150001");
        assertTrue(texts(received).containsAll(Arrays.asList("已完成", "退款详情")));
        received.findViewById(R.id.tv_refund).performClick();
        // The detail activity receives the seeded refund's id and the order state "received" as
        // string extras; the row displays that state as 已完成.
        TuiKuanDetailActivity detail = follow(TuiKuanDetailActivity.class);
        assertEquals(refund.getString("id"), detail.getIntent().getStringExtra("id"));
        assertEquals("received", detail.getIntent().getStringExtra("state"));
    }

    @Test
    public void thirdPartyOrdersListTheUsersCommissionOrdersPaged() throws Exception {
        // i runs from 10 to 18, so each order number ends in those two digits and its date falls
        // on that day of April; the order ending 18 is newest and must head the list.
        for (int i = 10; i < 19; i++) {
            JSONObject order = new JSONObject();
            order.put("user_id", 1);
            order.put("order_number", "19827364500999" + i);
            order.put("title", "商品" + i);
            order.put("paid_amount", "10.00");
            order.put("commission", "1.00");
            order.put("state", "已付款");
            order.put("created_at", "2024-04-" + i + "T10:00:00.000+08:00");
            server.insert("tbk_orders", order);
        }
        MainActivity main = openMain();
        View mine = openMine(main);
        RecyclerView tools = mine.findViewById(R.id.rv_tool);
        waitFor(() -> tools.findViewHolderForAdapterPosition(0) != null);
        // The first tool tile opens the third-party orders page, which hosts the Taobao and JD
        // lists.
        tools.findViewHolderForAdapterPosition(0).itemView.performClick();
        page(main, OrderThirdDelegate.class);

        // 淘宝：本人的 12 单，最新的在前，一页 10 单，上拉加载下一页
        View taobao = page(main, BaseOrderThirdDelegate.class).getView();
        // The Taobao list is looked up on its own child page rather than on the host page.
        ListView list = taobao.findViewById(R.id.lv);
        waitFor(() -> list.getChildCount() == 10);
        assertTrue(texts(list.getChildAt(0)).containsAll(Arrays.asList("订单号：1982736450099918", "商品18", "付款金额：￥10.00", "预估佣金：￥1.00")));
        // After the pull, rows 11 and 12 come from the next page, and one title must never appear
        // in this user's list.
        pullUp(taobao.findViewById(R.id.refresh));
        waitFor(() -> list.getChildCount() == 12);
        assertTrue(texts(list.getChildAt(11)).containsAll(Arrays.asList("夏季新款冰丝短袖T恤男", "已结算")));
        assertFalse(texts(list).contains("纯棉四件套"));

        // 京东页签
        ((TabLayout) main.findViewById(R.id.tab_layout_order)).getTabAt(1).select();
        // The JD rows are read from the whole window, not from the Taobao page's view.
        waitFor(() -> texts(main.getWindow().getDecorView()).contains("机械键盘 青轴 104键"));
        assertTrue(texts(main.getWindow().getDecorView()).contains("京东自营 纸巾抽纸 24包"));
    }

    /** Drags the list up at its bottom, as a user loads the next page. */
    private static void pullUp(View refresh) {
        // Scrolling the content to a huge offset clamps it at the bottom, so the refresh layout
        // treats the drag as load-more. The finger then moves from y=300 to 150 to 100 over 100
        // ms, a 200 px upward drag.
        View content = ((ViewGroup) refresh).getChildAt(0);
        content.scrollTo(0, 100000);
        long t = SystemClock.uptimeMillis();
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 300, 0));
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 50, 150, 0));
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 50, 100, 0));
    }
}
