/*
 * Robolectric tests of the login flows, each starting from the launcher through AppTest and
 * driving the real activities against the in-process server. Most tests reach the phone login
 * through openPhoneLogin, which sets the agreement flag first. Input and taps go through the type,
 * tap and tapForToast helpers. Outcomes are read from toasts, SharedPreferences, and the server's
 * users and SMS codes. The cases cover one-tap login falling back, password and SMS login,
 * refusals, registration by SMS, the agreement page, password reset and a rejected stored token.
 */
package com.brinebex.app.account;

import android.app.Activity;
import android.content.Context;
import android.text.InputType;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.brinebex.app.AppTest;
import com.brinebex.app.R;
import com.brinebex.app.activities.base.ChangeLoginMMActivity;
import com.brinebex.app.activities.base.Jverification.LoginJverificationActivity;
import com.brinebex.app.activities.base.Jverification.LoginNativeNerifyActivity2;
import com.brinebex.app.activities.base.Jverification.LoginXieYiActivity;
import com.brinebex.app.activities.proxy.MainActivity;
import com.brinebex.app.delegates.main.my.MyDelegate;
import com.brinebex.app.delegates.main.shoppingcar.ShoppingCarBarDedelage;
import com.brinebex.app.utils.SharedPreferencesUtil;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The login jobs: one-tap login, phone login with password or SMS code, agreement, reset, 401. */
public class LoginTest extends AppTest {
    /**
     * The application context, where the app stores the login that the assertions read back.
     */
    private final Context ctx = RuntimeEnvironment.getApplication();
    /**
     * Set by openPhoneLogin or by a test, so later steps can tap tabs on the same main screen
     * after logging in.
     */
    private MainActivity main;

    /** From the start: the cart asks for a login; a user who agreed before taps the phone entry. */
    private LoginNativeNerifyActivity2 openPhoneLogin() throws Exception {
        // Marks the agreement as already accepted, so the phone entry opens phone login directly
        // instead of the agreement popup seen in the first test.
        SharedPreferencesUtil.putBoolean(ctx, "ISAGREE_ON", true);
        main = openMain();
        tapTab(main, 2);
        // The cart tab needs a login, so it starts LoginJverificationActivity; that screen's
        // tv_phone entry then starts the phone login that follow opens.
        follow(LoginJverificationActivity.class).findViewById(R.id.tv_phone).performClick();
        return follow(LoginNativeNerifyActivity2.class);
    }

    /**
     * Works for any TextView id, EditText included; the text is set at once without key events.
     */
    private static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    private static void tap(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    /** Taps a button and waits for the toast that answers it. */
    private static String tapForToast(Activity a, int id) throws Exception {
        // Clearing old toasts makes the wait below end only on a toast raised by this tap, not one
        // left from an earlier step.
        ShadowToast.reset();
        tap(a, id);
        // Server answers arrive on other threads, so waitFor keeps running the main looper until
        // the toast appears or 10 seconds pass.
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    private void assertLoggedInAs(String mobile, String invitationCode) {
        // Only the Bearer prefix is checked, since the token value itself comes from the server.
        assertTrue(SharedPreferencesUtil.getString(ctx, "Token").startsWith("Bearer "));
        assertEquals(mobile, SharedPreferencesUtil.getString(ctx, "mobile"));
        assertEquals(invitationCode, SharedPreferencesUtil.getString(ctx, "invitation_code"));
    }

    @Test
    public void oneTapLoginAsksForTheAgreementThenFallsBackToThePhoneLogin() throws Exception {
        // No agreement flag is set here, so the phone entry first brings up the agreement popup.
        main = openMain();
        tapTab(main, 3);
        LoginJverificationActivity login = follow(LoginJverificationActivity.class);
        tap(login, R.id.tv_phone);
        // The popup appears after the tap, so the test waits for Robolectric's record of the
        // latest PopupWindow.
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
        PopupWindow agreement = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(texts(agreement.getContentView()).toString().contains("注册或登录即表示您同意本协议"));

        // Agreeing stores ISAGREE_ON and moves on to the phone login.
        agreement.getContentView().findViewById(R.id.dialog_login_yes).performClick();
        assertTrue(SharedPreferencesUtil.getBoolean(ctx, "ISAGREE_ON"));
        follow(LoginNativeNerifyActivity2.class);
        // The toast shows the one-tap token request failing; the phone login opened above is the
        // fallback.
        assertEquals("获取loginToken失败", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void passwordLoginStoresTheUserAndGoesBackToTheScreenThatAsked() throws Exception {
        LoginNativeNerifyActivity2 phone = openPhoneLogin();
        // rv_mima_btn switches to the password form; without it, tv_login checks the SMS-code
        // form, as in the SMS tests.
        tap(phone, R.id.rv_mima_btn);
        type(phone, R.id.et_phone, "13800000001");
        type(phone, R.id.et_mima, "123456");
        // 看一眼密码：明文显示，仍是文本输入
        EditText password = phone.findViewById(R.id.et_mima);
        // The eye toggle flips between visible-password and password input types; both keep
        // TYPE_CLASS_TEXT.
        tap(phone, R.id.iv_biyan);
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD, password.getInputType());
        tap(phone, R.id.iv_biyan);
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, password.getInputType());
        assertEquals("登录成功", tapForToast(phone, R.id.tv_login));

        // A1B2C3 is the invitation code the server holds for this seed user.
        assertLoggedInAs("13800000001", "A1B2C3");
        assertEquals("1", SharedPreferencesUtil.getString(ctx, "id"));
        // The login activity finishes itself after success, returning to the main screen that
        // asked.
        assertTrue(phone.isFinishing());
        // With the stored token, the cart tab now shows its page instead of starting the login
        // screen.
        tapTab(main, 2);
        page(main, ShoppingCarBarDedelage.class);
    }

    @Test
    public void passwordLoginShowsWhatTheServerRefuses() throws Exception {
        LoginNativeNerifyActivity2 phone = openPhoneLogin();
        tap(phone, R.id.rv_mima_btn);
        type(phone, R.id.et_phone, "13800000001");
        type(phone, R.id.et_mima, "1234567");
        // A wrong password for an existing user; the next case uses a mobile the server doesn't
        // know.
        assertEquals("密码错误", tapForToast(phone, R.id.tv_login));
        type(phone, R.id.et_phone, "13900000000");
        assertEquals("账户不存在", tapForToast(phone, R.id.tv_login));
        // Neither refusal stores a token, and the login screen stays open.
        assertEquals("", SharedPreferencesUtil.getString(ctx, "Token"));
        assertFalse(phone.isFinishing());
    }

    @Test
    public void smsLoginSendsTheCodeAndLogsInWithIt() throws Exception {
        LoginNativeNerifyActivity2 phone = openPhoneLogin();
        // The order of these two toasts shows that an empty phone is checked before the code.
        assertEquals("请输入手机号！", tapForToast(phone, R.id.tv_login));
        type(phone, R.id.et_phone, "13800000002");
        assertEquals("请输入验证码！", tapForToast(phone, R.id.tv_login));

        // Sending first toasts the in-progress text; then the button becomes a countdown label and
        // stays disabled while it runs.
        assertEquals("发送中...", tapForToast(phone, R.id.tv_yanzhengma));
        TextView send = phone.findViewById(R.id.tv_yanzhengma);
        waitFor(() -> send.getText().toString().startsWith("获取（"));
        assertFalse(send.isEnabled());
        // lastSmsCode reads the code the server generated for this mobile, so the login uses the
        // real code.
        type(phone, R.id.et_yanzhengma, server.lastSmsCode("13800000002"));
        assertEquals("登录成功", tapForToast(phone, R.id.tv_login));
        assertLoggedInAs("13800000002", "D4E5F6");
    }

    @Test
    public void smsCodesAreCheckedByTheServer() throws Exception {
        LoginNativeNerifyActivity2 phone = openPhoneLogin();
        // A seven-digit number is refused when the code is requested.
        type(phone, R.id.et_phone, "1380000");
        assertEquals("手机号格式不正确", tapForToast(phone, R.id.tv_yanzhengma));
        type(phone, R.id.et_phone, "13700000007");
        type(phone, R.id.et_yanzhengma, "000000");
        // A made-up code is refused at login before any code was sent for this number.
        assertEquals("验证码错误", tapForToast(phone, R.id.tv_login));

        // 新手机号：验证码登录即注册
        tapForToast(phone, R.id.tv_yanzhengma);
        type(phone, R.id.et_yanzhengma, server.lastSmsCode("13700000007"));
        assertEquals("登录成功", tapForToast(phone, R.id.tv_login));
        // The unknown mobile was appended to the server's users, so SMS login also registers, and
        // the new user's invitation code is stored locally.
        assertEquals("13700000007", server.users.getJSONObject(server.users.size() - 1).getString("mobile"));
        assertFalse(SharedPreferencesUtil.getString(ctx, "invitation_code").isEmpty());
    }

    @Test
    public void agreementPageShowsTheAgreementAndBackClosesIt() throws Exception {
        LoginNativeNerifyActivity2 phone = openPhoneLogin();
        // tv_xieyi opens the agreement page as its own activity.
        tap(phone, R.id.tv_xieyi);
        LoginXieYiActivity xieyi = follow(LoginXieYiActivity.class);
        TextView body = xieyi.findViewById(R.id.tv1);
        // The body text is filled after the page opens, so the test waits for it instead of
        // reading it at once.
        waitFor(() -> body.getText().toString().contains("注册或登录即表示您同意本协议"));
        tap(xieyi, R.id.iv_back);
        assertTrue(xieyi.isFinishing());
    }

    @Test
    public void forgottenPasswordIsResetWithAnSmsCodeAndTheNewOneLogsIn() throws Exception {
        LoginNativeNerifyActivity2 phone = openPhoneLogin();
        tap(phone, R.id.rv_mima_btn);
        // The forgot link sits on the password form, which rv_mima_btn showed first.
        tap(phone, R.id.tv_forget);
        ChangeLoginMMActivity reset = follow(ChangeLoginMMActivity.class);
        assertEquals("忘记密码", ((TextView) reset.findViewById(R.id.tv_title)).getText().toString());
        type(reset, R.id.et_phone, "13800000001");
        // The toast is awaited so the code request has been handled before later steps.
        tapForToast(reset, R.id.tv_yanzhengma);
        type(reset, R.id.et_yanzhengma, "000000");
        type(reset, R.id.et_mima, "abcdef");
        type(reset, R.id.et_mima2, "abcdef");
        // With both new passwords matching, only the wrong code stops the reset.
        assertEquals("验证码错误", tapForToast(reset, R.id.tv_sure));
        type(reset, R.id.et_yanzhengma, server.lastSmsCode("13800000001"));
        assertEquals("密码修改成功，请用新密码登录", tapForToast(reset, R.id.tv_sure));
        // Success closes the reset screen, leaving the phone login underneath still on the
        // password form.
        assertTrue(reset.isFinishing());

        type(phone, R.id.et_phone, "13800000001");
        type(phone, R.id.et_mima, "123456");
        // The old password is now refused and the new one accepted, so the reset took effect on
        // the server.
        assertEquals("密码错误", tapForToast(phone, R.id.tv_login));
        type(phone, R.id.et_mima, "abcdef");
        assertEquals("登录成功", tapForToast(phone, R.id.tv_login));
        assertLoggedInAs("13800000001", "A1B2C3");
    }

    @Test
    public void aRejectedTokenClearsTheLoginAndOpensTheLoginScreen() throws Exception {
        // A stale token and id are stored before start, as an earlier session would leave them.
        SharedPreferencesUtil.putString(ctx, "Token", "Bearer expired");
        SharedPreferencesUtil.putString(ctx, "id", "1");
        main = openMain();
        tapTab(main, 2);
        // With this token, the cart tab ends up on the login screen, and the stored token and id
        // are cleared.
        follow(LoginJverificationActivity.class);
        assertEquals("", SharedPreferencesUtil.getString(ctx, "Token"));
        assertEquals("", SharedPreferencesUtil.getString(ctx, "id"));

        // A fresh valid login makes both the cart and mine tabs open their pages again.
        loginAs("13800000001");
        tapTab(main, 2);
        page(main, ShoppingCarBarDedelage.class);
        tapTab(main, 3);
        page(main, MyDelegate.class);
    }
}
