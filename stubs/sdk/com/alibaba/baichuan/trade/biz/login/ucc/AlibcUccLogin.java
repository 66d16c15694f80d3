// Stand-in for Alibaba Baichuan (com.alibaba.baichuan): UCC login. No Taobao account service is rebuilt: trust login
// (signing in with the Taobao app's account) always fails, and logout succeeds at once since no one is signed in.
// Both answer on the main thread.
package com.alibaba.baichuan.trade.biz.login.ucc;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.ali.user.open.service.impl.SessionManager;
import com.ali.user.open.ucc.UccCallback;
import com.alibaba.baichuan.trade.biz.login.AlibcLoginCallback;

public class AlibcUccLogin {

    private static final AlibcUccLogin INSTANCE = new AlibcUccLogin();
    private static final int CODE_TRUST_LOGIN_FAILED = 1004;
    private final Handler main = new Handler(Looper.getMainLooper());

    public static AlibcUccLogin getInstance() {
        return INSTANCE;
    }

    public void trustLogin(Activity activity, final UccCallback callback) {
        main.post(new Runnable() {
            @Override
            public void run() {
                callback.onFail("taobao", CODE_TRUST_LOGIN_FAILED, "trust login unavailable");
            }
        });
    }

    public void logout(final AlibcLoginCallback callback) {
        final String openId = SessionManager.INSTANCE.getSession().openId;
        main.post(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess(0, openId, null);
            }
        });
    }
}
