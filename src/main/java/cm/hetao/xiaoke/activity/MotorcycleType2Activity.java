/*
 * Second screen of the vehicle model picker. It receives the id and name chosen on the first
 * screen, loads the entries under that id and lists them. A tap forwards the entry's id, the
 * earlier name plus the entry's own name, and the flow values to the third screen. In the
 * "compile" flow, number, car id and model are passed through unchanged. The static instance lets
 * the third screen finish this one.
 */
package cm.hetao.xiaoke.activity;

import android.annotation.SuppressLint;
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

@ContentView(R.layout.activity_motorcycle_type2)
public class MotorcycleType2Activity extends BaseActivity {

    @ViewInject(R.id.il_motorcucleType)
    private IndexableLayout typeList;

    /**
     * Read with getIntExtra, so the id must have been put as an int; otherwise the default 0 is
     * used and sent in the request.
     */
    private Integer typeId=0;
    /**
     * The name picked on the first screen; it is only passed on as "name1", never shown here.
     */
    private String brandName="";

    private String flowType="";
    private String number="";
    private String carId="";
    private String model="";

    /**
     * Holds this activity after init; MotorcycleType3Activity reads it to finish this screen.
     */
    @SuppressLint("StaticFieldLeak")
    public static MotorcycleType2Activity instance;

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
        instance=this;
        Intent intent=getIntent();
        typeId=intent.getIntExtra("id",0);
        brandName=intent.getStringExtra("name1");
        flowType=intent.getStringExtra("type");
        if("compile".equals(flowType)){
            number=intent.getStringExtra("number");
            carId=intent.getStringExtra("car_id");
            model=intent.getStringExtra("model");
        }
        // Looks up the same view id that the annotation above injects.
        typeList=findViewById(R.id.il_motorcucleType);
    }

    /**
     * 获取摩托车类别列表
     */
    private void loadTypes() {
        // The id chosen on the first screen fills the format slot, so the response lists the
        // entries under that choice.
        String url= String.format(ApiUrls.CAR_CONFIG_LIST_URL,typeId);
        // Adds the stored user id as an integer and the token to the request URL, as the first
        // screen does.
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
         * Kept on the callback so the click listener can index into the parsed list.
         */
        List<MotorcycleTypeInfo> items=null;

        @Override
        public void onResult2(String result) {
            try {
                // A failure in extracting or parsing the data is logged and leaves items null.
                String data=parseDataField(result);
                items=JSON.parseArray(data, MotorcycleTypeInfo.class);
            }catch (Exception e){
                LogUtil.logError(e.toString());
            }
            // An empty or failed result leaves the list without an adapter.
            if (items!=null&&items.size()>0){
                MotorcycleTypeTextAdapter adapter=new MotorcycleTypeTextAdapter(MotorcycleType2Activity.this);
                typeList.setAdapter(adapter);
                adapter.setDatas(items);

                adapter.setOnItemContentClickListener(new IndexableAdapter.OnItemContentClickListener() {
                    @Override
                    public void onItemClick(View v, int originalPosition, int currentPosition, Object entity) {
                        onTypeSelected(v,originalPosition,currentPosition, (MotorcycleTypeInfo) entity);

                    }

                    // The entry is looked up by originalPosition, its index in the list given to
                    // setDatas.
                    public void onTypeSelected(View v, int originalPosition, int currentPosition, MotorcycleTypeInfo entity) {
                        Intent intent = new Intent();
                        // The tapped entry's id becomes the next request's id, while "name1"
                        // carries the first screen's name through unchanged.
                        intent.putExtra("id",items.get(originalPosition).getId());
                        intent.putExtra("name1",brandName);
                        intent.putExtra("name2",items.get(originalPosition).getContent());
                        intent.putExtra("type",flowType);
                        if("compile".equals(flowType)){
                            intent.putExtra("number",number);
                            intent.putExtra("car_id",carId);
                            intent.putExtra("model",model);
                        }
                        openActivityWithIntent(intent,MotorcycleType3Activity.class);
                    }
                });
            }
        }

    }
}
