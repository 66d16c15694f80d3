/*
 * Intercepts URLs a WebView is about to load and sends login and logout pages to the native login
 * SDK instead of the H5 flow. The interceptor method reads business patterns from the bc_config
 * file and checks the URL against each login or logout pattern in list order, and the first match
 * decides. A login match starts an asynchronous trust login and returns true at once. Its callback
 * then either reloads the page and sends a show-login tracking hit, or backs out of the page. A
 * logout match calls the SDK logout and loads a fixed H5 home page. The single instance comes from
 * the synchronized static accessor.
 */
package com.alibaba.baichuan.trade.biz.login.ucc;

import android.app.Activity;
import android.webkit.WebView;

import com.ali.user.open.service.impl.SessionManager;
import com.ali.user.open.session.Session;
import com.ali.user.open.ucc.UccCallback;
import com.alibaba.baichuan.trade.biz.AlibcTradeBiz;
import com.alibaba.baichuan.trade.biz.context.AlibcTradeContext;
import com.alibaba.baichuan.trade.biz.context.AlibcTradeContextManager;
import com.alibaba.baichuan.trade.biz.core.config.AlibcConfig;
import com.alibaba.baichuan.trade.biz.core.config.AlibcConfigService;
import com.alibaba.baichuan.trade.biz.core.config.model.BizDO;
import com.alibaba.baichuan.trade.biz.core.config.model.ConfigDO;
import com.alibaba.baichuan.trade.biz.core.route.base.UrlRequest;
import com.alibaba.baichuan.trade.biz.core.route.callback.InterceptorCallback;
import com.alibaba.baichuan.trade.biz.core.usertracker.UserTrackerConstants;
import com.alibaba.baichuan.trade.biz.login.AlibcLoginCallback;
import com.alibaba.baichuan.trade.biz.utils.AlibcURLCheck;
import com.alibaba.baichuan.trade.biz.webview.AlibcUrlBus;
import com.alibaba.baichuan.trade.common.AlibcTradeCommon;
import com.alibaba.baichuan.trade.common.adapter.ut.AlibcUserTracker;
import com.alibaba.baichuan.trade.common.utils.AlibcLogger;
import com.alibaba.baichuan.trade.common.utils.ResourceUtils;
import com.alibaba.baichuan.trade.common.utils.StringUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * UCC升级登陆请求拦截器
 */
public class a implements AlibcUrlBus.IUrlInterceptor {
    /**
     * Created lazily by a(), and null until the first call.
     */
    private static a instance = null;

    private a() {
    }

    /**
     * Synchronized so that concurrent first calls cannot create two instances; every later call
     * returns the same object.
     */
    public static synchronized a a() {
        if (instance == null) {
            instance = new a();
        }
        return instance;
    }

    /**
     * Returns false to let the WebView load the login page as H5, or true once login has been
     * handed to the SDK. True is returned before login finishes, and the callback decides what the
     * WebView shows next.
     */
    private boolean interceptLoginUrl(final WebView webView) {
        AlibcLogger.d("AlibcUccLoginInterceptor", "拦截到loginUrl");
        final boolean loginDegrade = AlibcConfigService.getInstance().getLoginDegrade(false);
        // A degrade flag of true turns native login off, so the URL is not intercepted and the H5
        // page loads normally.
        if (loginDegrade) {
            AlibcLogger.d("AlibcUccLoginInterceptor", "loginDegrade = false,直接采用H5进行登录");
            return false;
        }
        AlibcLogger.d("AlibcUccLoginInterceptor", "调用login sdk接口");

        // The WebView's context is cast to Activity, so the WebView must be created with an
        // Activity as its context.
        Activity activity = (Activity) webView.getContext();
        AlibcUccLogin.getInstance().trustLogin(activity, new UccCallback() {

            @Override
            public void onFail(String site, int code, String msg) {
                if (null == webView) {
                    return;
                }
                AlibcLogger.d("AlibcUccLoginInterceptor", "免登失败,进入到页面后退逻辑");
                Activity activity = (Activity) webView.getContext();
                try {
                    // The tag under the click id is read as a boolean. When it is true the page is
                    // left as it is. Otherwise the failed page is left by going back in history
                    // or, if there is no history, by finishing the activity.
                    if (!StringUtils.obj2Boolean(webView.getTag(
                            ResourceUtils.getIdentifier(activity, "id", "com_taobao_nb_sdk_webview_click")))) {
                        if (webView.canGoBack()) {
                            webView.goBack();
                        } else {
                            if (activity != null) {
                                activity.finish();
                            }
                        }
                    }
                } catch (Exception e) {
                    AlibcLogger.e("AlibcUccLoginInterceptor", "AlibcUccLoginInterceptor exception: msg = " + e.getMessage());
                }
            }

            @Override
            public void onSuccess(String site, Map result) {
                AlibcLogger.i("AlibcUccLoginInterceptor", "免登成功");
                // Sets the monitor cancel tag to true before the reload, which fetches the page
                // again now that login has succeeded.
                webView.setTag(
                        ResourceUtils
                                .getIdentifier(AlibcTradeCommon.context, "id", "webviewload_monitor_cancel_point"),
                        Boolean.valueOf(true));
                webView.reload();
                sendShowLoginHit(webView);
            }
        });
        return true;
    }

    /**
     * Sends the show-login tracking event with five fields: app key, user id, utdid, ttid and
     * ybhpss.
     */
    private void sendShowLoginHit(WebView webView) {
        Map<String, String> arg = new HashMap<String, String>();
        // userId is read from the current session's openId, so a session must exist when this
        // runs.
        Session session = SessionManager.INSTANCE.getSession();
        arg.put("appkey", AlibcTradeCommon.getAppKey());
        arg.put("userId", session.openId);
        arg.put("utdid", AlibcTradeCommon.getUtdid());
        arg.put("ttid", AlibcTradeBiz.getTTID());
        arg.put("ybhpss", getYbhpss(webView));
        AlibcUserTracker.getInstance().sendCustomHit(UserTrackerConstants.E_SHOWLOGIN, "", arg);
    }

    /**
     * Looks up the trade context bound to this WebView and returns its ybhpss URL parameter. A
     * null WebView, a missing context, map or key, or a non-String value all give an empty string.
     */
    private String getYbhpss(WebView webView) {
        if (null == webView) {
            return "";
        }
        AlibcTradeContext context = AlibcTradeContextManager.getContext(webView);
        if (null == context || null == context.urlParam || null == context.urlParam.get("ybhpss")) {
            return "";
        } else {
            Object o = context.urlParam.get("ybhpss");
            if (o instanceof String) {
                return (String) o;
            }
        }
        return "";
    }

    /**
     * Returns true when the URL was handled here and false to let the WebView go on loading it.
     */
    @Override
    public boolean interceptor(final WebView webView, String url, InterceptorCallback callback, UrlRequest request) {

        // 获取业务相关配置
        ConfigDO configDO = (ConfigDO) AlibcConfig
                .readObjectFromFile(AlibcTradeCommon.context, "bc_config");
        // The config is read from the file again on each call, so pattern changes in the file take
        // effect on the next URL.
        List<BizDO> bizDOList = configDO.getBizPattern();

        // Entries whose biz code is neither login nor logout are skipped. For a list of [logout,
        // login] and a URL that matches both patterns, the logout branch runs because it comes
        // first.
        for (BizDO bizDO : bizDOList) {
            if ("login".equals(bizDO.getBizCode())) {
                if (AlibcURLCheck.regular.check(bizDO.getPattern(), url)) {
                    // 当前跳转的URL是登录URL
                    return interceptLoginUrl(webView);
                }
            } else if ("logout".equals(bizDO.getBizCode())) {
                if (AlibcURLCheck.regular.check(bizDO.getPattern(), url)) {
                    // 当前跳转的URL是登出URL
                    AlibcLogger.d("AlibcUccLoginInterceptor", "拦截到logoutUrl,调用login sdk登出接口");
                    // The logout result is only logged; the home page below is loaded at once
                    // without waiting for it.
                    AlibcUccLogin.getInstance().logout(new AlibcLoginCallback() {
                        @Override
                        public void onFailure(int code, String msg) {
                            AlibcLogger.d("AlibcUccLoginInterceptor", "登出失败");
                        }

                        @Override
                        public void onSuccess(int loginResult, String openId, String nickName) {
                            AlibcLogger.d("AlibcUccLoginInterceptor", "登出成功");
                        }
                    });

                    // 接下来加载淘宝H5首页
                    webView.loadUrl("https://h5.m.taobao.com/");
                    return true;
                }
            }

        }

        // No login or logout pattern matched, so normal loading continues.
        return false;
    }

}
