/*
 * Drives the oils hub's station list on a fixed screen, with the test server and a faked location
 * from the FuelTest base. The first test logs in, locates the user and waits for a first page of
 * twenty rows. It then pages, re-sorts, filters by grade and brand, and re-centres the list on a
 * searched place. The other two tests check that a missing position loads the list only once, and
 * that late or held-back responses interleave correctly with taps. Each step waits on text the
 * user would see rather than on fixed timing.
 */
package com.brinebex.app.oils;

import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.brinebex.app.R;
import com.brinebex.app.delegates.oils.MainOilsDelegate;
import com.brinebex.app.delegates.oils.oillist.OilListDelegate1;
import com.brinebex.app.delegates.oils.oillist.childdelegate.PoiKeywordSearchDelegate;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.CountDownLatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The qualifier pins every test here to one screen size and density, so view lookups by position
 * see the same layout on each run.
 */
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StationListTest extends FuelTest {

    @Test
    public void stationsNearTheUserArePagedSortedFilteredAndFollowAPickedPlace() throws Exception {
        loginAs("13800000001");
        locateAt(22.7349, 113.8302);
        MainOilsDelegate hub = openHub();
        View list = hub.findChildFragment(OilListDelegate1.class).getView();
        // "65.00" shows in the list view only once the logged-in user's data has loaded; the tap
        // test changes fuel_card_balance and waits for the new figure in the same way.
        waitFor(() -> texts(list).contains("65.00"));
        List<String> first = texts(rowViews(hub).get(0));
        assertTrue(first.toString(), first.containsAll(java.util.Arrays.asList("中国石化沙井加油站", "7.00", "每升直降0.52元", "国标价￥7.52元", "距0.00km")));
        // A full page is twenty rows; 23 stations sell the default grade, so three are left for
        // the next page.
        assertEquals(20, rows(hub).size());

        // 上拉加载下一页（共 23 座卖 92# 的油站），再拉就是没有更多
        SmartRefreshLayout refresh = list.findViewById(R.id.refresh);
        // 先断网拉一次：失败的这一页下次再取
        offline(() -> pull(refresh, true));
        // The offline pull just before this one fails, and that page must be fetched again rather
        // than skipped, so this pull still brings rows 21 to 23.
        pull(refresh, true);
        waitFor(() -> rows(hub).size() == 23);
        // With all 23 rows shown, one more pull gets an empty page, which the app reports as a
        // toast and adds nothing.
        pull(refresh, true);
        waitFor(() -> "暂无数据".equals(ShadowToast.getTextOfLatestToast()));

        // 价格最低：按价格排，同价的近的在前
        tap(list.findViewById(R.id.ll_menu1_tuanyou));
        // Grid item 1 sorts by lowest price; the list reloads from page one, so the count drops
        // back to 20 with the cheapest station first.
        tapItem(popup().getContentView().findViewById(R.id.gv_choice), 1);
        waitFor(() -> rows(hub).size() == 20 && rows(hub).get(0).equals("中国石油潭头加油站"));
        // price starts at 0 so the first row always passes; each later row must cost at least the
        // one above, which proves ascending order.
        double price = 0;
        for (View row : rowViews(hub)) {
            double p = Double.parseDouble(((TextView) row.findViewById(R.id.tv_price1)).getText().toString());
            assertTrue(p >= price);
            price = p;
        }
        // 95# 的中石化油站
        tap(list.findViewById(R.id.ll_menu2_tuanyou));
        // Grid item 2 selects the grade whose national price reads 8.05; seeing that on the first
        // row confirms the reload used the new grade.
        tapItem(popup().getContentView().findViewById(R.id.gv_qiyou), 2);
        waitFor(() -> rows(hub).size() > 0 && texts(rowViews(hub).get(0)).contains("国标价￥8.05元"));
        tap(list.findViewById(R.id.ll_menu3_tuanyou));
        // Item 2 of the brand grid narrows the list to five stations, and each must show the 95
        // price and carry the brand prefix.
        tapItem(popup().getContentView().findViewById(R.id.gv_choice), 2);
        waitFor(() -> rows(hub).size() == 5);
        for (View row : rowViews(hub)) {
            assertTrue(texts(row).toString(), texts(row).contains("国标价￥8.05元"));
        }
        for (String name : rows(hub)) {
            assertTrue(name, name.startsWith("中国石化"));
        }

        // 换地址：搜地点，选中后按那里重新列出
        tap(list.findViewById(R.id.tv_location));
        // The location tap opens place search; typing the place name triggers a keyword search,
        // and exactly one result is expected.
        PoiKeywordSearchDelegate search = page(hub.getActivity(), PoiKeywordSearchDelegate.class);
        ((EditText) search.getView().findViewById(R.id.et_search)).setText("广州塔");
        ListView places = search.getView().findViewById(R.id.listview);
        waitFor(() -> places.getAdapter().getCount() == 1);
        tapItem(places, 0);
        // Picking the result re-centres the list: one station lies near that place, and the picked
        // address is shown.
        waitFor(() -> rows(hub).size() == 1);
        assertTrue(texts(list).containsAll(java.util.Arrays.asList("广州市海珠区阅江西路222号", "中国石化天河加油站")));
    }

    @Test
    public void withoutAPositionTheListLoadsOnceAroundTheDefaultPlace() throws Exception {
        // Null coordinates mean the fix failed, so the list falls back to its default place.
        locateAt(null, null);
        MainOilsDelegate hub = openHub();
        assertEquals("壳牌沙井北加油站", rows(hub).get(0));
        // 定位失败后不再每秒重载：去掉这座油站，列表不变
        server.table("gas_stations").remove(1);
        settle(2500);
        assertEquals("壳牌沙井北加油站", rows(hub).get(0));
    }

    @Test
    public void aLateRollingMessageIsDrawnAndAReloadTakesTheOldRowsOffAtOnce() throws Exception {
        locateAt(22.7349, 113.8302);
        // The latch holds back responses whose request matches the text until it is counted down.
        // Here the rolling messages arrive after the stations, and the first row must still pick
        // them up.
        CountDownLatch messages = holdBack("tag=gas_stations");
        MainOilsDelegate hub = openHub();
        messages.countDown();
        waitFor(() -> texts(rowViews(hub).get(0)).contains("新用户首次加油立减5元"));

        // 换排序后、新的一页到来前：旧的行不再留在屏上被点到
        CountDownLatch stations = holdBack("/gas_stations?");
        // The station request is held, so no new page can arrive yet; right after the sort tap the
        // old rows must already be gone rather than left tappable.
        tap(hub.findChildFragment(OilListDelegate1.class).getView().findViewById(R.id.ll_menu1_tuanyou));
        tapItem(popup().getContentView().findViewById(R.id.gv_choice), 1);
        assertEquals(0, rowViews(hub).size());
        stations.countDown();
        waitFor(() -> rows(hub).size() == 20);
    }

    /**
     * The test keeps no reference to the window each menu opens, so it reads the most recently
     * shown popup from the application's shadow.
     */
    private static PopupWindow popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }
}
