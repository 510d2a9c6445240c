/*
 * Shows a payment screen for one order. On creation it reads the order id and arrival time from
 * the launching intent, fetches the order detail, and fills in the shop, the service and the
 * amount to pay. Tapping a row picks one of three methods: it sets payType and swaps the check
 * icons. The pay button then posts the order id and amount to that method's endpoint. A balance
 * payment finishes on the server reply, while Alipay and WeChat replies carry data that is handed
 * to the matching SDK. Every success path disables the button and opens a dialog leading to the
 * order list or the shop map. The order-detail handler writes payAmount and the shop fields, and
 * the pay request and dialog read them, so paying before that reply arrives sends an amount of 0.
 */
package cm.hetao.xiaoke.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import cm.hetao.xiaoke.ApiUrls;
import cm.hetao.xiaoke.MyApplication;
import cm.hetao.xiaoke.R;
import cm.hetao.xiaoke.entity.OrderInfo;
import cm.hetao.xiaoke.entity.WxPayInfo;
import cm.hetao.xiaoke.util.HttpHelper;
import cm.hetao.xiaoke.util.LogUtil;
import cm.hetao.xiaoke.util.ToastUtil;
import cm.hetao.xiaoke.util.TimeUtil;
import cm.hetao.xiaoke.util.WechatPayHelper;

import com.tsy.sdk.pay.alipay.Alipay;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_go_to_the_payment)
public class GoToThePaymentActivity extends BaseActivity {

    @ViewInject(R.id.tv_price)
    private TextView priceText;
    @ViewInject(R.id.tv_service)
    private TextView serviceText;
    @ViewInject(R.id.tv_orderpay_pay)
    private TextView payButton;
    @ViewInject(R.id.iv_balance_check)
    private ImageView balanceCheck;
    @ViewInject(R.id.iv_alipay_check)
    private ImageView alipayCheck;
    @ViewInject(R.id.iv_wechat_check)
    private ImageView wechatCheck;

    /**
     * Starts empty and is replaced by the intent extra "id". Only the empty string is treated as a
     * missing order by initData and the pay button.
     */
    private String orderId = "";
    /**
     * Stays 0 until OrderInfoHandler parses the order detail. It is then both the displayed price
     * and the total_fee sent with every payment request.
     */
    private Double payAmount = 0d;
    /**
     * Set from the order detail and read by the "go to store" action in the success dialog, which
     * substitutes a default label when it is empty.
     */
    private String shopName = "";
    private String shopId = "";
    private Integer payType = 0;  //0-余额 1-支付宝 2-微信
    /**
     * Kept as strings from the order detail and passed unchanged to MapDetailActivity as "lat" and
     * "lng".
     */
    private String latitude = "";
    private String longitude = "";
    /**
     * Taken from the int extra "time" (0 when absent) and rendered by TimeUtil.formatDuration in
     * the success dialog.
     */
    private int arriveTime = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // initData uses the injected views right away, so it runs only after the base class has
        // finished its own setup.
        super.onCreate(savedInstanceState);
        initData();
    }

    /**
     * 初始化数据
     */
    @SuppressLint("SetTextI18n")
    private void initData() {
        setMode(modeTitleBar);
        setTitle("支付订单");
        // Balance is the default method; the three icons below show it as selected so the screen
        // starts consistent with payType.
        payType = 0;

        balanceCheck.setImageResource(R.drawable.xk_zhifu_xuanlan);
        alipayCheck.setImageResource(R.drawable.xk_zhifu_xuanhui);
        wechatCheck.setImageResource(R.drawable.xk_zhifu_xuanhui);
        //接收订单ID
        Intent intent = getIntent();
        orderId = intent.getStringExtra("id");
        arriveTime = intent.getIntExtra("time", 0);
        // Only an empty id is rejected here. Any other value goes straight into the detail URL.
        if ("".equals(orderId)) {
            showToast("订单信息出错,请退出重新打开页面尝试!");
        } else {
            //调用接口
            String path = String.format(ApiUrls.orderDetailUrl, orderId);
            String url = MyApplication.buildUserUrl(path);
            // The reply goes to OrderInfoHandler, which fills the shared order state and the price
            // text.
            HttpHelper.getInstance().getWithDialogLogged(url, null, this, new OrderInfoHandler());
        }
    }

    /**
     * 支付页面单击事件
     * @param v 视图
     */
    @Event({R.id.ll_balance, R.id.ll_alipay, R.id.ll_wechat, R.id.tv_orderpay_pay})
    private void onClick(View v) {
        // Each of the three method rows sets payType and highlights only its own icon, so exactly
        // one method is always shown as selected.
        switch (v.getId()) {
            case R.id.ll_balance:
                payType = 0;
                balanceCheck.setImageResource(R.drawable.xk_zhifu_xuanlan);
                alipayCheck.setImageResource(R.drawable.xk_zhifu_xuanhui);
                wechatCheck.setImageResource(R.drawable.xk_zhifu_xuanhui);
                break;
            case R.id.ll_alipay:
                payType = 1;
                balanceCheck.setImageResource(R.drawable.xk_zhifu_xuanhui);
                alipayCheck.setImageResource(R.drawable.xk_zhifu_xuanlan);
                wechatCheck.setImageResource(R.drawable.xk_zhifu_xuanhui);
                break;
            case R.id.ll_wechat:
                payType = 2;
                balanceCheck.setImageResource(R.drawable.xk_zhifu_xuanhui);
                alipayCheck.setImageResource(R.drawable.xk_zhifu_xuanhui);
                wechatCheck.setImageResource(R.drawable.xk_zhifu_xuanlan);
                break;
            case R.id.tv_orderpay_pay:
                if ("".equals(orderId)) {
                    showToast("订单信息出错,请退出重新打开页面尝试!");
                } else {
                    // All three methods send the same body, out_trade_no and total_fee; only the
                    // endpoint and the reply handler differ.
                    Map<String, Object> jsonMap = new HashMap<>();
                    switch (payType) {
                        case 0:
                            jsonMap.put("out_trade_no", orderId);
                            // The amount travels as the Double's string form, so a payAmount of
                            // 25.0 is sent as "25.0".
                            jsonMap.put("total_fee", String.valueOf(payAmount));
                            HttpHelper.getInstance().postJsonWithDialogCode(MyApplication.buildUserUrl(ApiUrls.balancePayUrl), jsonMap, this, 1,
                                    new BalancePayHandler());
                            break;
                        case 1:
                            jsonMap.put("out_trade_no", orderId);
                            jsonMap.put("total_fee", String.valueOf(payAmount));
                            HttpHelper.getInstance().postJsonWithDialogCode(MyApplication.buildUserUrl(ApiUrls.alipayUrl), jsonMap, this, 1,
                                    new AlipayHandler());
                            break;
                        case 2:
                            jsonMap.put("out_trade_no", orderId);
                            jsonMap.put("total_fee", String.valueOf(payAmount));
                            HttpHelper.getInstance().postJsonWithDialogCode(MyApplication.buildUserUrl(ApiUrls.wxpayUrl), jsonMap, this, 1,
                                    new WxPayHandler());
                            break;
                        default:
                            break;
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * 支付成功后弹窗
     */
    private void showOrderDialog() {
        // Built fresh on each successful payment from the order_place layout; the two links each
        // leave this screen.
        LayoutInflater inflater = LayoutInflater.from(hostContext);
        View dialogView = inflater.inflate(R.layout.order_place, null);
        TextView arriveTimeView = (TextView) dialogView.findViewById(R.id.tv_arrive_time);
        TextView lookOrderView = (TextView) dialogView.findViewById(R.id.tv_look_order);
        TextView goStoreView = (TextView) dialogView.findViewById(R.id.tv_go_store);
        //显示到达时间
        arriveTimeView.setText(TimeUtil.formatDuration(arriveTime));
        //查看订单点击事件
        lookOrderView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openActivity(OrderActivity.class);
                // Finishing here closes the paid screen, so going back from the order list does
                // not return to it.
                finish();
            }
        });
        //前往店铺点击事件
        goStoreView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("lat", latitude);
                intent.putExtra("lng", longitude);
                // Falls back to a fixed label when the order detail gave an empty shop name.
                intent.putExtra("shop_name", "".equals(shopName) ? "店铺名称" : shopName);
                intent.putExtra("shop_id", shopId);
                openActivityWithIntent(intent, MapDetailActivity.class);
                finish();
            }
        });
        AlertDialog dialog = new AlertDialog.Builder(hostContext)
                .setView(dialogView)
                .create();
        // Not cancelable, so the dialog can only be left through one of its two links.
        dialog.setCancelable(false);
        Window window = dialog.getWindow();
        // The window background is set to the transparent color so only the inflated layout is
        // visible.
        window.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(hostContext, R.color.full_transparency)));
        dialog.show();
    }

    /**
     * 微信支付
     * @param appid 应用id
     * @param partnerId 商户id
     * @param prepayId 预支付id
     * @param packageValue 扩展字段
     * @param nonceStr 随机字符串
     * @param timeStamp 时间戳
     * @param sign 签名
     */
    private void payWithWechat(String appid, String partnerId, String prepayId, String packageValue, String nonceStr, String timeStamp, String sign) {
        // The app id returned by the server is registered before every payment, then the same id
        // is passed to pay.
        WechatPayHelper.registerApp(this.getApplicationContext(), appid);
        WechatPayHelper.getInstance().pay(appid, partnerId, prepayId, packageValue, nonceStr, timeStamp, sign, new WechatPayHelper.WechatPayCallback() {
            @Override
            public void onSuccess() {
                payButton.setEnabled(false);
                payButton.setText("已支付");
                showOrderDialog();
            }

            @Override
            public void onError(int errCode) {
                // Only NO_OR_LOW_WX, 2 and 3 produce a message; any other error code shows nothing
                // and leaves the button enabled.
                switch (errCode) {
                    case WechatPayHelper.NO_OR_LOW_WX:
                        showToast("未安装微信或微信版本过低");
                        break;
                    case 2:
                        showToast("参数错误");
                        break;
                    case 3:
                        showToast("支付失败");
                        break;
                }
            }

            @Override
            public void onCancel() {
                showToast("支付取消");
            }
        });
    }

    /**
     * 阿里支付
     * @param orderInfo 字符串
     */
    private void payWithAlipay(String orderInfo) {
        // orderInfo is the signed order string returned by the server's Alipay endpoint, passed to
        // the SDK unchanged; doPay below starts the payment.
        final Alipay alipay = new Alipay(this, orderInfo, new Alipay.AlipayResultCallBack() {
            @Override
            public void onSuccess() {
                payButton.setEnabled(false);
                payButton.setText("已支付");
                showOrderDialog();
            }

            @Override
            public void onDealing() {
                showToast("支付处理中...");
            }

            @Override
            public void onError(int error_code) {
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
                showToast("支付取消");
            }
        });
        alipay.doPay();
    }

    /**
     * 订单详情回调
     */
    private class OrderInfoHandler implements HttpHelper.ResponseListener {
        @SuppressLint("SetTextI18n")
        @Override
        public void onResult2(String result) {
            OrderInfo orderInfo = null;
            try {
                // If parsing fails the error is logged and the page keeps its defaults, leaving
                // payAmount at 0.
                orderInfo = parseResponse(result, OrderInfo.class);
            } catch (Exception e) {
                LogUtil.e(e.toString());
            }
            if (orderInfo != null) {
                // Any exception while filling the fields is logged, and fields assigned before it
                // keep their new values.
                try {
                    latitude = orderInfo.getLat();
                    longitude = orderInfo.getLng();
                    shopName = orderInfo.getShop_text();
                    shopId = String.valueOf(orderInfo.getShop());
                    //设置店铺和服务的内容
                    serviceText.setText(orderInfo.getShop_text() + ":" + orderInfo.getServiceshop_text());
                    //计算实际支付
                    payAmount = new BigDecimal(orderInfo.getTotal_price()).subtract(new BigDecimal(orderInfo.getCoupon_price())).doubleValue();
                    priceText.setText("¥" + String.valueOf(payAmount));
                    //在按钮上显示支付的价格
                    payButton.setText("确认支付￥" + String.valueOf(payAmount));
                } catch (Exception e) {
                    e.printStackTrace();
                    LogUtil.e(e.toString());
                }
            }
        }
    }

    /**
     * 余额支付回调
     */
    private class BalancePayHandler implements HttpHelper.ResponseListener {
        /**
         * Held as a field so the branches below can read the parsed reply after the try block.
         */
        JSONObject json = null;
        @Override
        public void onResult2(String result) {
            // Defaults to 0, so an unparseable reply falls into the error branch. There, reading
            // "errors" fails too, and the exception is only logged.
            Integer success = 0;
            try {
                json = new JSONObject(result);
                success = json.getInt("success");
            } catch (Exception e) {
                LogUtil.e(e.toString());
            }
            // Codes: 1 marks the order paid and opens the success dialog, 0 shows the server's
            // "errors" text, 2 shows a toast and calls goToLogin(99), 3 opens RegisterActivity
            // with type 29.
            if (success == 1) {
                payButton.setEnabled(false);
                payButton.setText("已支付");
                showOrderDialog();
            } else if (success == 0) {
                try {
                    String message = json.getString("errors");
                    ToastUtil.showToast(message);
                    LogUtil.e(message);
                } catch (Exception e) {
                    LogUtil.e(e.toString());
                }
            } else if (success == 2) {
                ToastUtil.showToast("您的令牌失效，请重新登录");
                goToLogin(99);
            } else if (success == 3) {
                Intent intent = new Intent();
                intent.setClass(hostContext, RegisterActivity.class);
                intent.putExtra("type", 29);
                startActivity(intent);
            }
        }
    }

    /**
     * alipay支付回调
     */
    private class AlipayHandler implements HttpHelper.ResponseListener {
        JSONObject json = null;
        @Override
        public void onResult2(String result) {
            Integer success = 0;
            String data = "";
            try {
                json = new JSONObject(result);
                // The "data" field is optional; when it is absent, data stays the empty string.
                if (json.has("data")) {
                    data = json.getString("data");
                }
                success = json.getInt("success");
            } catch (Exception e) {
                LogUtil.e(e.toString());
            }
            if (success == 1) {
                // Only the literal "{}" is skipped. An absent field passes the empty default on to
                // payWithAlipay.
                if (!"{}".equals(data)) {
                    //支付
                    payWithAlipay(data);
                }
            } else if (success == 0) {
                try {
                    // Unlike the balance handler, this branch shows a message only when the reply
                    // has an "errors" field.
                    if (json.has("errors")) {
                        String error = json.getString("errors");
                        ToastUtil.showToast(error);
                        LogUtil.e(error);
                    }
                } catch (Exception e) {
                    LogUtil.e(e.toString());
                }
            } else if (success == 2) {
                ToastUtil.showToast("您的令牌失效，请重新登录");
                goToLogin(99);
            } else if (success == 3) {
                Intent intent = new Intent();
                intent.setClass(hostContext, RegisterActivity.class);
                intent.putExtra("type", 29);
                startActivity(intent);
            }
        }
    }

    /**
     * 微信支付回调
     */
    private class WxPayHandler implements HttpHelper.ResponseListener {
        @Override
        public void onResult2(String result) {
            WxPayInfo wxPayInfo = null;
            try {
                // Parse errors are logged, and a null result means no payment starts and no
                // message is shown.
                wxPayInfo = parseResponse(result, WxPayInfo.class);
            } catch (Exception e) {
                LogUtil.e(e.toString());
            }
            if (wxPayInfo != null) {
                // The seven fields from the server reply go to payWithWechat in the order that
                // method's parameters expect.
                payWithWechat(wxPayInfo.getAppid(), wxPayInfo.getPartnerid(), wxPayInfo.getPrepayid(),
                        wxPayInfo.getWx_package(), wxPayInfo.getNoncestr(), wxPayInfo.getTimestamp(), wxPayInfo.getSign());
            }
        }
    }
}
