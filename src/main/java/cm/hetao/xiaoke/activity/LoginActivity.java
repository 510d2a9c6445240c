/*
 * Signs the user in with phone and password or through WeChat, and routes to the home screen.
 * initLoginView reads the "type" extra: with -1 it auto-logs in when a stored user id exists and
 * the quit flag is not 2, otherwise it shows a titled toolbar. Both login paths parse a UserInfo
 * and store user_id and user_token. For type -1 or 2 they set the quit flag to 1 and open
 * HomePageActivity; for any other type they return RESULT_OK to the caller. The WeChat path runs
 * doOauthVerify, then authListener takes the openid and loginWithWeixin posts it.
 */
package cm.hetao.xiaoke.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import cm.hetao.xiaoke.ApiUrls;
import cm.hetao.xiaoke.MyApplication;
import cm.hetao.xiaoke.R;
import cm.hetao.xiaoke.entity.UserInfo;
import cm.hetao.xiaoke.util.DateUtil;
import cm.hetao.xiaoke.util.HttpHelper;
import cm.hetao.xiaoke.util.LogUtil;
import cm.hetao.xiaoke.util.PrefsUtil;

import com.bigkoo.alertview.AlertView;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.utils.SocializeUtils;

import java.util.HashMap;
import java.util.Map;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_login)
public class LoginActivity extends BaseActivity {

    @ViewInject(R.id.actv_username)
    private AutoCompleteTextView usernameView;
    @ViewInject(R.id.et_password)
    private EditText passwordView;
    @ViewInject(R.id.cb_rember)
    private CheckBox rememberCheckBox;

    private ProgressDialog progressDialog;
    private final int delayMillis = 1500;
    /**
     * The "type" extra from the launching Intent, -1 when absent. It decides the toolbar and
     * whether a successful login opens the home screen or only returns RESULT_OK.
     */
    private int loginType = -1;
    private int retryCount = 0;
    private UMShareAPI shareApi = null;
    private SHARE_MEDIA shareMedia = null;
    private AlertView alertView = null;

    @SuppressLint("SetTextI18n")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initLoginView();
    }

    // 根据用户是否曾经退出，如果没有退出，则自动登录，如果退出，则等待用户输入登录
    private void initLoginView() {
        // Prefills the username that saveUsername stored on an earlier successful password login.
        usernameView.setText(PrefsUtil.getString("rember_username"));
        loginType = getIntent().getIntExtra("type", -1);
        if (loginType == -1) {
            initToolbar(false);
            final int userId = MyApplication.getStoredUserId();
            // Auto-login needs a non-zero stored user id and a quit flag other than 2, the value
            // InfoActivity writes on logout.
            if (userId != 0 && PrefsUtil.getInt("is_quit") != 2) {
                autoLogin();
            }
        } else {
            initToolbar(true);
            setTitle("登录");
        }
        // Created after a possible auto-login request but before any WeChat tap, which needs both
        // objects.
        progressDialog = new ProgressDialog(hostContext);
        shareApi = UMShareAPI.get(this);
    }

    private void loginWithWeixin(String weixinId) {
        Map<String, String> posts = new HashMap<>();
        posts.put("weixin_id", weixinId);
        HttpHelper.getInstance().postJsonWithDialog(MyApplication.buildUrl(ApiUrls.weixinAuthUrl),
                posts, this, new WeixinLoginCallback());
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean handled = false;
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                // The back key goes to handleBackPress, and the event is reported as not handled
                // without being passed to the default handling.
                handleBackPress();
                handled = false;
            } else
                handled = super.dispatchKeyEvent(event);
        } else {
            handled = super.dispatchKeyEvent(event);
        }
        return handled;
    }

    // 自动登录操作
    private void autoLogin() {
        // Fills the token URL template with the stored token and user id.
        String url = String.format(ApiUrls.tokenUrl,
                PrefsUtil.getString("user_token"), PrefsUtil.getInt("user_id"));
        // HomePageCallback opens the home screen when the token check returns data.
        HttpHelper.getInstance().getWithDialogLogged(MyApplication.buildUrl(url), null, null, new HomePageCallback());
    }

    @SuppressWarnings("unused")
    @Event({R.id.tv_login/*登录按钮*/,
            R.id.ll_register/*注册布局*/,
            R.id.ll_wxlogin/*微信登录布局*/,
            R.id.tv_forget/*忘记密码*/})
    private void onClickLogin(View view) {
        switch (view.getId()) {
            case R.id.tv_login:
                attemptLogin();
                break;
            case R.id.ll_register:
                // The stored WeChat openid is cleared before register or WeChat login, so a stale
                // openid is not reused.
                MyApplication.weixinOpenId = "";
                openActivity(RegisterActivity.class);
                break;
            case R.id.ll_wxlogin:
                MyApplication.weixinOpenId = "";
                shareMedia = SHARE_MEDIA.WEIXIN;
                shareApi.doOauthVerify(this, shareMedia, authListener);
                break;
            case R.id.tv_forget:
                openActivity(ForgetPasswordActivity.class);
                break;
        }
    }

    @Event(type = TextView.OnEditorActionListener.class,
            value = R.id.et_password)
    private boolean onPasswordEditorAction(View view, int id, KeyEvent event) {
        // The keyboard action submits when its id equals the login button's id or is IME_NULL;
        // other actions pass through.
        if (id == R.id.tv_login || id == EditorInfo.IME_NULL) {
            attemptLogin();
            return true;
        }
        return false;
    }

    private boolean isPasswordValid(String password) {
        return password.length() >= 4;
    }

    private void attemptLogin() {
        // 重置所有的错误
        usernameView.setError(null);
        passwordView.setError(null);
        // 保存值
        String username = usernameView.getText().toString();
        String password = passwordView.getText().toString();
        boolean cancel = false;
        View focusView = null;
        // 在登录尝试期间检查密码
        if (!TextUtils.isEmpty(password) && !isPasswordValid(password) && !MyApplication.relaxedChecks) {
            passwordView.setError(getString(R.string.error_invalid_password));
            focusView = passwordView;
            cancel = true;
        }
        // The username is checked after the password, so when both fail, focus goes to the
        // username field.
        if (!DateUtil.isValidPhone(username) && !MyApplication.relaxedChecks) {
            usernameView.setError(getString(R.string.error_field_moblie_required));
            focusView = usernameView;
            cancel = true;
        }
        if (cancel) {
            // 出错时，停止登录尝试，重点关注产生错误的表单字段
            focusView.requestFocus();
        } else {
            // 用户登录的主要操作，通过Post请求实现内容的上传
            Map<String, String> posts = new HashMap<>();
            posts.put("username", username);
            posts.put("password", password);
            HttpHelper.getInstance().postJsonWithDialog(MyApplication.buildUrl(ApiUrls.authUrl),
                    posts, this, new LoginCallback());
        }
    }

    private class HomePageCallback implements HttpHelper.ResponseListener {
        @Override
        public void onResult2(String result) {
            String data;
            try {
                data = parseResponse(result, String.class);
            } catch (Exception e) {
                LogUtil.logError(e.toString());
                return;
            }
            // Any non-null parsed data counts as a valid token. A parse failure is logged and the
            // login form stays open.
            if (data != null) {
                openActivity(HomePageActivity.class);
                finish();
            }
        }
    }

    // 保存用户名
    private void saveUsername() {
        if (rememberCheckBox.isChecked()) {
            // Stores the trimmed username when remember is checked, otherwise an empty string.
            PrefsUtil.putString(usernameView.getText().toString().trim(), "rember_username");
        } else {
            PrefsUtil.putString("", "rember_username");
        }
    }

    private class LoginCallback implements HttpHelper.ResponseListener {

        @Override
        public void onResult2(String result) {
            UserInfo userInfo;
            try {
                userInfo = parseResponse(result, UserInfo.class);
                // A null parse result makes this call throw, and the catch turns that into a
                // logged return.
                userInfo.setId(userInfo.getUser());
            } catch (Exception e) {
                LogUtil.logError(e.toString());
                return;
            }
            if (userInfo != null) {
                PrefsUtil.putInt(userInfo.getUser(), "user_id");
                PrefsUtil.putString(userInfo.getToken(), "user_token");
                // Only types -1 and 2 save the username and open the home screen. Any other type
                // hands RESULT_OK back to the caller, and the screen finishes in both cases.
                if (loginType == -1 || loginType == 2) {
                    saveUsername();
                    PrefsUtil.putInt(1, "is_quit");
                    openActivity(HomePageActivity.class);
                    LogUtil.logError("帐号登录成功");
                } else {
                    setResult(RESULT_OK);
                }
                finish();
            } else {
                showToast("帐号登录失败，请联系技术人员");
                LogUtil.logError("帐号登录失败");
                finish();
            }
        }
    }

    UMAuthListener authListener = new UMAuthListener() {
        @Override
        public void onStart(SHARE_MEDIA platform) {
            SocializeUtils.safeShowDialog(progressDialog);
        }

        @Override
        public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
            SocializeUtils.safeCloseDialog(progressDialog);
            String userInfo = "";
            // Scans the authorization data for "openid", stores it in MyApplication and starts the
            // server login. The scan stops at the first match, and keys before it are only
            // appended to a local string.
            for (String key : data.keySet()) {
                userInfo += (key + " : " + data.get(key) + "\n");
                if ("openid".equals(key)) {
                    MyApplication.weixinOpenId = data.get(key);
                    loginWithWeixin(MyApplication.weixinOpenId);
                    break;
                }
            }
        }

        @Override
        public void onError(SHARE_MEDIA platform, int action, Throwable t) {
            SocializeUtils.safeCloseDialog(progressDialog);
            showToast("失败：" + t.getMessage());
        }

        @Override
        public void onCancel(SHARE_MEDIA platform, int action) {
            SocializeUtils.safeCloseDialog(progressDialog);
            showToast("取消了");
        }
    };

    /**
     * Same steps as LoginCallback, except the remembered username is not saved.
     */
    private class WeixinLoginCallback implements HttpHelper.ResponseListener {
        @Override
        public void onResult2(String result) {
            UserInfo userInfo = null;
            try {
                userInfo = parseResponse(result, UserInfo.class);
                userInfo.setId(userInfo.getUser());
            } catch (Exception e) {
                LogUtil.logError(e.toString());
                return;
            }
            if (userInfo != null) {
                PrefsUtil.putInt(userInfo.getUser(), "user_id");
                PrefsUtil.putString(userInfo.getToken(), "user_token");
                if (loginType == -1 || loginType == 2) {
                    PrefsUtil.putInt(1, "is_quit");
                    openActivity(HomePageActivity.class);
                    LogUtil.logError("帐号登录成功");
                } else {
                    setResult(RESULT_OK);
                }
                finish();
            } else {
                LogUtil.logError("账号登录失败");
                showToast("帐号登录失败，请联系技术人员");
                finish();
            }
        }
    }
}
