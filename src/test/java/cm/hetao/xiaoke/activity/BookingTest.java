/*
 * Drives the booking screen with its pickers, and the payment screen, against the server's test
 * data, checking labels, prices and the orders the server ends up with. The booking screen is kept
 * in a controller so its lifecycle can follow the user. A picker it started for a result is opened
 * while the booking screen pauses. When the picker finishes, its result is delivered back and the
 * booking screen resumes. Dialog contents are read by walking their views for text, and orders are
 * checked by fetching their detail after confirming or paying.
 */
package cm.hetao.xiaoke.activity;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cm.hetao.xiaoke.ApiUrls;
import cm.hetao.xiaoke.AppTest;
import cm.hetao.xiaoke.R;

import com.alibaba.fastjson.JSONObject;
import com.baidu.location.LocationClient;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Booking a service (OrderUnderActivity) and paying for it (GoToThePaymentActivity). */
public class BookingTest extends AppTest {

    /**
     * Set by book(); picker() and picked() use it to pause the booking screen, deliver results to
     * it and resume it.
     */
    private ActivityController<OrderUnderActivity> booking;
    /**
     * The start request the current picker came from. picked() hands its intent back with the
     * result so the result matches that request.
     */
    private ShadowActivity.IntentForResult picking;

    /** The booking screen as a shop's service page ("到店下单") opens it, for shop 1 at its position. */
    private OrderUnderActivity book(int shopServiceId, int serviceId, String serviceName) {
        Intent intent = new Intent(context, OrderUnderActivity.class);
        intent.putExtra("id", "1");
        intent.putExtra("service_id", Integer.valueOf(serviceId));
        intent.putExtra("shop_name", "小蝌美车(金水路店)");
        intent.putExtra("service_name", serviceName);
        intent.putExtra("shop_service_id", Integer.valueOf(shopServiceId));
        intent.putExtra("service_pic", "media/service/s1.png");
        intent.putExtra("lat", "34.758");
        intent.putExtra("lng", "113.686");
        booking = Robolectric.buildActivity(OrderUnderActivity.class, intent).setup();
        OrderUnderActivity screen = booking.get();
        // The coupon label ends with a count only after the screen's coupon data has loaded, so
        // returning here means prices and counts are filled in.
        waitFor(() -> text(screen, R.id.tv_discountCoupon).endsWith("张可用"));
        return screen;
    }

    /** Opens the picker the booking screen started for a result. */
    private <T extends Activity> T picker(Class<T> screen) {
        // Robolectric records a for-result start both in the for-result queue and in the plain
        // started-activity queue. The next line drops the plain entry so a later wait on the
        // booking screen does not see the picker again.
        picking = shadowOf(booking.get()).getNextStartedActivityForResult();
        shadowOf(booking.get()).getNextStartedActivity();
        assertOpened(screen, picking.intent);
        // Paused while the picker is in front, matching the lifecycle a device would run.
        booking.pause();
        return Robolectric.buildActivity(screen, picking.intent).setup().get();
    }

    /** The picker's answer goes back to the booking screen, which resumes. */
    private void picked(Activity picker) {
        // Waits for the picker to finish, passes its result code and data to the booking screen's
        // onActivityResult, then resumes it.
        waitFor(picker::isFinishing);
        shadowOf(booking.get()).receiveResult(picking.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        booking.resume();
    }

    private void clickRow(Activity screen, int listId, int position) {
        RecyclerView list = screen.findViewById(listId);
        // Waits until enough rows exist, then scrolls so the row at position gets bound. The
        // assertion on performClick fails when that row has no click listener.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > position);
        list.scrollToPosition(position);
        waitFor(() -> list.findViewHolderForAdapterPosition(position) != null);
        assertTrue(list.findViewHolderForAdapterPosition(position).itemView.performClick());
    }

    /** The texts of the latest dialog (an AlertView, or the payment's AlertDialog). */
    private static List<TextView> dialogTexts() {
        List<TextView> texts = new ArrayList<>();
        // Breadth-first walk: children are appended while the list is read by index, so each view
        // is visited once. With no dialog shown, getLatestDialog returns null and this throws.
        List<View> views = new ArrayList<>(Collections.singletonList(ShadowDialog.getLatestDialog().getWindow().getDecorView()));
        for (int i = 0; i < views.size(); i++) {
            if (views.get(i) instanceof TextView) {
                texts.add((TextView) views.get(i));
            }
            for (int j = 0; views.get(i) instanceof ViewGroup && j < ((ViewGroup) views.get(i)).getChildCount(); j++) {
                views.add(((ViewGroup) views.get(i)).getChildAt(j));
            }
        }
        return texts;
    }

    private static String dialogText() {
        StringBuilder all = new StringBuilder();
        // Each text is followed by '|' so callers can search the whole dialog with contains.
        dialogTexts().forEach(t -> all.append(t.getText()).append('|'));
        return all.toString();
    }

    @Test
    public void book() {
        loginDemo();
        setPosition(34.75, 113.66);
        OrderUnderActivity screen = book(105, 5, "内饰清洗");
        assertEquals("豫A12345   小车", text(screen, R.id.tv_cars));
        assertEquals("￥150.0", text(screen, R.id.tv_price));
        assertEquals("￥150.0", text(screen, R.id.tv_total));
        assertEquals("1张可用", text(screen, R.id.tv_discountCoupon));

        click(screen, R.id.ll_get_coupon);
        waitFor(() -> shadowOf(screen.getApplication()).getLatestPopupWindow() != null);
        View popup = shadowOf(screen.getApplication()).getLatestPopupWindow().getContentView();
        RecyclerView offers = popup.findViewById(R.id.rv_coupon_list);
        waitFor(() -> offers.findViewHolderForAdapterPosition(0) != null);
        TextView claim = offers.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_xrvitem_receive);
        // Claiming the first offer adds a coupon, and after the popup closes the count rises from
        // 1 to 2.
        claim.performClick();
        waitFor(() -> "已领取".equals(claim.getText().toString()));
        popup.findViewById(R.id.tv_finish_get_coupon).performClick();
        waitFor(() -> text(screen, R.id.tv_discountCoupon).equals("2张可用"));

        click(screen, R.id.ll_cars);
        MyVehicleActivity cars = picker(MyVehicleActivity.class);
        // Row 2 is the big car; picking it replaces the default small car on the booking screen.
        clickRow(cars, R.id.xrv_vehiclelist, 2);
        picked(cars);
        assertEquals("豫A88888   大车", text(screen, R.id.tv_cars));

        click(screen, R.id.ll_discountCoupon);
        MyCouponActivity coupons = picker(MyCouponActivity.class);
        clickRow(coupons, R.id.rv_couponlist, 0);
        // The list holds both coupons, the original one and the one just claimed.
        assertEquals(2, ((RecyclerView) coupons.findViewById(R.id.rv_couponlist)).getAdapter().getItemCount());
        clickInDialog("确定");
        picked(coupons);
        // The chosen coupon takes 10 off, so the total goes from 150.0 - 10 to 140.0.
        waitFor(() -> text(screen, R.id.tv_total).equals("￥140.0"));
        // With a coupon chosen, the code picker is refused by a dialog, because only one of coupon
        // or voucher can apply.
        click(screen, R.id.ll_discountCode);
        assertTrue(dialogText().contains("优惠券和体验券只能选一个"));
        clickInDialog("知道了");

        click(screen, R.id.tv_confirm);
        Intent pay = waitForStarted(screen);
        assertOpened(GoToThePaymentActivity.class, pay);
        JSONObject order = get(String.format(ApiUrls.orderDetailUrl, pay.getStringExtra("id"))).getJSONObject("data");
        // The four fields are joined into one string so a mismatch shows every value at once.
        assertEquals("待付款 豫A88888 内饰清洗满50减10 140", order.getString("status_text") + " " + order.getString("car_platenumer")
                + " " + order.getString("coupon_text") + " " + order.getString("pay_price"));
    }

    @Test
    public void bookingMistakes() {
        loginDemo();
        get(ApiUrls.defaultCarUrl + "car_id=2");
        setPosition(34.75, 113.66);
        OrderUnderActivity screen = book(101, 1, "标准洗车(小)");
        // a raw @Event id with no view in the layout binds nothing; the others reach their cases
        assertNull(screen.findViewById(2131230979));
        click(screen, R.id.iv_shop);
        // The shop image opens the shop page with the shop id "1" that book() passed in.
        assertEquals("1", waitForStarted(screen).getStringExtra("id"));
        click(screen, R.id.ll_second_detail);
        assertEquals(1, waitForStarted(screen).getIntExtra("service_id", 0));

        click(screen, R.id.tv_confirm);
        // The mismatched default car stops the first confirm with a dialog. After cancelling it,
        // the second confirm finds no car selected.
        assertTrue(dialogText().contains("车型和服务不匹配"));
        clickInDialog("取消");
        click(screen, R.id.tv_confirm);
        waitForToast("请选择车辆");

        click(screen, R.id.ll_get_coupon);
        // This service has nothing to claim, so a toast appears instead of the popup.
        waitForToast("暂无可领取的优惠券");

        click(screen, R.id.ll_cars);
        MyVehicleActivity cars = picker(MyVehicleActivity.class);
        clickRow(cars, R.id.xrv_vehiclelist, 2);
        // Row 2 does not match the service, so the picker stays open behind a dialog; row 1 is
        // then accepted and returned.
        assertTrue(dialogText().contains("所选车辆与服务类型不匹配"));
        clickInDialog("知道了");
        clickRow(cars, R.id.xrv_vehiclelist, 1);
        picked(cars);

        click(screen, R.id.ll_discountCode);
        MyCompenSationActivity codes = picker(MyCompenSationActivity.class);
        // Row 1 is expired and row 2's conditions do not fit the service. Each is refused after
        // confirming and the picker stays open, so row 0 is the one returned.
        clickRow(codes, R.id.rv_couponlist, 1);
        clickInDialog("确定");
        waitForToast("该体验券已过期，无法使用");
        clickRow(codes, R.id.rv_couponlist, 2);
        clickInDialog("确定");
        waitForToast("该体验券的使用条件与服务类型不匹配，请选择其他体验券或更换其他服务");
        clickRow(codes, R.id.rv_couponlist, 0);
        clickInDialog("确定");
        picked(codes);
        // With the voucher applied the total is 9.9, and the coupon picker is then refused just as
        // the code picker was in book().
        waitFor(() -> text(screen, R.id.tv_total).equals("￥9.9"));
        click(screen, R.id.ll_discountCoupon);
        assertTrue(dialogText().contains("优惠券和体验券只能选一个"));
        clickInDialog("知道了");

        click(screen, R.id.tv_confirm);
        Intent pay = waitForStarted(screen);
        JSONObject order = get(String.format(ApiUrls.orderDetailUrl, pay.getStringExtra("id"))).getJSONObject("data");
        // The car on the order is the row-1 car picked above, and the voucher replaces any coupon.
        assertEquals("豫A12345 洗车体验券(XK2024A001) 9.9", order.getString("car_platenumer") + " "
                + order.getString("deductioncode_text") + " " + order.getString("pay_price"));
    }

    @Test
    public void bookingClosedBeforeAFixStopsLocating() {
        loginDemo();
        OrderUnderActivity screen = book(101, 1, "标准洗车(小)");
        // Reads the private locationClient by reflection; it is running while the screen still
        // waits for a fix.
        LocationClient client = (LocationClient) field(screen, "locationClient");
        assertTrue(client.isStarted());
        // Destroying the screen before any fix arrives must leave the client stopped.
        booking.pause().stop().destroy();
        assertFalse(client.isStarted());
    }

    /** The payment screen as the order list's "pay" button opens it. */
    private GoToThePaymentActivity pay(String orderId, int duration) {
        // The order id travels as a String extra and the duration as an Integer extra.
        Intent intent = new Intent();
        intent.putExtra("id", orderId);
        intent.putExtra("time", Integer.valueOf(duration));
        GoToThePaymentActivity screen = start(GoToThePaymentActivity.class, intent);
        // The pay button shows an amount only once the order has loaded.
        waitFor(() -> text(screen, R.id.tv_orderpay_pay).startsWith("确认支付￥"));
        return screen;
    }

    @Test
    public void payByBalance() {
        loginDemo();
        setPosition(34.75, 113.66);
        // The 1200 passed as time is expected to appear in the success dialog as 20 minutes, that
        // is 1200 / 60.
        GoToThePaymentActivity screen = pay("13", 1200);
        assertEquals("小蝌美车(二七广场店):标准洗车(小)", text(screen, R.id.tv_service));
        assertEquals("¥28.0", text(screen, R.id.tv_price));

        click(screen, R.id.tv_orderpay_pay);
        waitFor(() -> text(screen, R.id.tv_orderpay_pay).equals("已支付"));
        JSONObject order = get(String.format(ApiUrls.orderDetailUrl, "13")).getJSONObject("data");
        assertEquals("待到店 已支付", order.getString("status_text") + " " + order.getString("pay_status_text"));
        // Both buttons are pressed on the same success dialog: the first starts the order list,
        // the second starts the map at the shop's latitude.
        assertTrue(dialogText().contains("20分钟"));
        clickInDialog("查看订单");
        assertOpened(OrderActivity.class, waitForStarted(screen));
        clickInDialog("前往店铺");
        Intent map = waitForStarted(screen);
        assertEquals(MapDetailActivity.class.getName() + " 34.756", map.getComponent().getClassName() + " " + map.getStringExtra("lat"));
    }

    @Test
    public void payAmountIsTotalLessCoupon() {
        loginDemo();
        // Sets order 14's coupon_price in the server's stored data before the screen loads it. The
        // shown 6.8 is the total less this amount, so the total is 6.8 + 15.2 = 22.0.
        stored("orders", 14).put("coupon_price", 15.2);
        GoToThePaymentActivity screen = pay("14", 600);
        assertEquals("¥6.8", text(screen, R.id.tv_price));
        assertEquals("确认支付￥6.8", text(screen, R.id.tv_orderpay_pay));
    }

    @Test
    public void paymentMistakes() {
        // The second account, whose balance does not cover the order.
        login("13900000001", "654321");
        setPosition(34.75, 113.66);
        // A fresh unpaid order for service 101 on car 4, with no coupon or voucher, created
        // directly through the API.
        String id = post(ApiUrls.orderAddUrl, "{\"shop\":\"1\",\"service\":101,\"car\":\"4\",\"coupon\":\"0\",\"dedcode\":\"\"}")
                .getJSONObject("data").getString("id");
        GoToThePaymentActivity screen = pay(id, 600);

        click(screen, R.id.tv_orderpay_pay);
        waitForToast("余额不足，请先充值");
        // Under test, Alipay ends cancelled and WeChat is reported missing. Each failure leaves
        // the order unpaid and the button showing the full 25.0.
        click(screen, R.id.ll_alipay);
        click(screen, R.id.tv_orderpay_pay);
        waitForToast("支付取消");
        click(screen, R.id.ll_wechat);
        click(screen, R.id.tv_orderpay_pay);
        waitForToast("未安装微信或微信版本过低");
        JSONObject order = get(String.format(ApiUrls.orderDetailUrl, id)).getJSONObject("data");
        assertEquals("待付款 未支付", order.getString("status_text") + " " + order.getString("pay_status_text"));
        assertEquals("确认支付￥25.0", text(screen, R.id.tv_orderpay_pay));
    }
}
