/*
 * Gives a home-page category tab fixed content: three banner images, ten category icons and five
 * goods images. The same empty-list checks as in the other tabs keep a second initData call from
 * appending copies.
 */
package com.brinebex.app.delegates.main.shouye;

import com.brinebex.app.R;
import com.brinebex.app.entity.ImgTvBean;

public class MuYingDelegate extends OtherBaseDelegate {

    @Override
    public void initBannerData() {
        if (bannerDatas.size() > 0) {
            return;
        }
        // Three images, which initBanner in the base class reuses when the view is made again.
        bannerDatas.add("https://s2.mogucdn.com/mlcdn/c45406/170422_678did070ec6le09de3g15c1l7l36_750x500.jpg");
        bannerDatas.add("https://s2.mogucdn.com/mlcdn/c45406/170420_1hcbb7h5b58ihilkdec43bd6c2ll6_750x500.jpg");
        bannerDatas.add("http://s18.mogucdn.com/p2/170122/upload_66g1g3h491bj9kfb6ggd3i1j4c7be_750x500.jpg");
        banner1.setImages(bannerDatas);
        banner1.start();
    }

    @Override
    public void initIconData() {
        if (rv_IconDatas.size() == 0) {
            // Ten icons with indexes 0 to 9; the icon grid has five columns, so they show as two
            // full rows of five.
            rv_IconDatas.add(new ImgTvBean(R.mipmap.taobaologo, "休闲零食", 0));
            rv_IconDatas.add(new ImgTvBean(R.mipmap.taobaologo, "谷物冲饮", 1));
            rv_IconDatas.add(new ImgTvBean(R.mipmap.taobaologo, "精选肉类", 2));
            rv_IconDatas.add(new ImgTvBean(R.mipmap.taobaologo, "坚果蜜饯", 3));
            rv_IconDatas.add(new ImgTvBean(R.mipmap.taobaologo, "糕点饼干", 4));
            rv_IconDatas.add(new ImgTvBean(R.mipmap.taobaologo, "水果蔬菜", 5));
            rv_IconDatas.add(new ImgTvBean(R.mipmap.taobaologo, "保健滋补", 6));
            rv_IconDatas.add(new ImgTvBean(R.mipmap.taobaologo, "河海生鲜", 7));
            rv_IconDatas.add(new ImgTvBean(R.mipmap.taobaologo, "茶酒冲饮", 8));
            rv_IconDatas.add(new ImgTvBean(R.mipmap.taobaologo, "粮油调味", 9));
            rv_iconAdapter.setNewData(rv_IconDatas);
        }
    }

    @Override
    public void initGoodsData() {
        if (gv_GoodsDatas.size() == 0) {
            // Five copies of one image; the item string only drives the picture, since the goods
            // adapter leaves all its texts empty.
            for (int i = 0; i < 5; i++) {
                gv_GoodsDatas.add("https://s2.mogucdn.com/mlcdn/c45406/170422_678did070ec6le09de3g15c1l7l36_750x500.jpg");
            }
            gv_goodsAdapter.refreshDatas(gv_GoodsDatas);
        }
    }
}
