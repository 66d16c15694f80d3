/*
 * Walks the home page's category entry and the category tab. Eleven extra PDD goods make the
 * category list need a first page of ten, a second page of two and a third request that returns
 * nothing. The test then checks that sub-category chips start a search with their name, that a
 * goods item opens the PDD detail page, and that the category tab's second column follows the
 * chosen first-level category.
 */
package com.brinebex.app.home;

import android.view.View;
import android.widget.EditText;

import com.alibaba.fastjson.JSONObject;
import com.brinebex.app.R;
import com.brinebex.app.activities.proxy.MainActivity;
import com.brinebex.app.delegates.detail.GoodsDetailDelegate;
import com.brinebex.app.delegates.main.shequ.SortDelegate1;
import com.brinebex.app.delegates.main.shouye.ShouyeDelegate;
import com.brinebex.app.delegates.main.shouye.SortBaseDelegate;
import com.brinebex.app.delegates.search.SearchAllDelegate;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class CategoryTest extends HomeAreaTest {

    @Test
    public void categoryPageShowsItsSubCategoriesAndPagesItsPddGoods() throws Exception {
        // The seeded row plus 11 copies gives 12 goods: 10 on page 1, 2 on page 2, none on page 3.
        for (int i = 1; i <= 11; i++) {
            JSONObject copy = (JSONObject) server.table("pinduoduo_goods").getJSONObject(0).clone();
            // The copies get goods ids 310000000001 to 310000000011.
            copy.put("goods_id", 310000000000L + i);
            copy.put("goods_name", "针织开衫 女装 " + i);
            server.table("pinduoduo_goods").add(copy);
        }
        MainActivity main = openMain();
        ShouyeDelegate shouye = page(main, ShouyeDelegate.class);
        waitFor(() -> find(shouye.getView(), "女装") != null);
        tap(shouye.getView(), "女装");
        SortBaseDelegate sort = page(main, SortBaseDelegate.class);
        waitFor(() -> goods(sort) == 10);
        assertTrue(texts(sort.getView()).containsAll(List.of("连衣裙", "针织衫", "夏季新款碎花连衣裙 女装", "49.9", "5.0元券")));

        pull(sort, false);
        waitFor(() -> goods(sort) == 12);
        pull(sort, false);
        // An empty page shows the 暂无数据 toast and adds nothing.
        waitFor(() -> "暂无数据".equals(ShadowToast.getTextOfLatestToast()));

        // A sub-category opens the search page with its name already in the search box.
        tap(sort.getView(), "连衣裙");
        SearchAllDelegate search = page(main, SearchAllDelegate.class);
        assertEquals("连衣裙", ((EditText) search.getView().findViewById(R.id.et_search)).getText().toString());
        View results = search.getView();
        waitFor(() -> find(results, "连衣裙 女装 天猫旗舰") != null);
        // back() returns to the category page, so the same sort view can be tapped again.
        back(main);

        tap(sort.getView(), "夏季新款碎花连衣裙 女装");
        GoodsDetailDelegate detail = page(main, GoodsDetailDelegate.class);
        waitFor(() -> find(detail.getView(), "花语女装旗舰店  已拼1.2万件") != null);
        back(main);

        // 分类tab：左边一级分类，右边选中分类的二级分类，点一个按它搜索
        tapTab(main, 1);
        SortDelegate1 sorts = page(main, SortDelegate1.class);
        waitFor(() -> find(sorts.getView(), "家居") != null);
        tap(sorts.getView(), "美妆");
        waitFor(() -> texts(sorts.getView()).containsAll(List.of("面霜", "口红", "面膜", "防晒")));
        tap(sorts.getView(), "口红");
        search = page(main, SearchAllDelegate.class);
        assertEquals("口红", ((EditText) search.getView().findViewById(R.id.et_search)).getText().toString());
    }
}
