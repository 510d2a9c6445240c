/*
 * Lists coupons the user can claim, with the title taken from the "name" intent extra. Each time
 * the screen resumes it fetches the coupon list, so coming back to it shows fresh data.
 * CouponListCallback parses the reply and passes it to showCoupons, which rebuilds the adapter and
 * wires each row's claim button. A claim posts the coupon id; when the reply data is "{}" the
 * button is marked claimed and the list is fetched again, which rebuilds the adapter once more.
 */
package cm.hetao.xiaoke.activity;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import cm.hetao.xiaoke.ApiUrls;
import cm.hetao.xiaoke.MyApplication;
import cm.hetao.xiaoke.R;
import cm.hetao.xiaoke.adapter.CouponCollectionAdapter;
import cm.hetao.xiaoke.entity.CouponListInfo;
import cm.hetao.xiaoke.util.HttpHelper;
import cm.hetao.xiaoke.util.LogUtil;

import com.alibaba.fastjson.JSON;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * 领取优惠券页面
 */

@ContentView(R.layout.activity_coupon_collection)
public class CouponCollectionActivity extends BaseActivity {


    @ViewInject(R.id.tv_not_coupon) private TextView emptyView;
    @ViewInject(R.id.rv_coupon_collectionl) private RecyclerView couponRecycler;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title comes from the caller; a missing "name" extra gives null.
        String title = getIntent().getStringExtra("name");
        setMode(modeTitleBar);
        setTitle(title);
    }

    @Override
    protected void onResume() {
        // Because this runs in onResume rather than onCreate, the list is fetched on first show
        // and again after every return to the screen.
        HttpHelper.getInstance().getWithDialogLogged(MyApplication.buildUserUrl(ApiUrls.couponListUrl), null,
                this, new CouponListCallback());
        super.onResume();
    }

    private void showCoupons(final List<CouponListInfo> coupons){
        initRecyclerViewLinear(couponRecycler);
        // An empty list still gets an adapter, so any earlier rows are replaced by an empty list.
        if (coupons.size() <= 0){
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
        }
        CouponCollectionAdapter adapter = new CouponCollectionAdapter(coupons, this);
        couponRecycler.setAdapter(adapter);
        adapter.setOnReceiveClickListener(new CouponCollectionAdapter.OnReceiveClickListener() {
            @Override
            public void onReceiveClick(final int pos, TextView priceView, final TextView receiveButton) {
                Map<String, String> params = new HashMap<>();
                // Concatenating with "" turns the id into the text value the request map needs.
                params.put("coupon", ""+coupons.get(pos).getId());
                HttpHelper.getInstance().postJsonWithDialog(MyApplication.buildUserUrl(ApiUrls.memberCouponAddUrl), params,
                        CouponCollectionActivity.this, new HttpHelper.ResponseListener() {
                    @Override
                    public void onResult2(String result) {
                        String data = "";
                        try {
                            data = parseResponse(result, String.class);
                        } catch (Exception e) {
                            LogUtil.logError(e.toString());
                        }
                        try {
                            // A "{}" payload means the claim went through. The button is greyed
                            // and disabled, and the list is fetched again. If parsing throws,
                            // data stays "" and nothing changes. A null result throws here and
                            // is caught below.
                            if (data.equals("{}")){
                                receiveButton.setText("已领取");
                                receiveButton.setBackgroundResource(R.drawable.coupon_collection_hui);
                                receiveButton.setEnabled(false);
                                HttpHelper.getInstance().getWithDialogLogged(MyApplication.buildUserUrl(ApiUrls.couponListUrl), null,
                                        CouponCollectionActivity.this, new CouponListCallback());
                            }
                        } catch (Exception e) {
                            LogUtil.logError(e.toString());
                        }
                    }
                });
            }
        });
    }

    private class CouponListCallback implements HttpHelper.ResponseListener {
        @Override
        public void onResult2(String result) {
            List<CouponListInfo> coupons;
            try {
                coupons = JSON.parseArray(parseDataField(result), CouponListInfo.class);
            } catch (Exception e) {
                coupons = null;
                LogUtil.logError(e.toString());
            }
            // A failed parse leaves the current rows untouched; an empty list still goes to
            // showCoupons, so the empty-state text appears.
            if (coupons != null){
                showCoupons(coupons);
            }
        }
    }

}
