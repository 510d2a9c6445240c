/*
 * Registration screen. The register click validates the form with checkForm, adds the WeChat
 * openid when registerType is 29, and posts the map as JSON to registerUrl with a progress dialog.
 * RegisterCallback parses the reply into UserInfo: a parse error is only logged and a null result
 * does nothing. Otherwise it saves the id and token, opens HomePageActivity and finishes.
 * checkForm is static and package-visible so that ForgetPasswordActivity runs the same checks.
 */
package cm.hetao.xiaoke.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import cm.hetao.xiaoke.ApiUrls;
import cm.hetao.xiaoke.MyApplication;
import cm.hetao.xiaoke.R;
import cm.hetao.xiaoke.entity.UserInfo;
import cm.hetao.xiaoke.util.DateUtil;
import cm.hetao.xiaoke.util.HttpHelper;
import cm.hetao.xiaoke.util.LogUtil;
import cm.hetao.xiaoke.util.PrefsUtil;

import java.util.HashMap;
import java.util.Map;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 注册页面。"type" 29 comes from a WeChat openid with no account: the openid held in
 * MyApplication.weixinOpenId is registered with the phone.
 */
@ContentView(R.layout.activity_register)
public class RegisterActivity extends BaseActivity {

    @ViewInject(R.id.et_register_phone)
    private EditText phoneView;
    @ViewInject(R.id.et_register_password)
    private EditText passwordView;
    @ViewInject(R.id.et_register_repassword)
    private EditText confirmView;

    /**
     * Stays -1 when the intent has no "type" extra; only 29 changes the request.
     */
    private int registerType = -1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setMode(modeTitleBar);
        setTitle("注册");
        registerType = getIntent().getIntExtra("type", -1);
    }

    @Event(R.id.tv_register)
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_register:
                attemptRegister();
                break;
        }
    }

    private void attemptRegister() {
        Map<String, String> posts = checkForm(this, phoneView, passwordView, confirmView);
        if (posts != null) {
            // posts is a fresh HashMap built by checkForm, so adding weixin_id here does not
            // affect ForgetPasswordActivity.
            if (registerType == 29) {
                posts.put("weixin_id", MyApplication.weixinOpenId);
            }
            HttpHelper.getInstance().postJsonWithDialog(MyApplication.buildUrl(ApiUrls.registerUrl),
                    posts, this, new RegisterCallback());
        }
    }

    /**
     * Checks the phone and the two passwords as the login form does, marking each field in error;
     * returns the username and password to post, or null. ForgetPasswordActivity checks the same.
     */
    static Map<String, String> checkForm(Context context, EditText phoneView, EditText passwordView,
                                         EditText confirmView) {
        // Errors from the previous attempt are cleared first, so only the current problems stay
        // marked.
        phoneView.setError(null);
        passwordView.setError(null);
        confirmView.setError(null);
        String username = phoneView.getText().toString();
        String password = passwordView.getText().toString();
        String confirm = confirmView.getText().toString();
        View focusView = null;
        // Checked last field first, so the focus ends on the first field in error.
        if (!password.equals(confirm)) {
            confirmView.setError("两次输入的密码不一致");
            focusView = confirmView;
        }
        // All three checks run, and each one that fails overwrites focusView. Example: the phone
        // is valid, the password is "ab" and the confirmation is "ac". The confirmation is marked
        // as a mismatch, the password as shorter than 4 characters, and focus goes to the password
        // field.
        if (password.length() < 4) {
            passwordView.setError(context.getString(R.string.error_invalid_password));
            focusView = passwordView;
        }
        if (!DateUtil.isValidPhone(username)) {
            phoneView.setError(context.getString(R.string.error_field_moblie_required));
            focusView = phoneView;
        }
        if (focusView != null) {
            focusView.requestFocus();
            return null;
        }
        // Only username and password are sent; the confirmation is used just for the comparison
        // above.
        Map<String, String> posts = new HashMap<>();
        posts.put("username", username);
        posts.put("password", password);
        return posts;
    }

    private class RegisterCallback implements HttpHelper.ResponseListener {
        @Override
        public void onResult2(String result) {
            UserInfo userInfo;
            try {
                userInfo = parseResponse(result, UserInfo.class);
            } catch (Exception e) {
                LogUtil.logError(e.toString());
                return;
            }
            // A null UserInfo leaves the user on this screen with no message.
            if (userInfo != null) {
                // Stored as login stores them, so the next start logs in by itself.
                PrefsUtil.putInt(userInfo.getUser(), "user_id");
                PrefsUtil.putString(userInfo.getToken(), "user_token");
                PrefsUtil.putInt(1, "is_quit");
                openActivity(HomePageActivity.class);
                finish();
            }
        }
    }
}
