/*
 * Shows nearby shops fetched from the server and lets the user filter them by service type and
 * sort them by price or distance. Each request, whether from startup, the spinner or a sort header
 * click, posts the current coordinates, rank field, rank mode and service type to the same
 * near-list endpoint. Every response is handled by NearShopCallback, which rebuilds the list
 * adapter. The fields rankField, rankMode, serviceType and sortState carry the last chosen filter
 * and sort from one request to the next, and sortState is shared by both sort headers.
 */
package cm.hetao.xiaoke.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cm.hetao.xiaoke.ApiUrls;
import cm.hetao.xiaoke.MyApplication;
import cm.hetao.xiaoke.R;
import cm.hetao.xiaoke.adapter.NearShopAdapter;
import cm.hetao.xiaoke.entity.NearShopInfo;
import cm.hetao.xiaoke.util.HttpHelper;
import cm.hetao.xiaoke.util.LogUtil;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.angmarch.views.NiceSpinner;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
* 描述: 附近店铺列表，可按服务类型筛选，按价格、距离排序
*/

@ContentView(R.layout.activity_shop_list)
public class ShopListActivity extends BaseActivity {
    @ViewInject(R.id.rl_sort_price)
    private RelativeLayout sortPriceLayout;
    @ViewInject(R.id.rl_sort_distance)
    private RelativeLayout sortDistanceLayout;
    @ViewInject(R.id.tv_sort_price)
    private TextView sortPriceText;
    @ViewInject(R.id.tv_sort_distance)
    private TextView sortDistanceText;
    @ViewInject(R.id.ns_vehicleType)
    private NiceSpinner vehicleTypeSpinner;
    @ViewInject(R.id.iv_sort_price)
    private ImageView sortPriceIcon;
    @ViewInject(R.id.iv_sort_distance)
    private ImageView sortDistanceIcon;
    @ViewInject(R.id.rv_nearby)
    private RecyclerView nearbyRecycler;
    @ViewInject(R.id.tv_not_shop)
    private TextView emptyText;

    /**
     * Holds the last successfully parsed response. The list item click listener reads this field
     * when a row is tapped.
     */
    private List<NearShopInfo> shops = null;
    /**
     * This single toggle state is shared by the price and distance headers. Switching columns
     * therefore continues from whatever state the other column left behind.
     */
    private Integer sortState = 3; // 排序状态，1降序，2升序，3未排序
    private String rankField = ""; // 排序字段，price价格，distance距离
    private String rankMode = ""; // 排序方式，ASC升序，DESC降序
    /**
     * Holds the spinner position as a string: "0" for 全部, "1" for 清洁 and "2" for 美容.
     */
    private String serviceType = "0"; // 分类ID，默认0

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // initView must run before loadNearbyShops, because the spinner listener and header
        // styling depend on the injected views being set up first.
        initView();
        loadNearbyShops();
    }

    // 初始化界面
    private void initView() {
        setMode(modeTitleBar);
        setTitle("店铺列表");

        List<String> dataset = new ArrayList<>();
        dataset.add("全部");
        dataset.add("清洁");
        dataset.add("美容");
        // The order of these three entries sets the position numbers that are later sent as
        // service_type.
        vehicleTypeSpinner.attachDataSource(dataset);

        // Marks price as the active sort, to match the price ascending request made by
        // loadNearbyShops. sortState is left at 3, so the first price click still goes to
        // descending.
        sortPriceLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.textColor_title));
        sortPriceIcon.setImageResource(R.drawable.xk_paixu_hl);
        sortDistanceIcon.setImageResource(R.drawable.xk_paixu_hl);
        sortPriceText.setTextColor(ContextCompat.getColor(this, R.color.white));

        vehicleTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                // Only the service type changes here. The request keeps whatever rank field and
                // mode the last sort click or the initial load left.
                serviceType = String.valueOf(position);

                Map<String, String> postMap = new HashMap<>();
                postMap.put("lat", String.valueOf(MyApplication.getLatitude()));
                postMap.put("lng", String.valueOf(MyApplication.getLongitude()));
                postMap.put("rank_field", rankField);
                postMap.put("rank_mode", rankMode);
                postMap.put("service_type", serviceType);

                // 查找附近店铺
                HttpHelper.getInstance().postJsonWithDialog(MyApplication.buildUserUrl(ApiUrls.nearListUrl), postMap, ShopListActivity.this, new NearShopCallback());
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    // 异步获取附近店铺列表，需考虑服务类型和排序
    private void loadNearbyShops() {
        // The RecyclerView's layout is set before the first request, so a response arriving later
        // has a configured list to fill.
        initRecyclerViewLinear(nearbyRecycler);

        Map<String, String> postMap = new HashMap<>();
        postMap.put("lat", String.valueOf(MyApplication.getLatitude()));
        postMap.put("lng", String.valueOf(MyApplication.getLongitude()));
        // The initial load sorts by price ascending. These values are also stored in the fields so
        // that later spinner changes keep this sort.
        rankField = "price";
        rankMode = "ASC";
        postMap.put("rank_field", rankField);
        postMap.put("rank_mode", rankMode);
        postMap.put("service_type", serviceType);

        // 查找附近店铺
        HttpHelper.getInstance().postJsonWithDialog(MyApplication.buildUserUrl(ApiUrls.nearListUrl), postMap, this, new NearShopCallback());
    }

    // 点击事件响应，处理距离、价格排序
    @Event({R.id.rl_sort_price, R.id.rl_sort_distance})
    private void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_sort_price:
                // Both headers are cleared back to white and black first, then only the clicked
                // one is highlighted.
                resetSortViews();

                sortPriceLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.textColor_title));
                sortPriceText.setTextColor(ContextCompat.getColor(this, R.color.white));

                Map<String, String> priceMap = new HashMap<>();
                priceMap.put("lat", String.valueOf(MyApplication.getLatitude()));
                priceMap.put("lng", String.valueOf(MyApplication.getLongitude()));
                rankField = "price";
                priceMap.put("rank_field", rankField);

                // Trace for price clicks. Starting at state 3, the first click sends DESC and sets
                // state 1. The next click sends ASC and sets state 2, and the one after sends DESC
                // again. Because sortState is shared, a price click that follows a distance click
                // set to ASC (state 2) begins with DESC.
                switch (sortState) {
                    case 1:
                        sortPriceIcon.setImageResource(R.drawable.xk_paixu_hl);
                        rankMode = "ASC";
                        priceMap.put("rank_mode", rankMode);
                        sortState = 2;
                        break;
                    case 2:
                        sortPriceIcon.setImageResource(R.drawable.xk_paixu_lh);
                        rankMode = "DESC";
                        priceMap.put("rank_mode", rankMode);
                        sortState = 1;
                        break;
                    case 3:
                        sortPriceIcon.setImageResource(R.drawable.xk_paixu_lh);
                        rankMode = "DESC";
                        priceMap.put("rank_mode", rankMode);
                        sortState = 1;
                        break;
                }

                priceMap.put("service_type", serviceType);

                HttpHelper.getInstance().postJsonWithDialog(MyApplication.buildUserUrl(ApiUrls.nearListUrl), priceMap, this, new NearShopCallback());

                break;

            case R.id.rl_sort_distance:
                resetSortViews();

                sortDistanceLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.textColor_title));
                sortDistanceText.setTextColor(ContextCompat.getColor(this, R.color.white));

                Map<String, String> distanceMap = new HashMap<>();
                distanceMap.put("lat", String.valueOf(MyApplication.getLatitude()));
                distanceMap.put("lng", String.valueOf(MyApplication.getLongitude()));
                rankField = "distance";
                distanceMap.put("rank_field", rankField);

                // Trace for distance clicks. From state 3 the first click sends ASC and sets state
                // 2, which is the opposite of price's first click. From there clicks alternate
                // DESC (state 1) and ASC (state 2).
                switch (sortState) {
                    case 1:
                        sortDistanceIcon.setImageResource(R.drawable.xk_paixu_hl);
                        rankMode = "ASC";
                        distanceMap.put("rank_mode", rankMode);
                        sortState = 2;
                        break;
                    case 2:
                        sortDistanceIcon.setImageResource(R.drawable.xk_paixu_lh);
                        rankMode = "DESC";
                        distanceMap.put("rank_mode", rankMode);
                        sortState = 1;
                        break;
                    case 3:
                        sortDistanceIcon.setImageResource(R.drawable.xk_paixu_hl);
                        rankMode = "ASC";
                        distanceMap.put("rank_mode", rankMode);
                        sortState = 2;
                        break;
                }

                distanceMap.put("service_type", serviceType);

                HttpHelper.getInstance().postJsonWithDialog(MyApplication.buildUserUrl(ApiUrls.nearListUrl), distanceMap, this, new NearShopCallback());

                break;
        }
    }

    // 获取附近店铺列表的回调
    private class NearShopCallback implements HttpHelper.ResponseListener {
        @Override
        public void onResult2(String result) {
            // If parsing throws, shops keeps the list from the previous response, so the screen
            // falls back to the last successful results instead of clearing.
            try {
                String data = parseDataField(result);
                shops = JSON.parseArray(data, NearShopInfo.class);
            } catch (Exception e) {
                LogUtil.logError(e.toString());
            }

            // An empty result or a null list shows the empty-state text. An adapter is still
            // installed, with a click listener that does nothing, so any old rows are replaced.
            if (shops != null && shops.size() > 0) {
                emptyText.setVisibility(View.GONE);
                final NearShopAdapter nearbyAdapter = new NearShopAdapter(shops, ShopListActivity.this);
                nearbyRecycler.setAdapter(nearbyAdapter);

                nearbyAdapter.setListener(new NearShopAdapter.NearShopClickListener() {
                    @Override
                    public void onItemClick(int position) {
                        Intent intent = new Intent();
                        // Reads the shops field when the row is tapped, not when the adapter is
                        // built, so a newer response changes which shop a position points to.
                        intent.putExtra("id", shops.get(position).getShop_id());
                        intent.putExtra("shop_service_id", shops.get(position).getShop_service_id());
                        openActivityWithIntent(intent, ShopDetailActivity.class);
                    }
                });
            } else {
                emptyText.setVisibility(View.VISIBLE);
                final NearShopAdapter nearbyAdapter = new NearShopAdapter(shops, ShopListActivity.this);
                nearbyRecycler.setAdapter(nearbyAdapter);
                nearbyAdapter.setListener(new NearShopAdapter.NearShopClickListener() {
                    @Override
                    public void onItemClick(int position) {
                    }
                });
            }
        }
    }

    // 初始化排序按钮状态
    private void resetSortViews() {
        sortDistanceLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.white));
        sortPriceLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.white));

        sortPriceText.setTextColor(ContextCompat.getColor(this, R.color.black));
        sortDistanceText.setTextColor(ContextCompat.getColor(this, R.color.black));
    }
}
