/*
 * Drives the car, coupon and experience-code screens against the server that AppTest provides, and
 * checks both what each screen shows and what the server holds afterwards. Each test logs in,
 * starts an activity and waits for its asynchronous load. It then clicks rows or buttons and reads
 * the outcome from a dialog or toast, from the activity's result intent, or by fetching server
 * data again through the car lookup helpers. A screen opened by another screen is started from the
 * intent that screen fired, so the extras under test are the ones the app itself sends.
 */
package cm.hetao.xiaoke.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import cm.hetao.xiaoke.ApiUrls;
import cm.hetao.xiaoke.AppTest;
import cm.hetao.xiaoke.R;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import org.junit.Test;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Cars (list, default, delete, add/edit, model picker, picking for a booking), coupons and experience codes. */
@Config(qualifiers = "h1200dp")
public class CarCouponTest extends AppTest {

    @Test
    public void cars() {
        // In the demo data 豫A88888 is car 2, an SUV. Making it the default must also clear the
        // default flag on car 1.
        loginDemo();
        MyVehicleActivity a = start(MyVehicleActivity.class, new Intent().putExtra("type", "MyInfoActivity"));
        View car2 = row(waitForText(a, "豫A88888"));
        assertEquals("类型 : SUV", text(car2, R.id.tv_vehiclelist_type));
        car2.findViewById(R.id.cb_default).performClick();
        waitForDialog("已成功将该车辆设为默认车辆!");
        // The defaults are read back from the server, not from the list, so this holds only if the
        // request went through.
        assertTrue(car(2).getBooleanValue("is_default"));
        assertFalse(car(1).getBooleanValue("is_default"));

        row(waitForText(a, "豫B66666")).findViewById(R.id.tv_delete).performClick();
        waitForDialog("已成功删除该车辆信息!");
        // The server drops the car at once, but the list row can disappear later, so the row is
        // waited for separately.
        assertNull(car(3));
        waitFor(() -> find(a.getWindow().getDecorView(), "豫B66666", true, true) == null);

        row(find(a.getWindow().getDecorView(), "豫A12345", true, true)).findViewById(R.id.tv_compile).performClick();
        Intent edit = waitForStarted(a);
        // The edit form shows only the part of the plate after the province, so A12345 is the
        // loaded value of 豫A12345.
        EditOrAddVehiclesActivity form = start(EditOrAddVehiclesActivity.class, edit);
        waitFor(() -> "A12345".equals(text(form, R.id.et_licenseNumber)));
        // Lowercase input is saved upper-cased and prefixed with the province. a12399 becomes
        // 豫A12399 on car 1.
        type(form, R.id.et_licenseNumber, "a12399");
        click(form, R.id.tv_determine);
        waitForDialog("修改车辆信息成功!");
        assertEquals("豫A12399", car(1).getString("plate_number"));

        // The add icon opens the same form as editing. The two cases differ only by the type
        // extra, here "add".
        click(a, R.id.imgMore);
        Intent add = waitForStarted(a);
        assertOpened(EditOrAddVehiclesActivity.class, add);
        assertEquals("add", add.getStringExtra("type"));
    }

    @Test
    public void carsPickForBooking() {
        loginDemo();
        // With car_type 小 only small cars match. Picking the SUV 豫A88888 brings up a mismatch
        // dialog and leaves the screen open.
        MyVehicleActivity a = start(MyVehicleActivity.class, new Intent().putExtra("type", "order").putExtra("car_type", "小"));
        row(waitForText(a, "豫A88888")).performClick();
        waitForDialog("所选车辆与服务类型不匹配");
        assertFalse(a.isFinishing());
        // A matching car finishes the screen and returns its id and type text in the result
        // intent.
        row(find(a.getWindow().getDecorView(), "豫A12345", true, true)).performClick();
        assertTrue(a.isFinishing());
        Intent result = shadowOf(a).getResultIntent();
        assertEquals("1", result.getStringExtra("car_id"));
        assertEquals("小车", result.getStringExtra("type_text"));
    }

    @Test
    public void carsNoneOffersAdd() {
        login("13900000001", "654321");
        get(ApiUrls.carDeleteUrl + "id=4");
        MyVehicleActivity a = start(MyVehicleActivity.class, new Intent().putExtra("type", "MyInfoActivity"));
        clickIn(waitForDialog("现在还没有车辆，是否去添加?"), "确定");
        assertEquals("add", waitForStarted(a).getStringExtra("type"));
    }

    @Test
    public void addCarThroughModelPicker() {
        loginDemo();
        EditOrAddVehiclesActivity form = start(EditOrAddVehiclesActivity.class, new Intent().putExtra("type", "add"));
        // The province spinner fills asynchronously. Waiting for its default stops the later
        // clicks from racing the load.
        waitFor(() -> "豫".equals(text(form, R.id.ns_provinceInformation)));
        click(form, R.id.tv_vehicleType);
        // Each picker level is started from the intent the level before it fired: brand, then
        // series, then model.
        MotorcycleType1Activity brands = start(MotorcycleType1Activity.class, waitForStarted(form));
        row(waitForText(brands, "大众")).performClick();
        assertTrue(find(brands.getWindow().getDecorView(), "D", true, true) != null);
        MotorcycleType2Activity series = start(MotorcycleType2Activity.class, waitForStarted(brands));
        row(waitForText(series, "朗逸")).performClick();
        MotorcycleType3Activity models = start(MotorcycleType3Activity.class, waitForStarted(series));
        row(waitForText(models, "2019款")).performClick();
        // Choosing a model closes the whole chain, including the first form, and opens a fresh
        // form that carries the choice.
        assertTrue(form.isFinishing() && brands.isFinishing() && series.isFinishing() && models.isFinishing());

        EditOrAddVehiclesActivity chosen = start(EditOrAddVehiclesActivity.class, waitForStarted(models));
        assertEquals("大众 - 朗逸 - 2019款", text(chosen, R.id.tv_vehicleType));
        // The product lines of the chosen model load after the form opens and appear in
        // ns_vehicleType.
        waitFor(() -> "1.5L 自动舒适版".equals(text(chosen, R.id.ns_vehicleType)));
        waitFor(() -> "豫".equals(text(chosen, R.id.ns_provinceInformation)));
        type(chosen, R.id.et_licenseNumber, "b12346");
        click(chosen, R.id.tv_determine);
        clickIn(waitForDialog("添加车辆信息成功!"), "知道了");
        waitFor(chosen::isFinishing);
        // The new car is looked up by plate because the server assigns its id. car_info_id holds
        // the product line's id, 1111.
        JSONObject added = carByPlate("豫B12346");
        assertEquals("1111", added.getString("car_info_id"));
    }

    @Test
    public void carOfAModelWithoutProductLinesKeepsTheModel() {
        loginDemo();
        // Setting the parent of config 4211 to 0 leaves model 421 with no product line on the
        // server before the form loads.
        stored("car_configs", 4211).put("parent", 0);
        // as MotorcycleType3Activity hands back 别克 GL8 2020款, which now lists no product line
        Intent chosen = new Intent().putExtra("intentType", "MotorcycleType3Activity").putExtra("id", 421)
                .putExtra("vehicleType_type", "3").putExtra("name1", "别克").putExtra("name2", "GL8").putExtra("name3", "2020款");
        // Copying chosen keeps the picker extras and only adds the mode, so the same hand-back
        // drives both add and edit.
        EditOrAddVehiclesActivity add = start(EditOrAddVehiclesActivity.class, new Intent(chosen).putExtra("type", "add"));
        waitFor(() -> "豫".equals(text(add, R.id.ns_provinceInformation)));
        type(add, R.id.et_licenseNumber, "c12345");
        click(add, R.id.tv_determine);
        waitForDialog("添加车辆信息成功!");
        // With no product line to pick, the saved car_info_id is the model id 421.
        assertEquals("421", carByPlate("豫C12345").getString("car_info_id"));

        // Edit mode also needs the full plate and the car id. The form strips the province for
        // display and uses car_id for the update.
        EditOrAddVehiclesActivity edit = start(EditOrAddVehiclesActivity.class, new Intent(chosen).putExtra("type", "compile")
                .putExtra("number", "豫B66666").putExtra("car_id", "3"));
        waitFor(() -> "B66666".equals(text(edit, R.id.et_licenseNumber)));
        click(edit, R.id.tv_determine);
        waitForDialog("修改车辆信息成功!");
        assertEquals("421", car(3).getString("car_info_id"));
    }

    @Test
    public void editKeepsThePlatesProvince() {
        loginDemo();
        // Adding a 京 car straight through the server gives a plate whose province differs from the
        // form's default 豫.
        post(ApiUrls.carAddUrl, "{\"car_type\":\"1\",\"number\":\"京A55555\",\"car_info\":\"1111\",\"is_default\":false}");
        MyVehicleActivity a = start(MyVehicleActivity.class, new Intent().putExtra("type", "MyInfoActivity"));
        row(waitForText(a, "京A55555")).findViewById(R.id.tv_compile).performClick();
        EditOrAddVehiclesActivity form = start(EditOrAddVehiclesActivity.class, waitForStarted(a));
        waitFor(() -> "A55555".equals(text(form, R.id.et_licenseNumber)));
        // The spinner takes the province from the stored plate, not the default, and saving
        // without changes keeps it.
        assertEquals("京", text(form, R.id.ns_provinceInformation));
        click(form, R.id.tv_determine);
        waitForDialog("修改车辆信息成功!");
        assertEquals("京A55555", carByPlate("京A55555").getString("plate_number"));
    }

    @Test
    public void addCarMistakes() {
        loginDemo();
        EditOrAddVehiclesActivity form = start(EditOrAddVehiclesActivity.class, new Intent().putExtra("type", "add"));
        waitFor(() -> "豫".equals(text(form, R.id.ns_provinceInformation)));
        // The checks run in a fixed order: vehicle type, then empty plate, then length, then
        // duplicate. Each click below trips exactly the next check.
        click(form, R.id.tv_determine);
        waitForToast("请选择车辆类型!");

        // as MotorcycleType3Activity hands back a chosen model
        EditOrAddVehiclesActivity chosen = start(EditOrAddVehiclesActivity.class, new Intent().putExtra("type", "add")
                .putExtra("intentType", "MotorcycleType3Activity").putExtra("id", 111).putExtra("vehicleType_type", "1")
                .putExtra("name1", "大众").putExtra("name2", "朗逸").putExtra("name3", "2019款"));
        waitFor(() -> "豫".equals(text(chosen, R.id.ns_provinceInformation)) && chosen.findViewById(R.id.ns_vehicleType).isShown());
        click(chosen, R.id.tv_determine);
        waitForToast("请输入车牌号码!");
        // Five characters after the province are too few; six pass the length check.
        type(chosen, R.id.et_licenseNumber, "A1234");
        click(chosen, R.id.tv_determine);
        waitForToast("请输入正确位数的车牌!");
        // A12345 with the default province gives 豫A12345, which car 1 already has. It is refused,
        // and the form stays open.
        type(chosen, R.id.et_licenseNumber, "A12345");
        click(chosen, R.id.tv_determine);
        waitForToast("该车牌号已存在");
        assertFalse(chosen.isFinishing());
    }

    @Test
    public void selectVehicle() {
        loginDemo();
        // With car_type 大 the small car 豫A12345 is a mismatch. The SUV matches, and its type text
        // comes back as car_type.
        SelectVehicleActivity a = start(SelectVehicleActivity.class, new Intent().putExtra("car_type", "大"));
        row(waitForText(a, "豫A12345")).performClick();
        waitForDialog("所选车辆与服务类型不匹配");
        assertFalse(a.isFinishing());
        row(find(a.getWindow().getDecorView(), "豫A88888", true, true)).performClick();
        assertTrue(a.isFinishing());
        assertEquals("2", shadowOf(a).getResultIntent().getStringExtra("car_id"));
        assertEquals("SUV", shadowOf(a).getResultIntent().getStringExtra("car_type"));
    }

    @Test
    public void claimCoupons() {
        loginDemo();
        CouponCollectionActivity a = start(CouponCollectionActivity.class, new Intent().putExtra("name", "领取优惠券"));
        // The demo user has already claimed this coupon. The rows checked next cover the other
        // states of the receive button: sold out, expired and claimable.
        View beauty = row(waitForText(a, "美容满100减20"));
        assertEquals("20", text(beauty, R.id.tv_couponcollection_mycoupon));
        assertEquals("限美容服务使用", text(beauty, R.id.tv_couponcollection_dec));
        assertEquals("有效期至：2099-12-31", text(beauty, R.id.tv_xrvitem_expirationdate));
        assertEquals("已领取", text(beauty, R.id.tv_xrvitem_receive));
        // A sold-out coupon's button is disabled, so it cannot be clicked to claim.
        TextView soldOut = row(find(a.getWindow().getDecorView(), "限量打蜡券", true, true)).findViewById(R.id.tv_xrvitem_receive);
        assertEquals("已领完", soldOut.getText().toString());
        assertFalse(soldOut.isEnabled());
        assertEquals("已过期", text(row(find(a.getWindow().getDecorView(), "新人洗车券", true, true)), R.id.tv_xrvitem_receive));
        View receive = row(find(a.getWindow().getDecorView(), "内饰清洗满50减10", true, true)).findViewById(R.id.tv_xrvitem_receive);
        assertEquals("领取", ((TextView) receive).getText().toString());
        receive.performClick();
        waitFor(() -> "已领取".equals(text(row(find(a.getWindow().getDecorView(), "内饰清洗满50减10", true, true)), R.id.tv_xrvitem_receive)));
        // The sixth entry of the server's coupon list, index 5, is the one just claimed, and
        // is_get shows the claim reached the server.
        assertTrue(get(ApiUrls.couponListUrl).getJSONArray("data").getJSONObject(5).getBooleanValue("is_get"));
    }

    @Test
    public void claimCouponsShowsAStoppedCouponAsGone() {
        loginDemo();
        // With coupon 3's status turned off it shows as sold out with a disabled button, though
        // its amount is still listed.
        stored("coupons", 3).put("status", false);
        CouponCollectionActivity a = start(CouponCollectionActivity.class, new Intent().putExtra("name", "领取优惠券"));
        View stopped = row(waitForText(a, "精致洗车立减10"));
        assertEquals("10", text(stopped, R.id.tv_couponcollection_mycoupon));
        TextView claim = stopped.findViewById(R.id.tv_xrvitem_receive);
        assertEquals("已领完", claim.getText().toString());
        assertFalse(claim.isEnabled());
    }

    @Test
    public void myCoupons() {
        loginDemo();
        // An empty type lists the user's own coupons. Expired and stopped ones are left out, and
        // since some remain the no-coupon view is hidden.
        MyCouponActivity a = start(MyCouponActivity.class, new Intent().putExtra("type", ""));
        waitForText(a, "洗车满25减5");
        assertTrue(find(a.getWindow().getDecorView(), "美容满100减20", true, true) != null);
        assertNull(find(a.getWindow().getDecorView(), "新人洗车券", true, true));
        assertNull(find(a.getWindow().getDecorView(), "精致洗车立减10", true, true));
        assertFalse(a.findViewById(R.id.tv_notCoupon).isShown());
    }

    @Test
    public void myCouponsForBooking() {
        loginDemo();
        // For a booking only coupons usable on service 1 whose threshold the price reaches are
        // listed, so the beauty-only coupon is absent.
        MyCouponActivity a = start(MyCouponActivity.class, booking(25D));
        View coupon = row(waitForText(a, "洗车满25减5"));
        assertNull(find(a.getWindow().getDecorView(), "美容满100减20", true, true));
        coupon.performClick();
        clickIn(waitForDialog("是否选定该优惠券?"), "确定");
        assertTrue(a.isFinishing());
        Intent result = shadowOf(a).getResultIntent();
        // The chosen coupon's amount, id and title come back as string extras for the booking
        // screen.
        assertEquals("5", result.getStringExtra("discount_price"));
        assertEquals("1", result.getStringExtra("id"));
        assertEquals("洗车满25减5", result.getStringExtra("discount_text"));
    }

    @Test
    public void myCouponsForBookingRules() {
        loginDemo();
        // The threshold is inclusive. At 24 the 满25减5 coupon is hidden and the empty view shows;
        // at 25 it is listed.
        MyCouponActivity under = start(MyCouponActivity.class, booking(24D));
        waitFor(() -> under.findViewById(R.id.tv_not_coupon).isShown());
        assertNull(find(under.getWindow().getDecorView(), "洗车满25减5", true, true));

        MyCouponActivity a = start(MyCouponActivity.class, booking(25D));
        waitForText(a, "洗车满25减5");
        // Choosing no coupon still finishes with a result: an empty id, and 1 in discount_text.
        click(a, R.id.tv_notCoupon);
        assertEquals("1", shadowOf(a).getResultIntent().getStringExtra("discount_text"));
        assertEquals("", shadowOf(a).getResultIntent().getStringExtra("id"));
    }

    @Test
    public void deductionCodes() {
        loginDemo();
        DeductionCodeActivity a = start(DeductionCodeActivity.class);
        // A code row joins a prefix with the code and shows amount, expiry and allowed service as
        // separate texts. XK2023C001 must not appear in the list at all.
        View code = row(waitForText(a, "小蝌体验券：XK2024A001"));
        assertTrue(find(code, "9.9元\n体验券", true, true) != null);
        assertTrue(find(code, "2099-12-31日到期", true, true) != null);
        assertTrue(find(code, "限：标准洗车(小)使用", true, true) != null);
        assertNull(find(a.getWindow().getDecorView(), "XK2023C001", true, true));
    }

    @Test
    public void pickCodeForBooking() {
        loginDemo();
        // service_name is compared with each code's allowed service when a code is confirmed.
        MyCompenSationActivity a = start(MyCompenSationActivity.class, new Intent().putExtra("service_name", "标准洗车(小)"));
        row(waitForText(a, "XK2024A001")).performClick();
        clickIn(waitForDialog("是否选定该体验券?"), "确定");
        assertTrue(a.isFinishing());
        Intent result = shadowOf(a).getResultIntent();
        assertEquals("9.9", result.getStringExtra("amount"));
        assertEquals("1", result.getStringExtra("code_id"));
        assertEquals("XK2024A001", result.getStringExtra("code"));
    }

    @Test
    public void pickCodeRefusals() {
        loginDemo();
        MyCompenSationActivity a = start(MyCompenSationActivity.class, new Intent().putExtra("service_name", "标准洗车(小)"));
        // Refusals come after the confirm dialog, as toasts, and leave the screen open. XK2024A002
        // is expired, and XK2024B001 belongs to another service.
        row(waitForText(a, "XK2024A002")).performClick();
        clickIn(waitForDialog("是否选定该体验券?"), "确定");
        waitForToast("该体验券已过期，无法使用");
        row(find(a.getWindow().getDecorView(), "XK2024B001", true, true)).performClick();
        clickIn(waitForDialog("是否选定该体验券?"), "确定");
        waitForToast("该体验券的使用条件与服务类型不匹配，请选择其他体验券或更换其他服务");
        assertFalse(a.isFinishing());
    }

    // As OrderUnderActivity opens the coupon choice for service 1 at the given price.
    private static Intent booking(Double price) {
        // The price travels as a Double extra named information, and its value decides which
        // coupon thresholds are met.
        return new Intent().putExtra("type", "myorder").putExtra("information", price).putExtra("service_id", "1");
    }

    private JSONObject car(int id) {
        return carWhere("id", String.valueOf(id));
    }

    private JSONObject carByPlate(String plate) {
        return carWhere("plate_number", plate);
    }

    /**
     * Fetches the car list again on every call and returns the first car whose field, read as a
     * string, equals value, or null when none does. Ids are compared as strings, so car(3) matches
     * "3".
     */
    private JSONObject carWhere(String field, String value) {
        JSONArray cars = get(ApiUrls.carListUrl).getJSONArray("data");
        for (int i = 0; i < cars.size(); i++) {
            if (value.equals(cars.getJSONObject(i).getString(field))) {
                return cars.getJSONObject(i);
            }
        }
        return null;
    }

    /**
     * The one-element array lets the polling lambda keep the view it found. The TextView returned
     * is the one from the poll that succeeded.
     */
    private TextView waitForText(Activity activity, String text) {
        TextView[] found = new TextView[1];
        waitFor(() -> (found[0] = find(activity.getWindow().getDecorView(), text, true, true)) != null);
        return found[0];
    }
}
