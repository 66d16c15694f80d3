// Stand-in for JVerification one-tap sign-in (cn.jiguang.verifysdk.api): events of the one-tap auth page.
package cn.jiguang.verifysdk.api;

public interface AuthPageEventListener {
    void onEvent(int cmd, String msg);
}
