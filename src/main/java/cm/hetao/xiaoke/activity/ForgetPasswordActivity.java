/*
 * Password-reset screen. The submit click runs RegisterActivity.checkForm on the phone field and
 * both password fields. When they pass, it posts the resulting username and password as JSON to
 * passwordResetUrl with a progress dialog. ResetCallback turns the reply into a String and only
 * when that string is exactly "{}" shows a success toast and finishes, returning to the screen
 * below.
 */
package cm.hetao.xiaoke.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import cm.hetao.xiaoke.ApiUrls;
import cm.hetao.xiaoke.MyApplication;
import cm.hetao.xiaoke.R;
import cm.hetao.xiaoke.util.HttpHelper;
import cm.hetao.xiaoke.util.LogUtil;

import java.util.Map;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 忘记密码页面: sets a new password for the phone, then returns to login.
 */
@ContentView(R.layout.activity_forget_password)
public class ForgetPasswordActivity extends BaseActivity {

    @ViewInject(R.id.et_forget_phone)
    private EditText phoneView;
    @ViewInject(R.id.et_forget_password)
    private EditText passwordView;
    @ViewInject(R.id.et_forget_repassword)
    private EditText confirmView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setMode(modeTitleBar);
        setTitle("忘记密码");
    }

    @Event(R.id.tv_forget_submit)
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_forget_submit:
                attemptReset();
                break;
        }
    }

    private void attemptReset() {
        // A null map means a field has been marked in error and focused, so no request is sent.
        Map<String, String> posts = RegisterActivity.checkForm(this, phoneView, passwordView, confirmView);
        if (posts != null) {
            HttpHelper.getInstance().postJsonWithDialog(MyApplication.buildUrl(ApiUrls.passwordResetUrl),
                    posts, this, new ResetCallback());
        }
    }

    private class ResetCallback implements HttpHelper.ResponseListener {
        @Override
        public void onResult2(String result) {
            String data;
            try {
                data = parseResponse(result, String.class);
            } catch (Exception e) {
                // A reply that cannot be parsed is only logged; the screen stays open and shows no
                // message.
                LogUtil.logError(e.toString());
                return;
            }
            if ("{}".equals(data)) {
                showToast("密码重置成功，请重新登录");
                finish();
            }
        }
    }
}
