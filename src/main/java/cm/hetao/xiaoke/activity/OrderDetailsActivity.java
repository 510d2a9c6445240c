/*
 * Shows one order fetched from the server and turns its status into the screen's buttons,
 * countdown, evaluation form and share offer. onResume requests the detail each time the screen
 * comes back. OrderDetailCallback copies the response into fields such as orderStatus, isCommented
 * and the shop location, then lays out the views for that status. The annotated onClick reads
 * those fields to choose what the main button does: pay, navigate, submit an evaluation or open
 * the existing comment. For a completed, commented order the callback also fetches the comment
 * list and share data, and ShareInfoCallback may then auto-open the share dialog, whose dismissal
 * and checkbox decide whether it opens again.
 */
package cm.hetao.xiaoke.activity;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import cm.hetao.xiaoke.ApiUrls;
import cm.hetao.xiaoke.MyApplication;
import cm.hetao.xiaoke.R;
import cm.hetao.xiaoke.adapter.CommentAdapter;
import cm.hetao.xiaoke.entity.CommentInfo;
import cm.hetao.xiaoke.entity.OrderInfo;
import cm.hetao.xiaoke.entity.ShareDataInfo;
import cm.hetao.xiaoke.util.DateHelper;
import cm.hetao.xiaoke.util.HttpHelper;
import cm.hetao.xiaoke.util.LogUtil;
import cm.hetao.xiaoke.util.PrefsUtil;

import cn.iwgang.countdownview.CountdownView;

import com.alibaba.fastjson.JSON;
import com.bigkoo.alertview.AlertView;
import com.github.chrisbanes.photoview.PhotoView;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.uuzuche.lib_zxing.activity.CodeUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_order_details)
public class OrderDetailsActivity extends BaseActivity {

    // 自动弹出分享框(关闭后不再每次进入订单页都自动弹出)
    private static boolean autoShowShareDialog = true;
    /**
     * Set by ShareInfoCallback and read by the share dialog, the Moments share and the
     * share-success report, so those paths need a share response to have arrived first.
     */
    private ShareDataInfo shareData;
    /**
     * These dialog fields are reassigned on every showShareDialog call, so they refer to the most
     * recently inflated dialog.
     */
    private AlertDialog shareDialog;
    private TextView shareDialogDescText;
    private TextView shareDialogRuleText;
    private ImageView shareDialogWechatIcon;
    private ImageView shareDialogFriendsIcon;
    private CheckBox shareDialogRemindBox;
    /**
     * The title bar's more button; initViews hides it and ShareInfoCallback shows it only when the
     * share data has a non-empty name.
     */
    private ImageView shareEntryIcon;
    private ImageView shareDialogIcon;
    private ImageView shareDialogCancelIcon;

    @ViewInject(R.id.tv_explain)
    private TextView explainText;
    @ViewInject(R.id.tv_residue_time)
    private TextView residueTimeText;
    @ViewInject(R.id.tv_discount_condition)
    private TextView discountConditionText;
    @ViewInject(R.id.tv_serviceContent)
    private TextView serviceContentText;
    @ViewInject(R.id.tv_store)
    private TextView storeText;
    @ViewInject(R.id.tv_cost)
    private TextView costText;
    @ViewInject(R.id.tv_discount_price)
    private TextView discountPriceText;
    @ViewInject(R.id.tv_discountCoupon)
    private TextView discountCouponText;
    @ViewInject(R.id.tv_total)
    private TextView totalText;
    @ViewInject(R.id.tv_evaluate)
    private TextView evaluateText;
    @ViewInject(R.id.tv_cancel)
    private TextView cancelText;
    @ViewInject(R.id.tv_deductible_code)
    private TextView deductibleCodeText;
    @ViewInject(R.id.tv_orderNumber)
    private TextView orderNumberText;
    @ViewInject(R.id.tv_timeRemaining)
    private TextView timeRemainingText;
    @ViewInject(R.id.iv_qrCode)
    private ImageView qrCodeImage;
    @ViewInject(R.id.tv_storeAddress)
    private TextView storeAddressText;
    @ViewInject(R.id.cv_time)
    private CountdownView countdownView;
    @ViewInject(R.id.view1)
    private View dividerView1;
    @ViewInject(R.id.view2)
    private View dividerView2;
    @ViewInject(R.id.view3)
    private View dividerView3;
    @ViewInject(R.id.ll_service_pic)
    private LinearLayout servicePicLayout;
    @ViewInject(R.id.ll_order_detail_evaluate)
    private LinearLayout evaluateLayout;
    @ViewInject(R.id.rb_score)
    private RatingBar scoreBar;
    @ViewInject(R.id.et_suggest)
    private EditText suggestEdit;
    @ViewInject(R.id.ll_evaluate_detail)
    private LinearLayout evaluateDetailLayout;
    @ViewInject(R.id.xrv_comment)
    private XRecyclerView commentList;

    private Double threshold = 50.0;
    /**
     * Read from the launching intent's "id" extra; it is formatted into the detail, cancel and
     * comment URLs and passed on to other screens.
     */
    private String orderId = "";
    /**
     * These three are overwritten from the result of request code 1 in onActivityResult; until
     * then they keep these defaults, with "无" meaning none.
     */
    private Integer discountPrice = 0;
    private Integer couponId = 0;
    private String discountText = "无";
    /**
     * Copied from each detail response; before the first response arrives it stays 0, which
     * onClick handles as awaiting payment.
     */
    private Integer orderStatus = 0;
    /**
     * Shop coordinates, name and id from the detail response, forwarded to MapDetailActivity when
     * the order is in status 1.
     */
    private String lat = "";
    private String lng = "";
    private String shopName = "";
    private String shopId = "";
    private String serviceShopPicture = "";
    private String team = "";
    /**
     * Forwarded as the "time" extra to GoToThePaymentActivity.
     */
    private int toShopDuration;
    /**
     * Decides in onClick whether a completed order opens its existing comment or submits the
     * evaluation form.
     */
    private Boolean isCommented = false;
    /**
     * Regenerated from the order number on each detail response and shown both inline and in the
     * zoom dialog.
     */
    private Bitmap qrCodeBitmap;
    /**
     * The QR case in onClick opens QrCodeActivity only when this holds text.
     */
    private String qrCodeText = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
    }

    /**
     * Reads the order id, sets up the title bar with a share icon, and keeps that icon hidden
     * until share data arrives.
     */
    private void initViews() {
        orderId = getIntent().getStringExtra("id");
        setMode(modeMoreButton);
        setTitle("订单详情");
        setMoreImage(R.drawable.ico_share_sy);
        shareEntryIcon = getMoreButton();
        shareEntryIcon.setVisibility(View.GONE);

        // Tapping the share icon opens the share dialog, which reads its image and name from
        // shareData.
        setMoreListener(() -> showShareDialog());
    }


    /**
     * Reloads the order each time the screen resumes, so returning from the payment, map or
     * comment screens shows the server's current status.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if ("".equals(orderId)) {
            showToast("订单不存在或订单信息出错!");
        } else {
            // Hidden before the request because only the uncommented status 4 branch of
            // OrderDetailCallback shows it again.
            evaluateLayout.setVisibility(View.GONE);
            String url = String.format(ApiUrls.orderDetailUrl, orderId);
            HttpHelper.getInstance().getWithDialogLogged(MyApplication.buildUserUrl(url), null, this, new OrderDetailCallback());
        }
    }

    /**
     * Shows the QR bitmap in a zoomable dialog; the inline image's tap handler hides that image
     * first and the dismiss listener below brings it back.
     */
    private void showQrCodeZoom() {
        AlertDialog dialog = new AlertDialog.Builder(hostContext)
                .setView(R.layout.image_zoom).create();

        Window qrCodeZoomWindow = dialog.getWindow();
        // A transparent window background leaves only the zoom layout's own content visible.
        qrCodeZoomWindow.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(this, R.color.full_transparency)));

        // show() comes before findViewById because content set with setView(layout id) is inflated
        // when the dialog is first shown; looking the view up earlier finds nothing.
        dialog.show();

        PhotoView photoView = (PhotoView) dialog.findViewById(R.id.photo_view);
        // CENTER_INSIDE scales the bitmap down to fit without cropping; the scale levels are
        // minimum, medium and maximum in that order, from half size up to full size.
        photoView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        photoView.setScaleLevels(0.5f, 0.75f, 1);

        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Undoes the INVISIBLE set on the inline QR image when it was tapped.
                qrCodeImage.setVisibility(View.VISIBLE);
            }
        });

        photoView.setImageDrawable(new BitmapDrawable(getResources(), qrCodeBitmap));
    }

    /**
     * Shares a web link to WeChat Moments, using shareData's image as thumbnail and its content as
     * the title; the outcome is reported to shareListener.
     */
    private void shareToWeChatCircle() {
        UMImage image = new UMImage(this, shareData.getImage());
        UMWeb web = new UMWeb(shareData.getUrl());
        web.setTitle(shareData.getContent());//标题
        web.setDescription(" ");//描述
        web.setThumb(image);  //缩略图
        new ShareAction(this).setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE)
                .withMedia(web)
                .setCallback(shareListener).share();
    }

    /**
     * Inflates a fresh share layout on every call, wires its controls and shows it; both the share
     * icon and ShareInfoCallback call this, and shareData must already be set because its image
     * and name are read below.
     */
    private void showShareDialog() {
        View shareDialogLayout = getLayoutInflater().inflate(R.layout.share_dialog, null);

        shareDialogIcon = (ImageView) shareDialogLayout.findViewById(R.id.iv_share_dialog_icon);
        shareDialogDescText = (TextView) shareDialogLayout.findViewById(R.id.tv_share_dialog_dec);
        shareDialogRuleText = (TextView) shareDialogLayout.findViewById(R.id.tv_share_dialog_rule);
        shareDialogWechatIcon = (ImageView) shareDialogLayout.findViewById(R.id.iv_share_dialog_wx);
        // The WeChat chat icon is hidden, leaving Moments as the only share target in this dialog.
        shareDialogWechatIcon.setVisibility(View.GONE);
        shareDialogFriendsIcon = (ImageView) shareDialogLayout.findViewById(R.id.iv_share_dialog_friends);
        shareDialogRemindBox = (CheckBox) shareDialogLayout.findViewById(R.id.cb_share_dialog_remind);
        shareDialogCancelIcon = (ImageView) shareDialogLayout.findViewById(R.id.iv_share_dialog_cancel);

        shareDialog = new AlertDialog.Builder(this).setView(shareDialogLayout).create();
        // Tapping outside does not close it, so it closes through the cancel icon, the rule link,
        // the Moments icon or the back key.
        shareDialog.setCanceledOnTouchOutside(false);

        Window shareDialogWindow = shareDialog.getWindow();
        shareDialogWindow.setBackgroundDrawable(new ColorDrawable(ContextCompat
                .getColor(this, R.color.full_transparency)));
        shareDialogWindow.setWindowAnimations(R.style.ShareDialogAnim);
        shareDialog.show();
        shareDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Any dismissal clears the static flag, which outlives this activity instance, so
                // ShareInfoCallback stops auto-opening the dialog for the rest of the process; the
                // share icon still opens it by hand.
                autoShowShareDialog = false;
            }
        });
        shareDialogRuleText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is closed first, then the share reward rules page opens in
                // AboutUSActivity under the given title.
                if (shareDialog != null && shareDialog.isShowing()) {
                    shareDialog.dismiss();
                }
                Intent intent = new Intent(hostContext, AboutUSActivity.class);
                intent.putExtra("title", "订单分享奖励说明");
                startActivity(intent);
            }
        });
        shareDialogFriendsIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is closed before the share starts.
                if (shareDialog != null && shareDialog.isShowing()) {
                    shareDialog.dismiss();
                }
                shareToWeChatCircle();
            }
        });
        // Checked means "don't remind me": the preference stores the inverse, so checking the box
        // writes false and ShareInfoCallback then skips the automatic popup.
        shareDialogRemindBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                PrefsUtil.putBoolean("is_auto_show_order_dialog", !isChecked);
            }
        });
        shareDialogCancelIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (shareDialog != null && shareDialog.isShowing()) {
                    shareDialog.dismiss();
                }
            }
        });

        HttpHelper.getInstance().bindImageWithDrawables(shareDialogIcon, shareData.getImage(), R.drawable.an_picture_sy, R.drawable.an_picture_sy);
        shareDialogDescText.setText(shareData.getName());
        // The box starts as the inverse of the stored preference, so with the default true it
        // starts unchecked; because the listener is already attached, a change here writes back
        // the same value it came from.
        shareDialogRemindBox.setChecked(!PrefsUtil.getBoolean("is_auto_show_order_dialog", true));
    }

    /**
     * xUtils routes clicks on these four views here; the evaluate case acts on orderStatus as last
     * set by OrderDetailCallback.
     */
    @Event({R.id.iv_qrCode, R.id.tv_evaluate, R.id.tv_cancel, R.id.ll_service_pic})
    private void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_evaluate://状态 0:待付款, 1:待前往,2 排队中,3服务中,4已完成,5已取消
                switch (orderStatus) {
                    case 0:
                        // Status 0: open payment with the order id and the to-shop duration.
                        Intent paymentIntent = new Intent();
                        paymentIntent.putExtra("id", orderId);
                        paymentIntent.putExtra("time", toShopDuration);
                        openActivityWithIntent(paymentIntent, GoToThePaymentActivity.class);
                        break;
                    case 1:
                        // Status 1: open the map at the shop's position; an empty shop name is
                        // replaced by a placeholder meaning "shop name".
                        Intent mapIntent = new Intent();
                        mapIntent.putExtra("lat", lat);
                        mapIntent.putExtra("lng", lng);
                        mapIntent.putExtra("shop_name", "".equals(shopName) ? "店铺名称" : shopName);
                        mapIntent.putExtra("shop_id", shopId);
                        openActivityWithIntent(mapIntent, MapDetailActivity.class);
                        break;
                    // Status 4: an order already commented on opens CommentActivity with the id as
                    // an Integer; otherwise the form is checked and posted. Statuses 2, 3 and 5
                    // take no action here.
                    case 4:
                        if (isCommented) {
                            Intent intent = new Intent();
                            intent.putExtra("type", "order");
                            intent.putExtra("id", Integer.valueOf(orderId));
                            openActivityWithIntent(intent, CommentActivity.class);
                        } else {
                            float ratingNumber = scoreBar.getRating();
                            // A rating of 0 is rejected; any rating from 0.5 up passes.
                            if (ratingNumber < 0.5) {
                                showToast("请选择星级!");
                            } else {
                                String suggest = suggestEdit.getText().toString().trim();
                                // The text is trimmed, so a comment of only spaces counts as
                                // empty.
                                if (TextUtils.isEmpty(suggest)) {
                                    showToast("请至少填写一句评价!");
                                } else {
                                    Map<String, Object> params = new HashMap<>();
                                    params.put("grade", ratingNumber);
                                    params.put("content", suggest);
                                    String postUrl = String.format(ApiUrls.orderCommentAddUrl, orderId);
                                    // The grade goes as the rating bar's float, e.g. 3.5, along
                                    // with the trimmed text; EvaluateCallback handles the reply.
                                    HttpHelper.getInstance().postJsonWithDialogCode(MyApplication.buildUserUrl(postUrl), params, hostContext, 1, new EvaluateCallback());
                                }
                            }
                        }
                        break;
                }
                break;
            case R.id.tv_cancel:
                if ("".equals(orderId)) showToast("订单不存在或订单信息出错!");
                else {
                    // A confirmation alert comes before cancelling; its one confirm button is at
                    // position 0, while the cancel button reports a negative position and leaves
                    // the order as it is.
                    AlertView cancelOrderDialog = new AlertView("取消订单", "点击确定您将取消本订单", "取消", new String[]{"确定"}, null, hostContext, AlertView.Style.Alert, (Object o, int position) -> {
                        if (position >= 0) {
                            String url = String.format(ApiUrls.orderCancelUrl, orderId);
                            HttpHelper.getInstance().getWithDialogLogged(MyApplication.buildUserUrl(url), null, hostContext, new CancelOrderCallback());
                        }
                    });
                    cancelOrderDialog.show();
                }
                break;
            case R.id.iv_qrCode:
                if (!"".equals(qrCodeText)) {
                    Intent qrCodeIntent = new Intent();
                    qrCodeIntent.putExtra("qrCode", qrCodeText);
                    openActivityWithIntent(qrCodeIntent, QrCodeActivity.class);
                }
                break;
            case R.id.ll_service_pic:
                // The service photo page is keyed by the order id.
                Intent photoIntent = new Intent();
                photoIntent.putExtra("order_id", orderId);
                openActivityWithIntent(photoIntent, PhotoServiceActivity.class);
                break;
        }
    }

    /**
     * Stores the discount chosen on the screen launched with request code 1; other codes and
     * non-OK results are ignored, and "discount_price" and "id" fall back to 0 when absent.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 1:
                    discountPrice = data.getIntExtra("discount_price", 0);
                    couponId = data.getIntExtra("id", 0);
                    discountText = data.getStringExtra("discount_text");
                    break;
            }
        }
    }

    /**
     * A parsed body of "{}" counts as a successful evaluation and triggers a fresh detail load,
     * whose status 4 branch is rebuilt from the new response; any other body, or a parse failure
     * turned into "", leaves the screen unchanged.
     */
    private class EvaluateCallback implements HttpHelper.ResponseListener {
        @Override
        public void onResult2(String result2) {
            String resultString;
            try {
                resultString = parseResponse(result2, String.class);
            } catch (Exception e) {
                LogUtil.logError(e.toString());
                resultString = "";
            }
            if ("{}".equals(resultString)) {
                evaluateLayout.setVisibility(View.GONE);
                String url = String.format(ApiUrls.orderDetailUrl, orderId);
                HttpHelper.getInstance().getWithDialogLogged(MyApplication.buildUserUrl(url), null, hostContext, new OrderDetailCallback());
            }
        }
    }

    /**
     * Fills the comment list from the response's data field; a null, empty or unparsable list
     * hides the comment section.
     */
    private class CommentListCallback implements HttpHelper.ResponseListener {
        @SuppressLint("SetTextI18n")
        @Override
        public void onResult2(String result2) {
            List<CommentInfo> commentInfoList = null;
            try {
                String commentInfoJson = parseDataField(result2);
                commentInfoList = JSON.parseArray(commentInfoJson, CommentInfo.class);
            } catch (Exception e) {
                LogUtil.logError(e.toString());
            }
            if (commentInfoList != null && commentInfoList.size() > 0) {
                evaluateDetailLayout.setVisibility(View.VISIBLE);
                // The list is set up again on every non-empty response, with pull-to-refresh
                // turned off and a new adapter each time.
                initXRecyclerViewLinear(commentList);
                commentList.setPullRefreshEnabled(false);
                MyApplication.setOrderTab(11);
                CommentAdapter commentAdapter = new CommentAdapter(commentInfoList, hostContext);
                commentList.setAdapter(commentAdapter);
            } else {
                evaluateDetailLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Turns a detail response into screen state: copies the fields onClick needs later, builds the
     * QR code, fills the price lines, then lays out the views for the order's status.
     */
    private class OrderDetailCallback implements HttpHelper.ResponseListener {
        @SuppressLint("SetTextI18n")
        @Override
        public void onResult2(String result2) {
            OrderInfo orderInfo = null;
            try {
                orderInfo = parseResponse(result2, OrderInfo.class);
            } catch (Exception e) {
                LogUtil.logError(e.toString());
            }
            // A parse failure leaves orderInfo null and the whole screen untouched.
            if (orderInfo != null) {
                lat = orderInfo.getLat();
                lng = orderInfo.getLng();
                // onClick reads this copy, while the status branch below reads getIs_comment
                // directly from the response.
                isCommented = orderInfo.getIs_comment();
                shopName = orderInfo.getShop_text();
                shopId = String.valueOf(orderInfo.getShop());
                serviceShopPicture = orderInfo.getServiceshop_picture();
                team = orderInfo.getTeam();
                toShopDuration = orderInfo.getToshop_duration();
                orderNumberText.setText("订单：" + orderInfo.getNo());
                timeRemainingText.setText("下单时间：" + orderInfo.getCreate_time());

                // 320 dp converted to pixels and rounded: at density 2.0 that is 640 + 0.5, cast
                // to 640; at 1.5 it is 480 + 0.5, cast to 480.
                int qrCodeSize = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 320, getResources().getDisplayMetrics()) + 0.5f);
                qrCodeBitmap = CodeUtils.createImage(orderInfo.getNo(), qrCodeSize, qrCodeSize, null);
                qrCodeImage.setImageBitmap(qrCodeBitmap);
                qrCodeImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        qrCodeImage.setVisibility(View.INVISIBLE);
                        showQrCodeZoom();
                    }
                });

                serviceContentText.setText("服务内容：" + orderInfo.getServiceshop_text());
                storeText.setText("店铺：" + orderInfo.getShop_text());
                storeAddressText.setText("店铺地址：" + orderInfo.getShop_address());
                costText.setText("费用：¥" + orderInfo.getTotal_price() + "元");
                // A coupon price that is empty or exactly "0" hides the line; "5" would show as
                // 优惠5元.
                if (TextUtils.isEmpty(orderInfo.getCoupon_price()) || "0".equals(orderInfo.getCoupon_price())) {
                    discountPriceText.setVisibility(View.GONE);
                } else {
                    discountPriceText.setVisibility(View.VISIBLE);
                    discountPriceText.setText("优惠" + orderInfo.getCoupon_price() + "元");
                }
                if (TextUtils.isEmpty(orderInfo.getCoupon_text())) discountCouponText.setVisibility(View.GONE);
                else {
                    discountCouponText.setVisibility(View.VISIBLE);
                    discountCouponText.setText("优惠券：" + orderInfo.getCoupon_text());
                }
                totalText.setText("合计：¥" + orderInfo.getPay_price() + "元");
                // The deduction code line is hidden only when its text is exactly empty.
                if ("".equals(orderInfo.getDeductioncode_text())) {
                    deductibleCodeText.setVisibility(View.GONE);
                } else {
                    deductibleCodeText.setVisibility(View.VISIBLE);
                    deductibleCodeText.setText("示例体验券：" + orderInfo.getDeductioncode_text());
                }

                orderStatus = orderInfo.getStatus();
                // Seconds left to reach the shop: the to-shop duration minus the seconds since
                // payment. With a duration of 1800 and payment 600 seconds ago, 1200 remain; a
                // missing pay time, or any exception here, leaves it at 0, which hides the
                // countdown below.
                int residualSeconds = 0;
                try {
                    if (!"".equals(orderInfo.getPay_time()) && orderInfo.getPay_time() != null && !"".equals(orderInfo.getToshop_duration()) && orderInfo.getToshop_duration() != null) {
                        String nowSeconds = DateHelper.toTimestamp(DateHelper.currentDateTime());
                        String payTimeSeconds = DateHelper.toTimestamp(orderInfo.getPay_time());
                        // Both timestamps come back as strings of seconds and are parsed before
                        // subtracting.
                        int secondPass = Integer.valueOf(nowSeconds) - Integer.valueOf(payTimeSeconds);
                        residualSeconds = orderInfo.getToshop_duration() - secondPass;
                    }
                } catch (Exception e) {
                    LogUtil.logError(e.toString());
                }
                // Status codes as listed in onClick; each branch sets the action button, the
                // cancel button, the countdown, the header text, the dividers and the service
                // photo entry, and any other status leaves those views as they were.
                switch (orderInfo.getStatus()) {
                    case 0:
                        evaluateText.setText("待付款");
                        cancelText.setText("取消订单");
                        evaluateText.setVisibility(View.VISIBLE);
                        cancelText.setVisibility(View.VISIBLE);
                        // 判断剩余时间，然后判断是否计算
                        try {
                            // No time left: hide the countdown and show "awaiting payment" as the
                            // header.
                            if (residualSeconds <= 0) {
                                countdownView.setVisibility(View.GONE);
                                residueTimeText.setVisibility(View.GONE);
                                discountConditionText.setVisibility(View.GONE);
                                explainText.setText("待付款");
                            } else {
                                countdownView.setVisibility(View.VISIBLE);
                                residueTimeText.setVisibility(View.VISIBLE);
                                // CountdownView counts in milliseconds, so 1200 seconds starts it
                                // at 1,200,000.
                                countdownView.start(residualSeconds * 1000);
                                residueTimeText.setText("剩余到店时间：");
                                // When the countdown reaches zero, the views switch to the same
                                // state as the no-time-left case above.
                                countdownView.setOnCountdownEndListener(new CountdownView.OnCountdownEndListener() {
                                    @Override
                                    public void onEnd(CountdownView cv) {
                                        countdownView.stop();
                                        countdownView.setVisibility(View.GONE);
                                        residueTimeText.setVisibility(View.GONE);
                                        discountConditionText.setVisibility(View.GONE);
                                        explainText.setText("待付款");
                                    }
                                });
                            }
                            dividerView1.setVisibility(View.GONE);
                            dividerView2.setVisibility(View.GONE);
                            dividerView3.setVisibility(View.GONE);
                            servicePicLayout.setVisibility(View.GONE);
                        } catch (Exception e) {
                            countdownView.setVisibility(View.GONE);
                            residueTimeText.setVisibility(View.GONE);
                            discountConditionText.setVisibility(View.GONE);
                            explainText.setText("去付款");
                            dividerView1.setVisibility(View.GONE);
                            dividerView2.setVisibility(View.GONE);
                            dividerView3.setVisibility(View.GONE);
                            servicePicLayout.setVisibility(View.GONE);
                            LogUtil.logError(e.toString());
                        }
                        break;
                    case 1:
                        evaluateText.setText("去店里");
                        cancelText.setText("取消订单");
                        evaluateText.setVisibility(View.VISIBLE);
                        cancelText.setVisibility(View.VISIBLE);
                        try {
                            // 判断剩余时间，然后判断是否计算
                            if (residualSeconds <= 0) {
                                countdownView.setVisibility(View.GONE);
                                residueTimeText.setVisibility(View.GONE);
                                discountConditionText.setVisibility(View.GONE);
                                // In status 1 an expired countdown, or an error, shows "timed out"
                                // rather than a payment prompt.
                                explainText.setText("已超时");
                            } else {
                                countdownView.setVisibility(View.VISIBLE);
                                residueTimeText.setVisibility(View.VISIBLE);
                                countdownView.start(residualSeconds * 1000);
                                residueTimeText.setText("剩余到店时间：");
                                countdownView.setOnCountdownEndListener(new CountdownView.OnCountdownEndListener() {
                                    @Override
                                    public void onEnd(CountdownView cv) {
                                        countdownView.stop();
                                        countdownView.setVisibility(View.GONE);
                                        residueTimeText.setVisibility(View.GONE);
                                        discountConditionText.setVisibility(View.GONE);
                                        explainText.setText("已超时");
                                    }
                                });
                            }
                            dividerView1.setVisibility(View.GONE);
                            dividerView2.setVisibility(View.GONE);
                            dividerView3.setVisibility(View.GONE);
                            servicePicLayout.setVisibility(View.GONE);
                        } catch (Exception e) {
                            countdownView.setVisibility(View.GONE);
                            residueTimeText.setVisibility(View.GONE);
                            discountConditionText.setVisibility(View.GONE);
                            explainText.setText("已超时");
                            dividerView1.setVisibility(View.GONE);
                            dividerView2.setVisibility(View.GONE);
                            dividerView3.setVisibility(View.GONE);
                            servicePicLayout.setVisibility(View.GONE);
                            LogUtil.logError(e.toString());
                        }
                        break;
                    case 2:
                        // Queueing and in-service orders show a status label with no cancel option
                        // and no countdown.
                        evaluateText.setText("排队中");
                        evaluateText.setVisibility(View.VISIBLE);
                        cancelText.setVisibility(View.GONE);
                        countdownView.setVisibility(View.GONE);
                        residueTimeText.setVisibility(View.GONE);
                        discountConditionText.setVisibility(View.GONE);
                        explainText.setText("排队中");
                        dividerView1.setVisibility(View.GONE);
                        dividerView2.setVisibility(View.GONE);
                        dividerView3.setVisibility(View.GONE);
                        servicePicLayout.setVisibility(View.GONE);
                        break;
                    case 3:
                        evaluateText.setText("服务中");
                        evaluateText.setVisibility(View.VISIBLE);
                        cancelText.setVisibility(View.GONE);
                        countdownView.setVisibility(View.GONE);
                        residueTimeText.setVisibility(View.GONE);
                        discountConditionText.setVisibility(View.GONE);
                        explainText.setText("服务中");
                        dividerView1.setVisibility(View.GONE);
                        dividerView2.setVisibility(View.GONE);
                        dividerView3.setVisibility(View.GONE);
                        servicePicLayout.setVisibility(View.GONE);
                        break;
                    case 4:
                        // A commented order hides both buttons and loads the comment list and the
                        // share data; the share reply may then open the share dialog through
                        // ShareInfoCallback.
                        if (orderInfo.getIs_comment()) {
                            evaluateText.setText("查看评价");
                            evaluateText.setEnabled(true);
                            evaluateText.setVisibility(View.GONE);
                            cancelText.setVisibility(View.GONE);

                            Map<String, String> params = new HashMap<>();
                            params.put("type", "order");
                            params.put("pk", String.valueOf(orderId));
                            HttpHelper.getInstance().getWithDialogLogged(MyApplication.buildUserUrl(ApiUrls.commentListUrl), params, hostContext, new CommentListCallback());

                            String shareUrl = String.format(ApiUrls.shareUrl, 1);
                            Map<String, String> shareParams = new HashMap<>();
                            shareParams.put("orderid", orderInfo.getId());
                            HttpHelper.getInstance().getWithDialogLogged(MyApplication.buildUserUrl(shareUrl), shareParams, OrderDetailsActivity.this, new ShareInfoCallback());
                        } else {
                            // An uncommented order shows the submit button and the evaluation form
                            // that onResume hid.
                            evaluateText.setText("提交评价");
                            evaluateText.setEnabled(true);
                            evaluateText.setVisibility(View.VISIBLE);
                            cancelText.setVisibility(View.GONE);
                            evaluateLayout.setVisibility(View.VISIBLE);
                        }
                        countdownView.setVisibility(View.GONE);
                        residueTimeText.setVisibility(View.GONE);
                        discountConditionText.setVisibility(View.GONE);
                        explainText.setText("已完成");
                        // Only completed orders show the dividers and the service photo entry.
                        dividerView1.setVisibility(View.VISIBLE);
                        dividerView2.setVisibility(View.VISIBLE);
                        dividerView3.setVisibility(View.VISIBLE);
                        servicePicLayout.setVisibility(View.VISIBLE);
                        break;
                    case 5:
                        evaluateText.setText("已取消");
                        // A cancelled order's label gets a grey background.
                        evaluateText.setBackgroundColor(ContextCompat.getColor(OrderDetailsActivity.this, R.color.gray));
                        evaluateText.setVisibility(View.VISIBLE);
                        cancelText.setVisibility(View.GONE);
                        countdownView.setVisibility(View.GONE);
                        residueTimeText.setVisibility(View.GONE);
                        discountConditionText.setVisibility(View.GONE);
                        explainText.setText("已取消");
                        dividerView1.setVisibility(View.GONE);
                        dividerView2.setVisibility(View.GONE);
                        dividerView3.setVisibility(View.GONE);
                        servicePicLayout.setVisibility(View.GONE);
                        break;
                }
            }

        }
    }

    /**
     * Stores the share data and shows the share icon only when a name is present; the dialog opens
     * by itself only if both the stored preference and the static flag still allow it. If parsing
     * throws, shareData keeps whatever it held before.
     */
    private class ShareInfoCallback implements HttpHelper.ResponseListener {
        @Override
        public void onResult2(String result2) {
            try {
                shareData = parseResponse(result2, ShareDataInfo.class);
            } catch (Exception e) {
                LogUtil.logError(e.toString());
            }
            if (shareData != null && !TextUtils.isEmpty(shareData.getName())) {
                shareEntryIcon.setVisibility(View.VISIBLE);

                boolean isRemind = PrefsUtil.getBoolean("is_auto_show_order_dialog", true);
                if (isRemind && autoShowShareDialog) {
                    showShareDialog();
                }
            } else {
                shareEntryIcon.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Used where the reply to a request needs no handling.
     */
    private class EmptyCallback implements HttpHelper.ResponseListener {
        @Override
        public void onResult2(String result2) {
        }
    }

    /**
     * A parsed body of "{}" means the cancel went through: a toast confirms it and the screen
     * closes; any other reply keeps the screen open without a message.
     */
    private class CancelOrderCallback implements HttpHelper.ResponseListener {
        @Override
        public void onResult2(String result2) {
            String resultString = "";
            try {
                resultString = parseResponse(result2, String.class);
            } catch (Exception e) {
                LogUtil.logError(e.toString());
            }
            if ("{}".equals(resultString)) {
                showToast("取消成功！");
                finish();
            }
        }
    }

    /**
     * Receives the outcome of the Moments share; on success it reports the share for this order to
     * the server.
     */
    private UMShareListener shareListener = new UMShareListener() {
        @Override
        public void onStart(SHARE_MEDIA share_media) {
        }

        @Override
        public void onResult(SHARE_MEDIA platform) {
            Toast.makeText(OrderDetailsActivity.this, "成功了", Toast.LENGTH_LONG).show();

            // The share data id fills the URL and the order id goes as a parameter.
            String url = String.format(ApiUrls.shareSuccessAddUrl, shareData.getId() + "");
            MyApplication.buildUserUrl(url);
            Map<String, String> params = new HashMap<String, String>();
            params.put("orderid", orderId);
            HttpHelper.getInstance().getWithDialogLogged(MyApplication.buildUserUrl(url), params, hostContext, new EmptyCallback());
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            Toast.makeText(OrderDetailsActivity.this, "失败" + t.getMessage(), Toast.LENGTH_LONG).show();
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            Toast.makeText(OrderDetailsActivity.this, "取消了", Toast.LENGTH_LONG).show();
        }
    };

    /**
     * Stops the countdown so it does not keep ticking after the screen is gone.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        countdownView.stop();
    }

    /**
     * Stops the countdown when the screen leaves the foreground; onResume reloads the order, which
     * restarts it if time remains.
     */
    @Override
    protected void onPause() {
        super.onPause();
        countdownView.stop();
    }
}
