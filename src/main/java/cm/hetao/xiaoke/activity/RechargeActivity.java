/*
 * Loads recharge tiers from the server, lets the user pick a tier and a payment channel, then
 * creates a recharge order and hands it to Alipay or WeChat Pay. onCreate starts the tier request,
 * and RechargerListCallback fills three radio buttons from the result. Clicks update the shared
 * amount and payType fields, and the confirm button posts total_price. PrepayCallback then uses
 * the returned order id to request channel-specific payment data. That data goes through
 * WxPayCallback or OrderResponseCallback to startWechatPay or startAlipay, whose SDK callbacks
 * report the outcome as toasts.
 */
package cm.hetao.xiaoke.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import cm.hetao.xiaoke.ApiUrls;
import cm.hetao.xiaoke.MyApplication;
import cm.hetao.xiaoke.R;
import cm.hetao.xiaoke.entity.RechargeInfo;
import cm.hetao.xiaoke.entity.RechargerInfo;
import cm.hetao.xiaoke.entity.WxPayInfo;
import cm.hetao.xiaoke.util.HttpHelper;
import cm.hetao.xiaoke.util.LogUtil;
import cm.hetao.xiaoke.util.ToastUtil;
import cm.hetao.xiaoke.util.WechatPayHelper;

import com.alibaba.fastjson.JSON;
import com.tsy.sdk.pay.alipay.Alipay;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_recharge)
public class RechargeActivity extends BaseActivity {

    @ViewInject(R.id.rb_twoHundred)private RadioButton twoHundredButton;
    @ViewInject(R.id.rb_fiveHundred)private RadioButton fiveHundredButton;
    @ViewInject(R.id.rb_thousand)private RadioButton thousandButton;
    @ViewInject(R.id.tv_freeContent)private TextView freeContentText;
    
    @ViewInject(R.id.iv_alipay_check)private ImageView alipayCheck;
    @ViewInject(R.id.iv_wechat_check)private ImageView wechatCheck;

    /**
     * Amount string of the selected tier, exactly as the server sent it; while it is empty, the
     * confirm button sends nothing.
     */
    private String amount = "";
    /**
     * Holds one of the two channel labels, which must match the case labels in PrepayCallback
     * exactly, since any other value sends no payment request; it also appears in the Alipay
     * success toast.
     */
    private String payType = "";
    /**
     * Stays null until the tier list parses, so every tier click checks it first.
     */
    private List<RechargerInfo> rechargers = null;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setMode(modeTitleBar);
        setTitle("充值");
        
        loadRechargeOptions();
    }
    
    /**
     * Preselects Alipay, keeping the check icons consistent with payType, before the tier list is
     * fetched.
     */
    private void loadRechargeOptions() {
        alipayCheck.setImageResource(R.drawable.xk_zhifu_xuanlan);
        wechatCheck.setImageResource(R.drawable.xk_zhifu_xuanhui);
        payType = "支付宝";
        
        HttpHelper.getInstance().getWithDialogLogged(MyApplication.buildUserUrl(ApiUrls.rechargeConfigListUrl), null, this, new RechargerListCallback());
    }

    private class RechargerListCallback implements HttpHelper.ResponseListener {

        @SuppressLint("SetTextI18n")
        @Override
        public void onResult2(String result) {
            // A parse failure is only logged and leaves rechargers null, so the buttons keep their
            // layout text.
            try {
                String data = parseDataField(result);
                rechargers = JSON.parseArray(data, RechargerInfo.class);
            } catch (Exception e) {
                LogUtil.logError(e.toString());
            }

            // The three buttons map to entries 0, 1 and 2 in server order, and entry 0 becomes the
            // default amount with its notes shown.
            if (rechargers != null) {
                amount = rechargers.get(0).getAmount();
                freeContentText.setText(rechargers.get(0).getNotes());
                twoHundredButton.setText(rechargers.get(0).getAmount() + "元");
                fiveHundredButton.setText(rechargers.get(1).getAmount() + "元");
                thousandButton.setText(rechargers.get(2).getAmount() + "元");
            }
        }
    }

    /**
     * xUtils routes clicks on each listed view to this method.
     */
    @Event({R.id.ll_alipay, R.id.ll_wechat, R.id.rb_twoHundred, R.id.rb_fiveHundred, R.id.rb_thousand, R.id.tv_recharge_affirm})
    private void onClick(View view) {
        Map<String, String> params;

        // Channel rows swap payType and the check icons; tier buttons copy that entry's amount and
        // notes.
        switch (view.getId()) {
            case R.id.ll_alipay:
                payType = "支付宝";
                alipayCheck.setImageResource(R.drawable.xk_zhifu_xuanlan);
                wechatCheck.setImageResource(R.drawable.xk_zhifu_xuanhui);
                break;
            case R.id.ll_wechat:
                payType = "微信";
                alipayCheck.setImageResource(R.drawable.xk_zhifu_xuanhui);
                wechatCheck.setImageResource(R.drawable.xk_zhifu_xuanlan);
                break;
            case R.id.rb_twoHundred://200
                // Before the list has loaded, only a toast is shown and amount keeps its previous
                // value.
                if (rechargers == null) {
                    showToast("数据获取失败,请退出页面重试!");
                    return;
                }
                amount = rechargers.get(0).getAmount();
                freeContentText.setText(rechargers.get(0).getNotes());
                break;
            case R.id.rb_fiveHundred://500
                if (rechargers == null) {
                    showToast("数据获取失败,请退出页面重试!");
                    return;
                }
                amount = rechargers.get(1).getAmount();
                freeContentText.setText(rechargers.get(1).getNotes());
                break;
            case R.id.rb_thousand://1000
                if (rechargers == null) {
                    showToast("数据获取失败,请退出页面重试!");
                    return;
                }
                amount = rechargers.get(2).getAmount();
                freeContentText.setText(rechargers.get(2).getNotes());
                break;
            case R.id.tv_recharge_affirm:
                // For example, once entry 0 reports "200", confirming posts total_price "200";
                // before any tier is loaded nothing is sent.
                if (!"".equals(amount)) {
                    params = new HashMap<>();
                    params.put("total_price", amount);
                    HttpHelper.getInstance().postJsonWithDialog(MyApplication.buildUserUrl(ApiUrls.rechargeAddUrl), params, this, new PrepayCallback());
                }
                break;
        }
    }
    
    /**
     * Turns the created recharge record into a payment request, sending its id as out_trade_no and
     * the current amount as total_fee.
     */
    private class PrepayCallback implements HttpHelper.ResponseListener {

        @Override
        public void onResult2(String result) {
            RechargeInfo prepayInfo = null;
            try {
                prepayInfo = parseResponse(result, RechargeInfo.class);
            } catch (Exception e) {
                LogUtil.logError(e.toString());
            }

            if (prepayInfo != null) {
                Map<String, Object> params = null;
                // payType is read when the response arrives, so a channel switch made while the
                // request was in flight takes effect.
                switch (payType) {
                    case "微信":
                        params = new HashMap<>();
                        params.put("out_trade_no", prepayInfo.getId());
                        params.put("total_fee", String.valueOf(amount));
                        HttpHelper.getInstance().postJsonWithDialogCode(MyApplication.buildUserUrl(ApiUrls.wxpayCreateUrl), params, RechargeActivity.this, 1, new WxPayCallback());
                        break;
                    case "支付宝":
                        params = new HashMap<>();
                        params.put("out_trade_no", prepayInfo.getId());
                        params.put("total_fee", String.valueOf(amount));
                        HttpHelper.getInstance().postJsonWithDialogCode(MyApplication.buildUserUrl(ApiUrls.alipayCreateUrl), params, RechargeActivity.this, 1, new OrderResponseCallback());
                        break;
                }
            }

        }
    }
    
    /**
     * Parses the WeChat prepay fields and, if parsing succeeds, passes them unchanged to
     * startWechatPay.
     */
    private class WxPayCallback implements HttpHelper.ResponseListener {
        
        @Override
        public void onResult2(String result) {
            WxPayInfo wxPay = null;
            try {
                wxPay = parseResponse(result, WxPayInfo.class);
            } catch (Exception e) {
                LogUtil.logError(e.toString());
            }
            if (wxPay != null) {
                startWechatPay(wxPay.getAppid(),
                        wxPay.getPartnerid(),
                        wxPay.getPrepayid(),
                        wxPay.getWx_package(),
                        wxPay.getNoncestr(),
                        wxPay.getTimestamp(),
                        wxPay.getSign());
            }
        }
    }
    
    /**
     * Parses the raw JSON here rather than with parseResponse, because it needs the data string
     * and the success code separately.
     */
    private class OrderResponseCallback implements HttpHelper.ResponseListener {
        JSONObject json = null;

        @Override
        public void onResult2(String result) {
            // These defaults make a parse failure harmless: order stays "", which is not "{}", so
            // the first branch runs, but success stays 0 and nothing is launched.
            Integer success = 0;
            String order = "";
            try {
                json = new JSONObject(result);
                order = json.getString("data");
                success = json.getInt("success");
            } catch (Exception e) {
                LogUtil.logError(e.toString());
            }

            // A non-empty data value counts as the Alipay order string only when success is 1; the
            // error branches run only when data is "{}". For example, {"success":2,"data":{}}
            // shows the token toast and opens login.
            if (!"{}".equals(order)) {
                if (success == 1)
                    startAlipay(order);
            } else if (success == 0) {
                // The errors field is read as a string and shown to the user; a missing field is
                // only logged.
                try {
                    String errorMsg = json.getString("errors");
                    ToastUtil.showToast(errorMsg);
                    LogUtil.logError(errorMsg);
                } catch (Exception e) {
                    LogUtil.logError(e.toString());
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
     * Builds the Alipay SDK call for the server-signed order string and starts it with doPay;
     * every outcome becomes a toast.
     */
    private void startAlipay(String order) {
        new Alipay(this, order, new Alipay.AlipayResultCallBack() {
            @Override
            public void onSuccess() {
                // Uses payType and amount as they are when the callback fires, not as they were at
                // confirmation.
                showToast(payType + "支付" + amount + "元成功!");
            }

            @Override
            public void onDealing() {
                showToast("支付处理中...");
            }

            @Override
            public void onError(int error_code) {
                // Codes 1, 2 and 3 get specific messages, and any other code gets the generic one.
                switch (error_code) {
                    case 1:
                        showToast("支付失败:支付结果解析错误");
                        break;

                    case 3:
                        showToast("支付失败:网络连接错误");
                        break;

                    case 2:
                        showToast("支付错误:支付码支付失败");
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
        }).doPay();
    }

    /**
     * Registers the app id with WechatPayHelper before calling pay, passing along the server's
     * prepay fields unchanged.
     */
    private void startWechatPay(String appid, String partnerid, String prepayid, String wx_package, String noncestr,
            String timestamp, String sign) {
        WechatPayHelper.registerApp(this, appid);
        WechatPayHelper.getInstance().pay(appid, partnerid, prepayid, wx_package, noncestr, timestamp, sign, new WechatPayHelper.WechatPayCallback() {

            @Override
            public void onSuccess() {
                showToast("支付成功");
            }

            @Override
            public void onError(int error_code) {
                // Only codes 2, 3 and NO_OR_LOW_WX produce a toast; any other code shows nothing.
                switch (error_code) {
                    case 2:
                        showToast("参数错误");
                        break;

                    case 3:
                        showToast("支付失败");
                        break;

                    case WechatPayHelper.NO_OR_LOW_WX:
                        showToast("未安装微信或微信版本过低");
                        break;
                }
            }

            @Override
            public void onCancel() {
                showToast("支付取消");
            }
        });
    }

}
