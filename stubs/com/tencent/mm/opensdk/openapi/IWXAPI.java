// Stand-in for the WeChat open SDK's IWXAPI: WeChat is not installed on this device.
package com.tencent.mm.opensdk.openapi;

import com.tencent.mm.opensdk.modelpay.PayReq;

public interface IWXAPI {

    boolean registerApp(String appId);

    boolean isWXAppInstalled();

    /**
     * Takes only a PayReq, while the SDK's sendReq takes any BaseReq.
     */
    boolean sendReq(PayReq req);
}
