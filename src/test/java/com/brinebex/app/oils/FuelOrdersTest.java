package com.brinebex.app.oils;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;

import com.brinebex.app.R;
import com.brinebex.app.delegates.oils.MainOilsDelegate;
import com.brinebex.app.delegates.oils.order.OrderChildNewDelegate;
import com.brinebex.app.delegates.oils.order.OrderMenuDelegate;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class FuelOrdersTest extends FuelTest {

    @Test
    public void theOrdersTabShowsTotalsAndPagedOrdersOfAllStatesOrThePaidOnes() throws Exception {
        loginAs("13800000001");
        locateAt(22.7349, 113.8302);
        MainOilsDelegate hub = openHub();
        tapHubTab(hub, 1);
        OrderMenuDelegate orders = page(hub.getActivity(), OrderMenuDelegate.class);
        // 已支付的 11 单：实付合计与优惠合计
        waitFor(() -> texts(orders.getView()).containsAll(Arrays.asList("2099.88", "210.12", "全部", "已支付")));

        View all = page(hub.getActivity(), OrderChildNewDelegate.class).getView();
        ListView lv = all.findViewById(R.id.lv);
        waitFor(() -> lv.getAdapter().getCount() == 10);
        assertTrue(texts(all).toString(), texts(all).containsAll(Arrays.asList("中国石化福永加油站", "92#", "178.46", "2024-05-23 19:17:00", "优惠：-￥21.54")));
        pull(all.findViewById(R.id.refresh), true);
        waitFor(() -> lv.getAdapter().getCount() == 12);
        pull(all.findViewById(R.id.refresh), true);
        waitFor(() -> "暂无数据".equals(ShadowToast.getTextOfLatestToast()));
        ShadowToast.reset();
        pull(all.findViewById(R.id.refresh), true);
        assertEquals("暂无数据", ShadowToast.getTextOfLatestToast());
        assertEquals(12, lv.getAdapter().getCount());

        ((ViewPager) orders.getView().findViewById(R.id.vp_tab)).setCurrentItem(1);
        OrderChildNewDelegate paidTab = (OrderChildNewDelegate) orders.getChildFragmentManager().getFragments().get(1);
        ListView paid = paidTab.getView().findViewById(R.id.lv);
        waitFor(() -> paid.getAdapter().getCount() == 10);
        pull(paidTab.getView().findViewById(R.id.refresh), true);
        waitFor(() -> paid.getAdapter().getCount() == 11);
    }
}
