/*
 * Shows one shop's detail page: a 16:9 image banner, name, address, rating and two lists of its
 * services. initView reads the shop id from the intent and sizes the banner to the screen width.
 * loadShopDetail then makes a logged GET whose response is handled by ShopDetailCallback. The
 * callback fills the views and stores phone, name, id and coordinates in fields, which the click
 * handler later uses for dialling and the map screen. Until the response arrives those fields stay
 * empty, so the dial and map actions show a toast instead.
 */
package cm.hetao.xiaoke.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cm.hetao.xiaoke.ApiUrls;
import cm.hetao.xiaoke.MyApplication;
import cm.hetao.xiaoke.R;
import cm.hetao.xiaoke.adapter.ServiceAdapter;
import cm.hetao.xiaoke.adapter.ServiceAdapter2;
import cm.hetao.xiaoke.entity.ServiceInfo;
import cm.hetao.xiaoke.entity.ShopInfo;
import cm.hetao.xiaoke.util.HttpHelper;
import cm.hetao.xiaoke.util.LogUtil;

import com.alibaba.fastjson.JSON;
import com.bigkoo.convenientbanner.ConvenientBanner;
import com.bigkoo.convenientbanner.holder.CBViewHolderCreator;
import com.bigkoo.convenientbanner.holder.Holder;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
* 描述: 店铺展示，店铺基本信息和店铺所有服务列表
*/

@ContentView(R.layout.activity_show_shop)
public class ShowShopActivity extends BaseActivity {

    @ViewInject(R.id.rv_shopservice)
    private RecyclerView shopServiceRecycler;
    @ViewInject(R.id.rv_service)
    private RecyclerView serviceRecycler;
    @ViewInject(R.id.ban_shopImage)
    private ConvenientBanner banner;
    @ViewInject(R.id.tv_shop_name)
    private TextView shopNameText;
    @ViewInject(R.id.rl_title)
    private RelativeLayout titleLayout;
    @ViewInject(R.id.tv_location)
    private TextView locationText;
    @ViewInject(R.id.tv_image)
    private TextView imageCountText;
    @ViewInject(R.id.tv_service_number)
    private TextView serviceCountText;
    @ViewInject(R.id.rb_score)
    private RatingBar scoreBar;
    @ViewInject(R.id.rl_view)
    private RelativeLayout bannerLayout;

    /**
     * Ids, phone and coordinates start as empty strings. The click handler treats an empty string
     * as "not loaded yet".
     */
    private String shopId = "";
    private String shopPhone = "";
    private String shopName = "";
    private String shopDetailId = "";
    private String shopLat = "";
    private String shopLng = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setMode(modeTitleBar);
        setTitle("店铺介绍");

        initView();
        loadShopDetail();
    }

    // 初始化界面
    private void initView() {
        titleLayout.setBackgroundResource(R.color.translucent_black_60);
        // The shop id comes from the "id" intent extra and is put into the detail URL by
        // loadShopDetail.
        shopId = getIntent().getStringExtra("id");

        // 根据屏幕宽度动态调整焦点图的高度
        WindowManager wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
        int screenWidth = 0;
        if (wm != null) {
            screenWidth = wm.getDefaultDisplay().getWidth();
        }
        LinearLayout.LayoutParams headParams = (LinearLayout.LayoutParams) bannerLayout.getLayoutParams();
        headParams.width = screenWidth;
        // Integer division runs before the multiplication. For example, width 1080 gives 1080 / 16
        // = 67, and 67 * 9 = 603 rather than 607. If the WindowManager is missing, width stays 0
        // and the banner collapses to zero size.
        headParams.height = screenWidth / 16 * 9;
        bannerLayout.setLayoutParams(headParams);
    }

    @Override
    public void onResume() {
        //开始自动翻页
        banner.startTurning(3000);
        super.onResume();
    }

    @Override
    public void onPause() {
        //停止翻页
        super.onPause();
        banner.stopTurning();
    }

    // 点击事件响应，如打电话，分享
    @Event({R.id.iv_share, R.id.iv_phone, R.id.iv_back, R.id.rl_phone})
    private void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.iv_phone:
                // Dialling needs the phone number from the detail response. ACTION_DIAL only opens
                // the dialer with the number filled in; it does not place the call.
                if ("".equals(shopPhone)) {
                    showToast("未查询到该手机号");
                    break;
                }
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + shopPhone));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                break;
            case R.id.iv_share:
                showToast("分享成功");
                break;
            case R.id.rl_phone:
                // The map screen opens only after both coordinates have been filled in from the
                // response.
                if ("".equals(shopLat) || "".equals(shopLng)) {
                    showToast("未获取到地址信息");
                } else {
                    Intent mapIntent = new Intent();
                    mapIntent.putExtra("lat", shopLat);
                    mapIntent.putExtra("lng", shopLng);
                    mapIntent.putExtra("shop_name", shopName);
                    mapIntent.putExtra("shop_id", shopDetailId);
                    openActivityWithIntent(mapIntent, MapDetailActivity.class);
                }
                break;
        }
    }

    // 异步加载店铺信息及店铺所有服务列表
    private void loadShopDetail() {
        initRecyclerViewLinear(shopServiceRecycler);
        initRecyclerView(serviceRecycler, 4);
        // Nested scrolling is turned off so that both lists scroll along with the page around them
        // instead of on their own.
        shopServiceRecycler.setNestedScrollingEnabled(false);
        serviceRecycler.setNestedScrollingEnabled(false);

        String url = String.format(ApiUrls.shopDetailsUrl, shopId);
        HttpHelper.getInstance().getWithDialogLogged(MyApplication.buildUserUrl(url), null, this, new ShopDetailCallback());
    }

    // 获取店铺信息及店铺所有服务列表的回调
    private class ShopDetailCallback implements HttpHelper.ResponseListener {
        @SuppressLint("SetTextI18n")
        @Override
        public void onResult2(String result) {
            // Stays null if parsing throws, which skips the whole UI update below.
            List<ShopInfo> shops = null;
            try {
                String data = parseDataField(result);
                shops = JSON.parseArray(data, ShopInfo.class);
            } catch (Exception e) {
                LogUtil.logError(e.toString());
            }
            // The service name list, rating and banner images come only from the first shop in the
            // array.
            if (shops != null && shops.size() > 0) {
                // 店铺所有服务列表
                List<String> dataSet = new ArrayList<>();
                if (shops.get(0).getService() != null) {
                    for (ServiceInfo service : shops.get(0).getService()) {
                        dataSet.add(service.getName());
                    }
                }

                // 设置服务评分
                scoreBar.setRating(shops.get(0).getComment_score().floatValue());

                // 服务数量
                serviceCountText.setText(dataSet == null || dataSet.size() == 0 ? "服务" :
                        ("服务(" + dataSet.size() + ")"));
                final ServiceAdapter serviceAdapter = new ServiceAdapter(dataSet, ShowShopActivity.this);
                serviceRecycler.setAdapter(serviceAdapter);

                // 该店铺焦点图展示
                List<String> images = new ArrayList<>();
                // The shop photo always goes first, even if it is null, followed by any gallery
                // images.
                images.add(shops.get(0).getPhoto()); // 将页面preView头像加入轮播图中
                // 将店铺的图片轮番播放
                if (shops.get(0).getImages() != null) {
                    for (String image : shops.get(0).getImages()) {
                        images.add(image);
                    }
                }
                // 设置轮播图片(个数)
                imageCountText.setText(((shops.get(0).getImages() == null
                        || shops.get(0).getImages().size() <= 0) ? "0张" : (shops.get(0).getImages().size() + 1 + "张")));

                banner.setCanLoop(true);//是否循环播放
                // 设置焦点图（下面的小圆点）
                banner.setPageIndicator(new int[]{R.drawable.yy_ico_dia_bai, R.drawable.yy_ico_dia_lan});
                banner.setPageIndicatorAlign(ConvenientBanner.PageIndicatorAlign.CENTER_HORIZONTAL);

                List<String> bannerImages = new ArrayList<>();

                for (int i = 0; i < images.size(); i++) {
                    bannerImages.add(images.get(i));
                }

                //设置图片轮播加载
                banner.setPages(new CBViewHolderCreator() {
                    @Override
                    public Object createHolder() {
                        return new ShopImageHolder();
                    }
                }, bannerImages);

                // Every shop in the array writes the same fields and replaces the adapter, so when
                // the array has several shops the last one decides the name, phone, coordinates
                // and detail list.
                for (final ShopInfo shop : shops) {
                    shopDetailId = shop.getShop_id();
                    shopNameText.setText(shop.getName()); // 店铺名字
                    shopName = shop.getName();
                    locationText.setText("地址：" + shop.getAddress()); // 地址
                    shopPhone = shop.getTel(); // 电话
                    shopLat = shop.getLat();
                    shopLng = shop.getLng();

                    // 店铺下所有服务
                    final ServiceAdapter2 serviceAdapter2 = new ServiceAdapter2(ShowShopActivity.this, shop.getService());
                    shopServiceRecycler.setAdapter(serviceAdapter2);

                    serviceAdapter2.setItemClickListener(new ServiceAdapter2.ItemClickListener() {
                        @Override
                        public void onItemClick(int position) {
                            Intent intent = new Intent();
                            try {
                                shop.getShop_id();
                                intent.putExtra("id", shop.getShop_id());
                                // The try block catches failures from a missing service list or an
                                // out-of-range position. These are logged and the navigation is
                                // skipped.
                                intent.putExtra("shop_service_id", shop.getService().get(position).getShop_service_id());
                                openActivityWithIntent(intent, ShopDetailActivity.class);
                            } catch (Exception e) {
                                LogUtil.logError(e.toString());
                            }
                        }
                    });
                }
            }
        }
    }

    // 图片轮播
    private class ShopImageHolder implements Holder {
        private ImageView imageView;

        @Override
        public void UpdateUI(Context context, int position, Object o) {
            loadImage(context, position, (String) o);
        }

        @Override
        public View createView(Context context) {
            //你可以通过layout文件来创建，也可以像我一样用代码创建，不一定是Image，任何控件都可以进行翻页
            imageView = new ImageView(context);
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            return imageView;
        }

        // 加载图片
        public void loadImage(Context context, int position, String imageName) {
            WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            int screenWidth = 0;
            if (wm != null) {
                screenWidth = wm.getDefaultDisplay().getWidth();
            }
            // Loads the image at screen width with the same 16:9 truncated height used for the
            // banner container, so FIT_XY stretches it very little. The image name is appended to
            // the application's image base URL.
            HttpHelper.getInstance().loadImageResized(ShowShopActivity.this, MyApplication.imageBaseUrl + imageName,
                    imageView, screenWidth, screenWidth / 16 * 9);
        }
    }
}
