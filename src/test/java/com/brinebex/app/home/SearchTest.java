/*
 * Tests the search page and its five shop tabs, each a fragment taken from the pager's adapter.
 * The one search field and button drive every tab, and the checks read a chosen tab's view through
 * tab(). One test covers keyword searches per shop, pasted item links and an empty keyword.
 * Another covers paging after a failed load and a refresh that gets no answer. The last covers a
 * server that rejects the Taobao signature and the JD tab without a login.
 */
package com.brinebex.app.home;

import android.content.Intent;
import android.database.DataSetObserver;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;

import com.alibaba.fastjson.JSONObject;
import com.brinebex.app.R;
import com.brinebex.app.activities.base.Jverification.LoginJverificationActivity;
import com.brinebex.app.activities.proxy.MainActivity;
import com.brinebex.app.delegates.main.shouye.IGouDelegate;
import com.brinebex.app.delegates.search.SearchAllDelegate;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SearchTest extends HomeAreaTest {

    /**
     * Set in each test once the search page is open; tab() and searchFor() both read it.
     */
    private SearchAllDelegate search;

    /** The page of this search tab (0 淘宝, 1 天猫, 2 京东, 3 拼多多, 4 自营). */
    private Fragment tab(int position) {
        // Takes the fragment from the page's own pager adapter by position.
        return ((FragmentPagerAdapter) ((ViewPager) search.getView().findViewById(R.id.vp)).getAdapter()).getItem(position);
    }

    private void searchFor(String keyword) {
        ((EditText) search.getView().findViewById(R.id.et_search)).setText(keyword);
        // This is the same button the user taps; the current tab decides which shop is searched.
        search.getView().findViewById(R.id.iv_search).performClick();
    }

    private static Intent nextStarted() throws Exception {
        // Waits until the app starts an outside activity, then takes that intent off the queue so
        // the next call sees a later one.
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void keywordSearchesEachShopAndItemLinksOpenTheShopsPage() throws Exception {
        loginAs("13800000001");
        MainActivity main = openMain();
        IGouDelegate home = page(main, IGouDelegate.class);
        waitFor(() -> goods(home) == 5);
        tap(home.getView(), "淘宝");
        search = page(main, SearchAllDelegate.class);
        // 没有关键词时随机搜一个分类名（分类的缓存）
        String first = ((EditText) search.getView().findViewById(R.id.et_search)).getText().toString();
        // With no keyword, the box is filled with a random category name from the cache, so any of
        // these five names is valid.
        assertTrue(first, List.of("女装", "美妆", "母婴", "食品", "家居").contains(first));

        searchFor("女装");
        waitFor(() -> texts(tab(0).getView()).containsAll(List.of("宽松纯棉T恤 女装 夏季", "连衣裙 女装 天猫旗舰", "5元券", "预估省¥4.89")));
        tap(search.getView(), "天猫");
        // The Tmall tab shows only the Tmall item, one of the two Taobao results.
        waitFor(() -> goods(tab(1)) == 1 && find(tab(1).getView(), "连衣裙 女装 天猫旗舰") != null);
        // 淘宝页刷新时仍搜全部商品（天猫页的设置不影响它）
        tap(search.getView(), "淘宝");
        // Refreshing the Taobao tab still returns both items, so the Tmall filter does not apply
        // to it.
        pull(tab(0), true);
        waitFor(() -> goods(tab(0)) == 2);
        tap(search.getView(), "京东");
        waitFor(() -> find(tab(2).getView(), "纯棉T恤 女装 短袖") != null);
        tap(search.getView(), "拼多多");
        waitFor(() -> find(tab(3).getView(), "夏季新款碎花连衣裙 女装") != null);
        // Brinebex is the label of tab 4, the own shop.
        tap(search.getView(), "Brinebex");
        searchFor("T恤");
        waitFor(() -> goods(tab(4)) == 1 && find(tab(4).getView(), "纯棉圆领短袖T恤") != null);

        searchFor("");
        // An empty keyword only shows a toast.
        assertEquals("请输入关键词", ShadowToast.getTextOfLatestToast());

        tap(search.getView(), "淘宝");
        // A pasted Taobao item link is opened directly, cut down to its id parameter.
        searchFor("https://item.taobao.com/item.htm?spm=a1z10&id=600000000001");
        assertEquals("https://item.taobao.com/item.htm?id=600000000001", nextStarted().getStringExtra("url"));
        tap(search.getView(), "京东");
        searchFor("https://item.jd.com/100012043978.html");
        // A JD item link is started unchanged as the intent's data.
        assertEquals("https://item.jd.com/100012043978.html", nextStarted().getDataString());
        // 京东没有的词：上个词的商品不再留在表格里（表格得知列表已空）
        waitFor(() -> find(tab(2).getView(), "纯棉T恤 女装 短袖") != null);
        // Set once the grid's adapter reports a change.
        AtomicBoolean told = new AtomicBoolean();
        ((AdapterView<?>) tab(2).getView().findViewById(R.id.gv_goods)).getAdapter().registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                told.set(true);
            }
        });
        // A keyword with no JD results must still notify the grid, so the previous word's items
        // are not left on screen.
        searchFor("火星特产");
        waitFor(told::get);
    }

    /** Adds goods named "多页 0".. to this table of the server, copies of its first row. */
    private void moreGoods(String table, String name, String id, int count) {
        for (int i = 0; i < count; i++) {
            JSONObject row = (JSONObject) server.table(table).getJSONObject(0).clone();
            server.table(table).add(row.fluentPut(name, "多页 " + i).fluentPut(id, 900 + i));
        }
    }

    @Test
    public void aPageThatFailedToLoadIsAskedForAgainAndARefreshDropsTheOldGoods() throws Exception {
        moreGoods("pinduoduo_goods", "goods_name", "goods_id", 12);
        moreGoods("jingdong_products", "wareName", "skuId", 12);
        moreGoods("products", "name", "id", 22);
        loginAs("13800000001");
        MainActivity main = openMain();
        tap(page(main, IGouDelegate.class).getView(), "淘宝");
        search = page(main, SearchAllDelegate.class);
        searchFor("多页");
        // 拼多多、京东、自营（tab、第一页的件数、全部件数）：没有网络时加载更多失败，再拉一次加载的正是那一页
        int[][] tabs = {{3, 10, 12}, {2, 10, 12}, {4, 20, 22}};
        for (int[] t : tabs) {
            tap(search.getView(), List.of("淘宝", "天猫", "京东", "拼多多", "Brinebex").get(t[0]));
            waitFor(() -> goods(tab(t[0])) == t[1]);
            // This pull fails offline, and the next pull must fetch that same second page.
            offline(() -> pull(tab(t[0]), false));
            pull(tab(t[0]), false);
            waitFor(() -> goods(tab(t[0])) == t[2]);
        }
        // 拼多多：刷新没有回答时，表格里不再留着列表里已没有的商品（点它会出错）
        tap(search.getView(), "拼多多");
        // A refresh that gets no answer must clear the grid; otherwise the old 多页 0 item would
        // stay on screen with no list entry behind it.
        offline(() -> pull(tab(3), true));
        assertNull(find(tab(3).getView(), "多页 0"));
    }

    @Test
    public void badTaobaoSignatureAndJdWithoutLoginReachTheUser() throws Exception {
        // A changed secret makes the server reject the app's Taobao signature.
        server.table("taobao_apps").getJSONObject(0).put("app_secret", "another_secret");
        MainActivity main = openMain();
        IGouDelegate home = page(main, IGouDelegate.class);
        tap(home.getView(), "淘宝");
        search = page(main, SearchAllDelegate.class);
        // The server's error reaches the user as a toast, and the Taobao tab stays empty.
        waitFor(() -> "签名不对".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, goods(tab(0)));

        tap(search.getView(), "京东");
        // The JD tab without a login sends the user to the login activity.
        follow(LoginJverificationActivity.class);
    }
}
