/*
 * Loads fixed demo content into a home-page category tab: four banner images, four category icons
 * and four goods images. Each list is filled only once, while it is still empty.
 */
package com.brinebex.app.delegates.main.shouye;

import com.brinebex.app.R;
import com.brinebex.app.entity.ImgTvBean;

public class NvZhuangDelegate extends OtherBaseDelegate {

    @Override
    public void initBannerData() {
        if (bannerDatas.size() > 0) {
            return;
        }
        bannerDatas.add("https://s2.mogucdn.com/mlcdn/c45406/170422_678did070ec6le09de3g15c1l7l36_750x500.jpg");
        bannerDatas.add("https://s2.mogucdn.com/mlcdn/c45406/170420_1hcbb7h5b58ihilkdec43bd6c2ll6_750x500.jpg");
        bannerDatas.add("http://s18.mogucdn.com/p2/170122/upload_66g1g3h491bj9kfb6ggd3i1j4c7be_750x500.jpg");
        // Repeats the previous entry, so the banner shows one image on two pages in a row.
        bannerDatas.add("http://s18.mogucdn.com/p2/170122/upload_66g1g3h491bj9kfb6ggd3i1j4c7be_750x500.jpg");
        banner1.setImages(bannerDatas);
        banner1.start();
    }

    @Override
    public void initIconData() {
        if (rv_IconDatas.size() == 0) {
            // Four icons take four of the five columns in the icon grid, leaving one cell of the
            // row empty.
            rv_IconDatas.add(new ImgTvBean(R.mipmap.taobaologo, "休闲零食", 0));
            rv_IconDatas.add(new ImgTvBean(R.mipmap.taobaologo, "谷物冲饮", 1));
            rv_IconDatas.add(new ImgTvBean(R.mipmap.taobaologo, "精选肉类", 2));
            rv_IconDatas.add(new ImgTvBean(R.mipmap.taobaologo, "坚果蜜饯", 3));
            rv_iconAdapter.setNewData(rv_IconDatas);
        }
    }

    @Override
    public void initGoodsData() {
        if (gv_GoodsDatas.size() == 0) {
            for (int i = 0; i < 4; i++) {
                gv_GoodsDatas.add("https://s2.mogucdn.com/mlcdn/c45406/170422_678did070ec6le09de3g15c1l7l36_750x500.jpg");
            }
            gv_goodsAdapter.refreshDatas(gv_GoodsDatas);
        }
    }

}
