/*
 * Builds the same kind of share card, but the code image is a QR code drawn locally from shareUrl
 * with ZXingUtils, so no network call is made. initData renders the QR code synchronously, then
 * loads the banner through Glide and resizes the card to match the banner's aspect ratio.
 * getShareImg hands the rl_img container to Util.getCacheBitmapFromView.
 */
package com.brinebex.app.page;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.brinebex.app.R;
import com.brinebex.app.latte.Latte;
import com.brinebex.app.utils.DensityUtil;
import com.brinebex.app.utils.GlideRoundTransform;
import com.brinebex.app.utils.Util;
import com.brinebex.app.utils.ZXingUtils;

import me.yokeyword.fragmentation.SupportActivity;

@SuppressWarnings("ALL")
public class ShareBasePage1 {

    public String image_url;
    public ImageView iv_banner;
    public ImageView iv_wxcode;
    public SupportActivity mActivity;
    public String shareUrl;

    /**
     * This constructor leaves shareUrl null, and initData still passes it to twoZxing.
     */
    public ShareBasePage1(SupportActivity mActivity, String image_url) {
        this.image_url = image_url;
        this.mActivity = mActivity;
        rootView = initView();
    }

    public ShareBasePage1(SupportActivity mActivity, String image_url, String shareUrl) {
        this.image_url = image_url;
        this.shareUrl = shareUrl;
        this.mActivity = mActivity;
        rootView = initView();
    }

    public View rootView;
    public View initView() {
        View view = View.inflate(mActivity, R.layout.page_share_banner1, null);
        rl_img = (RelativeLayout) view.findViewById(R.id.rl_img);
        iv_banner = (ImageView) view.findViewById(R.id.iv_banner);
        iv_wxcode = (ImageView) view.findViewById(R.id.iv_wxcode);
        return view;
    }

    public void initData() {
        if (image_url != null) {
            //二维码
            twoZxing(shareUrl);
            Glide.with(mActivity).load(image_url).asBitmap().transform(new GlideRoundTransform(mActivity,5)).into(new SimpleTarget<Bitmap>() {
                @Override
                public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                    // The width is the screen width minus 120dp, and the height keeps the bitmap's
                    // ratio. For example, a 1080px screen at density 3 gives 1080 - 360 = 720; a
                    // 1000x500 bitmap then gives 500*720/1000 = 360. Multiplying before dividing
                    // means integer truncation happens only once.
                    int width = Util.getScreenWidth() - DensityUtil.dp2px(120f);
                    int height = resource.getHeight()*width / resource.getWidth();
                    // Each params class must match the view's parent layout: LinearLayout params
                    // for rl_img and RelativeLayout params for iv_banner.
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width, height);
                    rl_img.setLayoutParams(layoutParams);
                    RelativeLayout.LayoutParams iv_banner_layoutParams = new RelativeLayout.LayoutParams(width, height);
                    iv_banner.setLayoutParams(iv_banner_layoutParams);
                    // FIT_XY stretches the bitmap to exactly width by height. Because the height
                    // already follows the bitmap's ratio, the image is only off by rounding.
                    iv_banner.setScaleType(ImageView.ScaleType.FIT_XY);
                    iv_banner.setImageBitmap(resource);

                }
            });

        }
    }

    public RelativeLayout rl_img;


    public Bitmap getShareImg(){
        return Util.getCacheBitmapFromView(rl_img);
    }


    private void twoZxing(String data) {
        // The QR code is square and 90dp on each side. At density 2 that is 180px.
        int sacle = 90;//二维码边长(dp)
        int QR_WIDTH = DensityUtil.dp2px(Latte.getApplicationContext(), sacle);
        int QR_HEIGHT = DensityUtil.dp2px(Latte.getApplicationContext(), sacle);
        try {
            // Any exception from createQRCode or setImageBitmap is caught, and iv_wxcode is left
            // without a QR image.
            Bitmap qrBitmap = ZXingUtils.createQRCode(data, QR_WIDTH, QR_HEIGHT);
            iv_wxcode.setImageBitmap(qrBitmap);
        } catch (Exception e) {
        }
    }




}
