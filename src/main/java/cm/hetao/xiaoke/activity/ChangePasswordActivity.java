/*
 * Lets a signed-in user change their password. onClick checks the three fields in a fixed order
 * and shows one toast for the first rule broken: old or new empty, new equal to old, confirmation
 * mismatch, new shorter than six characters. Only when every check passes are the old and new
 * passwords posted, with a dialog, to the user-scoped change-password URL. PasswordChangeCallback
 * then saves the user id and token from the reply and closes the screen.
 */
package cm.hetao.xiaoke.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import cm.hetao.xiaoke.ApiUrls;
import cm.hetao.xiaoke.MyApplication;
import cm.hetao.xiaoke.R;
import cm.hetao.xiaoke.entity.UserInfo;
import cm.hetao.xiaoke.util.HttpHelper;
import cm.hetao.xiaoke.util.LogUtil;
import cm.hetao.xiaoke.util.PrefsUtil;

import java.util.HashMap;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 修改密码页面
 */

@ContentView(R.layout.activity_change_password)
public class ChangePasswordActivity extends BaseActivity {


    @ViewInject(R.id.et_oldpassword) private EditText oldPasswordInput;
    @ViewInject(R.id.et_setpassword) private EditText newPasswordInput;
    @ViewInject(R.id.et_againpassword) private EditText confirmPasswordInput;

    /**
     * xUtils binds this private method to clicks on the confirm button, the switch's only case.
     * Example: old "abc123" with new and confirmation "abc12" passes the first three checks and
     * stops at the length check, since 5 < 6.
     */
    @Event(value = R.id.tv_determine)
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_determine://确定
                String oldPassword, newPassword;
                oldPassword = oldPasswordInput.getText().toString().trim();
                newPassword = newPasswordInput.getText().toString().trim();
                if (oldPassword.equals("") || newPasswordInput.getText().toString().equals("")) {
                    showToast("您的密码输入有误,请重新输入!");
                    // Only the old-password field is cleared on this error; the new and
                    // confirmation fields keep their text.
                    oldPasswordInput.setText("");
                } else if (oldPassword.equals(newPassword)) {
                    showToast("您输入的新密码与旧密码相同,请重新输入!");
                } else if (!newPassword.equals(confirmPasswordInput.getText().toString().trim())) {
                    showToast("您俩次输入的密码不一致,请重新输入!");
                } else if (newPassword.length() < 6) {
                    showToast("请输入不少于六位密码!");
                } else {
                    HashMap<String,String> params = new HashMap<>();
                    params.put("password", oldPassword);
                    params.put("new_password", newPassword);
                    HttpHelper.getInstance().postJsonWithDialog(MyApplication.buildUserUrl(ApiUrls.changePasswordUrl), params,
                            this, new PasswordChangeCallback());
                }
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setMode(modeTitleBar);
        setTitle("修改密码");
    }

    private class PasswordChangeCallback implements HttpHelper.ResponseListener {
        @Override
        public void onResult2(String result) {
            UserInfo changeUser;
            try {
                changeUser = parseResponse(result, UserInfo.class);
                changeUser.setId(changeUser.getUser());
                if (changeUser == null) {
                    return;
                }
            } catch (Exception e) {
                LogUtil.logError(e.toString());
                return;
            }
            // The id and token from the reply are saved under the keys "user_id" and "user_token".
            PrefsUtil.putInt(changeUser.getUser(), "user_id");
            PrefsUtil.putString(changeUser.getToken(), "user_token");
            showToast("修改成功");
            LogUtil.logError("修改成功");
            finish();
        }
    }

}
