/*
 * Opens a three-screen vehicle model picker. It loads the top-level list of entries and shows it
 * in an indexable list. It reads the flow type from the intent and, in the "compile" flow, also
 * the number, car id and model. When an entry is tapped, these values are passed unchanged to the
 * second screen along with that entry's id and content. The static instance lets the third screen
 * finish this one once a choice is made.
 */
package cm.hetao.xiaoke.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import cm.hetao.xiaoke.ApiUrls;
import cm.hetao.xiaoke.MyApplication;
import cm.hetao.xiaoke.R;
import cm.hetao.xiaoke.adapter.MotorcycleTypeAdapter;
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

@ContentView(R.layout.activity_motorcycle_type1)
public class MotorcycleType1Activity extends BaseActivity {

    @ViewInject(R.id.il_motorcucleType)
    private IndexableLayout typeList;

    private String flowType="";
    private String number="";
    private String carId="";
    private String model="";

    /**
     * Set to this activity in init; MotorcycleType3Activity calls finish on it when the choice is
     * complete.
     */
    public static MotorcycleType1Activity instance;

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
        // Drives every later check: only the exact string "compile" makes this and the next
        // screens carry number, car id and model.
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
        // The format slot is filled with -1 here, while the next screens fill it with the id of
        // the entry chosen before.
        String url= String.format(ApiUrls.CAR_CONFIG_LIST_URL,-1);
        // Joins baseUrl with the formatted path, then adds the stored user id as an integer (%d)
        // and the token as "user" and "token" parameters.
        url= String.format("%s%s&user=%d&token=%s", MyApplication.baseUrl,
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
         * Kept on the callback so the click listener can look up the tapped entry after the
         * response has been handled.
         */
        List<MotorcycleTypeInfo> items=null;

        @Override
        public void onResult2(String result) {
            try {
                // A failure in extracting the data field or parsing the array is logged and leaves
                // items null.
                String data=parseDataField(result);
                items=JSON.parseArray(data, MotorcycleTypeInfo.class);
            }catch (Exception e){
                LogUtil.logError(e.toString());
            }
            // A null or empty result sets no adapter, so the list stays blank and nothing can be
            // tapped.
            if (items!=null&&items.size()>0){
                MotorcycleTypeAdapter adapter=new MotorcycleTypeAdapter(MotorcycleType1Activity.this);
                typeList.setAdapter(adapter);
                adapter.setDatas(items);

                adapter.setOnItemContentClickListener(new IndexableAdapter.OnItemContentClickListener() {
                    @Override
                    public void onItemClick(View v, int originalPosition, int currentPosition, Object entity) {
                        onTypeSelected(v,originalPosition,currentPosition, (MotorcycleTypeInfo) entity);

                    }

                    // The entry is taken from items by originalPosition, its index in the list
                    // handed to setDatas; the entity argument is not read.
                    public void onTypeSelected(View v, int originalPosition, int currentPosition, MotorcycleTypeInfo entity) {
                        Intent intent = new Intent();
                        intent.putExtra("id",items.get(originalPosition).getId());
                        intent.putExtra("name1",items.get(originalPosition).getContent());
                        // The flow type is always forwarded, so the next screen can make the same
                        // "compile" check.
                        intent.putExtra("type",flowType);
                        if("compile".equals(flowType)){
                            intent.putExtra("number",number);
                            intent.putExtra("car_id",carId);
                            intent.putExtra("model",model);
                        }
                        openActivityWithIntent(intent,MotorcycleType2Activity.class);
                    }
                });
            }
        }
    }
}
