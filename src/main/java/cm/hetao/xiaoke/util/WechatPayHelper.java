package cm.hetao.xiaoke.util;

import android.content.Context;

import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 微信支付
 */
public class WechatPayHelper {

    public static final int NO_OR_LOW_WX = 1;   // 未安装微信或微信版本过低

    public interface WechatPayCallback {
        void onSuccess();

        void onError(int errCode);

        void onCancel();
    }

    private static WechatPayHelper instance;
    private final IWXAPI wxApi;

    private WechatPayHelper(Context context, String appId) {
        wxApi = WXAPIFactory.createWXAPI(context, null);
        wxApi.registerApp(appId);
    }

    public static void registerApp(Context context, String appId) {
        instance = new WechatPayHelper(context, appId);
    }

    public static WechatPayHelper getInstance() {
        return instance;
    }

    public void pay(String appId, String partnerId, String prepayId, String packageValue, String nonceStr,
                    String timeStamp, String sign, WechatPayCallback callback) {
        if (!wxApi.isWXAppInstalled()) {
            callback.onError(NO_OR_LOW_WX);
            return;
        }
        PayReq req = new PayReq();
        req.appId = appId;
        req.partnerId = partnerId;
        req.prepayId = prepayId;
        req.packageValue = packageValue;
        req.nonceStr = nonceStr;
        req.timeStamp = timeStamp;
        req.sign = sign;
        wxApi.sendReq(req);
    }
}
