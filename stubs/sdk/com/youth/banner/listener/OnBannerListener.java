// Stand-in for the youth Banner library (com.youth.banner.listener): click on a banner page, 0-based position.
package com.youth.banner.listener;

public interface OnBannerListener {
    void OnBannerClick(int position);
}
