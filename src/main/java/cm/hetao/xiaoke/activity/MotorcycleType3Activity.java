/*
 * Last screen of the vehicle model picker. It loads the entries under the id chosen on the second
 * screen. A tap opens EditOrAddVehiclesActivity with the entry's id, all three chosen names, the
 * car type and the flow values, plus the product line in the "compile" flow. It then finishes the
 * existing editing screen, both earlier pickers and itself, so the whole flow leaves the back
 * stack.
 */
package cm.hetao.xiaoke.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import cm.hetao.xiaoke.ApiUrls;
import cm.hetao.xiaoke.MyApplication;
import cm.hetao.xiaoke.R;
import cm.hetao.xiaoke.adapter.MotorcycleTypeTextAdapter;
import cm.hetao.xiaoke.entity.MotorcycleTypeInfo;
import cm.hetao.xiaoke.util.HttpHelper;
import cm.hetao.xiaoke.util.LogUtil;
import cm.hetao.xiaoke.util.PrefsUtil;

import com.alibaba.fastjson.JSON;

import java.util.List;

import me.yokeyword.indexablerv.IndexableAdapter;
import me.yokeyword.indexablerv.IndexableLayout;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_motorcycle_type3)
public class MotorcycleType3Activity extends BaseActivity {

    @ViewInject(R.id.il_motorcucleType)
    private IndexableLayout typeList;

    /**
     * Read with getIntExtra, so the second screen's id must have been put as an int; otherwise 0
     * is requested.
     */
    private Integer typeId=0;
    private String brandName="";
    /**
     * The name chosen on the second screen, passed on as "name2".
     */
    private String seriesName="";

    private String flowType="";
    private String number="";
    private String carId="";
    private String model="";


    ///////////////////////////////////////////////////////////////////////////
    // 方法
    ///////////////////////////////////////////////////////////////////////////

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
        loadTypes();
    }

    /**
     * 初始化对象
     */
    private void init() {
        setTitle("车型选择");
        setMode(modeTitleBar);
        // 初始化
        Intent intent=getIntent();
        // The same keys as the second screen reads, filled by MotorcycleType2Activity's click
        // handler.
        typeId=intent.getIntExtra("id",0);
        brandName=intent.getStringExtra("name1");
        seriesName=intent.getStringExtra("name2");
        flowType=intent.getStringExtra("type");
        if("compile".equals(flowType)){
            number=intent.getStringExtra("number");
            carId=intent.getStringExtra("car_id");
            model=intent.getStringExtra("model");
        }
        typeList=findViewById(R.id.il_motorcucleType);
    }

    /**
     * 获取摩托车类别列表
     */
    private void loadTypes() {
        // The second screen's id fills the format slot, giving the entries under that choice.
        String url= String.format(ApiUrls.CAR_CONFIG_LIST_URL,typeId);
        url= String.format("%s%s&user=%d&token=%s",MyApplication.baseUrl,
                url,
                PrefsUtil.getInt("user_id"),
                PrefsUtil.getString("user_token"));
        HttpHelper.getInstance().getWithDialogLogged(url,null,this,new TypeListCallback());
    }

    ///////////////////////////////////////////////////////////////////////////
    // 帮助类
    ///////////////////////////////////////////////////////////////////////////

    private class TypeListCallback implements HttpHelper.ResponseListener{

        /**
         * Kept on the callback so the click listener can index into the parsed list by
         * originalPosition.
         */
        List<MotorcycleTypeInfo> items=null;

        @Override
        public void onResult2(String result) {
            try {
                String data=parseDataField(result);
                items=JSON.parseArray(data, MotorcycleTypeInfo.class);
            }catch (Exception e){
                LogUtil.logError(e.toString());
            }
            // An empty or failed result leaves the list without an adapter, so no choice can
            // finish the flow.
            if (items!=null&&items.size()>0){
                MotorcycleTypeTextAdapter adapter=new MotorcycleTypeTextAdapter(MotorcycleType3Activity.this);
                typeList.setAdapter(adapter);
                adapter.setDatas(items);

                adapter.setOnItemContentClickListener(new IndexableAdapter.OnItemContentClickListener() {
                    @Override
                    public void onItemClick(View v, int originalPosition, int currentPosition, Object entity) {
                        onTypeSelected(v,originalPosition,currentPosition, (MotorcycleTypeInfo) entity);

                    }

                    public void onTypeSelected(View v, int originalPosition, int currentPosition, MotorcycleTypeInfo entity) {
                        Intent intent = new Intent();
                        // Tells the receiving activity that it was opened from this picker.
                        intent.putExtra("intentType","MotorcycleType3Activity");
                        intent.putExtra("type",flowType);
                        intent.putExtra("id",items.get(originalPosition).getId());
                        intent.putExtra("name1",brandName);
                        intent.putExtra("name2",seriesName);
                        intent.putExtra("name3",items.get(originalPosition).getContent());
                        // The chosen entry's car type is sent as "vehicleType_type" in every flow.
                        intent.putExtra("vehicleType_type",items.get(originalPosition).getCar_type());
                        if("compile".equals(flowType)){
                            intent.putExtra("number",number);
                            intent.putExtra("car_id",carId);
                            intent.putExtra("model",model);
                            // The product line is added only in the "compile" flow, next to the
                            // carried-over number, car id and model.
                            intent.putExtra("product_line",items.get(originalPosition).getProduct_line());
                        }
                        openActivityWithIntent(intent,EditOrAddVehiclesActivity.class);

                        // The launch above takes effect only after this click handler returns, so
                        // these calls act on the instances already in place, not on the screen
                        // just started. Each static instance must be set when this runs, or a
                        // NullPointerException stops the remaining finish calls.
                        EditOrAddVehiclesActivity.instance.finish();
                        MotorcycleType1Activity.instance.finish();
                        MotorcycleType2Activity.instance.finish();
                        // Finishing this screen last removes every picker screen, so Back from the
                        // new editing screen skips the whole flow.
                        finish();
                    }
                });
            }
        }
    }
}
