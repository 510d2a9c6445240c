/*
 * Shows the user's experience vouchers. onCreate sets the title, gives the list a linear layout
 * and requests the voucher list once; DeductionListCallback parses the reply and installs a
 * DeductionCodeAdapter. Both branches attach a click listener of the CouponAdapter listener type
 * whose body is empty.
 */
package cm.hetao.xiaoke.activity;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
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

import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * 我的体验券页面
 */

@ContentView(R.layout.activity_deduction_code)
public class DeductionCodeActivity extends BaseActivity {


    @ViewInject(R.id.tv_not_DeductionCode) private TextView emptyView;
    @ViewInject(R.id.rv_DeductionCodeList) private RecyclerView deductionRecycler;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initToolbar();
        loadDeductionCodes();
    }

    private void initToolbar(){
        setMode(modeTitleBar);
        setTitle("我的体验券");
    }

    private void loadDeductionCodes(){
        // The layout manager is set before the request, so the list is ready when the callback
        // attaches an adapter.
        initRecyclerViewLinear(deductionRecycler);
        HttpHelper.getInstance().getWithDialogLogged(MyApplication.buildUserUrl(ApiUrls.deductionCodeListUrl), null,
                this, new DeductionListCallback());
    }

    private class DeductionListCallback implements HttpHelper.ResponseListener {
        @Override
        public void onResult2(String result) {
            List<DeductionCodeInfo> deductions;
            try {
                // The list is read from the part of the reply that parseDataField returns and
                // mapped to DeductionCodeInfo by fastjson.
                deductions = JSON.parseArray(parseDataField(result), DeductionCodeInfo.class);
            } catch (Exception e) {
                deductions = null;
                LogUtil.logError(e.toString());
            }
            // A parse error leaves deductions null, and it goes down the same path as an empty
            // list.
            if (deductions != null && deductions.size() > 0){
                DeductionCodeAdapter adapter = new DeductionCodeAdapter(deductions, DeductionCodeActivity.this);
                deductionRecycler.setAdapter(adapter);
                adapter.setOnItemClickListener(new CouponAdapter.OnCouponClickListener() {
                    @Override
                    public void onCouponClick(int pos) {
                    }
                });
            }else {
                // The empty-state text is shown, and the adapter is still built from deductions,
                // which here is either null or an empty list.
                emptyView.setVisibility(View.VISIBLE);
                DeductionCodeAdapter adapter = new DeductionCodeAdapter(deductions, DeductionCodeActivity.this);
                deductionRecycler.setAdapter(adapter);
                adapter.setOnItemClickListener(new CouponAdapter.OnCouponClickListener() {
                    @Override
                    public void onCouponClick(int pos) {
                    }
                });
            }
        }
    }
}
