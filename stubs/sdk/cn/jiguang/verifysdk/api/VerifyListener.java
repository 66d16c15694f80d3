// Stand-in for JVerification one-tap sign-in (cn.jiguang.verifysdk.api): the answer of loginAuth.
package cn.jiguang.verifysdk.api;

public interface VerifyListener {
    /** code 6000 成功 (content 为 loginToken), 6002 用户取消, 其它为失败 */
    void onResult(int code, String content, String operator);
}
