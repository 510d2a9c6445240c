/*
 * Runs the home screen: an advert banner, the nearest shop with its free stations and services,
 * the user's order history and a share prompt. Views are set up once in onCreate, and each section
 * is then filled by an HttpHelper callback that parses the response into shared fields such as
 * nearestShop and shareData. A location fix is stored in MyApplication and, until a nearest-shop
 * response has succeeded, triggers that request. The nearest-shop callback then rebuilds the
 * station list and history list through refreshShopInfo. The share dialog opens only after share
 * data has loaded, either from the title-bar button or automatically until some share dialog has
 * been dismissed.
 */
package cm.hetao.xiaoke.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cm.hetao.xiaoke.ApiUrls;
import cm.hetao.xiaoke.MyApplication;
import cm.hetao.xiaoke.R;
import cm.hetao.xiaoke.adapter.CleanListAdapter;
import cm.hetao.xiaoke.adapter.StationAdapter2;
import cm.hetao.xiaoke.entity.AdvertInfo;
import cm.hetao.xiaoke.entity.CleanListInfo;
import cm.hetao.xiaoke.entity.NearestInfo;
import cm.hetao.xiaoke.entity.ServiceInfo;
import cm.hetao.xiaoke.entity.ShareDataInfo;
import cm.hetao.xiaoke.entity.StationInfo;
import cm.hetao.xiaoke.service.CustomVersionDialogActivity;
import cm.hetao.xiaoke.service.VerUpdateService;
import cm.hetao.xiaoke.util.AppUtil;
import cm.hetao.xiaoke.util.DistanceUtil;
import cm.hetao.xiaoke.util.HttpHelper;
import cm.hetao.xiaoke.util.LogUtil;
import cm.hetao.xiaoke.util.PrefsUtil;
import cm.hetao.xiaoke.util.StringUtil;

import com.alibaba.fastjson.JSON;
import com.allenliu.versionchecklib.core.AllenChecker;
import com.allenliu.versionchecklib.core.VersionParams;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.bigkoo.convenientbanner.ConvenientBanner;
import com.bigkoo.convenientbanner.holder.CBViewHolderCreator;
import com.bigkoo.convenientbanner.holder.Holder;
import com.bigkoo.convenientbanner.listener.OnItemClickListener;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

import permissions.dispatcher.PermissionRequest;

@ContentView(R.layout.activity_home_page)
public class HomePageActivity extends BaseActivity {
    /**
     * Created in initViews, configured and started in onResume, stopped by LocationReceiver after
     * a fix, and released and nulled in onDestroy.
     */
    private LocationClient locationClient;
    private BDLocationListener locationListener;
    /**
     * Last parsed nearest-shop response, set by NearestShopCallback and read by refreshShopInfo,
     * which expects it to be non-null.
     */
    private NearestInfo nearestShop = null;
    /**
     * Rebuilt by refreshShopInfo as two entries: index 0 holds cleaning stations and services,
     * index 1 holds beauty ones.
     */
    private List<NearestInfo> shopList = null;
    private ConvenientBanner bannerView;
    private TextView notPatronizeText;
    private RelativeLayout goToStoreLayout;
    private TextView goToStoreText;
    private TextView distanceText;

    private RecyclerView stationListView;
    /**
     * Injected through the xUtils annotation; the other view fields are looked up from the
     * inflated header in initViews.
     */
    @ViewInject(R.id.xrv_cleanlist)
    private XRecyclerView cleanListView;

    /**
     * Copied from nearestShop; the go-to-store tap opens the map only once both shopLat and
     * shopLng are non-empty.
     */
    private String shopName = "";
    private String shopId = "";
    private String shopLat = "";
    private String shopLng = "";
    /**
     * Counts successful nearest-shop responses; LocationReceiver requests the nearest shop only
     * while this is still 0.
     */
    private Integer locateCount = 0;

    /**
     * Null until ShareDataCallback parses it; showShareDialog and shareListener read it, so the
     * share button stays hidden until it has loaded.
     */
    private ShareDataInfo shareData;
    private ImageView shareEntryIcon;
    /**
     * These dialog views are inflated again and reassigned on every showShareDialog call.
     */
    private ImageView shareDialogIcon;
    private TextView shareDialogDesc;
    private TextView shareDialogRule;
    private ImageView shareWechatIcon;
    private ImageView shareFriendsIcon;
    private CheckBox shareRemindCheckBox;
    private ImageView shareCancelIcon;
    private AlertDialog shareDialog;
    private TextView shopTimeText;

    /**
     * Static, so it outlives this activity instance: after any share dialog is dismissed,
     * ShareDataCallback stops opening the dialog automatically for the rest of the process.
     */
    private static boolean shareDialogAllowed = true;
    /**
     * Set to 0 before a WEIXIN share and to 1 before a WEIXIN_CIRCLE share.
     */
    private int shareChannel = 0;
    /**
     * Receives the outcome of both share buttons; only a successful result is reported back to the
     * server.
     */
    private UMShareListener shareListener = new UMShareListener() {
        @Override
        public void onStart(SHARE_MEDIA share_media) {

        }

        @Override
        public void onResult(SHARE_MEDIA platform) {
            Toast.makeText(HomePageActivity.this, "成功了", Toast.LENGTH_LONG).show();
            // Fills the success-report URL template with the share id from shareData, converted to
            // a string.
            String shareRecordReportUrl = String.format(ApiUrls.shareSuccessAddUrl, shareData.getId() + "");
            MyApplication.buildUserUrl(shareRecordReportUrl);
            // The response goes to ShareRecordCallback, which does nothing with it.
            HttpHelper.getInstance().getWithDialogLogged(MyApplication.buildUserUrl(shareRecordReportUrl), null, hostContext, new ShareRecordCallback());
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            Toast.makeText(HomePageActivity.this, "失败" + t.getMessage(), Toast.LENGTH_LONG).show();
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            Toast.makeText(HomePageActivity.this, "取消了", Toast.LENGTH_LONG).show();
        }
    };

    /**
     * 主要的生命周期入口
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 需要申请的权限集
        LocationPermissionHelper.requestLocationPermission(this);
        // Views and the first advert and share requests are set up before the version check and
        // the access log are sent.
        initViews();
        // The version checker queries versionAppUrl through VerUpdateService and uses
        // CustomVersionDialogActivity for its download screen.
        VersionParams.Builder builder = new VersionParams.Builder()
                .setRequestUrl(MyApplication.buildUrl(ApiUrls.versionAppUrl))
                .setService(VerUpdateService.class);
        builder.setCustomDownloadActivityClass(CustomVersionDialogActivity.class);
        // Any VerUpdateService already running is stopped before the checker, which is given that
        // same service class, starts its check.
        stopService(new Intent(this, VerUpdateService.class));
        builder.setPauseRequestTime(0L);
        // the param of downloading path,just only String type
        builder.setDownloadAPKPath(MyApplication.storageDir);
        AllenChecker.startVersionCheck(this, builder.build());
        reportAccessLog();
    }

    /**
     * Sets up the title bar, the location client, and the header view with its 16:9 banner and
     * click handlers, then requests the advert list and the share data.
     */
    private void initViews() {
        setMode(modeMoreButton);
        setBackVisible(false);
        setTitle("小蝌美车");
        setMoreImage(R.drawable.ico_share_sy);
        // The share button stays hidden until ShareDataCallback receives shareData with a
        // non-empty name.
        shareEntryIcon = getMoreButton();
        shareEntryIcon.setVisibility(View.GONE);
        setMoreListener(new MoreClickListener() {
            @Override
            public void onMoreClick() {
                showShareDialog();
            }
        });

        // 注册监听
        locationClient = new LocationClient(getApplicationContext());
        locationListener = new LocationReceiver();
        locationClient.registerLocationListener(locationListener);

        // The header holds the banner, the shop summary and the station list, and becomes the
        // header row of the order history list.
        View headView = LayoutInflater.from(HomePageActivity.this).inflate(R.layout.headitem_homepage, null);
        bannerView = (ConvenientBanner) headView.findViewById(R.id.ban_home_first);

        //设置banner高宽比为16:9
        int screenWidth = 0;
        WindowManager wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
        if (wm != null) {
            // With no WindowManager the width stays 0, which gives a banner of 0 height.
            screenWidth = wm.getDefaultDisplay().getWidth();
        }
        RelativeLayout.LayoutParams bannerParams = (RelativeLayout.LayoutParams) bannerView.getLayoutParams();
        bannerParams.width = screenWidth;
        // Integer math divides before multiplying, so a 1080 px width gives 1080 / 16 = 67, then
        // 67 * 9 = 603 px.
        bannerParams.height = screenWidth / 16 * 9;
        bannerView.setLayoutParams(bannerParams);

        notPatronizeText = (TextView) headView.findViewById(R.id.tv_not_patronize);
        goToStoreLayout = (RelativeLayout) headView.findViewById(R.id.rl_goToTheStore);
        goToStoreText = (TextView) headView.findViewById(R.id.tv_goToTheStore);
        distanceText = (TextView) headView.findViewById(R.id.tv_distance);
        shopTimeText = (TextView) headView.findViewById(R.id.tv_shop_time);
        stationListView = (RecyclerView) headView.findViewById(R.id.rv_station);
        cleanListView.addHeaderView(headView);

        goToStoreLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The coordinates stay empty strings until refreshShopInfo copies them from
                // nearestShop, so taps before then do nothing.
                if (!"".equals(shopLat) && !"".equals(shopLng)) {
                    Intent intentDetail = new Intent();
                    intentDetail.putExtra("lat", shopLat);
                    intentDetail.putExtra("lng", shopLng);
                    intentDetail.putExtra("shop_name", shopName);
                    intentDetail.putExtra("shop_id", shopId);
                    openActivityWithIntent(intentDetail, MapDetailActivity.class);
                }
            }
        });

        // Fetches the banner adverts; AdvertCallback builds the banner pages.
        HttpHelper.getInstance().getWithDialogLogged(MyApplication.buildUserUrl(ApiUrls.ADVERT_LIST_URL), null, this, new AdvertCallback());
        // Formats the share URL with 0 as its argument; ShareDataCallback stores the result and
        // may open the dialog.
        String shareGetUrl = String.format(ApiUrls.shareUrl, 0);
        HttpHelper.getInstance().getWithDialogLogged(MyApplication.buildUserUrl(shareGetUrl), null, this, new ShareDataCallback());
    }

    /**
     * Builds a new dialog from share_dialog on each call, wires its buttons and fills the icon,
     * description and remind box from shareData, which must already be non-null.
     */
    private void showShareDialog() {
        final View dialogView = getLayoutInflater().inflate(R.layout.share_dialog, null);
        shareDialogIcon = (ImageView) dialogView.findViewById(R.id.iv_share_dialog_icon);
        shareDialogDesc = (TextView) dialogView.findViewById(R.id.tv_share_dialog_dec);
        shareDialogRule = (TextView) dialogView.findViewById(R.id.tv_share_dialog_rule);
        shareWechatIcon = (ImageView) dialogView.findViewById(R.id.iv_share_dialog_wx);
        shareFriendsIcon = (ImageView) dialogView.findViewById(R.id.iv_share_dialog_friends);
        shareRemindCheckBox = (CheckBox) dialogView.findViewById(R.id.cb_share_dialog_remind);
        shareCancelIcon = (ImageView) dialogView.findViewById(R.id.iv_share_dialog_cancel);

        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(dialogView);
        shareDialog = builder.create();
        // Only the dialog's own buttons, or the back key, close it; touches outside it do not.
        shareDialog.setCanceledOnTouchOutside(false);

        final Window window = shareDialog.getWindow();
        // 透明化背景
        window.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(this, R.color.full_transparency)));
        window.setWindowAnimations(R.style.ShareDialogAnim);
        // The listeners are attached after show(), and the dismiss listener still runs for every
        // later dismissal, whatever causes it.
        shareDialog.show();

        shareDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogObj) {
                // Any dismissal, by a share, rule or cancel button or by the back key, blocks
                // further automatic popups.
                shareDialogAllowed = false;
            }
        });

        shareDialogRule.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each button closes the dialog first, which also clears shareDialogAllowed
                // through the dismiss listener.
                if (shareDialog != null && shareDialog.isShowing()) {
                    shareDialog.dismiss();
                }
                Intent intent = new Intent(hostContext, AboutUSActivity.class);
                // AboutUSActivity receives the reward-rules title through the "title" extra.
                intent.putExtra("title", "首页分享奖励说明");
                startActivity(intent);
            }
        });
        shareWechatIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (shareDialog != null && shareDialog.isShowing()) {
                    shareDialog.dismiss();
                }

                shareChannel = 0;
                // The web share uses shareData's url as the link, its content as the title, a
                // single space as the description and its image as the thumbnail.
                String thumbUrl = shareData.getImage();
                UMImage image = new UMImage(HomePageActivity.this, thumbUrl);//网络图片
                UMWeb web = new UMWeb(shareData.getUrl());
                web.setTitle(shareData.getContent());
                web.setDescription(" ");
                web.setThumb(image);
                // WEIXIN targets a chat; the button below uses WEIXIN_CIRCLE with the same
                // content.
                new ShareAction(HomePageActivity.this).setPlatform(SHARE_MEDIA.WEIXIN).withMedia(web).setCallback(shareListener).share();
            }
        });
        shareFriendsIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (shareDialog != null && shareDialog.isShowing()) {
                    shareDialog.dismiss();
                }

                shareChannel = 1;
                String thumbUrl = shareData.getImage();
                UMImage image = new UMImage(HomePageActivity.this, thumbUrl);//网络图片
                UMWeb web = new UMWeb(shareData.getUrl());
                web.setTitle(shareData.getContent());
                web.setDescription(" ");
                web.setThumb(image);
                new ShareAction(HomePageActivity.this).setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE).withMedia(web).setCallback(shareListener).share();
            }
        });

        shareRemindCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                // The box means "don't remind", so the stored flag is its inverse: checking it
                // stores false and stops automatic popups.
                PrefsUtil.putBoolean("is_auto_show_dialog", !checked);
            }
        });
        shareCancelIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (shareDialog != null && shareDialog.isShowing()) {
                    shareDialog.dismiss();
                }
            }
        });

        // 布局加载
        HttpHelper.getInstance().bindImageWithDrawables(shareDialogIcon, shareData.getImage(), R.drawable.an_picture_sy, R.drawable.an_picture_sy);
        // The dialog shows the share name as its description text.
        shareDialogDesc.setText(shareData.getName());
        // Restores the box from the preference; the default of true leaves it unchecked. The
        // listener is already attached, so any change writes the same value back.
        shareRemindCheckBox.setChecked(!PrefsUtil.getBoolean("is_auto_show_dialog", true));
    }

    /**
     * Copies the nearest shop into the go-to-store fields and splits its stations and services
     * into a cleaning entry and a beauty entry for the station list. It then sets up
     * pull-to-refresh on the history list and requests the order history.
     */
    private void refreshShopInfo() {
        // If a read here throws, the error is logged; fields assigned before the failure keep
        // their new values and the rest keep their old ones.
        try {
            shopName = nearestShop.getShop_name();
            shopLat = nearestShop.getLat();
            shopLng = nearestShop.getLng();
            shopId = String.valueOf(nearestShop.getShop_id());
            goToStoreText.setText(shopName);
        } catch (Exception e) {
            LogUtil.logError(e.toString());
        }

        initRecyclerViewLinear(stationListView);
        stationListView.setNestedScrollingEnabled(false);
        // A new list on each call, so every nearest-shop response replaces the entries instead of
        // adding to them.
        shopList = new ArrayList<>();
        // Pass 0 keeps stations with clean status 0 and services of type 0; pass 1 keeps stations
        // with beauty status 0 and services of type 1. For station A (clean 0, beauty 1) and
        // station B (clean 1, beauty 0), entry 0 lists A and entry 1 lists B.
        for (int k = 0; k < 2; k++) {
            NearestInfo nearInfoOne = new NearestInfo();
            nearInfoOne.setAddress(nearestShop.getAddress());
            nearInfoOne.setLat(nearestShop.getLat());
            nearInfoOne.setLng(nearestShop.getLng());
            nearInfoOne.setShop_id(nearestShop.getShop_id());
            nearInfoOne.setShop_name(nearestShop.getShop_name());

            List<StationInfo> stationList = new ArrayList<>();
            for (StationInfo stationInfo : nearestShop.getStations()) {
                if (k == 0) {
                    if (stationInfo.getClean_status() == 0) {
                        stationList.add(stationInfo);
                        // The stations and the matching waiting count are set only when at least
                        // one station matches this pass.
                        nearInfoOne.setStations(stationList);
                        nearInfoOne.setClean_waiting_count(nearestShop.getClean_waiting_count());
                    }
                } else if (k == 1) {
                    if (stationInfo.getBeauty_status() == 0) {
                        stationList.add(stationInfo);
                        nearInfoOne.setStations(stationList);
                        nearInfoOne.setBeauty_waiting_count(nearestShop.getBeauty_waiting_count());
                    }
                }
            }

            List<ServiceInfo> ser = new ArrayList<>();
            // Services are set on the entry only when at least one service has this pass's type.
            for (ServiceInfo info : nearestShop.getServices()) {
                if (k == 0) {
                    if (info.getService_type() == 0) {
                        ser.add(info);
                        nearInfoOne.setServices(ser);
                    }
                } else if (k == 1) {
                    if (info.getService_type() == 1) {
                        ser.add(info);
                        nearInfoOne.setServices(ser);
                    }
                }
            }
            shopList.add(nearInfoOne);
        }

        // The two-entry list drives the station RecyclerView inside the header.
        StationAdapter2 adapter = new StationAdapter2(shopList, this);
        stationListView.setAdapter(adapter);

        // The history list is configured again on each call, with pull refresh on and load-more
        // off.
        initXRecyclerViewLinear(cleanListView);
        cleanListView.setNestedScrollingEnabled(false);
        cleanListView.setPullRefreshEnabled(true);
        cleanListView.setLoadingMoreEnabled(false);
        // A pull requests the adverts, the nearest shop for the stored coordinates and the order
        // history again.
        cleanListView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                HttpHelper.getInstance().getWithDialogLogged(MyApplication.buildUserUrl(ApiUrls.ADVERT_LIST_URL), null, HomePageActivity.this, new AdvertCallback());
                // Uses the coordinates last stored by LocationReceiver; a successful response
                // calls refreshShopInfo, which requests the order history once more.
                HttpHelper.getInstance().getWithDialogLogged(MyApplication.buildUserUrl(ApiUrls.SHOP_NEAREST_PRICE_URL) + "&lat=" + MyApplication.getLatitude() + "&lng=" + MyApplication.getLongitude(), null, HomePageActivity.this, new NearestShopCallback());
                HttpHelper.getInstance().getWithDialogLogged(MyApplication.buildUserUrl(ApiUrls.ORDER_HISTORY_LIST_URL), null, HomePageActivity.this, new CleanListCallback());
                // The refresh indicator closes as soon as the requests are sent, not when their
                // callbacks run.
                cleanListView.refreshComplete();
            }

            @Override
            public void onLoadMore() {
            }
        });
        // The order history is first loaded here, after a shop has arrived, and again after each
        // later nearest-shop response.
        HttpHelper.getInstance().getWithDialogLogged(MyApplication.buildUserUrl(ApiUrls.ORDER_HISTORY_LIST_URL), null, this, new CleanListCallback());
    }

    @Override
    public void onResume() {
        // Each return to the screen resumes the banner's 3000 ms auto-scroll and starts a new
        // location run.
        bannerView.startTurning(3000);
        super.onResume();
        configureLocation();
        locationClient.start();
    }

    /**
     * Only banner scrolling is paused here; the location client is stopped by LocationReceiver and
     * onDestroy.
     */
    @Override
    public void onPause() {
        super.onPause();
        bannerView.stopTurning();
    }

    /**
     * Asks for high-accuracy gcj02 coordinates with address and direction every 5000 ms;
     * LocationReceiver stops the client after each non-null fix.
     */
    private void configureLocation() {
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);//可选，默认高精度，设置定位模式，高精度，低功耗，仅设备
        //可选，默认gcj02，设置返回的定位结果坐标系，如果配合百度地图使用，建议设置为bd09ll;
        option.setCoorType("gcj02");
        //可选，设置发起定位请求的间隔，int类型，单位ms
        //如果设置为0，则代表单次定位，即仅定位一次，默认为0
        //如果设置非0，需设置1000ms以上才有效
        option.setScanSpan(5000);
        //可选，设置是否需要地址信息
        option.setIsNeedAddress(true);
        //可选，设置是否需要设备方向
        option.setNeedDeviceDirect(true);
        locationClient.setLocOption(option);
    }

    @Override
    protected void onDestroy() {
        // Unregisters the listener, then stops and nulls the location client created in initViews.
        super.onDestroy();
        if (locationClient != null) {
            locationClient.unRegisterLocationListener(locationListener);
            locationClient.stop();
            locationClient = null;
        }
    }

    /**
     * Posts a device and session record as JSON to VISIT_URL. It includes device id, network type,
     * IP, model, screen size as width*height (for example 1080*1920), OS and app versions, and app
     * "0".
     */
    private void reportAccessLog() {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenWidth = dm.widthPixels;
        int screenHeight = dm.heightPixels;
        String resolution = screenWidth + "*" + screenHeight;
        // Both time fields use this pattern; start_time comes from MyApplication.getCurrentDate
        // and end_time from the clock when the record is built.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        System.out.println(sdf.format(MyApplication.getCurrentDate()));

        HashMap<String, String> jsonParamsStart = new HashMap<String, String>();
        jsonParamsStart.put("platform", "android");
        jsonParamsStart.put("device_UID", AppUtil.getDeviceId(hostContext));
        jsonParamsStart.put("start_time", sdf.format(MyApplication.getCurrentDate()));
        jsonParamsStart.put("network_type", AppUtil.getNetworkTypeName(AppUtil.getNetworkType(hostContext)));
        jsonParamsStart.put("ip", AppUtil.getIpAddress(hostContext));
        jsonParamsStart.put("device_machine", Build.MODEL);
        jsonParamsStart.put("resolution", resolution);
        jsonParamsStart.put("os_version", Build.VERSION.RELEASE);
        jsonParamsStart.put("app_version", AppUtil.getVersionName(hostContext));
        jsonParamsStart.put("end_time", sdf.format(new Date()));
        jsonParamsStart.put("app", "0");
        // AccessLogCallback only logs whether the post succeeded.
        HttpHelper.getInstance().postJsonWithDialog(MyApplication.buildUserUrl(ApiUrls.VISIT_URL), jsonParamsStart, this, new AccessLogCallback());
    }

    void onPermissionGranted() {

    }

    void showPermissionRationale(PermissionRequest callback) {

    }

    void onPermissionDenied() {

    }

    void onPermissionNeverAskAgain() {

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The base class handles the result first, then LocationPermissionHelper handles the
        // location request code.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // 针对定位功能
        LocationPermissionHelper.onRequestLocationResult(this, requestCode, grantResults);
    }

    // region---inner class---

    /**
     * 轮播图的图片Holder
     */
    private class BannerImageHolder implements Holder {
        /**
         * One ImageView per holder, created in createView and filled in UpdateUI.
         */
        private ImageView bannerImage;

        @Override
        public void UpdateUI(Context context, int position, Object data) {
            // The pages passed to setPages in AdvertCallback are String image paths, which matches
            // this cast.
            this.loadBannerImage(context, position, (String) data);
        }

        @Override
        public View createView(Context context) {
            bannerImage = new ImageView(context);
            bannerImage.setScaleType(ImageView.ScaleType.FIT_XY);
            return bannerImage;
        }

        /**
         * Prepends imageBaseUrl to the advert's image path and loads the image resized to screen
         * width and a 16:9 height, matching the banner size set in initViews.
         */
        public void loadBannerImage(Context context, int position, String imageUrl) {
            int screenWidth = 0;
            WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            if (wm != null) {
                screenWidth = wm.getDefaultDisplay().getWidth();
            }
            HttpHelper.getInstance().loadImageResized(HomePageActivity.this, MyApplication.imageBaseUrl + imageUrl, bannerImage, screenWidth, screenWidth / 16 * 9);
        }
    }

    /**
     * Receives the server reply to a share-success report and ignores it.
     */
    private class ShareRecordCallback implements HttpHelper.ResponseListener {

        @Override
        public void onResult2(String response) {

        }
    }

    /**
     * Parses the data field into adverts, rebuilds the banner pages from their image paths and
     * routes banner taps by advert type.
     */
    private class AdvertCallback implements HttpHelper.ResponseListener {
        /**
         * Kept on this callback instance so the click listener can look up the tapped advert by
         * its position.
         */
        List<AdvertInfo> adverts = null;

        @Override
        public void onResult2(String response) {
            try {
                adverts = JSON.parseArray(parseDataField(response), AdvertInfo.class);
            } catch (Exception e) {
                LogUtil.logError(e.toString());
            }

            // A parse failure leaves adverts null, and the banner keeps its previous pages.
            if (adverts != null) {
                List<String> images = new ArrayList<>();
                for (int i = 0; i < adverts.size(); i++) {
                    images.add(adverts.get(i).getImage());
                }

                bannerView.setCanLoop(true);
                bannerView.setPageIndicator(new int[]{R.drawable.yy_ico_dia_bai, R.drawable.yy_ico_dia_lan});
                bannerView.setPageIndicatorAlign(ConvenientBanner.PageIndicatorAlign.CENTER_HORIZONTAL);
                List<String> networkImages = new ArrayList<>();
                for (int j = 0; j < images.size(); j++) {
                    networkImages.add(images.get(j));
                }
                bannerView.setPages(
                        new CBViewHolderCreator() {
                            @Override
                            public Object createHolder() {
                                return new BannerImageHolder();
                            }
                        }, networkImages);
                bannerView.setOnItemClickListener(new OnItemClickListener() {
                    @Override
                    public void onItemClick(int position) {
                        Intent intentDetail = new Intent();
                        // Type 0 opens a news article or an ad page, and type 2 opens coupon
                        // collection.
                        switch (adverts.get(position).getType()) {
                            case 0:
                                // A numeric object is used as a news id: "42" opens
                                // NewsDetailActivity with id 42 and the is_read flag; any other
                                // object is passed with the name to AdDetailsActivity.
                                if (StringUtil.isNumeric(adverts.get(position).getObject(), true)) {
                                    intentDetail.putExtra("is_read", "is_read");
                                    intentDetail.putExtra("id", Integer.valueOf(adverts.get(position).getObject()));
                                    openActivityWithIntent(intentDetail, NewsDetailActivity.class);
                                } else {
                                    intentDetail.putExtra("object", adverts.get(position).getObject());
                                    intentDetail.putExtra("name", adverts.get(position).getName());
                                    openActivityWithIntent(intentDetail, AdDetailsActivity.class);
                                }
                                break;
                            case 1:
                                intentDetail.putExtra("id", Integer.valueOf(adverts.get(position).getObject()));
                                break;
                            case 2: // 优惠券类型
                                intentDetail.putExtra("name", "领取优惠券");
                                openActivityWithIntent(intentDetail, CouponCollectionActivity.class);
                                break;
                            default:
                                break;
                        }
                    }
                });
            }
        }
    }

    /**
     * Stores the nearest shop, shows its distance from the stored position and its opening hours,
     * counts the success and rebuilds the shop lists.
     */
    private class NearestShopCallback implements HttpHelper.ResponseListener {
        @Override
        public void onResult2(String response) {
            try {
                nearestShop = parseResponse(response, NearestInfo.class);
            } catch (Exception e) {
                LogUtil.logError(e.toString());
            }
            // If parsing throws, nearestShop keeps any earlier value, and this block runs with
            // that value.
            if (nearestShop != null) {
                // DistanceUtil receives the user's longitude and latitude first, then the shop's,
                // which are parsed from strings.
                distanceText.setText("距店：" + DistanceUtil.getDistanceText(MyApplication.getLongitude(), MyApplication.getLatitude(), Double.valueOf(nearestShop.getLng()), Double.valueOf(nearestShop.getLat())));
                shopTimeText.setText(nearestShop.getStart_time() + "-" + nearestShop.getClose_time());
                // Once this count is above 0, later location fixes no longer request the nearest
                // shop; pull refresh still does.
                locateCount++;
                refreshShopInfo();
            }
        }
    }

    /**
     * Shows the order history. When parsing fails or returns no entries, it shows the empty-state
     * text and sets an adapter with a null list.
     */
    private class CleanListCallback implements HttpHelper.ResponseListener {
        @Override
        public void onResult2(String response) {
            List<CleanListInfo> cleanList = null;
            try {
                cleanList = JSON.parseArray(parseDataField(response), CleanListInfo.class);
            } catch (Exception e) {
                LogUtil.logError(e.toString());
            }

            if (cleanList != null && cleanList.size() > 0) {
                notPatronizeText.setVisibility(View.GONE);
                CleanListAdapter adapter = new CleanListAdapter(cleanList, HomePageActivity.this);
                cleanListView.setAdapter(adapter);
            } else {
                notPatronizeText.setVisibility(View.VISIBLE);
                CleanListAdapter adapter = new CleanListAdapter(null, HomePageActivity.this);
                cleanListView.setAdapter(adapter);
            }
        }
    }

    /**
     * Logs the result of the access-log post: a non-null parsed message counts as success, and a
     * parse exception is logged with no result line.
     */
    private class AccessLogCallback implements HttpHelper.ResponseListener {
        @Override
        public void onResult2(String response) {
            String message = null;

            try {
                message = parseResponse(response, String.class);
            } catch (Exception e) {
                LogUtil.logError(e.toString());
                return;
            }

            if (message != null) {
                LogUtil.logError("终端访问日志:" + "访问日志提交成功");
            } else {
                LogUtil.logError("终端访问日志:" + "访问日志提交失败");
            }
        }
    }

    /**
     * Stores the share data; when it has a name, reveals the share button and opens the dialog if
     * the remind preference (default true) is on and no dialog has been dismissed yet.
     */
    private class ShareDataCallback implements HttpHelper.ResponseListener {
        @Override
        public void onResult2(String response) {
            try {
                shareData = parseResponse(response, ShareDataInfo.class);
            } catch (Exception exce) {
                LogUtil.logError(exce.toString());
            }

            if (shareData != null && !TextUtils.isEmpty(shareData.getName())) {
                shareEntryIcon.setVisibility(View.VISIBLE);
                if (PrefsUtil.getBoolean("is_auto_show_dialog", true) && shareDialogAllowed) {
                    showShareDialog();
                }
            }
        }
    }

    /**
     * Handles each location fix: stores the coordinates in MyApplication, requests the nearest
     * shop until one response has succeeded, then stops the client.
     */
    private class LocationReceiver implements BDLocationListener {
        @Override
        public void onReceiveLocation(BDLocation bdLocation) {
            if (bdLocation == null) {
                // A null fix is ignored, and the client keeps running.
                return;
            }

            try {
                double nowLatitude = bdLocation.getLatitude();
                double nowLongitude = bdLocation.getLongitude();
                MyApplication.setLatitude(nowLatitude);
                MyApplication.setLongitude(nowLongitude);
                if (locateCount < 1) {
                    // locateCount rises only when NearestShopCallback succeeds, so a fix that
                    // arrives while no response has succeeded sends the request again.
                    HttpHelper.getInstance().getWithDialogLogged(MyApplication.buildUserUrl(ApiUrls.SHOP_NEAREST_PRICE_URL) + "&lat=" + MyApplication.getLatitude() + "&lng=" + MyApplication.getLongitude(), null, HomePageActivity.this, new NearestShopCallback());
                }

                // 停止定位服务
                if (locationClient.isStarted()) {
                    // One fix per run; onResume starts the client again.
                    locationClient.stop();
                }
            } catch (Exception exception) {
                // Errors in this handler are logged and not rethrown.
                LogUtil.logError("定位服务出错!" + exception.toString());
            }
        }
    }
    // endregion
}
