// Stand-in for the youth Banner library (com.youth.banner.listener): the older click listener, 1-based position.
package com.youth.banner.listener;

public interface OnBannerClickListener {
    void OnBannerClick(int position);
}
