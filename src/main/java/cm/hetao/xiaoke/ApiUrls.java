/*
 * Relative endpoint paths grouped by account, shops, orders and payment, cars, coupons and
 * content, plus the name of the local preferences file. A caller first fills any %s or %d
 * placeholder with String.format. It then passes the result to MyApplication.buildUrl, which only
 * prefixes baseUrl, or to buildUserUrl, which also appends the saved user id and token.
 * buildUserUrl joins with "&" when the path already contains "?" and with "?" otherwise. A %d
 * placeholder needs an integer argument, because String.format throws
 * IllegalFormatConversionException when it is given a String.
 */
package cm.hetao.xiaoke;

/**
 * 接口地址，相对 MyApplication.baseUrl（不以 / 开头）。
 * 带 %s/%d 的由调用方 String.format 填入；以 ? 结尾或已带查询串的，调用方会在其后追加 &name=value。
 */
public class ApiUrls {

    // 本地保存的配置文件名
    public static final String PREFS_NAME = "xiaoke_prefs";

    // 账户
    public static final String authUrl = "api/auth/login";
    public static final String weixinAuthUrl = "api/auth/weixin";
    // 令牌、用户 id
    public static final String tokenUrl = "api/auth/token?token=%s&user=%d";
    public static final String registerUrl = "api/auth/register";
    public static final String passwordResetUrl = "api/auth/password/reset";
    public static final String changePasswordUrl = "api/member/password";
    public static final String memberProfileUrl = "api/member/profile";
    public static final String memberProfileSaveUrl = "api/member/profile/save";
    public static final String memberBalanceViewUrl = "api/member/balance";
    public static final String VISIT_URL = "api/log/visit";
    public static final String versionAppUrl = "api/app/version";

    // 店铺与服务
    public static final String SHOP_NEAREST_PRICE_URL = "api/shop/nearest?";
    public static final String nearListUrl = "api/shop/near/list";
    public static final String mapNearListUrl = "api/shop/near/map";
    public static final String nearDetailsUrl = "api/shop/service/detail?";
    // 店铺 id
    public static final String shopDetailsUrl = "api/shop/%s/detail";
    // 店铺服务 id
    public static final String shopRealPriceUrl = "api/shop/service/%d/price";
    // 调用方追加 ?service_id=
    public static final String serviceDetailsUrl = "api/service/page";
    public static final String commentListUrl = "api/comment/list";
    public static final String availableCouponUrl = "api/coupon/available";

    // 订单与支付
    public static final String orderAddUrl = "api/order/add";
    // 以下均为订单 id
    public static final String orderDetailUrl = "api/order/%s/detail";
    public static final String orderCancelUrl = "api/order/%s/cancel";
    public static final String orderCommentAddUrl = "api/order/%s/comment";
    public static final String orderPictureUrl = "api/order/%s/pictures";
    public static final String ORDER_REQ_BC_ORDER_URL = "api/order/%s/difference";
    public static final String orderListUrl = "api/order/list";
    public static final String ORDER_HISTORY_LIST_URL = "api/order/history";
    public static final String balancePayUrl = "api/pay/balance";
    public static final String balancePayCreateUrl = "api/pay/difference/balance";
    public static final String alipayUrl = "api/pay/alipay";
    public static final String alipayCreateUrl = "api/pay/alipay/create";
    public static final String wxpayUrl = "api/pay/wxpay";
    public static final String wxpayCreateUrl = "api/pay/wxpay/create";
    public static final String rechargeConfigListUrl = "api/recharge/options";
    public static final String rechargeAddUrl = "api/recharge/add";

    // 车辆
    public static final String carListUrl = "api/car/list";
    public static final String carDefaultUrl = "api/car/default";
    public static final String defaultCarUrl = "api/car/default/set?";
    public static final String carDeleteUrl = "api/car/delete?";
    public static final String carAddUrl = "api/car/add";
    public static final String carSaveUrl = "api/car/save";
    public static final String provinceAbbrListUrl = "api/car/provinces";
    // 上级 id（-1 为品牌），调用方追加 &user=&token=
    public static final String CAR_CONFIG_LIST_URL = "api/car/config?parent=%d";

    // 优惠券与体验券
    public static final String couponListUrl = "api/coupon/list";
    public static final String memberCouponAddUrl = "api/member/coupon/add";
    public static final String memberCouponListUrl = "api/member/coupon/list";
    public static final String deductionCodeListUrl = "api/member/code/list";

    // 内容
    public static final String ADVERT_LIST_URL = "api/advert/list";
    // 0 首页，1 订单
    public static final String shareUrl = "api/share/%d";
    // 分享 id
    public static final String shareSuccessAddUrl = "api/share/%s/record";
    // 资讯 id
    public static final String newsUrl = "api/news/%d";
    public static final String newsSingleUrl = "api/news/single";
    public static final String feedbackMineUrl = "api/feedback/mine";
    public static final String feedbackSubmitUrl = "api/feedback/submit";
}
