/*
 * Supplies fixed sample content for a home-page category tab: five banner images, five category
 * icons and five goods images. Each fill method runs only while its list is empty, so a later
 * initData call leaves the lists as they are.
 */
package com.brinebex.app.delegates.main.shouye;

import com.brinebex.app.R;
import com.brinebex.app.entity.ImgTvBean;

public class MeiZhuangDelegate extends OtherBaseDelegate {
    @Override
    public void initBannerData() {
        if (bannerDatas.size() > 0) {
            return;
        }
        // Five entries in all; the last three point to the same image, so the banner shows it on
        // three pages in a row.
        bannerDatas.add("https://s2.mogucdn.com/mlcdn/c45406/170422_678did070ec6le09de3g15c1l7l36_750x500.jpg");
        bannerDatas.add("https://s2.mogucdn.com/mlcdn/c45406/170420_1hcbb7h5b58ihilkdec43bd6c2ll6_750x500.jpg");
        bannerDatas.add("http://s18.mogucdn.com/p2/170122/upload_66g1g3h491bj9kfb6ggd3i1j4c7be_750x500.jpg");
        bannerDatas.add("http://s18.mogucdn.com/p2/170122/upload_66g1g3h491bj9kfb6ggd3i1j4c7be_750x500.jpg");
        bannerDatas.add("http://s18.mogucdn.com/p2/170122/upload_66g1g3h491bj9kfb6ggd3i1j4c7be_750x500.jpg");
        banner1.setImages(bannerDatas);
        banner1.start();
    }

    @Override
    public void initIconData() {
        if (rv_IconDatas.size() == 0) {
            // Indexes 0 to 4 fill exactly one row of the five-column icon grid set up in
            // OtherBaseDelegate.
            rv_IconDatas.add(new ImgTvBean(R.mipmap.taobaologo, "休闲零食", 0));
            rv_IconDatas.add(new ImgTvBean(R.mipmap.taobaologo, "谷物冲饮", 1));
            rv_IconDatas.add(new ImgTvBean(R.mipmap.taobaologo, "精选肉类", 2));
            rv_IconDatas.add(new ImgTvBean(R.mipmap.taobaologo, "坚果蜜饯", 3));
            rv_IconDatas.add(new ImgTvBean(R.mipmap.taobaologo, "糕点饼干", 4));
            rv_iconAdapter.setNewData(rv_IconDatas);
        }
    }

    @Override
    public void initGoodsData() {
        if (gv_GoodsDatas.size() == 0) {
            for (int i = 0; i < 5; i++) {
                gv_GoodsDatas.add("https://s2.mogucdn.com/mlcdn/c45406/170422_678did070ec6le09de3g15c1l7l36_750x500.jpg");
            }
            gv_goodsAdapter.refreshDatas(gv_GoodsDatas);
        }
    }
}
