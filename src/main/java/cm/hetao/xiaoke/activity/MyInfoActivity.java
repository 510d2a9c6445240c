/*
 * Profile screen that reloads the member's details on every resume and fills in the avatar, name
 * and counts from the response. Taps on its rows open related screens, start a manual version
 * check, or show a logout confirm dialog handled by LogoutClickListener. That listener uses this
 * activity's package-visible alertView and calls openActivity and finish on it. dispatchKeyEvent
 * lets Back close a showing dialog before default handling.
 */
package cm.hetao.xiaoke.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cm.hetao.xiaoke.ApiUrls;
import cm.hetao.xiaoke.MyApplication;
import cm.hetao.xiaoke.R;
import cm.hetao.xiaoke.entity.UserInfo;
import cm.hetao.xiaoke.service.CustomVersionDialogActivity;
import cm.hetao.xiaoke.service.VerUpdateService;
import cm.hetao.xiaoke.util.AppUtil;
import cm.hetao.xiaoke.util.HttpHelper;
import cm.hetao.xiaoke.util.LogUtil;

import com.allenliu.versionchecklib.core.AllenChecker;
import com.allenliu.versionchecklib.core.VersionParams;
import com.bigkoo.alertview.AlertView;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 我的
 */

@ContentView(R.layout.activity_my_info)
public class MyInfoActivity extends BaseActivity {

    @ViewInject(R.id.iv_headImg)
    private ImageView avatarView;    //头像
    @ViewInject(R.id.tv_nicekName)
    private TextView nicknameView;    //昵称
    @ViewInject(R.id.tv_car)
    private TextView carCountView;    //车辆
    @ViewInject(R.id.tv_balance)
    private TextView balanceView;    //余额
    @ViewInject(R.id.tv_coupon)
    private TextView couponCountView;    //优惠券
    @ViewInject(R.id.tv_discount_code)
    private TextView discountCodeCountView;    //抵扣码
    @ViewInject(R.id.tv_version)
    private TextView versionView;

    /**
     * Package-visible so that LogoutClickListener can dismiss the dialog; it is null until logout
     * is first tapped.
     */
    AlertView alertView = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupViews();
    }

    private void setupViews() {
        setMode(modeExitOnBack);
        setTitle("我的");

        // Built once at creation and not refreshed on resume.
        String version = "版本号:" + AppUtil.getVersionName(this);
        versionView.setText(version);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Called after super.onResume, so the profile is requested every time the screen returns
        // to the foreground.
        HttpHelper.getInstance().getWithDialogLogged(MyApplication.buildUserUrl(ApiUrls.memberProfileUrl), null, this, new UserInfoCallback());
    }

    private class UserInfoCallback implements HttpHelper.ResponseListener {
        @SuppressLint("SetTextI18n")
        @Override
        public void onResult2(String json) {
            UserInfo info;
            try {
                // Parse failures are logged and leave info null, so the views keep their previous
                // text.
                info = parseResponse(json, UserInfo.class);
            } catch (Exception e) {
                LogUtil.logError(e.toString());
                info = null;
            }
            if (info != null) {
                // The avatar path from the response is appended to MyApplication.imageBaseUrl to
                // form the full image address.
                HttpHelper.getInstance().bindImage(avatarView, MyApplication.imageBaseUrl + info.getMember().getHead_img(), true);//头像
                nicknameView.setText(info.getMember().getUsername());//昵称
                // Counts get unit suffixes, so 2 cars show as 2辆 and 3 coupons as 3张待使用.
                carCountView.setText(info.getCar_count() + "辆");// 车辆
                balanceView.setText("￥" + info.getMember().getBalance());//余额
                couponCountView.setText(info.getCoupon_count() + "张待使用");//优惠券
                discountCodeCountView.setText(info.getDeductioncode_count() + "张");//抵扣码
            }
        }
    }

    @Event({R.id.ll_balance, R.id.ll_car, R.id.ll_coupon, R.id.rv_myinfo_account,
            R.id.tv_myinfo_recharge, R.id.ll_myinfo_aboutUs, R.id.ll_myinfo_adviceFeedback, R.id.ll_discount_code, R.id.ll_myinfo_versionUpdating, R.id.tv_myinfo_logout})
    private void onClick(View view) {
        Intent intent;
        switch (view.getId()) {
            case R.id.rv_myinfo_account://编辑用户信息
                openActivity(InfoActivity.class);
                break;
            case R.id.ll_balance://余额
                openActivity(BalanceDetailsActivity.class);
                break;
            case R.id.ll_car://车辆
                intent = new Intent();
                intent.putExtra("type", "MyInfoActivity");
                openActivityWithIntent(intent, MyVehicleActivity.class);
                break;
            case R.id.ll_coupon://优惠券
                intent = new Intent();
                // An empty type puts MyCouponActivity in view-only mode, and it skips reading its
                // amount and service_id extras.
                intent.putExtra("type","");
                openActivityWithIntent(intent, MyCouponActivity.class);
                break;
            case R.id.tv_myinfo_recharge://充值
                openActivity(RechargeActivity.class);
                break;
            case R.id.ll_myinfo_aboutUs://关于我们
                openActivity(AboutUSActivity.class);
                break;
            case R.id.ll_myinfo_adviceFeedback://意见反馈
                openActivity(AdviceFeedbackActivity.class);
                break;
            case R.id.ll_discount_code://抵扣码
                openActivity(DeductionCodeActivity.class);
                break;
            case R.id.ll_myinfo_versionUpdating://版本更新
                // Builds a version check against versionAppUrl that runs through VerUpdateService,
                // with CustomVersionDialogActivity as the download screen.
                VersionParams.Builder builder = new VersionParams.Builder()
                        .setRequestUrl(MyApplication.buildUrl(ApiUrls.versionAppUrl))
                        .setService(VerUpdateService.class);
                builder.setCustomDownloadActivityClass(CustomVersionDialogActivity.class);
                // Stops any running VerUpdateService before a new check is started with these
                // parameters.
                stopService(new Intent(this, VerUpdateService.class));

                // No pause between requests, and downloads go to MyApplication.storageDir;
                // manualVersionCheck is set before the check starts, so it is already true when
                // that check runs.
                builder.setPauseRequestTime(0L);
                builder.setDownloadAPKPath(MyApplication.storageDir);
                MyApplication.manualVersionCheck = true;
                AllenChecker.startVersionCheck(this, builder.build());

                break;
            case R.id.tv_myinfo_logout://退出登录
                // The listener needs the activity set before the dialog is shown, since it calls
                // openActivity, finish and alertView through it.
                LogoutClickListener logoutListener = new LogoutClickListener();
                logoutListener.activity = this;
                alertView = new AlertView("退出登录", "是否确认退出当前账户?", "取消", new String[]{"确定"}, null,
                        this, AlertView.Style.Alert, logoutListener);
                alertView.show();
                break;
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // On key-down, Back closes a showing dialog and returns true to consume the event;
        // otherwise the event goes to the default dispatch.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (event.getKeyCode()) {
                case KeyEvent.KEYCODE_BACK:
                    if (alertView != null && alertView.isShowing()) {
                        alertView.dismiss();
                        return true;
                    }
            }
        }
        return super.dispatchKeyEvent(event);
    }
}
