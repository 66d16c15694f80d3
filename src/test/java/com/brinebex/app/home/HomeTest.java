package com.brinebex.app.home;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.brinebex.app.R;
import com.brinebex.app.activities.proxy.MainActivity;
import com.brinebex.app.delegates.main.shouye.IGouDelegate;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class HomeTest extends HomeAreaTest {

    @Test
    public void homeShowsBannerMessagesPromotionsAndPagesTheOwnGoods() throws Exception {
        for (int id = 6; id <= 25; id++) {
            JSONObject copy = (JSONObject) server.table("products").getJSONObject(0).clone();
            copy.put("id", id);
            copy.put("name", "商品" + id);
            server.table("products").add(copy);
        }
        MainActivity main = openMain();
        IGouDelegate home = shown(main, IGouDelegate.class);
        waitFor(() -> goods(home) == 20);
        screenshot(main, new File("target/screens/home.png"));

        View root = home.getView();
        ViewPager bannerPages = (ViewPager) ((ViewGroup) root.findViewById(R.id.banner1)).getChildAt(0);
        assertEquals(3, bannerPages.getAdapter().getCount());
        assertEquals(View.VISIBLE, root.findViewById(R.id.iv_you).getVisibility());
        List<String> shown = texts(root);
        // 滚动消息、限时购（到今晚24点的倒计时）、热门、推荐、自营商品
        assertTrue(shown.contains("自营商品满99元包邮"));
        assertTrue(shown.containsAll(List.of("限时抢购", "每日坚果混合装750g", "￥39.90", "热门商品", "婴儿超薄纸尿裤",
                "为你推荐", "水洗棉床品四件套", "￥199.00", "商品20")));
        String countdown = ((TextView) root.findViewById(R.id.tv_xianshi_time)).getText().toString();
        assertTrue(countdown, countdown.matches("([01]\\d|2[0-4]) : [0-5]\\d : [0-5]\\d"));

        pull(home, false);
        waitFor(() -> goods(home) == 25);
        pull(home, false);
        waitFor(() -> "暂无数据".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(25, goods(home));

        server.table("products").getJSONObject(0).put("name", "纯棉圆领短袖T恤（新款）");
        pull(home, true);
        waitFor(() -> goods(home) == 20 && find(root, "纯棉圆领短袖T恤（新款）") != null);
    }
}
