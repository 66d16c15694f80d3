// Stand-in for JVerification one-tap sign-in (cn.jiguang.verifysdk.api): the look of the one-tap auth page
// (texts, colours, offsets in dp, names of drawables) and the views the app adds to it.
package cn.jiguang.verifysdk.api;

import android.view.View;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Each setter only records its value under a key in a map, and the added views go into a list;
 * nothing in this stub draws them, whereas in the JVerification SDK the one-tap auth page is laid
 * out from this configuration.
 */
public class JVerifyUIConfig {

    // 应用加到授权页上的 View 及其点击回调
    static class CustomView {
        final View view;
        final boolean finishFlag;
        final boolean inNavBar;
        final JVerifyUIClickCallback callback;

        CustomView(View view, boolean finishFlag, boolean inNavBar, JVerifyUIClickCallback callback) {
            this.view = view;
            this.finishFlag = finishFlag;
            this.inNavBar = inNavBar;
            this.callback = callback;
        }
    }

    final Map<String, Object> values;
    final List<CustomView> customViews;

    private JVerifyUIConfig(Builder builder) {
        values = new HashMap<>(builder.values);
        customViews = new ArrayList<>(builder.customViews);
    }

    public static class Builder {
        private final Map<String, Object> values = new HashMap<>();
        private final List<CustomView> customViews = new ArrayList<>();

        public Builder setSloganTextColor(int value) {
            values.put("sloganTextColor", value);
            return this;
        }

        public Builder setSloganOffsetY(int value) {
            values.put("sloganOffsetY", value);
            return this;
        }

        public Builder setLogoOffsetY(int value) {
            values.put("logoOffsetY", value);
            return this;
        }

        public Builder setNumFieldOffsetY(int value) {
            values.put("numFieldOffsetY", value);
            return this;
        }

        public Builder setPrivacyState(boolean value) {
            values.put("privacyState", value);
            return this;
        }

        public Builder setLogoImgPath(String value) {
            values.put("logoImgPath", value);
            return this;
        }

        public Builder setNavTransparent(boolean value) {
            values.put("navTransparent", value);
            return this;
        }

        public Builder setNavReturnImgPath(String value) {
            values.put("navReturnImgPath", value);
            return this;
        }

        public Builder setCheckedImgPath(String value) {
            values.put("checkedImgPath", value);
            return this;
        }

        public Builder setUncheckedImgPath(String value) {
            values.put("uncheckedImgPath", value);
            return this;
        }

        public Builder setNumberColor(int value) {
            values.put("numberColor", value);
            return this;
        }

        public Builder setLogBtnImgPath(String value) {
            values.put("logBtnImgPath", value);
            return this;
        }

        public Builder setLogBtnTextColor(int value) {
            values.put("logBtnTextColor", value);
            return this;
        }

        public Builder setLogBtnText(String value) {
            values.put("logBtnText", value);
            return this;
        }

        public Builder setLogBtnOffsetY(int value) {
            values.put("logBtnOffsetY", value);
            return this;
        }

        public Builder setLogBtnWidth(int value) {
            values.put("logBtnWidth", value);
            return this;
        }

        public Builder setLogBtnHeight(int value) {
            values.put("logBtnHeight", value);
            return this;
        }

        public Builder setPrivacyCheckboxHidden(boolean value) {
            values.put("privacyCheckboxHidden", value);
            return this;
        }

        public Builder setPrivacyTextCenterGravity(boolean value) {
            values.put("privacyTextCenterGravity", value);
            return this;
        }

        public Builder setPrivacyTextSize(int value) {
            values.put("privacyTextSize", value);
            return this;
        }

        public Builder setPrivacyOffsetY(int value) {
            values.put("privacyOffsetY", value);
            return this;
        }

        public Builder setStatusBarHidden(boolean value) {
            values.put("statusBarHidden", value);
            return this;
        }

        /** 协议文字颜色与协议名称颜色 */
        public Builder setAppPrivacyColor(int baseColor, int protocolColor) {
            values.put("privacyBaseColor", baseColor);
            values.put("privacyProtocolColor", protocolColor);
            return this;
        }

        /** 协议栏文字: 开头, 两个连接词, 结尾 */
        public Builder setPrivacyText(String begin, String end1, String end2, String end3) {
            values.put("privacyText", new String[]{begin, end1, end2, end3});
            return this;
        }

        /** finishFlag: 点击后关闭授权页 */
        public Builder addCustomView(View view, boolean finishFlag, JVerifyUIClickCallback callback) {
            customViews.add(new CustomView(view, finishFlag, false, callback));
            return this;
        }

        /** 加在标题栏上 */
        public Builder addNavControlView(View view, JVerifyUIClickCallback callback) {
            customViews.add(new CustomView(view, false, true, callback));
            return this;
        }

        public JVerifyUIConfig build() {
            return new JVerifyUIConfig(this);
        }
    }
}
