/*
 * Shows one shop service: its price, description, shop, rating, comments, a driving distance and
 * time from the device to the shop, and the coupons that can be claimed for it. The service id
 * arrives in the launching intent, and each onResume fetches the service details and the coupon
 * list; the details callback then starts an AMap driving route search and the comment request, so
 * the distance and comments fill in later through their own callbacks. Service fields copied from
 * the response are kept in this activity's fields and reused by the click handler to launch the
 * map, order, shop and detail screens. The coupon popup is built on first use and later reused,
 * with its list rebuilt from couponList each time.
 */
package cm.hetao.xiaoke.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cm.hetao.xiaoke.ApiUrls;
import cm.hetao.xiaoke.MyApplication;
import cm.hetao.xiaoke.R;
import cm.hetao.xiaoke.adapter.CommentAdapter;
import cm.hetao.xiaoke.adapter.CouponCollectionAdapter;
import cm.hetao.xiaoke.entity.CommentInfo;
import cm.hetao.xiaoke.entity.CouponListInfo;
import cm.hetao.xiaoke.entity.ServiceInfo;
import cm.hetao.xiaoke.util.DistanceUtil;
import cm.hetao.xiaoke.util.HttpHelper;
import cm.hetao.xiaoke.util.LogUtil;
import cm.hetao.xiaoke.util.TimeUtil;

import com.alibaba.fastjson.JSON;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.BusRouteResult;
import com.amap.api.services.route.DrivePath;
import com.amap.api.services.route.DriveRouteResult;
import com.amap.api.services.route.RideRouteResult;
import com.amap.api.services.route.RouteSearch;
import com.amap.api.services.route.WalkRouteResult;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * The xUtils ContentView and ViewInject annotations inflate the layout and fill the view fields;
 * it also acts as the listener for the drive route searches it starts.
 */
@ContentView(R.layout.activity_shop_detail)
public class ShopDetailActivity extends BaseActivity implements RouteSearch.OnRouteSearchListener {
    @ViewInject(R.id.rl_shop_detail_root) private RelativeLayout rootLayout;
    @ViewInject(R.id.tv_service_name) private TextView serviceNameView;
    @ViewInject(R.id.tv_service_price) private TextView servicePriceView;
    @ViewInject(R.id.tv_shopName) private TextView shopNameView;
    @ViewInject(R.id.tv_distance_when1) private TextView distanceView;
    @ViewInject(R.id.tv_lookAtTheStore) private TextView lookStoreView;
    @ViewInject(R.id.tv_purchaseNotes) private TextView purchaseNotesView;
    @ViewInject(R.id.iv_show) private ImageView showImageView;
    @ViewInject(R.id.tv_location) private TextView locationView;
    @ViewInject(R.id.rv_evaluate) private RecyclerView evaluateRecycler;
    @ViewInject(R.id.tv_soldOut) private TextView soldOutView;
    @ViewInject(R.id.tv_service) private TextView serviceContentView;
    @ViewInject(R.id.tv_counterPrice) private TextView counterPriceView;
    @ViewInject(R.id.tv_comment_count1) private TextView commentCountView;
    @ViewInject(R.id.tv_comment_count3) private TextView viewAllCommentsView;
    @ViewInject(R.id.ll_show_evaluate) private LinearLayout showEvaluateLayout;
    @ViewInject(R.id.rb_score) private RatingBar scoreBar;
    @ViewInject(R.id.rl_view) private RelativeLayout viewLayout;
    @ViewInject(R.id.ll_get_coupon) private LinearLayout getCouponLayout;
    @ViewInject(R.id.tv_coupon_condition) private TextView couponConditionView;
    @ViewInject(R.id.tv_coupon_count) private TextView couponCountView;
    /**
     * Created lazily by showCouponPopup on the first coupon-row click; null until then, which is
     * how onClick and CouponListCallback tell whether the popup exists.
     */
    private PopupWindow couponPopup;
    private RecyclerView couponRecycler;
    private TextView finishCouponView;
    private RouteSearch routeSearch;
    /**
     * Last parsed coupon list; shared by the coupon row text, the popup adapter and the claim
     * handler, which indexes it by adapter position.
     */
    private List<CouponListInfo> couponList;
    /**
     * Empty until the service response arrives; the map click checks for empty strings to tell
     * whether a location is known.
     */
    private String lat = "";
    private String lng = "";
    private String shopId = "";
    /**
     * Read from the intent with a default of 0, and 0 is treated as "no service" by onResume and
     * the click guards.
     */
    private Integer shopServiceId = 0;
    /**
     * Set from the service response, so it stays 0 until that response is parsed, which blocks the
     * detail, shop and order clicks until then.
     */
    private Integer serviceId = 0;
    private String shopName = "";
    private String shopIdText = "";
    private String servicePic = "";
    private String serviceName = "";
    private String shopTel = "";
    private String commentCountText = "";
    private Float commentScore = 0.0f;
    /**
     * Route results cast to int; written by onDriveRouteSearched and only used for the distance
     * label.
     */
    private Integer distance = 0;
    private Integer duration = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initView must run first because setupEvaluateList and later callbacks rely on the intent
        // values and the resized header.
        initView();
        setupEvaluateList();
    }

    private void initView() {
        Intent intent = getIntent();
        // May be null if the extra is absent, since getStringExtra returns null for a missing key.
        shopId = intent.getStringExtra("id");
        shopServiceId = intent.getIntExtra("shop_service_id", 0);
        WindowManager manager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        int width = 0;
        // Width stays 0 if the window service is unavailable, which gives the header a zero size.
        if (manager != null) {
            width = manager.getDefaultDisplay().getWidth();
        }
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) viewLayout.getLayoutParams();
        params.width = width;
        // Keeps a 16:9 header using integer division; for a 1080 px wide display, 1080 / 16 = 67
        // and 67 * 9 = 603 px, slightly under the exact 607.5.
        params.height = width / 16 * 9;
        viewLayout.setLayoutParams(params);

        // Rounded button background built in code rather than from a drawable resource.
        lookStoreView.setBackgroundDrawable(createRoundedBackground(R.color.order_status));

        // Static purchase notes rendered as HTML so headings and body lines get different font
        // colors.
        purchaseNotesView.setText(Html.fromHtml("<font color=\"#333333\">使用时间</font><br/>" +
                "<font color=\"#999999\">08:00-20:00</font><br/><br/>" +
                "<font color=\"#333333\">预约信息</font><br/>" +
                "<font color=\"#999999\">无需预约，下单付款在到店剩余时间内到店即可。" +
                "</font><br/><br/>" +
                "<font color=\"#333333\">规则提醒</font><br/>" +
                "<font color=\"#999999\">1、优惠价格购买以后需在规定时间内到店完成服务，如末在规定时内完成服务的，订单自动取消，退回金额" +
                "</font><br/><font color=\"#999999\">2.需当日一次性体验完毕您所购买的服务项目" +
                "</font><br/><font color=\"#999999\">3.每张优惠券最多1辆车使用，不再与其他优惠同享" +
                "</font><br/><br/><font color=\"#333333\">商家服务</font>" +
                "<br/><font color=\"#999999\">提供免费WiFi</font>" +
                "<br/><br/><font color=\"#333333\">温馨提示</font>" +
                "<br/><font color=\"#999999\">为了保障您的权益，建议使用星河汽服平台线上支付。" +
                "若使用其他支付方式导致纠纷，星河汽服不承担责任。" +
                "到店消费后排队中的订单不可取消，到店后我们会尽快为您服务，" +
                "感谢您的理解和支持！</font>"));
    }

    private void setupEvaluateList() {
        // The shared helper sets up a linear list, and nesting is turned off so the comment list
        // scrolls with the outer page instead of by itself.
        initRecyclerViewLinear(evaluateRecycler);
        //不允许内嵌的RecyclerView滑动
        evaluateRecycler.setNestedScrollingEnabled(false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so returning from another screen refreshes the details and
        // coupons; with no valid id only a toast is shown and nothing is requested.
        if ("".equals(shopId) || shopServiceId == 0) {
            showToast("店铺信息获取失败,请重新启动页面尝试!");
        } else {
            // The service id is appended to the user URL by hand here, while the coupon request
            // passes it as a parameter map.
            String url = MyApplication.buildUserUrl(ApiUrls.nearDetailsUrl) + "&service_id=" + shopServiceId;
            HttpHelper.getInstance().getWithDialogLogged(url, null, this, new ServiceListCallback());

            String couponRequestUrl = MyApplication.buildUserUrl(ApiUrls.availableCouponUrl);
            Map<String, String> couponParams = new HashMap<>();
            couponParams.put("service_id", shopServiceId + "");
            HttpHelper.getInstance().getWithDialogLogged(couponRequestUrl, couponParams, hostContext, new CouponListCallback());
        }
    }

    /**
     * Fills the comment list; an empty or unparsable response leaves the list without an adapter.
     */
    private class CommentListCallback implements HttpHelper.ResponseListener {
        @Override
        @SuppressLint({"SetTextI18n", "DefaultLocale"})
        public void onResult2(String response) {
            List<CommentInfo> commentInfo = null;
            try {
                String responseData = parseDataField(response);
                commentInfo = JSON.parseArray(responseData, CommentInfo.class);
            } catch (Exception e) {
                LogUtil.logError(e.toString());
            }
            // Parse failures are only logged, so commentInfo stays null and the adapter is
            // skipped.
            if (null != commentInfo && commentInfo.size() > 0) {
                try {
                    MyApplication.setOrderTab(10);
                    CommentAdapter commentAdapter = new CommentAdapter(commentInfo, ShopDetailActivity.this);
                    evaluateRecycler.setAdapter(commentAdapter);
                } catch (Exception e) {
                    LogUtil.logError(e.toString());
                }
            }
        }
    }

    /**
     * Handles the service detail response: copies fields, fills the views, and starts the route
     * search and comment request for each returned item.
     */
    private class ServiceListCallback implements HttpHelper.ResponseListener {
        @Override
        @SuppressLint("SetTextI18n")
        public void onResult2(String response) {
            List<ServiceInfo> serviceInfoList = null;
            try {
                String responseData = parseDataField(response);
                serviceInfoList = JSON.parseArray(responseData, ServiceInfo.class);
            } catch (Exception e) {
                LogUtil.logError(e.toString());
            }
            // An empty list still reaches the summary lines after the loop, which then show score
            // 0 and an empty count.
            if (null != serviceInfoList) {
                // Each element overwrites the shared fields and starts its own route search and
                // comment request, so with several elements the last one's values remain.
                for (ServiceInfo serviceInfo : serviceInfoList) {
                    //路径规划
                    routeSearch = new RouteSearch(ShopDetailActivity.this);
                    routeSearch.setRouteSearchListener(ShopDetailActivity.this);
                    // The origin is the device location held by MyApplication and the destination
                    // is the shop; Double.valueOf throws on a non-numeric lat or lng, which is
                    // outside the try block below.
                    final RouteSearch.FromAndTo fromAndTo = new RouteSearch.FromAndTo(
                            new LatLonPoint(MyApplication.getLatitude(), MyApplication.getLongitude()),
                            new LatLonPoint(Double.valueOf(serviceInfo.getLat()), Double.valueOf(serviceInfo.getLng())));
                    // Only a driving query is made, so only onDriveRouteSearched receives a
                    // result.
                    RouteSearch.DriveRouteQuery query = new RouteSearch.DriveRouteQuery(fromAndTo, RouteSearch.DrivingDefault, null, null, "");
                    routeSearch.calculateDriveRouteAsyn(query);
                    //设置店铺信息
                    shopIdText = String.valueOf(serviceInfo.getShop_id());
                    serviceId = serviceInfo.getService_id();
                    servicePic = serviceInfo.getService_picture();
                    shopName = serviceInfo.getShop_text();
                    serviceName = serviceInfo.getName();
                    shopTel = serviceInfo.getShop_tel();
                    lat = serviceInfo.getLat();
                    lng = serviceInfo.getLng();
                    //设置样式
                    try {
                        // A null score or a failed view update lands in the catch, leaving later
                        // view fields in this block unset.
                        commentScore = serviceInfo.getComment_score().floatValue();
                        commentCountText = String.valueOf(serviceInfo.getComment_count());
                        counterPriceView.setText("门市价：" + serviceInfo.getMax_price());
                        serviceContentView.setText(serviceInfo.getContent());
                        soldOutView.setText("已售" + serviceInfo.getSell_times());
                        serviceNameView.setText(serviceInfo.getName());
                        servicePriceView.setText("￥" + serviceInfo.getRealtime_price() + "元");
                        shopNameView.setText(serviceInfo.getShop_text());
                        locationView.setText("地址：" + serviceInfo.getShop_add());

                        // Same 16:9 sizing as the header in initView, passed to the image loader
                        // so the picture is loaded at the header's size.
                        WindowManager manager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
                        int width = 0;
                        if (manager != null) {
                            width = manager.getDefaultDisplay().getWidth();
                        }

                        HttpHelper.getInstance().loadImageResized(ShopDetailActivity.this, MyApplication.imageBaseUrl + serviceInfo
                                .getService_picture(), showImageView, width, width / 16 * 9);
                    } catch (Exception e) {
                        LogUtil.logError(e.toString());
                    }
                    //加载评论
                    Map<String, String> commentParams = new HashMap<>();
                    commentParams.put("type", "service");
                    commentParams.put("pk", String.valueOf(shopServiceId));
                    HttpHelper.getInstance().getWithDialogLogged(MyApplication.buildUserUrl(ApiUrls.commentListUrl),
                            commentParams, ShopDetailActivity.this, new CommentListCallback());
                }
                // Uses the values left by the last loop pass; the evaluate section is made visible
                // even when the count is empty.
                scoreBar.setRating(commentScore);
                commentCountView.setText(commentCountText + "人评价");
                showEvaluateLayout.setVisibility(View.VISIBLE);
                viewAllCommentsView.setText("查看全部" + commentCountText + "条评价");
            }
        }
    }

    /**
     * Refreshes couponList and the coupon row; it also runs after a successful claim, so the popup
     * list is rebuilt if it is open.
     */
    private class CouponListCallback implements HttpHelper.ResponseListener {
        @Override
        public void onResult2(String response) {
            try {
                String couponData = parseDataField(response);
                // If parsing throws, couponList keeps its previous value and the row is drawn from
                // that.
                couponList = JSON.parseArray(couponData, CouponListInfo.class);
            } catch (Exception e) {
                LogUtil.logError(e.toString());
            }
            // The coupon row shows while coupons are left to claim; an empty list hides it.
            if (null != couponList && couponList.size() > 0) {
                getCouponLayout.setVisibility(View.VISIBLE);
                // Joins coupon names with "&"; for names A, B, C the loop appends the separator
                // after indices 0 and 1 only, giving "A&B&C".
                StringBuffer buffer = new StringBuffer();
                for (int i = 0; i < couponList.size(); i++) {
                    buffer.append(couponList.get(i).getName());
                    if (i != couponList.size() - 1) {
                        buffer.append("&");
                    }
                }
                couponConditionView.setText(buffer.toString());
                couponCountView.setText("共" + couponList.size() + "张");
            } else {
                getCouponLayout.setVisibility(View.GONE);
            }
            // Rebinding only while the popup is visible keeps a hidden popup from being touched;
            // it is rebound on its next open anyway.
            if (couponPopup != null && couponPopup.isShowing()) {
                bindCouponAdapter();
            }
        }
    }

    @Override
    public void onDriveRouteSearched(DriveRouteResult result, int errorCode) {
        // Only errorCode 1000 is treated as a result; any other code leaves the distance label
        // unchanged.
        if (errorCode == 1000) {
            if (result != null && result.getPaths() != null) {
                if (result.getPaths().size() > 0) {
                    // Only the first returned path is used for the label.
                    final DrivePath drivePath = result.getPaths().get(0);
                    // The casts to int drop any fractional part of the route values.
                    duration = (int) drivePath.getDuration();
                    distance = (int) drivePath.getDistance();
                    LogUtil.logError("时间 " + duration + "  距离 " + distance);
                    try {
                        // Distance and time are turned into text by the util classes; the time
                        // part is wrapped in an orange font tag.
                        distanceView.setText(Html.fromHtml("距离: " + DistanceUtil.formatMeters(distance) +
                                "<font color=\"#ff9000\">(到店用时" + TimeUtil.formatMinuteLabel(duration) + ")</font>"));
                    } catch (Exception e) {
                        LogUtil.logError(e.toString());
                    }
                }
            }
        }
    }

    /**
     * Bus, ride and walk searches are never started here, so these required listener methods have
     * no work.
     */
    @Override
    public void onBusRouteSearched(BusRouteResult arg0, int arg1) {

    }

    @Override
    public void onRideRouteSearched(RideRouteResult arg0, int arg1) {

    }

    @Override
    public void onWalkRouteSearched(WalkRouteResult result, int errorCode) {

    }

    /**
     * xUtils binds these view ids to this method; several cases fall through to share one action.
     */
    @Event(value = {R.id.iv_back, R.id.rl_shop, R.id.ll_site2, R.id.tv_lookAtTheStore,
            R.id.iv_location, R.id.iv_phone, R.id.iv_share, R.id.ll_show_evaluate, R.id.ll_site, R.id.ll_service_detail,
            R.id.rl_view, R.id.ll_get_coupon, R.id.tv_distance_when1})
    private void onClick(View view) {
        switch (view.getId()) {
            // The first click builds and shows the popup; later clicks reshow it if hidden and
            // rebuild its list from the current couponList.
            case R.id.ll_get_coupon:
                if (null == couponPopup) {
                    showCouponPopup(couponList);
                } else {
                    if (!couponPopup.isShowing()) {
                        couponPopup.showAtLocation(rootLayout, Gravity.BOTTOM, 0, 0);
                    }
                    bindCouponAdapter();
                }
                break;
            // Falls through to ll_service_detail, so the header area and the detail row open the
            // same screen.
            case R.id.rl_view:
                //进入服务详情
            case R.id.ll_service_detail:
                // serviceId is also checked because it is only known after the service response
                // has been parsed.
                if ("".equals(shopId) || shopServiceId == 0 || serviceId == 0) {
                    showToast("店铺信息获取失败,请重新启动页面尝试!");
                } else {
                    Intent serviceIntent = new Intent();
                    serviceIntent.putExtra("service_id", serviceId);
                    openActivityWithIntent(serviceIntent, ServiceDetailActivity.class);
                }
                break;
            case R.id.iv_back:
                finish();
                break;
            // Falls through, so the location icon and the distance label both open the map.
            case R.id.iv_location:
                //进入地图
            case R.id.tv_distance_when1:
                // lat and lng start as empty strings and are only set by the service response.
                if ("".equals(lat) || "".equals(lng)) {
                    showToast("未获取到地址信息");
                } else {
                    Intent mapIntent = new Intent();
                    mapIntent.putExtra("lat", lat);
                    mapIntent.putExtra("lng", lng);
                    mapIntent.putExtra("shop_name", shopName);
                    mapIntent.putExtra("shop_id", shopIdText);
                    openActivityWithIntent(mapIntent, MapDetailActivity.class);
                }
                break;
            case R.id.iv_phone:
                if ("".equals(shopId) || shopServiceId == 0) {
                    showToast("店铺信息获取失败,请重新启动页面尝试!");
                } else {
                    //拨号
                    Intent phoneCall = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + shopTel));
                    phoneCall.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(phoneCall);
                }
                break;
            case R.id.iv_share:
                if ("".equals(shopId) || shopServiceId == 0) {
                    showToast("店铺信息获取失败,请重新启动页面尝试!");
                } else {
                    showToast("分享成功");
                }
                break;
            // ll_site and ll_site2 fall through to ll_show_evaluate, so all three open the full
            // comment list without any guard.
            case R.id.ll_site:
                //进入查看全部评论页面
            case R.id.ll_site2:
                //进入查看全部评论页面
            case R.id.ll_show_evaluate:
                //进入查看全部评论页面
                Intent intent = new Intent();
                // Passed as an Integer extra, while the shop screen gets the String shopId under
                // the same "id" key.
                intent.putExtra("id", shopServiceId);
                intent.putExtra("type", "service");
                openActivityWithIntent(intent, CommentActivity.class);
                break;
            case R.id.rl_shop:
                //进入店铺页面
                if ("".equals(shopId) || shopServiceId == 0 || serviceId == 0) {
                    showToast("店铺信息获取失败,请重新启动页面尝试!");
                } else {
                    Intent shopIntent = new Intent();
                    shopIntent.putExtra("id", shopId);
                    openActivityWithIntent(shopIntent, ShowShopActivity.class);
                }
                break;
            case R.id.tv_lookAtTheStore:
                //到店下单
                if ("".equals(shopId) || shopServiceId == 0 || serviceId == 0) {
                    showToast("店铺信息获取失败,请重新启动页面尝试!");
                } else {
                    Intent underIntent = new Intent();
                    underIntent.putExtra("id", shopId);
                    underIntent.putExtra("service_id", serviceId);
                    underIntent.putExtra("shop_name", shopName);
                    underIntent.putExtra("service_name", serviceName);
                    underIntent.putExtra("shop_service_id", shopServiceId);
                    underIntent.putExtra("service_pic", servicePic);
                    underIntent.putExtra("lat", lat);
                    underIntent.putExtra("lng", lng);
                    openActivityWithIntent(underIntent, OrderUnderActivity.class);
                }
                break;
        }
    }

    /**
     * The couponInfo argument is not read; the list shown comes from the couponList field through
     * bindCouponAdapter.
     */
    private void showCouponPopup(List<CouponListInfo> couponInfo) {
        View couponView = getLayoutInflater().inflate(R.layout.under_order_get_coupon, null);
        couponRecycler = (RecyclerView) couponView.findViewById(R.id.rv_coupon_list);
        finishCouponView = (TextView) couponView.findViewById(R.id.tv_finish_get_coupon);

        // The popup spans the full screen width and the screen height minus the status bar.
        final int width = getResources().getDisplayMetrics().widthPixels;
        final int height = getResources().getDisplayMetrics().heightPixels;
        Rect rect = new Rect();
        rootLayout.getWindowVisibleDisplayFrame(rect);
        // The top of the visible display frame is the status bar height; with a 1920 px screen and
        // a top of 72 px the popup is 1848 px tall.
        int statusBarHeight = rect.top;
        couponPopup = new PopupWindow(couponView, width, height - statusBarHeight);
        couponPopup.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(this, R.color.translucent_black_90)));
        couponPopup.setAnimationStyle(R.style.CouponWindowAnimStyle);
        couponPopup.showAtLocation(rootLayout, Gravity.BOTTOM, 0, 0);

        // The finish text only dismisses; the popup object is kept so later clicks reuse it.
        finishCouponView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (couponPopup != null && couponPopup.isShowing()) {
                    couponPopup.dismiss();
                }
            }
        });

        // Must run after couponRecycler has been found above, because bindCouponAdapter uses that
        // field.
        bindCouponAdapter();
    }

    private void bindCouponAdapter() {
        // Called on every rebind, so a fresh layout manager and a fresh adapter replace the old
        // ones each time.
        initRecyclerViewLinear(couponRecycler);
        CouponCollectionAdapter couponAdapter = new CouponCollectionAdapter(couponList, this);
        couponRecycler.setAdapter(couponAdapter);
        // Claiming posts the coupon id for the clicked position; position indexes couponList, so
        // the list must be the one the adapter was built from.
        couponAdapter.setOnReceiveClickListener(new CouponCollectionAdapter.OnReceiveClickListener() {
            @Override
            public void onReceiveClick(int position, TextView nameText, final TextView receiveText) {
                Map<String, String> params = new HashMap<>();
                params.put("coupon", couponList.get(position).getId() + "");

                String requestUrl = MyApplication.buildUserUrl(ApiUrls.memberCouponAddUrl);
                HttpHelper.getInstance().postJsonWithDialog(requestUrl, params, hostContext, new HttpHelper.ResponseListener() {
                    @Override
                    public void onResult2(String response) {
                        String responseData;
                        try {
                            // A parse failure leaves an empty string, which does not match the
                            // success check below.
                            responseData = parseResponse(response, String.class);
                        } catch (Exception e) {
                            LogUtil.logError(e.toString());
                            responseData = "";
                        }

                        try {
                            // A response of "{}" counts as a successful claim; the row's button is
                            // greyed and disabled at once, without waiting for the refresh.
                            if (responseData.equals("{}")) {
                                receiveText.setText("已领取");
                                receiveText.setBackgroundResource(R.drawable.coupon_collection_hui);
                                receiveText.setEnabled(false);
                                //设置成功后再次刷新数据
                                String couponRequestUrl = MyApplication.buildUserUrl(ApiUrls.availableCouponUrl);
                                Map<String, String> couponParams = new HashMap<>();
                                couponParams.put("service_id", shopServiceId + "");
                                HttpHelper.getInstance().getWithDialogLogged(couponRequestUrl, couponParams, hostContext, new CouponListCallback());
                            }
                        } catch (Exception e) {
                            LogUtil.logError(e.toString());
                        }
                    }
                });
            }
        });
    }

    /**
     * Returns a filled shape in the given color resource with rounded corners.
     */
    private GradientDrawable createRoundedBackground(int colorResId) {
        int backgroundColor = ContextCompat.getColor(this, colorResId);
        GradientDrawable shape = new GradientDrawable();
        shape.setColor(backgroundColor);
        // GradientDrawable takes the radius in pixels, so the rounding looks smaller on denser
        // screens.
        shape.setCornerRadius(12);
        return shape;
    }
}
