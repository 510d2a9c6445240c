/*
 * Lets the user pick an experience voucher for a service and hands it back to the caller. Each
 * resume fetches the voucher list, the callback parses it, and showCodes builds a list whose item
 * click opens a confirm dialog. A confirmed voucher that is unexpired and matches service_name is
 * written into the launching intent and returned with RESULT_OK. The 不使用 button returns the same
 * extras empty. Both paths share the intent from onCreate and the alertView field, so onCreate
 * must run first.
 */
package cm.hetao.xiaoke.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import cm.hetao.xiaoke.ApiUrls;
import cm.hetao.xiaoke.MyApplication;
import cm.hetao.xiaoke.R;
import cm.hetao.xiaoke.adapter.CouponAdapter;
import cm.hetao.xiaoke.adapter.DeductionCodeAdapter;
import cm.hetao.xiaoke.entity.DeductionCodeInfo;
import cm.hetao.xiaoke.util.HttpHelper;
import cm.hetao.xiaoke.util.LogUtil;

import com.alibaba.fastjson.JSON;
import com.bigkoo.alertview.AlertView;

import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**选券
 * 我的体验券
 */

@ContentView(R.layout.activity_my_compen_sation)
public class MyCompenSationActivity extends BaseActivity {

    @ViewInject(R.id.rv_couponlist)
    private RecyclerView couponList;    //优惠券列表
    @ViewInject(R.id.tv_notCompenSation)
    private TextView notCompensationView;    //不使用代金券
    @ViewInject(R.id.tv_not_comment)
    private TextView emptyView;    //无优惠券
    /**
     * Intent that launched this screen, reused as the result intent, so the extras put here are
     * the ones returned.
     */
    private Intent intent = null;
    private DeductionCodeAdapter adapter = null;
    private AlertView alertView;
    /**
     * Service name from the caller, compared with each voucher's service text when a voucher is
     * confirmed.
     */
    private String serviceName = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setMode(modeTitleBar);
        setTitle("体验券选取");


        intent = getIntent();
        //服务类型
        serviceName = intent.getStringExtra("service_name");
    }

    @Override
    protected void onResume() {
        // Runs on every resume, so coming back to this screen reloads the list from the server.
        HttpHelper.getInstance().getWithDialogLogged(MyApplication.buildUserUrl(ApiUrls.deductionCodeListUrl), null, this, new CompensationCallback());
        super.onResume();
    }

    private class CompensationCallback implements HttpHelper.ResponseListener {

        @Override
        public void onResult2(String json) {
            List<DeductionCodeInfo> codes;
            try {
                // A parse failure is logged and leaves codes null, in which case the list is left
                // as it was.
                codes = JSON.parseArray(parseDataField(json), DeductionCodeInfo.class);
            } catch (Exception e) {
                LogUtil.logError(e.toString());
                codes = null;
            }
            if (codes != null) {
                showCodes(codes);
            }
        }
    }

    private void showCodes(final List<DeductionCodeInfo> codes) {
        initRecyclerViewLinear(couponList);
        // With no vouchers the empty notice shows and the 不使用 option hides; the check below makes
        // the same choice again for the 不使用 view.
        if (codes.size() <= 0) {
            emptyView.setVisibility(View.VISIBLE);
            notCompensationView.setVisibility(View.GONE);
        }
        adapter = new DeductionCodeAdapter(codes, this);

        couponList.setAdapter(adapter);
        if (codes.size() <= 0) {
            notCompensationView.setVisibility(View.GONE);
        } else {
            notCompensationView.setVisibility(View.VISIBLE);
        }

        // Each click builds a fresh dialog into alertView so that onKeyDown can close whichever
        // one is showing.
        adapter.setOnItemClickListener(new CouponAdapter.OnCouponClickListener() {

            @Override
            public void onCouponClick(final int position) {
                alertView = new AlertView("选择体验券", "是否选定该体验券?", "取消", new String[]{"确定"}, null, MyCompenSationActivity.this, AlertView.Style.Alert, new com.bigkoo.alertview.OnItemClickListener() {
                    @Override
                    public void onItemClick(Object o, int buttonIndex) {
                        // A non-negative index is the 确定 button, the only other button; any other
                        // index just dismisses.
                        if (buttonIndex >= 0) {

                            // An expired voucher is refused first. Otherwise it is accepted when
                            // its service text equals serviceName, or, with
                            // MyApplication.relaxedChecks set, when both contain 洗车, so 精致洗车 and
                            // 普通洗车 would match.
                            if (codes.get(position).isIs_expired()) {
                                alertView.dismiss();
                                showToast("该体验券已过期，无法使用");
                            } else if (serviceName.equals(codes.get(position).getService_text())
                                    || (MyApplication.relaxedChecks &&  serviceName.indexOf("洗车") != -1
                                    && codes.get(position).getService_text().indexOf("洗车") != -1)) {
                                // These four extras go back to the caller with RESULT_OK.
                                intent.putExtra("amount", codes.get(position).getAmount());
                                intent.putExtra("code_id", codes.get(position).getCode_id());
                                intent.putExtra("code", codes.get(position).getCode());
                                intent.putExtra("name", codes.get(position).getName());

                                setResult(RESULT_OK, intent);
                                finish();
                            } else {
                                alertView.dismiss();
                                showToast("该体验券的使用条件与服务类型不匹配，请选择其他体验券或更换其他服务");
                            }

                        } else {
                            alertView.dismiss();
                        }
                    }
                });
                alertView.show();
            }
        });
    }

    /**
     * Chooses no voucher: the same four extras go back empty, with name set to 选取.
     */
    @Event(R.id.tv_notCompenSation)
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_notCompenSation:
                intent.putExtra("amount", "");
                intent.putExtra("code_id", "");
                intent.putExtra("code", "");
                intent.putExtra("name", "选取");

                setResult(RESULT_OK, intent);
                finish();
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A first Back press while a dialog is showing only closes it and returns false; otherwise
        // Back falls through to the default handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
            if (alertView != null && alertView.isShowing()) {
                alertView.dismiss();
                return false;
            }

        }
        return super.onKeyDown(keyCode, event);
    }
}
