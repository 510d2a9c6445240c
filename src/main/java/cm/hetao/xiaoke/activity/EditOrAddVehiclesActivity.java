/*
 * Lets the user add a new vehicle or edit a stored one, with the mode taken from the "type" extra
 * ("add" or "compile") of the launching intent. initData reads the intent extras. When the launch
 * comes from MotorcycleType3Activity, it also requests the configuration list for the chosen type
 * id and fills a spinner whose selection sets carInfoId and carType. Each mode then requests the
 * province abbreviation list, and edit mode also splits the stored plate into its province
 * character and the rest. onClick checks the type label, province and plate, then posts them to
 * the add or save endpoint. The callbacks show a dialog and finish the screen only when the parsed
 * reply is "{}".
 */
package cm.hetao.xiaoke.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import cm.hetao.xiaoke.ApiUrls;
import cm.hetao.xiaoke.MyApplication;
import cm.hetao.xiaoke.R;
import cm.hetao.xiaoke.entity.CarInfo;
import cm.hetao.xiaoke.entity.MotorcycleType4Info;
import cm.hetao.xiaoke.util.HttpHelper;
import cm.hetao.xiaoke.util.LogUtil;
import cm.hetao.xiaoke.util.PlateTransformationMethod;
import cm.hetao.xiaoke.util.PrefsUtil;

import com.alibaba.fastjson.JSON;
import com.bigkoo.alertview.AlertView;
import com.bigkoo.alertview.OnDismissListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.angmarch.views.NiceSpinner;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 添加或编辑车辆信息
 */
@ContentView(R.layout.activity_edit_or_add_vehicles)
public class EditOrAddVehiclesActivity extends BaseActivity {
    //set up a static variable to save the instance of this activity
    public static EditOrAddVehiclesActivity instance;
    @ViewInject(R.id.tv_vehicleType)
    //车辆类型
    private TextView vehicleTypeView;
    @ViewInject(R.id.ns_vehicleType)
    //车型列表下拉框
    private NiceSpinner vehicleTypeSpinner;
    @ViewInject(R.id.ns_provinceInformation)
    //省份信息列表下拉框
    private NiceSpinner provinceSpinner;
    @ViewInject(R.id.et_licenseNumber)
    //车牌号码输入框
    private EditText licenseNumberEdit;
    @ViewInject(R.id.tv_vehicleType4)
    //车型车系
    private TextView vehicleType4View;
    //车型下拉列表
    private ArrayList<String> productLines;
    //省份缩写下拉列表中的省份名称
    private ArrayList<String> provinceNames;
    /**
     * type picks the add or compile branch in both initData and onClick, intentType names the
     * screen that launched this one, and vehicleTypeText holds the trimmed type label read on each
     * click.
     */
    private String type = "", intentType = "", vehicleTypeText = "";
    //type3车型的Id
    private Integer id = 0;
    //type4车型的Id
    private Integer carInfoId = 0;
    //type3车型的car_type参数
    private String vehicleTypeExtra = "", carType = "", province = "", licenseNumber = "", number = "", extraText = "";
    /**
     * Edit-mode values read from the intent in setupEditMode: number is the full stored plate that
     * CompileCarInfoCallback splits, carId is sent back as the id of the vehicle to save, and
     * model and product_line fill the labels.
     */
    private String productLine = "", model = "", carId = "", carInfoIdCompile = "";
    /**
     * name1 to name3 are joined with " - " to form the type label when the launch comes from the
     * type-3 screen, for example "A - B - C".
     */
    private String name1 = "", name2 = "", name3 = "", extraText2 = "";
    private Intent intent = null;
    /**
     * Filled by VehicleTypeListCallback; spinner positions index straight into this list, so it
     * must keep the same order as productLines.
     */
    private List<MotorcycleType4Info> motorcycleTypes = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initData();
    }

    private void initData() {
        //set the value of static variable and initialize the views
        instance = this;
        // The configuration spinner stays hidden until VehicleTypeListCallback receives at least
        // one entry.
        vehicleTypeSpinner.setVisibility(View.GONE);
        //设置车牌号码的大小写字母的输入模式
        licenseNumberEdit.setTransformationMethod(new PlateTransformationMethod());
        //get the reference of everything from the intent
        intent = getIntent();
        // Any exception while reading extras or starting the request is only logged, so the mode
        // switch below still runs with whatever was read before the failure.
        try {
            //get data from the intent
            type = intent.getStringExtra("type");
            intentType = intent.getStringExtra("intentType");
            name1 = intent.getStringExtra("name1");
            name2 = intent.getStringExtra("name2");
            name3 = intent.getStringExtra("name3");
            // Defaults to 0 when the extra is absent; in onClick, a zero id together with a null
            // vehicleType_type means no new type was chosen in edit mode.
            id = intent.getIntExtra("id", 0);
            vehicleTypeExtra = intent.getStringExtra("vehicleType_type");
            //check the name of intent and refresh views
            if ("MotorcycleType3Activity".equals(intentType)) {
                vehicleTypeView.setText(name1
                        + " - "
                        + name2
                        + " - "
                        + name3);
                //查询车辆的车型列表
                String url = String.format(ApiUrls.CAR_CONFIG_LIST_URL, id);
                // CAR_CONFIG_LIST_URL must already end in a query string with one placeholder for id,
                // because user and token are appended with '&'.
                url = String.format("%s%s&user=%d&token=%s"
                        , MyApplication.baseUrl, url, PrefsUtil.getInt("user_id"), PrefsUtil.getString("user_token"));
                HttpHelper.getInstance().getWithDialogLogged(url, null, this, new VehicleTypeListCallback());
            } else {
                // The add-mode check in onClick rejects this placeholder text, so the user must
                // pick a type before confirming.
                vehicleTypeView.setText("点击选择车型");
            }
        } catch (Exception e) {
            LogUtil.logError(e.toString());
        }

        // The mode decides the title and which callback handles the province list; a type matching
        // neither case leaves both unset.
        switch (type) {
            //添加车辆信息
            case "add":
                setupAddMode();
                break;
            //编辑车辆信息
            case "compile":
                setupEditMode();
                break;
        }
    }

    /**
     * Add mode only loads provinces; ProvinceListCallback presets the province, and the plate
     * field stays as the user leaves it.
     */
    private void setupAddMode() {
        setMode(modeTitleBar);
        setTitle("添加车辆");

        //查询省份缩写列表
        HttpHelper.getInstance().getWithDialogLogged(MyApplication.buildUserUrl(ApiUrls.provinceAbbrListUrl)
                , null, this, new ProvinceListCallback());
    }

    /**
     * Edit mode reads the stored vehicle's values from the intent, then loads provinces through
     * CompileCarInfoCallback, which also fills the plate field from number.
     */
    private void setupEditMode() {
        setMode(modeTitleBar);
        setTitle("编辑车辆");
        //get data from last page
        carId = intent.getStringExtra("car_id");
        number = intent.getStringExtra("number");
        model = intent.getStringExtra("model");
        carInfoIdCompile = intent.getStringExtra("car_info_id");
        productLine = intent.getStringExtra("product_line");
        //set the car information to the views
        if (!"MotorcycleType3Activity".equals(intentType)) {
            // The stored labels are shown when either value is non-empty, so product line "X" with
            // an empty model shows an empty type label and "X" beneath it.
            if (!"".equals(productLine) || !"".equals(model)) {
                vehicleTypeView.setText(model);
                vehicleType4View.setText(productLine);
                vehicleType4View.setVisibility(View.VISIBLE);
            }
        }

        //查询省份缩写列表
        HttpHelper.getInstance().getWithDialogLogged(MyApplication.buildUserUrl(ApiUrls.provinceAbbrListUrl)
                , null, this, new CompileCarInfoCallback());
    }

    /**
     * Serves both the confirm button and the type label; the current type label, province and
     * plate are read fresh on every click before dispatching on mode and view id.
     */
    @Event({R.id.tv_determine, R.id.tv_vehicleType})
    private void onClick(View view) {
        vehicleTypeText = vehicleTypeView.getText().toString().trim();
        province = provinceSpinner.getText().toString().trim();
        licenseNumber = licenseNumberEdit.getText().toString().trim();
        switch (type) {
            //添加车辆信息
            case "add":
                switch (view.getId()) {
                    //确定添加
                    case R.id.tv_determine:
                        // In add mode the placeholder label set in initData counts as no type
                        // selected, the same as an empty label.
                        if ("".equals(vehicleTypeText) || "点击选择车型".equals(vehicleTypeText)) {
                            showToast("请选择车辆类型!");
                            break;
                        }
                        if ("车型".equals(vehicleTypeText)) {
                            showToast("请选择车辆类型!");
                            break;
                        }
                        if ("".equals(province)) {
                            showToast("请选择车牌号地方简称!");
                            break;
                        }
                        if ("".equals(licenseNumber)) {
                            showToast("请输入车牌号码!");
                            break;
                        } else if (licenseNumber.length() < 6) {
                            showToast("请输入正确位数的车牌!");
                            break;
                        }
                        // The spinner's province abbreviation is then prefixed to the uppercased
                        // plate, so 京 with "a12345" is sent as "京A12345".
                        licenseNumber = licenseNumber.toUpperCase();
                        // car_type and car_info prefer the spinner selection (carType, carInfoId)
                        // and fall back to the vehicleType_type extra and the intent id when no
                        // configuration list was loaded, in which case carType stays empty and
                        // carInfoId stays 0.
                        Map<String, Object> params1 = new HashMap<>();
                        //要添加车辆的车型
                        params1.put("car_type", "".equals(carType) ? vehicleTypeExtra : carType);
                        //要添加车辆的车牌号
                        params1.put("number", province + licenseNumber);
                        //要添加车辆的car_info_id
                        params1.put("car_info", carInfoId == 0 ? String.valueOf(id) : String.valueOf(carInfoId));
                        //要添加车辆是否是默认车辆
                        params1.put("is_default", true);
                        HttpHelper.getInstance().postJsonWithDialog(MyApplication.buildUserUrl(ApiUrls.carAddUrl)
                                , params1, this, new AddVehicleCallback());
                        break;
                    //跳到车型选择界面
                    case R.id.tv_vehicleType:
                        // For add only the mode is passed on; the edit branch below also passes
                        // the plate, vehicle id and model.
                        Intent intent = new Intent();
                        //standing for add a vehicle
                        intent.putExtra("type", "add");
                        openActivityWithIntent(intent, MotorcycleType1Activity.class);
                        break;
                }
                break;
            //编辑车辆信息
            case "compile":
                switch (view.getId()) {
                    //确定修改
                    case R.id.tv_determine:
                        // Unlike add mode, the placeholder label "点击选择车型" is not checked here,
                        // only an empty label or "车型".
                        if ("".equals(vehicleTypeText)) {
                            showToast("请选择车辆类型!");
                            break;
                        }
                        if ("车型".equals(vehicleTypeText)) {
                            showToast("请选择车辆类型!");
                            break;
                        }
                        if ("".equals(province)) {
                            showToast("请选择车牌号地方简称!");
                            break;
                        }
                        if ("".equals(licenseNumber)) {
                            showToast("请输入车牌号码!");
                            break;
                        } else if (licenseNumber.length() < 6) {
                            showToast("请输入正确位数的车牌!");
                            break;
                        }
                        licenseNumber = licenseNumber.toUpperCase();
                        Map<String, Object> params2 = new HashMap<>();
                        //新的车牌号
                        params2.put("number", province + licenseNumber);
                        //要编辑车辆的车辆id
                        params2.put("id", carId);
                        //车型的car_type参数和car_info_id参数
                        if (vehicleTypeExtra == null && id == 0) {
                            // With no type extra and a zero id, no new type was chosen, and empty
                            // strings are sent for both fields.
                            params2.put("car_type", "");
                            params2.put("car_info", "");
                        } else {
                            //车型的car_type参数
                            params2.put("car_type", "".equals(carType) ? vehicleTypeExtra : carType);
                            //车型的car_info_id参数
                            params2.put("car_info", carInfoId == 0 ? String.valueOf(id) : String.valueOf(carInfoId));
                        }
                        HttpHelper.getInstance().postJsonWithDialog(MyApplication.buildUserUrl(ApiUrls.carSaveUrl)
                                , params2, this, new EditVehicleCallback());
                        break;
                    //选择车型
                    case R.id.tv_vehicleType:
                        Intent intent = new Intent();
                        //standing for change a vehicle
                        intent.putExtra("type", "compile");
                        //车牌号、车辆id、车型
                        intent.putExtra("number", number);
                        intent.putExtra("car_id", carId);
                        intent.putExtra("model", model);
                        openActivityWithIntent(intent, MotorcycleType1Activity.class);
                        break;
                }
                break;
        }
    }

    /**
     * 回调函数，编辑车辆信息
     */
    private class EditVehicleCallback implements HttpHelper.ResponseListener {
        @Override
        public void onResult2(String string) {
            String data = "";
            try {
                // A parse failure leaves data empty, so it takes the same path as any reply that
                // is not "{}".
                data = parseResponse(string, String.class);
            } catch (Exception e) {
                LogUtil.logError(e.toString());
            }
            // Success only when the parsed body is exactly "{}". Any other reply is silently
            // ignored, and the typed plate stays.
            if ("{}".equals(data)) {
                // The plate field is cleared, and the screen closes only once the user dismisses
                // the dialog.
                licenseNumberEdit.setText("");
                AlertView mAlertView = new AlertView("修改成功", "修改车辆信息成功!"
                        , null, new String[]{"知道了"}, null
                        , EditOrAddVehiclesActivity.this, AlertView.Style.Alert, null);
                mAlertView.setOnDismissListener(new OnDismissListener() {
                    @Override
                    public void onDismiss(Object o) {
                        finish();
                    }
                });
                mAlertView.show();
            }
        }
    }

    /**
     * 回调函数，添加车辆信息
     */
    private class AddVehicleCallback implements HttpHelper.ResponseListener {
        @Override
        public void onResult2(String string) {
            String data = "";
            try {
                data = parseResponse(string, String.class);
            } catch (Exception e) {
                LogUtil.logError(e.toString());
            }
            // Same success rule as the edit callback: only a parsed body of exactly "{}" clears
            // the plate, shows the dialog and finishes on dismissal; other replies do nothing
            // here.
            if ("{}".equals(data)) {
                licenseNumberEdit.setText("");
                AlertView mAlertView = new AlertView("添加成功", "添加车辆信息成功!"
                        , null, new String[]{"知道了"}, null
                        , EditOrAddVehiclesActivity.this, AlertView.Style.Alert, null);
                mAlertView.setOnDismissListener(new OnDismissListener() {
                    @Override
                    public void onDismiss(Object o) {
                        finish();
                    }
                });
                mAlertView.show();
            }
        }
    }

    /**
     * 回调函数，得到车辆车型信息
     */
    private class VehicleTypeListCallback implements HttpHelper.ResponseListener {
        @Override
        public void onResult2(String string) {
            try {
                // The data part of the reply is parsed into a list; if parsing throws,
                // motorcycleTypes keeps its earlier value, null on first use, and nothing is
                // shown.
                String data = parseDataField(string);
                motorcycleTypes = JSON.parseArray(data, MotorcycleType4Info.class);
            } catch (Exception e) {
                LogUtil.logError(e.toString());
            }
            if (motorcycleTypes != null) {
                if (motorcycleTypes.size() > 0) {
                    productLines = new ArrayList<>();
                    if (motorcycleTypes.size() > 0) {
                        vehicleTypeSpinner.setVisibility(View.VISIBLE);
                        for (MotorcycleType4Info i : motorcycleTypes) {
                            productLines.add(i.getProduct_line());
                        }
                        vehicleTypeSpinner.attachDataSource(productLines);
                        //列表中缺省值的设置
                        carInfoId = motorcycleTypes.get(0).getId();
                        carType = motorcycleTypes.get(0).getCar_type();
                        vehicleTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                            @Override
                            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                //当车型下拉列表条目被选中后，得到相关参数
                                carInfoId = motorcycleTypes.get(position).getId();
                                carType = motorcycleTypes.get(position).getCar_type();
                            }

                            @Override
                            public void onNothingSelected(AdapterView<?> parent) {

                            }
                        });
                    } else {
                        vehicleTypeSpinner.setVisibility(View.GONE);
                    }
                }
            }
        }
    }

    /**
     * 回调函数，得到车辆缩写省份信息
     */
    private class ProvinceListCallback implements HttpHelper.ResponseListener {
        @Override
        public void onResult2(String string) {
            // The names of the parsed entries become the spinner items; if parsing fails, the
            // spinner is left empty.
            List<CarInfo> carInfos = null;
            try {
                String data = parseDataField(string);
                carInfos = JSON.parseArray(data, CarInfo.class);
            } catch (Exception e) {
                LogUtil.logError(e.toString());
            }
            if (carInfos != null) {
                provinceNames = new ArrayList<>();
                for (CarInfo i : carInfos) {
                    provinceNames.add(i.getName());
                }
                provinceSpinner.attachDataSource(provinceNames);
                // Only the shown text is preset, so getText in onClick returns 豫 unless the user
                // picks another province.
                provinceSpinner.setText("豫");
            }
        }
    }

    /**
     * 回调函数，得到车辆缩写省份信息并填入要编辑车辆的车牌号码
     */
    private class CompileCarInfoCallback implements HttpHelper.ResponseListener {

        @Override
        public void onResult2(String string) {
            List<CarInfo> carInfos = null;
            try {
                String data = parseDataField(string);
                carInfos = JSON.parseArray(data, CarInfo.class);
            } catch (Exception e) {
                LogUtil.logError(e.toString());
            }
            // The stored plate's province replaces the default only after the list arrives and the
            // spinner has its items.
            if (carInfos != null) {
                provinceNames = new ArrayList<>();
                for (CarInfo i : carInfos) {
                    provinceNames.add(i.getName());
                }
                provinceSpinner.attachDataSource(provinceNames);
                // 豫 is shown unless the stored plate starts with another province.
                provinceSpinner.setText("豫");
                //设置车牌号码
                if (number != null && !"".equals(number)) {
                    try {
                        // Splits off the province character. For example, "京A12345" shows 京 and
                        // "A12345".
                        provinceSpinner.setText(number.substring(0, 1));
                        String plateText = number.substring(1);
                        licenseNumberEdit.setText(plateText);
                    } catch (Exception e) {
                        LogUtil.logError(e.toString());
                        // If splitting throws, the plate field falls back to "A", and the spinner
                        // keeps whatever it already shows.
                        licenseNumberEdit.setText("A");
                    }
                } else {
                    licenseNumberEdit.setText("A");
                }
            }
        }
    }
}
