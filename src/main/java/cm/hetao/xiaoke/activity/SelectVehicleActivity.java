/*
 * Lets the user pick a vehicle from a list fetched from the server and returns the choice to the
 * screen that started this one. onCreate reads the requested service type from the launching
 * intent, then requests the car list. The callback parses the list and binds a VehicleAdapter.
 * When a vehicle is tapped, a size mismatch is rejected with an alert; otherwise the choice is
 * sent back as the activity result.
 */
package cm.hetao.xiaoke.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;

import cm.hetao.xiaoke.ApiUrls;
import cm.hetao.xiaoke.MyApplication;
import cm.hetao.xiaoke.R;
import cm.hetao.xiaoke.adapter.VehicleAdapter;
import cm.hetao.xiaoke.entity.CarInfo;
import cm.hetao.xiaoke.util.HttpHelper;
import cm.hetao.xiaoke.util.LogUtil;

import com.alibaba.fastjson.JSON;
import com.bigkoo.alertview.AlertView;

import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * 选取车辆的界面
 */
@ContentView(R.layout.activity_select_vehicle)
public class SelectVehicleActivity extends BaseActivity {

    @ViewInject(R.id.rv_vehiclelist)
    private RecyclerView vehicleList;

    /**
     * Holds the launching intent, which is later reused as the result intent, so every extra the
     * caller passed goes back along with the chosen vehicle's fields.
     */
    private Intent resultIntent = null;
    /**
     * Service type from the caller. getStringExtra returns null when the extra is absent, and then
     * neither size check in the callback matches, so any vehicle is accepted.
     */
    private String carType = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // initData must run before loadVehicles, because the selection callback reads resultIntent
        // and carType.
        initData();

        loadVehicles();
    }

    private void initData() {
        setMode(modeTitleBar);
        setTitle("选取车辆");

        resultIntent = getIntent();

        carType = resultIntent.getStringExtra("car_type");
    }

    /**
     * 从服务器加载车辆信息
     */
    private void loadVehicles() {
        initRecyclerViewLinear(vehicleList);
        HttpHelper.getInstance().getWithDialogLogged(MyApplication.buildUserUrl(ApiUrls.carListUrl), null, SelectVehicleActivity.this, new VehicleListCallback());
    }

    /**
     * 获取到车辆信息的回调
     */
    private class VehicleListCallback implements HttpHelper.ResponseListener {
        /**
         * Stays null if parsing throws; in that case no adapter is set and the list stays empty.
         */
        private List<CarInfo> vehicles = null;

        @Override
        public void onResult2(String result) {
            try {
                vehicles = JSON.parseArray(parseDataField(result), CarInfo.class);
            } catch (Exception e) {
                LogUtil.logError(e.toString());
            }
            if (vehicles != null) {

                VehicleAdapter vehicleAdapter = new VehicleAdapter(vehicles, SelectVehicleActivity.this);
                vehicleList.setAdapter(vehicleAdapter);
                vehicleAdapter.setListener(new VehicleAdapter.VehicleSelectedListener() {
                    @Override
                    public void onVehicleSelected(Integer id, String carId, String carNumber, String carType, String attr) {

                        // The callback's carType parameter shadows the field, so the field is
                        // reached through the outer instance. A "小" service rejects vehicles whose
                        // attr is "大车", a "大" service rejects "小车", and any other combination
                        // passes.
                        if ("小".equals(SelectVehicleActivity.this.carType)) {
                            if ("大车".equals(attr)) {
                                new AlertView("错误提示", "所选车辆与服务类型不匹配", null, new String[]{"知道了"}, null, SelectVehicleActivity.this, AlertView.Style.Alert, null).show();
                                return;
                            }
                        } else if ("大".equals(SelectVehicleActivity.this.carType)) {
                            if ("小车".equals(attr)) {
                                new AlertView("错误提示", "所选车辆与服务类型不匹配", null, new String[]{"知道了"}, null, SelectVehicleActivity.this, AlertView.Style.Alert, null).show();
                                return;
                            }
                        }

                        resultIntent.putExtra("car_id", carId);
                        resultIntent.putExtra("car_number", carNumber);
                        // Overwrites the caller's car_type extra with the selected vehicle's own
                        // type.
                        resultIntent.putExtra("car_type", carType);
                        resultIntent.putExtra("is_first", true);
                        setResult(Activity.RESULT_OK, resultIntent);
                        finish();
                    }
                });
            }
        }
    }
}
