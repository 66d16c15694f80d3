// Stand-in for JVerification one-tap sign-in (cn.jiguang.verifysdk.api.JVerificationInterface). The carrier
// one-tap service is not rebuilt: loginAuth answers on the main thread that no login token could be had
// (6001), so the app goes on to its phone (SMS) login. No auth page is ever shown.
package cn.jiguang.verifysdk.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class JVerificationInterface {

    private static final int CODE_FETCH_TOKEN_FAILED = 6001;

    private static JVerifyUIConfig portraitConfig;
    private static JVerifyUIConfig landscapeConfig;

    /** 授权页的竖屏 / 横屏界面 */
    public static void setCustomUIWithConfig(JVerifyUIConfig portrait, JVerifyUIConfig landscape) {
        portraitConfig = portrait;
        landscapeConfig = landscape;
    }

    public static void loginAuth(Context context, LoginSettings settings, final VerifyListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onResult(CODE_FETCH_TOKEN_FAILED, "fetch loginToken failed", "");
            }
        });
    }

    /** 关闭授权页: 这里从不打开授权页, 所以没有要关的 */
    public static void dismissLoginAuthActivity() {
    }
}
