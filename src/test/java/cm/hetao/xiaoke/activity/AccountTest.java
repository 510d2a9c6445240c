/*
 * Drives the account screens through their real forms and checks both what the UI does and what
 * the server now holds. Each test starts a screen, fills fields with type() and presses buttons
 * with click(). It then asserts the next started activity, a toast, an inline field error, or the
 * answer to a direct get()/post() request. Helpers open the register, reset and change-password
 * screens by the same clicks a user makes, then start the captured intent so its extras carry
 * over. Stored preferences such as user_id, user_token and is_quit decide what one start of
 * LoginActivity does after another.
 */
package cm.hetao.xiaoke.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.TextView;

import cm.hetao.xiaoke.ApiUrls;
import cm.hetao.xiaoke.AppTest;
import cm.hetao.xiaoke.MyApplication;
import cm.hetao.xiaoke.R;
import cm.hetao.xiaoke.util.PrefsUtil;

import com.alibaba.fastjson.JSONObject;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Accounts: log in, keyboard submit, register, reset, WeChat login, change password. */
public class AccountTest extends AppTest {

    /**
     * A number not yet registered. Registering it yields the default name built from its last four
     * digits.
     */
    private static final String NEW_PHONE = "13512345678";

    /**
     * Reads the inline error the screen set on the field. It is null when none was set, and
     * String.valueOf in the callers then gives "null", which fails the assertion.
     */
    private static CharSequence error(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getError();
    }

    /**
     * Logs in against the server directly, skipping the screens, to learn whether a password is
     * currently valid. The body is built by string concatenation, and success is 1 for accepted
     * and 0 for rejected credentials, as the reset test asserts.
     */
    private int serverLogin(String phone, String password) {
        return post(ApiUrls.authUrl, "{\"username\":\"" + phone + "\",\"password\":\"" + password + "\"}")
                .getIntValue("success");
    }

    /** Logs in from the form with the given account; returns the login screen. */
    private LoginActivity logIn(String phone, String password) {
        LoginActivity login = start(LoginActivity.class);
        type(login, R.id.actv_username, phone);
        type(login, R.id.et_password, password);
        click(login, R.id.tv_login);
        return login;
    }

    @Test
    public void logInRemembersAndLogsInByItselfNextLaunch() {
        LoginActivity login = logIn("13900000001", "654321");
        assertOpened(HomePageActivity.class, waitForStarted(login));
        // This account maps to user id 2, unlike the demo account's 1, so the stored id must have
        // come from this login.
        assertEquals(2, PrefsUtil.getInt("user_id"));
        // A profile request that succeeds shows the stored token is one the server accepts.
        assertEquals(1, get(ApiUrls.memberProfileUrl).getIntValue("success"));

        // A fresh login screen with nothing typed fills in the remembered phone and moves to home
        // on its own.
        LoginActivity next = start(LoginActivity.class);
        assertEquals("13900000001", text(next, R.id.actv_username));
        assertOpened(HomePageActivity.class, waitForStarted(next));
    }

    @Test
    public void logInMistakes() {
        // a stored token the server no longer knows: back to the form, not home
        PrefsUtil.putInt(1, "user_id");
        PrefsUtil.putString("stale", "user_token");
        LoginActivity stale = start(LoginActivity.class);
        // Once the server rejects the token, this toast appears and a new login form is started
        // instead of home.
        waitForToast("您的令牌失效，请重新登录");
        assertOpened(LoginActivity.class, shadowOf(stale).getNextStartedActivity());

        // logged out (is_quit 2) with a valid token: no login by itself
        loginDemo();
        PrefsUtil.putInt(2, "is_quit");
        LoginActivity login = start(LoginActivity.class);
        // Five digits fail the phone check, and three characters fall short of the four-character
        // minimum; one press sets both errors.
        type(login, R.id.actv_username, "12345");
        type(login, R.id.et_password, "abc");
        click(login, R.id.tv_login);
        assertEquals("请输入正确的手机号码", String.valueOf(error(login, R.id.actv_username)));
        assertEquals("密码至少四位", String.valueOf(error(login, R.id.et_password)));
        // Well-formed input passes the local checks, so the rejection comes from the server as a
        // toast and no screen is started.
        type(login, R.id.actv_username, DEMO_PHONE);
        type(login, R.id.et_password, "000000");
        click(login, R.id.tv_login);
        waitForToast("手机号或密码错误");
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void enterOnPasswordLogsIn() {
        LoginActivity login = start(LoginActivity.class);
        type(login, R.id.actv_username, DEMO_PHONE);
        TextView password = login.findViewById(R.id.et_password);
        password.setText(DEMO_PASSWORD);
        password.requestFocus();
        // Both halves of the Enter key go to the focused password field, standing in for the
        // keyboard's submit. Reaching home with user_id 1 shows the demo account logged in without
        // the button.
        password.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        password.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        assertOpened(HomePageActivity.class, waitForStarted(login));
        assertEquals(1, PrefsUtil.getInt("user_id"));
    }

    private RegisterActivity openRegister() {
        LoginActivity login = start(LoginActivity.class);
        // The register link starts RegisterActivity. The captured intent is then started for real
        // so the screen gets the same extras.
        click(login, R.id.ll_register);
        Intent intent = shadowOf(login).getNextStartedActivity();
        assertOpened(RegisterActivity.class, intent);
        return start(RegisterActivity.class, intent);
    }

    private void fillRegister(Activity register, String phone, String password, String again) {
        type(register, R.id.et_register_phone, phone);
        type(register, R.id.et_register_password, password);
        type(register, R.id.et_register_repassword, again);
        click(register, R.id.tv_register);
    }

    @Test
    public void registerCreatesAccountAndOpensHome() {
        RegisterActivity register = openRegister();
        // "abcd" is exactly four characters, the minimum the register form accepts.
        fillRegister(register, NEW_PHONE, "abcd", "abcd");
        assertOpened(HomePageActivity.class, waitForStarted(register));
        // For 13512345678 the default name is the prefix followed by its last four digits, 5678.
        assertEquals("用户5678", get(ApiUrls.memberProfileUrl).getJSONObject("data").getString("name"));
    }

    @Test
    public void registerMistakes() {
        RegisterActivity register = openRegister();
        // One press reports all three problems: a four-digit phone, a three-character password,
        // and a repeat that differs in its last character.
        fillRegister(register, "1234", "abc", "abd");
        assertEquals("请输入正确的手机号码", String.valueOf(error(register, R.id.et_register_phone)));
        assertEquals("密码至少四位", String.valueOf(error(register, R.id.et_register_password)));
        assertEquals("两次输入的密码不一致", String.valueOf(error(register, R.id.et_register_repassword)));
        // Valid input for an existing number passes the form checks and is refused by the server,
        // so no screen starts.
        fillRegister(register, DEMO_PHONE, "abcd", "abcd");
        waitForToast("该手机号已注册");
        assertNull(shadowOf(register).getNextStartedActivity());
    }

    @Test
    public void registerFromWeixinBindsOpenid() {
        // The static open id stands for a finished WeChat sign-in, and type 29 sends the register
        // screen down that path. The lookup below proves the link by returning the same user id
        // that registering stored.
        MyApplication.weixinOpenId = "openid-new";
        RegisterActivity register = start(RegisterActivity.class, new Intent().putExtra("type", 29));
        fillRegister(register, NEW_PHONE, "abcd", "abcd");
        assertOpened(HomePageActivity.class, waitForStarted(register));
        JSONObject weixin = post(ApiUrls.weixinAuthUrl, "{\"weixin_id\":\"openid-new\"}");
        assertEquals(PrefsUtil.getInt("user_id"), weixin.getJSONObject("data").getIntValue("user"));
    }

    private ForgetPasswordActivity openForget() {
        LoginActivity login = start(LoginActivity.class);
        click(login, R.id.tv_forget);
        Intent intent = shadowOf(login).getNextStartedActivity();
        assertOpened(ForgetPasswordActivity.class, intent);
        return start(ForgetPasswordActivity.class, intent);
    }

    private void fillForget(Activity forget, String phone, String password, String again) {
        type(forget, R.id.et_forget_phone, phone);
        type(forget, R.id.et_forget_password, password);
        type(forget, R.id.et_forget_repassword, again);
        click(forget, R.id.tv_forget_submit);
    }

    @Test
    public void resetPasswordReplacesTheOldOne() {
        ForgetPasswordActivity forget = openForget();
        fillForget(forget, DEMO_PHONE, "newpass", "newpass");
        waitForToast("密码重置成功，请重新登录");
        // On success the screen finishes itself, returning the user to the login form.
        assertTrue(forget.isFinishing());
        // The new password logs in and the old one no longer does, so the reset replaced it on the
        // server.
        assertEquals(1, serverLogin(DEMO_PHONE, "newpass"));
        assertEquals(0, serverLogin(DEMO_PHONE, DEMO_PASSWORD));
    }

    @Test
    public void resetPasswordMistakes() {
        ForgetPasswordActivity forget = openForget();
        fillForget(forget, "1234", "abc", "abd");
        assertEquals("请输入正确的手机号码", String.valueOf(error(forget, R.id.et_forget_phone)));
        assertEquals("密码至少四位", String.valueOf(error(forget, R.id.et_forget_password)));
        assertEquals("两次输入的密码不一致", String.valueOf(error(forget, R.id.et_forget_repassword)));
        // A well-formed number the server has no account for; the screen stays open for another
        // try.
        fillForget(forget, "13700000000", "abcd", "abcd");
        waitForToast("该手机号未注册");
        assertFalse(forget.isFinishing());
    }

    @Test
    public void weixinLoginWithoutWeixinStaysOnForm() {
        LoginActivity login = start(LoginActivity.class);
        // No WeChat client exists under Robolectric, so the attempt fails with a toast before
        // anything is started.
        click(login, R.id.ll_wxlogin);
        waitForToast("失败：没有安装微信");
        assertNull(shadowOf(login).getNextStartedActivity());
        assertFalse(login.isFinishing());
    }

    /**
     * Reaches the change-password screen as a user does: a my-info row to the profile, then a
     * profile row to change password. At each hop it waits for the started intent, checks its
     * target and starts it.
     */
    private ChangePasswordActivity openChangePassword() {
        loginDemo();
        MyInfoActivity me = start(MyInfoActivity.class);
        click(me, R.id.rv_myinfo_account);
        Intent intent = waitForStarted(me);
        assertOpened(InfoActivity.class, intent);
        // allowed earlier, so the profile asks nothing on the way
        shadowOf(MyApplication.getInstance()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        InfoActivity info = start(InfoActivity.class, intent);
        click(info, R.id.ll_changePassword);
        intent = waitForStarted(info);
        assertOpened(ChangePasswordActivity.class, intent);
        return start(ChangePasswordActivity.class, intent);
    }

    private void fillChange(Activity change, String old, String password, String again) {
        type(change, R.id.et_oldpassword, old);
        type(change, R.id.et_setpassword, password);
        type(change, R.id.et_againpassword, again);
        click(change, R.id.tv_determine);
    }

    /**
     * Reaching home from a fresh login screen after the change shows the token saved by the change
     * is one the server still accepts.
     */
    @Test
    public void changePasswordStoresNewTokenForNextLaunch() {
        ChangePasswordActivity change = openChangePassword();
        fillChange(change, DEMO_PASSWORD, "abcdef", "abcdef");
        waitForToast("修改成功");
        LoginActivity next = start(LoginActivity.class);
        assertOpened(HomePageActivity.class, waitForStarted(next));
    }

    @Test
    public void changePasswordMistakes() {
        ChangePasswordActivity change = openChangePassword();
        // All cases run on one screen, in this order, each stopping at its own toast: empty old
        // password, new equal to old, repeat mismatch, fewer than six characters, then a wrong old
        // password. The six-character minimum is stricter than the four the login form needs, and
        // the last case is refused by the server rather than the form.
        fillChange(change, "", "abcdef", "abcdef");
        waitForToast("您的密码输入有误,请重新输入!");
        fillChange(change, DEMO_PASSWORD, DEMO_PASSWORD, DEMO_PASSWORD);
        waitForToast("您输入的新密码与旧密码相同,请重新输入!");
        fillChange(change, DEMO_PASSWORD, "abcdef", "abcdeg");
        waitForToast("您俩次输入的密码不一致,请重新输入!");
        fillChange(change, DEMO_PASSWORD, "abc", "abc");
        waitForToast("请输入不少于六位密码!");
        fillChange(change, "wrong1", "abcdef", "abcdef");
        waitForToast("原密码错误");
    }
}
