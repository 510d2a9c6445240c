/*
 * Handles the logout dialog's buttons: a non-negative index logs out, opens the login screen,
 * stores 2 under is_quit and finishes the activity, which must be set first; other indexes dismiss
 * the dialog.
 */
package cm.hetao.xiaoke.activity;

import cm.hetao.xiaoke.MyApplication;
import cm.hetao.xiaoke.util.PrefsUtil;

import com.bigkoo.alertview.OnItemClickListener;

class LogoutClickListener implements OnItemClickListener {

    MyInfoActivity activity = null;

    @Override
    public void onItemClick(Object o, int position) {
        if (position >= 0) {
            MyApplication.logout();
            activity.openActivity(LoginActivity.class);
            PrefsUtil.putInt(2, "is_quit");
            activity.finish();
        } else {
            activity.alertView.dismiss();
        }
    }
}
