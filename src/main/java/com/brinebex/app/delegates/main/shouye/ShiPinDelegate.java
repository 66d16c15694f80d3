/*
 * Fills a home-page category tab with two banner images, two category icons and two goods images.
 * Unlike the sibling tabs, these methods have no emptiness check, so a second initData call
 * appends again and each of the three lists then holds four entries.
 */
package com.brinebex.app.delegates.main.shouye;

import com.brinebex.app.R;
import com.brinebex.app.entity.ImgTvBean;

public class ShiPinDelegate extends OtherBaseDelegate {
    @Override
    public void initBannerData() {
        bannerDatas.add("https://s2.mogucdn.com/mlcdn/c45406/170422_678did070ec6le09de3g15c1l7l36_750x500.jpg");
        bannerDatas.add("https://s2.mogucdn.com/mlcdn/c45406/170420_1hcbb7h5b58ihilkdec43bd6c2ll6_750x500.jpg");
        banner1.setImages(bannerDatas);
        banner1.start();
    }

    @Override
    public void initIconData() {
        rv_IconDatas.add(new ImgTvBean(R.mipmap.taobaologo, "休闲零食", 0));
        rv_IconDatas.add(new ImgTvBean(R.mipmap.taobaologo, "谷物冲饮", 1));
        rv_iconAdapter.setNewData(rv_IconDatas);
    }

    @Override
    public void initGoodsData() {
        for (int i = 0; i < 2; i++) {
            gv_GoodsDatas.add("https://s2.mogucdn.com/mlcdn/c45406/170422_678did070ec6le09de3g15c1l7l36_750x500.jpg");
        }
        gv_goodsAdapter.refreshDatas(gv_GoodsDatas);
    }
}
