/*
 * Shows the member's coupons and, when opened with type myorder, lets the user pick one for an
 * order. onCreate reads type, the order amount and service_id. Each resume requests the coupon
 * list, and the callback keeps only status-0 coupons before showCoupons builds the list; in
 * myorder mode it also filters them by service and minimum amount. In myorder mode a confirmed
 * item or the 不使用 button writes extras into the launching intent and returns RESULT_OK; in any
 * other mode the list is view-only.
 */
package cm.hetao.xiaoke.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cm.hetao.xiaoke.ApiUrls;
import cm.hetao.xiaoke.MyApplication;
import cm.hetao.xiaoke.R;
import cm.hetao.xiaoke.adapter.CouponAdapter;
import cm.hetao.xiaoke.entity.CouponInfo;
import cm.hetao.xiaoke.util.HttpHelper;
import cm.hetao.xiaoke.util.LogUtil;

import com.alibaba.fastjson.JSON;
import com.bigkoo.alertview.AlertView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**选券
 * 我的优惠券
 */

@ContentView(R.layout.activity_my_coupon)
public class MyCouponActivity extends BaseActivity {

    @ViewInject(R.id.rv_couponlist)
    private RecyclerView couponList;    //优惠券列表
    @ViewInject(R.id.tv_notCoupon)
    private TextView notCouponView;    //不使用代金券
    @ViewInject(R.id.tv_not_coupon)
    private TextView emptyCouponView;    //无优惠券
    @ViewInject(R.id.ll_coupon_list)
    private LinearLayout couponLayout;    //优惠券

    /**
     * Order amount from the information extra, compared with each coupon's rule in myorder mode;
     * stays 0 when type is empty.
     */
    private double amount = 0;
    private Intent intent = null;
    private CouponAdapter adapter = null;
    /**
     * Mode switch: myorder enables selection, while the empty string sent by MyInfoActivity means
     * view-only.
     */
    private String type = "";
    private String service_id = "";
    /**
     * Number of coupons that passed the filter, returned as discount_text when no coupon is
     * chosen.
     */
    private int couponCount = 0;
    private AlertView alertView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setMode(modeTitleBar);
        try {
            intent = getIntent();
            type = intent.getStringExtra("type");
            // Amount and service_id are read only when type is not the empty string; a missing
            // type extra is null, which also passes this test.
            if (!"".equals(type)) {
                amount = intent.getDoubleExtra("information", 0);
                service_id = intent.getStringExtra("service_id");
            }
        } catch (Exception e) {
            LogUtil.logError(e.toString());
        }

    }

    @Override
    protected void onResume() {
        Map<String, String> map = new HashMap<>();
        // Sends status -1 with the request; the callback still filters by status locally.
        map.put("status", "-1");
        HttpHelper.getInstance().getWithDialogLogged(MyApplication.buildUserUrl(ApiUrls.memberCouponListUrl), map, this, new CouponCallback());
        super.onResume();
    }

    private class CouponCallback implements HttpHelper.ResponseListener {

        @Override
        public void onResult2(String json) {
            List<CouponInfo> coupons;
            try {
                // On parse failure coupons stays null, and the else branch shows the empty notice.
                coupons = JSON.parseArray(parseDataField(json), CouponInfo.class);
            } catch (Exception e) {
                LogUtil.logError(e.toString());
                coupons = null;
            }
            if (coupons != null) {
                couponLayout.setVisibility(View.VISIBLE);
                notCouponView.setVisibility(View.VISIBLE);
                emptyCouponView.setVisibility(View.GONE);
                List<CouponInfo> usableCoupons = new ArrayList<>();
                for (CouponInfo info : coupons) {
                    // Only status 0 coupons are kept. In myorder mode each must also list
                    // service_id in its services and have a rule no higher than the amount: with
                    // amount 100, a rule of 80 passes and a rule of 150 is dropped.
                    if (info.getStatus() == 0) {
                        if ("myorder".equals(type)) {
                            if (info.getServices().contains(service_id)) {
                                if ((amount >= Double.valueOf(info.getRule()))) {
                                    usableCoupons.add(info);
                                }
                            }
                        } else {
                            usableCoupons.add(info);
                        }

                    }
                }
                // Counted after filtering, so the 不使用 button reports the usable coupons, not every
                // coupon returned.
                couponCount = usableCoupons.size();
                showCoupons(usableCoupons);
            } else {
                couponLayout.setVisibility(View.GONE);
                notCouponView.setVisibility(View.GONE);
                emptyCouponView.setVisibility(View.VISIBLE);
            }
        }
    }

    private void showCoupons(final List<CouponInfo> coupons) {
        initRecyclerViewLinear(couponList);
        // Visibility is set again here because the filtered list can be empty even when the server
        // returned coupons.
        if (coupons.size() <= 0) {
            couponLayout.setVisibility(View.GONE);
            notCouponView.setVisibility(View.GONE);
            emptyCouponView.setVisibility(View.VISIBLE);
        } else {
            couponLayout.setVisibility(View.VISIBLE);
            notCouponView.setVisibility(View.VISIBLE);
            emptyCouponView.setVisibility(View.GONE);
        }

        adapter = new CouponAdapter(coupons, this);
        couponList.setAdapter(adapter);


        // Mode decides the title and the click behaviour; the adapter and list are built the same
        // way in both modes.
        if ("myorder".equals(type)) {
            setTitle("优惠券选取");
            adapter.setOnCouponClickListener(new CouponAdapter.OnCouponClickListener() {
                @Override
                public void onCouponClick(final int position) {
                    alertView = new AlertView("选择优惠券", "是否选定该优惠券?", "取消", new String[]{"确定"}, null, MyCouponActivity.this, AlertView.Style.Alert, new com.bigkoo.alertview.OnItemClickListener() {
                        @Override
                        public void onItemClick(Object o, int buttonIndex) {
                            if (buttonIndex >= 0) {
                                // An empty coupon price is sent as "0"; any other value goes back
                                // unchanged.
                                intent.putExtra("discount_price", "".equals(coupons.get(position).getCoupon_price()) ? "0" : coupons.get(position).getCoupon_price());
                                intent.putExtra("id", coupons.get(position).getId());
                                intent.putExtra("discount_text", coupons.get(position).getCoupon_name());

                                setResult(RESULT_OK, intent);
                                finish();
                            } else {
                                alertView.dismiss();
                            }
                        }
                    });
                    alertView.show();

                }
            });

        } else {
            setTitle("我的优惠券");
            // Hidden in view-only mode even when coupons exist, overriding the visibility set
            // above.
            notCouponView.setVisibility(View.GONE);
            adapter.setOnCouponClickListener(new CouponAdapter.OnCouponClickListener() {
                @Override
                public void onCouponClick(int position) {
                    //仅查看，不可选取
                }
            });
        }
    }

    /**
     * Returns with no coupon: price and id are empty, and discount_text holds the usable count as
     * text, so 3 becomes "3".
     */
    @Event(R.id.tv_notCoupon)
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_notCoupon:
                intent.putExtra("discount_price", "");
                intent.putExtra("id", "");
                intent.putExtra("discount_text", couponCount + "");

                setResult(RESULT_OK, intent);
                finish();
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes a showing dialog only in myorder mode, where dialogs are created; returning
        // false skips the default Back handling.
        if ("myorder".equals(type)) {
            if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {

                if (alertView != null && alertView.isShowing()) {
                    alertView.dismiss();
                    return false;
                }

            }
        }
        return super.onKeyDown(keyCode, event);
    }
}
