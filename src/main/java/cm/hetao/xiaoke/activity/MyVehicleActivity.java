/*
 * Lists the user's vehicles and lets each one be picked, set as default, edited, deleted or added.
 * Every onResume reloads the list from the server. VehicleListCallback then builds a new adapter
 * and attaches the click, default, edit and delete listeners to it, so each reload replaces the
 * earlier adapter. Picking a vehicle writes its details into the launching intent and returns that
 * intent with RESULT_OK; the "type" and "car_type" extras read in initViews decide how the adapter
 * is built and which vehicles may be picked. Setting a default or deleting reloads the list
 * through the same callback once the server answers with "{}".
 */
package cm.hetao.xiaoke.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.widget.CheckBox;

import cm.hetao.xiaoke.ApiUrls;
import cm.hetao.xiaoke.MyApplication;
import cm.hetao.xiaoke.R;
import cm.hetao.xiaoke.adapter.VehicleAdapter2;
import cm.hetao.xiaoke.adapter.VehicleAdapter2.CarClickListener;
import cm.hetao.xiaoke.adapter.VehicleAdapter2.CarDeleteListener;
import cm.hetao.xiaoke.adapter.VehicleAdapter2.CarEditListener;
import cm.hetao.xiaoke.adapter.VehicleAdapter2.DefaultCheckListener;
import cm.hetao.xiaoke.entity.CarInfo;
import cm.hetao.xiaoke.util.HttpHelper;
import cm.hetao.xiaoke.util.HttpHelper.ResponseListener;
import cm.hetao.xiaoke.util.LogUtil;

import com.alibaba.fastjson.JSON;
import com.bigkoo.alertview.AlertView;
import com.bigkoo.alertview.OnItemClickListener;
import com.jcodecraeer.xrecyclerview.XRecyclerView;

import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_my_vehicle)
public class MyVehicleActivity extends BaseActivity{
	
	@ViewInject(R.id.xrv_vehiclelist)
	private XRecyclerView vehicleList;
	
	/**
	 * Last list parsed from the server; VehicleListCallback fills it and EditVehicleListener reads
	 * plate numbers from it by position.
	 */
	private List<CarInfo> vehicles = null;
	private VehicleAdapter2 vehicleAdapter;
	
	/**
	 * Both values come from the launching intent and either may be null; then "order".equals(type)
	 * is false and neither carType check in the pick handler matches.
	 */
	private String type = "";
	private String carType = "";
	/**
	 * Kept so the pick handler can add its extras to the same intent this activity was started
	 * with and hand it back through setResult.
	 */
	private Intent intent = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initViews();
	}
	
	@Override
	protected void onResume() {
		// Reloading here means that coming back from the add or edit screen shows the changed
		// list.
		loadVehicles();
		super.onResume();
	}
	

	private void initViews() {
		intent = getIntent();
		type = intent.getStringExtra("type");
		carType = intent.getStringExtra("car_type");
		setMode(modeMoreButton);
		setTitle("车辆");
		setMoreImage(R.drawable.ico_top_jia);
		setMoreListener(new MoreClickListener() {
			
			@Override
			public void onMoreClick() {
				Intent intent = new Intent();
				intent.putExtra("type", "add");
				openActivityWithIntent(intent, EditOrAddVehiclesActivity.class);
			}
		});
	}

	private void loadVehicles() {
		initXRecyclerViewLinear(vehicleList);
		// disable the default loadMore
		vehicleList.setLoadingMoreEnabled(false);
		// Passing this activity as the context goes with a loading dialog, unlike the default-car
		// reload further down, which passes null.
		HttpHelper.getInstance().getWithDialogLogged(MyApplication.buildUserUrl(ApiUrls.carListUrl), 
				null, this, new VehicleListCallback());
		vehicleList.setLoadingListener(new XRecyclerView.LoadingListener() {
			@Override
			public void onRefresh() {
				HttpHelper.getInstance().getWithDialogLogged(MyApplication.buildUserUrl(ApiUrls.carListUrl), 
						null, MyVehicleActivity.this, new VehicleListCallback());
				// Ends the pull-to-refresh indicator as soon as the request is sent; the list
				// itself is replaced later in VehicleListCallback.
				vehicleList.refreshComplete();
			}
			@Override
			public void onLoadMore() {
				
			}
		});
		
	}
	
	
	
	private class VehicleListCallback implements ResponseListener {
		@Override
		public void onResult2(String response) {
			 // If parsing throws, the error is only logged and vehicles keeps whatever it held
			 // before, so an earlier list can be shown again.
			 try {
				String vehicleStr = parseDataField(response);
				vehicles = JSON.parseArray(vehicleStr, CarInfo.class);
			} catch (Exception e) {
				LogUtil.logError(e.toString());
			}
			// A null or empty list falls through to the add-vehicle prompt instead of building an
			// adapter.
			if(vehicles != null && vehicles.size() > 0) {
				vehicleAdapter = new VehicleAdapter2(vehicles, 
						MyVehicleActivity.this, "order".equals(type));
				vehicleList.setAdapter(vehicleAdapter);
				vehicleAdapter.setClickListener(new CarClickListener() {
					@Override
					public void onCarClick(Integer position, String carId, String carNumber,
							String typeCode, String typeText, String model,String productLine , 
							String carBranId, String carBranName) {
						// With carType "小" a vehicle whose typeText is "大车" is refused, and with
						// "大" a "小车" is refused; any other carType, null included, lets every
						// vehicle through. Example: carType "小" with typeText "小车" passes both
						// checks and the vehicle is returned.
						if("小".equals(carType)) {
							if("大车".equals(typeText)) {
								new AlertView("错误提示", "所选车辆与服务类型不匹配", 
										null, new String[]{"知道了"}, null, MyVehicleActivity.this,
										AlertView.Style.Alert, null).show();
								return;
							}
						}else if("大".equals(carType)) {
							if("小车".equals(typeText)) {
								new AlertView("错误提示", "所选车辆与服务类型不匹配", 
										null, new String[]{"知道了"}, null, MyVehicleActivity.this,
										AlertView.Style.Alert, null).show();
								return;
							}
						}
						// typeCode goes back under "car_type", the same key this screen read its
						// own filter from.
						intent.putExtra("car_id", carId);
						intent.putExtra("car_number", carNumber);
						intent.putExtra("car_type", typeCode);
						intent.putExtra("type_text", typeText);
						intent.putExtra("is_first", true);
						intent.putExtra("model", model);
						setResult(RESULT_OK, intent);
						finish();
					}
				});
				vehicleAdapter.setDefaultListener(new SetDefaultVehicleListener());
				vehicleAdapter.setEditListener(new EditVehicleListener());
				vehicleAdapter.setDeleteListener(new DeleteVehicleListener());
				
			}else {
				new AlertView("温馨提示", "现在还没有车辆，是否去添加?", 
						"取消", null, new String[]{"确定"}, MyVehicleActivity.this, AlertView.Style.Alert, 
						new OnItemClickListener() {
							@Override
							public void onItemClick(Object o, int position) {
								// Only the first button of the others array, "确定", opens the add
								// screen; the cancel button does nothing here.
								if(position == 0){
									Intent intent = new Intent();
									intent.putExtra("type", "add");
									openActivityWithIntent(intent, EditOrAddVehiclesActivity.class);
								}
							}
						}).show();
			}
		}
	}
	
	
	private class SetDefaultVehicleListener implements DefaultCheckListener {

		@SuppressLint("DefaultLocale")
		@Override
		public void onDefaultChecked(int position, String carId, final CheckBox checkBox) {
			
			String url = MyApplication.buildUserUrl(ApiUrls.defaultCarUrl);
			// The car id is added to the user URL as an extra &car_id= parameter.
			url = url + String.format("&car_id=%s", carId);
			HttpHelper.getInstance().getWithDialogLogged(url, null, MyVehicleActivity.this, 
					new ResponseListener() {
						@Override
						public void onResult2(String response) {
							// Starts empty so that a failed parse never equals "{}" and no success
							// is shown.
							String result = "";
							try {
								 result = parseResponse(response, String.class);
							} catch (Exception e) {
								LogUtil.logError(e.toString());
							}
							// Only a response that parses to exactly "{}" counts as success; any
							// other value leaves the checkbox and the list untouched.
							if("{}".equals(result)) {
								new AlertView("设置成功", "已成功将该车辆设为默认车辆!", null, 
										new String[]{"知道了"}, null , MyVehicleActivity.this, AlertView.Style.Alert, null).show();
								checkBox.setChecked(true);
								// The list is reloaded so the new default shows. It passes no context,
								// so no loading dialog is shown.
								HttpHelper.getInstance().getWithDialogLogged(MyApplication.buildUserUrl(ApiUrls.carListUrl), null, null, new VehicleListCallback());
							}
						}
					});
		}
	}
	
	
	
	
	
	private class EditVehicleListener implements CarEditListener {

		@Override
		public void onCarEdit(int position, String carId, String carInfoId,
				String productLine, String model) {
			// Guards against a click before any list was loaded, a position of -1 and an empty car
			// id; a null carId still passes this check.
			if(vehicles != null && position != -1 && !"".equals(carId)) {
				Intent intent = new Intent();
				// Sent as "compile", where the add paths send "add".
				intent.putExtra("type", "compile");
				// The plate number is read from the shared list by position, so position must
				// index the list the adapter was built from.
				intent.putExtra("number", vehicles.get(position).getPlate_number());
				intent.putExtra("car_id", carId);
				intent.putExtra("car_info_id", carInfoId);
				intent.putExtra("product_line", productLine);
				intent.putExtra("model", model);
				openActivityWithIntent(intent, EditOrAddVehiclesActivity.class);
			}else {
				LogUtil.logError("数据未获取成功!");
			}
		}
	}

	
	
	private class DeleteVehicleListener implements CarDeleteListener {

		@SuppressLint("DefaultLocale")
		@Override
		public void onCarDelete(int position, String carId) {
			
			String url = MyApplication.buildUserUrl(ApiUrls.carDeleteUrl);
			// The vehicle id is added as an &id= parameter.
			url = url + String.format("&id=%s", carId);
			HttpHelper.getInstance().getWithDialogLogged(url, null, MyVehicleActivity.this, 
					new ResponseListener() {
						@Override
						public void onResult2(String response) {
							String result = "";
							try {
								 result = parseResponse(response, String.class);
							} catch (Exception e) {
								LogUtil.logError(e.toString());
							}
							
							// On "{}" the list is reloaded with a loading dialog and a success
							// alert is shown; any other result does nothing.
							if("{}".equals(result)) {
								HttpHelper.getInstance().getWithDialogLogged(MyApplication.buildUserUrl(ApiUrls.carListUrl), 
										null, MyVehicleActivity.this, new VehicleListCallback());
								new AlertView("删除成功", "已成功删除该车辆信息!", 
										null, new String[]{"知道了"}, null, MyVehicleActivity.this,
										AlertView.Style.Alert, null).show();
							}
						}
					});
		}
	}


	
	

	
	
	
}
