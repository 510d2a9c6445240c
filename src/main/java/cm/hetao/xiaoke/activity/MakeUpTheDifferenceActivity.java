/*
 * Shows how much must be added to an order's price. On creation it requests compensation details
 * for the order id from the intent, fills the three amount labels from the response and stores the
 * compensation id. The confirm button opens the payment screen only after that id has been set
 * from a parsed response, so a tap before the response arrives, or after a parse failure, shows a
 * toast instead.
 */
package cm.hetao.xiaoke.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cm.hetao.xiaoke.ApiUrls;
import cm.hetao.xiaoke.MyApplication;
import cm.hetao.xiaoke.R;
import cm.hetao.xiaoke.entity.CompenSationInfo;
import cm.hetao.xiaoke.util.HttpHelper;
import cm.hetao.xiaoke.util.LogUtil;

import java.math.BigDecimal;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_make_up_the_difference)
public class MakeUpTheDifferenceActivity extends BaseActivity {

    @ViewInject(R.id.tv_dueToTheAmount)
    private TextView dueAmountText;

    @ViewInject(R.id.tv_theCurrentAmount)
    private TextView currentAmountText;

    @ViewInject(R.id.tv_needToSenders)
    private TextView needToSendText;

    private String orderId;
    /**
     * Starts empty, so the confirm check fails until PriceInfoCallback sets it from a parsed
     * response.
     */
    private String compensationId="";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
    }

    private void init() {
        setMode(modeTitleBar);
        setTitle("补差价");
        orderId=getIntent().getStringExtra("id");
        // The order id fills the format slot of the request path, and buildUserUrl completes it
        // into the full request URL.
        String url= String.format(ApiUrls.ORDER_REQ_BC_ORDER_URL,orderId);
        url=MyApplication.buildUserUrl(url);
        HttpHelper.getInstance().getWithDialogLogged(url,null,this,new PriceInfoCallback());
    }

    @Event(R.id.tv_determine)
    private void onClick(View view){
        switch (view.getId()){
            case R.id.tv_determine:
                // Both values are compared only with the empty string; only the order id is passed
                // on, and compensationId serves here as a sign that the lookup succeeded.
                if(!"".equals(orderId)&& !"".equals(compensationId)){
                    Intent intent=new Intent();
                    intent.putExtra("id",orderId);
                    openActivityWithIntent(intent, CompenSationPayActivity.class);
                }else{
                    showToast("该补差订单不存在");
                }
                break;
        }

    }


    private class PriceInfoCallback implements HttpHelper.ResponseListener{
        @Override
        public void onResult2(String result) {
            CompenSationInfo info=null;
            try{
                // Any parse error is logged and leaves info null, so the labels keep whatever the
                // layout shows.
                info=parseResponse(result,CompenSationInfo.class);
            }catch(Exception e){
                LogUtil.logError(e.toString());
            }
            if(info!=null){
                compensationId=info.getBc_id();
                dueAmountText.setText("￥"+info.getPrice());
                currentAmountText.setText("￥"+info.getRealtime_price());
                // BigDecimal subtracts the decimal strings exactly before converting to double: a
                // price of "100.00" and a current price of "120.50" give 20.5, shown as "￥20.5". A
                // current price below the due price gives a negative amount.
                Double difference = new BigDecimal(info.getRealtime_price()).subtract(new BigDecimal(info.getPrice())).doubleValue();
                needToSendText.setText("￥"+difference);
            }
        }
    }

}
