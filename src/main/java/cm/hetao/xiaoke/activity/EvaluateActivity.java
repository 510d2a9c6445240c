/*
 * Lets the user rate and comment on an order, then may share a page to WeChat Moments. initData
 * reads the order id, team name and shop picture path from the intent, shows them, and presets the
 * rating to five stars. Submitting posts the grade and text to the order's comment URL. When the
 * parsed reply is "{}", the comment is cleared and share data for the order is requested. If that
 * data has a name, the page is shared through the UMeng share SDK and the screen finishes;
 * otherwise a thank-you dialog finishes it when dismissed.
 */
package cm.hetao.xiaoke.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import cm.hetao.xiaoke.ApiUrls;
import cm.hetao.xiaoke.MyApplication;
import cm.hetao.xiaoke.R;
import cm.hetao.xiaoke.entity.ShareDataInfo;
import cm.hetao.xiaoke.util.HttpHelper;
import cm.hetao.xiaoke.util.LogUtil;

import com.bigkoo.alertview.AlertView;
import com.bigkoo.alertview.OnDismissListener;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

import java.util.HashMap;
import java.util.Map;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 评论和分享界面
 */
@ContentView(R.layout.activity_evaluate)
public class EvaluateActivity extends BaseActivity {

    @ViewInject(R.id.iv_groupPhoto)
    private ImageView groupPhotoView;
    @ViewInject(R.id.tv_team)
    private TextView teamView;
    //评价星级
    @ViewInject(R.id.rb_score)
    private RatingBar scoreBar;
    //评论
    @ViewInject(R.id.et_suggest)
    private EditText suggestEdit;
    //orderId：提交评论的订单Id
    private String orderId = "", team = "";
    //组装分享数据
    private ShareDataInfo shareData;
    //分享的回调监听
    private UMShareListener shareListener = new UMShareListener() {
        @Override
        public void onStart(SHARE_MEDIA platform) {

        }

        // Each share outcome only shows a long toast. The share is started just before the screen
        // finishes, so these can run after the activity has closed.
        @Override
        public void onResult(SHARE_MEDIA platform) {
            Toast.makeText(EvaluateActivity.this, "成功了", Toast.LENGTH_LONG).show();
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            Toast.makeText(EvaluateActivity.this, "失败" + t.getMessage(), Toast.LENGTH_LONG).show();
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            Toast.makeText(EvaluateActivity.this, "取消了", Toast.LENGTH_LONG).show();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initData();
    }

    private void initData() {
        //设置头布局
        setMode(modeTitleBar);
        setTitle("评价");
        //set default value to scoreBar
        scoreBar.setRating(5.0F);
        //get data from other pages
        Intent intent = getIntent();
        orderId = intent.getStringExtra("id");
        team = intent.getStringExtra("team");
        String serviceShop_picture = intent.getStringExtra("serviceShop_picture");
        // The shop picture extra is a path appended to imageBaseUrl before loading into the header
        // image.
        HttpHelper.getInstance().loadImage(this, MyApplication.imageBaseUrl + serviceShop_picture, groupPhotoView);
        teamView.setText(team);
    }

    @Event({R.id.tv_determine})
    private void onClick(View view) {
        switch (view.getId()) {
            //提交评论
            case R.id.tv_determine:
                // A comment that is empty or only whitespace is rejected, so a star rating alone
                // cannot be submitted.
                if ("".equals(suggestEdit.getText().toString().trim())) {
                    showToast("请至少填写一句评价!");
                    break;
                }
                Map<String, Object> params = new HashMap<>();
                //评论的星级
                params.put("grade", scoreBar.getRating());
                //评论的内容
                params.put("content", suggestEdit.getText().toString().trim());
                // orderId fills the placeholder in the comment URL, which ties the comment to the
                // order passed in by the intent.
                String url = String.format(ApiUrls.orderCommentAddUrl, orderId);
                HttpHelper.getInstance().postJsonWithDialogCode(MyApplication.buildUserUrl(url)
                        , params, this, 1, new EvaluateSubmitCallback());
                break;
        }
    }

    /**
     * 回调函数，提交评论成功后清空评论并查询分享信息
     */
    private class EvaluateSubmitCallback implements HttpHelper.ResponseListener {

        @Override
        public void onResult2(String result) {
            String data = "";
            try {
                data = parseResponse(result, String.class);
            } catch (Exception e) {
                LogUtil.logError(e.toString());
            }
            if ("{}".equals(data)) {
                suggestEdit.setText("");
                // The share URL's placeholder is filled with 1, and the order id goes along as the
                // orderid parameter.
                String url = String.format(ApiUrls.shareUrl, 1);
                Map<String, String> params = new HashMap<>();
                params.put("orderid", orderId);
                HttpHelper.getInstance().getWithDialogLogged(MyApplication.buildUserUrl(url)
                        , params, EvaluateActivity.this, new ShareAfterEvaluateCallback());
            }
        }
    }

    /**
     * 回调函数，得到分享信息后分享到朋友圈，否则显示提示框
     */
    private class ShareAfterEvaluateCallback implements HttpHelper.ResponseListener {
        @Override
        public void onResult2(String result) {
            try {
                // If parsing throws, shareData keeps its earlier value, null on first use, and
                // control falls through to the thank-you dialog.
                shareData = parseResponse(result, ShareDataInfo.class);
            } catch (Exception e) {
                LogUtil.logError(e.toString());
            }
            // The share runs only when the data has a non-empty name, and finish follows right
            // after starting it without waiting for the listener.
            if (shareData != null && !TextUtils.isEmpty(shareData.getName())) {
                shareToWeixinCircle();
                finish();
            } else {
                AlertView mAlertView = new AlertView("评价成功", "感谢您的评价!", null
                        , new String[]{"知道了"}, null, EvaluateActivity.this, AlertView.Style.Alert, null);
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
     * 微信分享朋友圈
     */
    private void shareToWeixinCircle() {
        //微信分享的图片
        UMImage image = new UMImage(this, shareData.getImage());
        //微信分享的链接地址
        UMWeb web = new UMWeb(shareData.getUrl());
        //微信分享的标题
        web.setTitle(shareData.getContent());
        //微信分享的描述
        web.setDescription(" ");
        //微信分享的缩略图
        web.setThumb(image);
        //微信朋友圈的分享
        new ShareAction(this).setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE)
                .withMedia(web)
                .setCallback(shareListener).share();
    }
}
