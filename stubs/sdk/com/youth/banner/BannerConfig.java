// Stand-in for the youth Banner library (com.youth.banner): the constants the app passes to Banner.
package com.youth.banner;

public class BannerConfig {
    /** setBannerStyle: 圆点指示器 */
    public static final int CIRCLE_INDICATOR = 1;
    /** setIndicatorGravity: 指示器居中 */
    public static final int CENTER = 6;
}
