/*
 * Pays the outstanding fee on one order, named by the "id" intent extra. initView marks balance as
 * the default method and requests the order detail; OrderInfoCallback shows the service names and
 * stores the amount due in totalPrice. onClick switches the method held in payType and, on the pay
 * button, posts orderId and totalPrice to the balance endpoint or the Alipay endpoint.
 * BalancePayCallback reads the outcome from the reply's "success" flag, while the Alipay reply
 * carries an order string that startAlipay hands to the Alipay SDK. Either success disables the
 * pay button and shows a dialog whose dismissal opens OrderActivity.
 */
package cm.hetao.xiaoke.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cm.hetao.xiaoke.ApiUrls;
import cm.hetao.xiaoke.MyApplication;
import cm.hetao.xiaoke.R;
import cm.hetao.xiaoke.entity.OrderInfo;
import cm.hetao.xiaoke.util.HttpHelper;
import cm.hetao.xiaoke.util.LogUtil;

import com.bigkoo.alertview.AlertView;
import com.bigkoo.alertview.OnDismissListener;
import com.tsy.sdk.pay.alipay.Alipay;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 赔偿费用支付页面
 */

@ContentView(R.layout.activity_compen_sation_pay)
public class CompenSationPayActivity extends BaseActivity {


    /**
     * Also serves as the price label; it is disabled and relabelled once a payment succeeds, so it
     * cannot be tapped again.
     */
    @ViewInject(R.id.tv_orderpay_pay) private TextView payButton;
    @ViewInject(R.id.tv_service) private TextView serviceText;
    @ViewInject(R.id.tv_price) private TextView priceText;

    /**
     * Each method row has a check icon, and exactly one shows the selected drawable, matching
     * payType.
     */
    @ViewInject(R.id.iv_balance_check) private ImageView balanceCheck;
    @ViewInject(R.id.iv_alipay_check) private ImageView alipayCheck;
    @ViewInject(R.id.iv_wechat_check) private ImageView wechatCheck;

    private String orderId = "";
    /**
     * Holds 0.0 until the order detail arrives, and that value is sent as total_fee if the button
     * is tapped earlier.
     */
    private Double totalPrice = 0.0;
    private Integer payType = 0;  //0-余额 1-支付宝 2-微信

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
    }

    @SuppressLint("SetTextI18n")
    private void initView(){
        setMode(modeTitleBar);
        setTitle("支付订单");

        // Balance is marked as the default method. The choice is kept in payType and shown by
        // swapping between the two check drawables.
        balanceCheck.setImageResource(R.drawable.xk_zhifu_xuanlan);
        alipayCheck.setImageResource(R.drawable.xk_zhifu_xuanhui);
        wechatCheck.setImageResource(R.drawable.xk_zhifu_xuanhui);

        // This id goes into the detail URL and is later sent as out_trade_no when paying.
        orderId = getIntent().getStringExtra("id");
        if ("".equals(orderId)) {
            showToast("订单信息出错,请退出重新打开页面尝试!");
        }else{
            // orderDetailUrl is a format string; the order id fills its placeholder before the
            // result goes to buildUserUrl.
            String url = String.format(ApiUrls.orderDetailUrl, orderId);
            HttpHelper.getInstance().getWithDialogLogged(MyApplication.buildUserUrl(url), null,
                    this, new OrderInfoCallback());
        }
    }

    /**
     * One handler for the three method rows and the pay button. The rows set payType and swap
     * icons. The pay button builds the request for payType from orderId and totalPrice.
     */
    @Event(value = {R.id.ll_balance, R.id.ll_alipay, R.id.ll_wechat, R.id.tv_orderpay_pay})
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll_balance://余额支付
                // Each row sets payType and repaints all three icons, so the row tapped last
                // decides the method.
                payType = 0;
                balanceCheck.setImageResource(R.drawable.xk_zhifu_xuanlan);
                alipayCheck.setImageResource(R.drawable.xk_zhifu_xuanhui);
                wechatCheck.setImageResource(R.drawable.xk_zhifu_xuanhui);
                break;
            case R.id.ll_alipay://支付宝支付
                payType = 1;
                balanceCheck.setImageResource(R.drawable.xk_zhifu_xuanhui);
                alipayCheck.setImageResource(R.drawable.xk_zhifu_xuanlan);
                wechatCheck.setImageResource(R.drawable.xk_zhifu_xuanhui);
                break;
            case R.id.ll_wechat://微信支付
                payType = 2;
                balanceCheck.setImageResource(R.drawable.xk_zhifu_xuanhui);
                alipayCheck.setImageResource(R.drawable.xk_zhifu_xuanhui);
                wechatCheck.setImageResource(R.drawable.xk_zhifu_xuanlan);
                break;
            case R.id.tv_orderpay_pay://确认支付
                // Checks the id again at pay time, since the detail request is skipped when it was
                // empty.
                if ("".equals(orderId)) {
                    showToast("订单信息出错,请退出重新打开页面尝试!");
                }else{
                    if (payType == 0){
                        //余额支付
                        Map<String, Object> params = new HashMap<>();
                        params.put("out_trade_no", orderId);
                        // The amount is sent as text from Double.toString; for example 79.5
                        // becomes "79.5".
                        params.put("total_fee", String.valueOf(totalPrice));
                        HttpHelper.getInstance().postJsonWithDialogCode(
                                MyApplication.buildUserUrl(ApiUrls.balancePayCreateUrl), params,
                                this, 1, new BalancePayCallback());
                    }else if (payType == 1){
                        //支付宝
                        Map<String, Object> params = new HashMap<>();
                        params.put("out_trade_no", orderId);
                        params.put("total_fee", String.valueOf(totalPrice));
                        HttpHelper.getInstance().postJsonWithDialogCode(
                                MyApplication.buildUserUrl(ApiUrls.alipayCreateUrl), params,
                                this, 1, new AlipayDataCallback());
                    }
                }
                break;
        }
    }

    private class OrderInfoCallback implements HttpHelper.ResponseListener {
        @SuppressLint("SetTextI18n")
        @Override
        public void onResult2(String result) {
            OrderInfo orderInfo;
            try {
                orderInfo = parseResponse(result, OrderInfo.class);
            } catch (Exception e) {
                orderInfo = null;
                LogUtil.logError(e.toString());
            }
            if (orderInfo != null){
                try {
                    serviceText.setText(orderInfo.getShop_text() + ":" + orderInfo.getServiceshop_text());
                    // The coupon price is subtracted from the order total in BigDecimal and the
                    // difference is turned back into a double. Example: a total of 100.00 and a
                    // coupon of 20.50 give 79.5, shown as "¥79.5" and "确认支付￥79.5", because
                    // Double's text form keeps no trailing zero. If building either BigDecimal
                    // throws, the error is logged and totalPrice keeps its earlier value.
                    totalPrice = new BigDecimal(orderInfo.getTotal_price()).subtract(new BigDecimal(orderInfo.getCoupon_price())).doubleValue();
                    priceText.setText("¥" + String.valueOf(totalPrice));
                    payButton.setText("确认支付￥" + String.valueOf(totalPrice));
                } catch (Exception e) {
                    e.printStackTrace();
                    LogUtil.logError(e.toString());
                }
            }
        }
    }

    /**
     * Reads only the top-level integer "success"; a value of 1 marks the order as paid on screen.
     */
    private class BalancePayCallback implements HttpHelper.ResponseListener{
        @Override
        public void onResult2(String result) {
            // Stays 0 when the reply is not JSON or has no integer "success", so no dialog appears
            // and the button stays active.
            Integer success = 0;
            try {
                JSONObject jsonObject = new JSONObject(result);
                success = jsonObject.getInt("success");
            } catch (Exception e) {
                LogUtil.logError(e.toString());
            }
            if (success == 1){
                payButton.setEnabled(false);
                payButton.setText("已支付");
                new AlertView("支付成功", "您已成功支付订单,可在订单列表中进行查看!", null,
                        new String[] {"知道了"}, null, CompenSationPayActivity.this,
                        AlertView.Style.Alert, null)
                        .setOnDismissListener(new OnDismissListener() {
                            @Override
                            public void onDismiss(Object o) {
                                openActivity(OrderActivity.class);
                            }
                        }).show();
            }
        }
    }

    /**
     * "data" carries the order string for the Alipay SDK. No payment starts if it is "{}" or
     * "success" is not 1. Because "data" is read first, a missing "data" throws before "success" is
     * read, so success stays 0.
     */
    private class AlipayDataCallback implements HttpHelper.ResponseListener {
        @Override
        public void onResult2(String result) {
            String orderString = "";
            Integer success = 0;
            try {
                JSONObject jsonObject = new JSONObject(result);
                orderString = jsonObject.getString("data");
                success = jsonObject.getInt("success");
            } catch (Exception e) {
                LogUtil.logError(e.toString());
            }
            if (!"{}".equals(orderString) && success == 1){
                startAlipay(orderString);
            }
        }
    }

    /**
     * Wraps the order string from the server in the SDK helper and starts payment with doPay; the
     * outcome arrives through the four callbacks.
     */
    private void startAlipay(String payCode){
        Alipay alipay = new Alipay(this, payCode, new Alipay.AlipayResultCallBack() {
            @Override
            public void onSuccess() {
                payButton.setEnabled(false);
                payButton.setText("已支付");
                new AlertView("支付成功", "您已成功支付订单,可在订单列表中进行查看!", null,
                        new String[] {"知道了"}, null, CompenSationPayActivity.this,
                        AlertView.Style.Alert, null)
                        .setOnDismissListener(new OnDismissListener() {
                            @Override
                            public void onDismiss(Object o) {
                                openActivity(OrderActivity.class);
                            }
                        }).show();
            }
            @Override
            public void onDealing() {
                // An in-progress result only shows a toast; the button stays enabled.
                showToast("支付处理中...");
            }
            @Override
            public void onError(int error_code) {
                // Codes 1 to 3 each get their own message; any other code falls to the generic
                // one.
                switch (error_code) {
                    case 1:
                        showToast("支付失败:支付结果解析错误");
                        break;
                    case 2:
                        showToast("支付错误:支付码支付失败");
                        break;
                    case 3:
                        showToast("支付失败:网络连接错误");
                        break;
                    default:
                        showToast("支付错误");
                        break;
                }
            }
            @Override
            public void onCancel() {
                // A cancelled payment leaves payType and the button as they were, so the user can
                // pay again.
                showToast("支付取消");
            }
        });
        alipay.doPay();
    }
}
