/*
 * Shows the signed-in user's profile and lets them change the avatar and nickname, clear the app
 * storage folder, open the password screen or log out. Setup requests camera permission, shows the
 * storage folder size, configures the shared image picker for single cropped pictures, and fetches
 * the profile so UserInfoCallback can fill the avatar and nickname. A tap opens an AlertView that
 * is kept in one field, so the back key can dismiss whichever dialog is current. A picked avatar
 * returns through onActivityResult and is uploaded to the same save URL the nickname edit posts
 * to. Logout also revokes WeChat authorization, with authListener driving the progress dialog.
 */
package cm.hetao.xiaoke.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import permissions.dispatcher.PermissionRequest;
import cm.hetao.xiaoke.ApiUrls;
import cm.hetao.xiaoke.MyApplication;
import cm.hetao.xiaoke.R;
import cm.hetao.xiaoke.entity.UserInfo;
import cm.hetao.xiaoke.util.AppUtil;
import cm.hetao.xiaoke.util.FileSizeUtil;
import cm.hetao.xiaoke.util.HttpHelper;
import cm.hetao.xiaoke.util.LogUtil;
import cm.hetao.xiaoke.util.PrefsUtil;

import com.bigkoo.alertview.AlertView;
import com.bigkoo.alertview.OnItemClickListener;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.bean.ImageItem;
import com.lzy.imagepicker.loader.ImageLoader;
import com.lzy.imagepicker.ui.ImageGridActivity;
import com.lzy.imagepicker.view.CropImageView;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.utils.SocializeUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_info)
public class InfoActivity extends BaseActivity {
    @ViewInject(R.id.tv_modifyNickname)
    private TextView nicknameView;
    @ViewInject(R.id.iv_modifyThePicture)
    private ImageView pictureView;
    @ViewInject(R.id.tv_clearCache)
    private TextView clearCacheView;

    /**
     * Created fresh each time the nickname dialog opens; the dialog's listener reads the typed
     * name from it.
     */
    private EditText nicknameEdit;
    /**
     * Last list returned by the picker, or null before any pick; it is passed back to the picker
     * as the "IMAGES" extra when the next pick starts.
     */
    private ArrayList<ImageItem> selectedImages;
    private ProgressDialog progressDialog;
    /**
     * Stays null until the nickname dialog first opens, which is why hideKeyboard checks for null.
     */
    private InputMethodManager inputMethodManager = null;
    private File imageFile = null;
    /**
     * Gains one entry for each avatar file picked while this activity lives.
     */
    private List<File> imageFiles = new ArrayList<>();
    /**
     * Holds the most recently built dialog. Each dialog method overwrites it, and dispatchKeyEvent
     * and the dialog listeners reach it through this field.
     */
    private AlertView alertView = null;
    private UMShareAPI shareApi = null;
    private SHARE_MEDIA shareMedia = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initPage();
    }

    private void initPage() {
        CameraPermissionHelper.requestCameraPermission(this);
        setMode(modeTitleBar);
        setTitle("个人资料");
        try {
            File cacheFile = new File(MyApplication.storageDir);
            // The size covers everything under MyApplication.storageDir. Any failure is only
            // logged and leaves the label with its layout text.
            long size = FileSizeUtil.getFolderSize(cacheFile);
            clearCacheView.setText(FileSizeUtil.formatFileSize(size));
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.logError(e.toString());
        }
        // Created before any dialog can run, because authListener shows and closes this dialog
        // during logout.
        progressDialog = new ProgressDialog(hostContext);
        shareApi = UMShareAPI.get(this);
        configImagePicker();
        // Runs last, once the picker is configured; the response fills the avatar and nickname
        // through UserInfoCallback.
        HttpHelper.getInstance().getWithDialogLogged(MyApplication.buildUserUrl(ApiUrls.memberProfileUrl), null, this, new UserInfoCallback());
    }

    @Event({R.id.ll_modifyThePicture/* 点击修改头像 */,
            R.id.ll_modifyNickname/* 点击修改昵称 */,
            R.id.ll_changePassword/* 点击修改密码 */,
            R.id.ll_clearCache/* 点击清除缓存 */,
            R.id.ll_cancelOut/* 点击注销账户 */})
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll_modifyNickname:
                showNicknameDialog(nicknameView);
                break;
            case R.id.ll_changePassword:
                openActivity(ChangePasswordActivity.class);
                break;
            case R.id.ll_modifyThePicture:
                alertView = new AlertView("修改头像", "是否确认修改?",
                        "取消", new String[]{"确定"}, null,
                        this, AlertView.Style.Alert, new OnItemClickListener() {
                    @Override
                    public void onItemClick(Object o, int position) {
                        // Only entries of the button array report a non-negative position, so only
                        // they start the picker.
                        if (position >= 0) {
                            Intent intent = new Intent(InfoActivity.this, ImageGridActivity.class);
                            intent.putExtra("IMAGES", selectedImages);
                            // Request code 1 is the only case onActivityResult handles.
                            startActivityForResult(intent, 1);
                        }
                    }
                });
                alertView.show();
                break;
            case R.id.ll_clearCache:
                // Deletes only when the label shows a non-zero size. After deleting it is set to
                // "0M", so a second tap matches the check and does nothing.
                if (!clearCacheView.getText().toString().trim().equals("0K") &&
                        !clearCacheView.getText().toString().trim().equals("0M") &&
                        !clearCacheView.getText().toString().trim().equals("")) {
                    AppUtil.deleteFolder(MyApplication.storageDir);
                    showToast("应用缓存已全部清除");
                    clearCacheView.setText("0M");
                }
                break;
            case R.id.ll_cancelOut:
                showLogoutDialog();
                break;
        }
    }

    /**
     * Settings go on the ImagePicker singleton, so they apply to the ImageGridActivity started
     * later. Pictures are cropped with a 400x400 rectangular frame and saved at 500x500 pixels.
     */
    private void configImagePicker() {
        ImagePicker imagePicker = ImagePicker.getInstance();
        imagePicker.setImageLoader(new GlideImageLoader());   //设置图片加载器
        imagePicker.setShowCamera(true);
        imagePicker.setMultiMode(false);
        imagePicker.setCrop(true);
        imagePicker.setSaveRectangle(true);
        imagePicker.setSelectLimit(9);
        imagePicker.setStyle(CropImageView.Style.RECTANGLE);  //裁剪框的形状
        imagePicker.setFocusWidth(400);
        imagePicker.setFocusHeight(400);
        imagePicker.setOutPutX(500);
        imagePicker.setOutPutY(500);
    }

    /**
     * On confirm, the steps run in order: the app session is dropped, the quit flag is stored,
     * WeChat authorization is revoked, LoginActivity opens and this screen finishes.
     */
    private void showLogoutDialog() {
        alertView = null;
        alertView = new AlertView("注销账户", "是否确认退出当前账户?",
                "取消", new String[]{"确定"}, null,
                this, AlertView.Style.Alert, new OnItemClickListener() {
            @Override
            public void onItemClick(Object o, int position) {
                if (position >= 0) {
                    MyApplication.logout();
                    // PrefsUtil takes the value first and the key second. Value 2 makes
                    // LoginActivity skip auto-login on the next launch.
                    PrefsUtil.putInt(2, "is_quit");
                    shareMedia = SHARE_MEDIA.WEIXIN;
                    if(shareApi != null) {
                        shareApi.deleteOauth(InfoActivity.this, shareMedia, authListener);
                    }
                    openActivity(LoginActivity.class);
                    finish();
                } else {
                    alertView.dismiss();
                }
            }
        });
        alertView.show();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // A back press while a dialog is showing only closes the dialog and consumes the event.
        // Every other key and action goes to the default handling.
        boolean handled = false;
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                if (alertView != null && alertView.isShowing()) {
                    alertView.dismiss();
                    handled = true;
                } else {
                    handled = super.dispatchKeyEvent(event);
                }
            } else
                handled = super.dispatchKeyEvent(event);
        } else {
            handled = super.dispatchKeyEvent(event);
        }
        return handled;
    }

    /**
     * textView receives the new name once the server accepts it; the click handler passes
     * nicknameView.
     */
    private void showNicknameDialog(final TextView textView) {
        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        ViewGroup viewGroupForm = (ViewGroup) LayoutInflater.from(this).inflate(R.layout.alertext_form, null);
        nicknameEdit = (EditText) viewGroupForm.findViewById(R.id.etName);
        nicknameEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // While the edit box has focus and the input method is active, the dialog is
                // raised by 230 so the keyboard does not cover it. Otherwise the margin is reset
                // to 0.
                boolean isOpen = inputMethodManager.isActive();
                if (isOpen && hasFocus) {
                    alertView.setMarginBottom(230);
                } else {
                    alertView.setMarginBottom(0);
                }
            }
        });
        // The confirm label goes in the other-buttons array here, not the destructive one as in
        // the other dialogs. The listener therefore treats position 0 as confirm and any other
        // position as cancel.
        alertView = new AlertView("修改昵称", "请输入新的昵称", "取消", null, new String[]{"确定"}, this, AlertView.Style.Alert, new OnItemClickListener() {
            @Override
            public void onItemClick(Object o, final int position) {
                // An empty name, or one equal to the trimmed current nickname, only shows a toast
                // and leaves the dialog open; anything else is posted as {"name": name}.
                final String name = nicknameEdit.getText().toString();
                if (position == 0) {
                    if (TextUtils.isEmpty(name)) {
                        hideKeyboard();
                        showToast("输入内容不能为空");
                    } else if (nicknameView.getText().toString().trim().equals(name)) {
                        hideKeyboard();
                        showToast("请输入新的昵称");
                    } else {
                        hideKeyboard();
                        Map<String, String> map = new HashMap<>();
                        map.put("name", name);
                        HttpHelper.getInstance().postJsonWithDialog(MyApplication.buildUserUrl(ApiUrls.memberProfileSaveUrl),
                                map, InfoActivity.this, new HttpHelper.ResponseListener() {
                                    @Override
                                    public void onResult2(String result) {
                                        String data = "";
                                        try {
                                            data = parseResponse(result, String.class);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                            LogUtil.logError(e.toString());
                                        }
                                        // Success means the parsed data equals "{}". A parse
                                        // failure leaves data as "", so the label keeps the old
                                        // name.
                                        if ("{}".equals(data)) {
                                            textView.setText(name);
                                            showToast("修改成功");
                                        }
                                    }
                                });
                    }
                } else {
                    hideKeyboard();
                    alertView.dismiss();
                }
            }
        });
        alertView.show();
        // The form view is attached after show().
        alertView.addExtView(viewGroupForm);
    }

    // 隐藏键盘
    private void hideKeyboard() {
        if (inputMethodManager != null) {
            // Uses the decor view's window token, so the keyboard hides no matter which view holds
            // focus.
            inputMethodManager.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results from the image picker are handled, and of those only request code 1. A
        // picker result without an Intent shows a toast.
        if (resultCode == ImagePicker.RESULT_CODE_ITEMS) {
            if (data != null) {
                selectedImages = (ArrayList<ImageItem>) data.getSerializableExtra("extra_result_items");
                switch (requestCode) {
                    case 1:
                        if (selectedImages.size() > 0) {
                            // Only the first selected item is used. Its path is final so the
                            // upload callback can display the same local file.
                            final String imagePath = selectedImages.get(0).path;
                            imageFile = new File(imagePath);
                            imageFiles.add(imageFile);
                            Map<String, File> files = new HashMap<>();
                            if (imageFile != null) {
                                files.put("head_img", imageFile);
                                // Sends the file as multipart field "head_img" to the same save
                                // URL the nickname edit uses.
                                HttpHelper.getInstance().upload(MyApplication.buildUserUrl(ApiUrls.memberProfileSaveUrl),
                                        null, files, this, new HttpHelper.ResponseListener() {
                                            @Override
                                            public void onResult2(String result) {
                                                String data = "";
                                                try {
                                                    data = parseResponse(result, String.class);
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                    LogUtil.logError(e.toString());
                                                }
                                                if ("{}".equals(data)) {
                                                    // On success the avatar is shown from the local
                                                    // path, not reloaded from the server.
                                                    HttpHelper.getInstance().bindImage(pictureView, imagePath, true);
                                                    showToast("修改成功");
                                                }
                                            }
                                        });
                            } else {
                                showToast("没有选择图片");
                            }
                        }
                        break;
                }
            } else {
                showToast("没有数据");
                LogUtil.logError("没有数据");
            }
        }
    }

    // 加载本地图片
    private class GlideImageLoader implements ImageLoader {
        @Override
        public void displayImage(Activity activity, String path, ImageView imageView, int width, int height) {
            Glide.with(activity).load(Uri.fromFile(new File(path)))
                    .placeholder(R.mipmap.default_image).error(R.mipmap.default_image)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(imageView);
        }

        @Override
        public void clearMemoryCache() {

        }
    }

    // 获取用户的基本信息
    private class UserInfoCallback implements HttpHelper.ResponseListener {
        /**
         * Builds the avatar URL as imageBaseUrl plus the member's head_img. A failed parse or any
         * error while reading the fields is only logged and leaves the views unchanged.
         */
        @SuppressLint("SetTextI18n")
        @Override
        public void onResult2(String result) {
            UserInfo userInfo = null;
            try {
                userInfo = parseResponse(result, UserInfo.class);
            } catch (Exception e) {
                LogUtil.logError(e.toString());
            }
            if (userInfo != null) {
                try {
                    // 加载图片
                    String imagePath = MyApplication.imageBaseUrl + userInfo.getMember().getHead_img();
                    HttpHelper.getInstance().bindImage(pictureView, imagePath, true);
                    nicknameView.setText(userInfo.getName());
                } catch (Exception e) {
                    e.printStackTrace();
                    LogUtil.logError(e.toString());
                }
            }
        }
    }

    // 权限回调，无需处理
    void onCameraPermissionGranted() {}

    void onStoragePermissionGranted() {}

    void showPermissionRationale(PermissionRequest callback) {}

    void onPermissionDenied() {}

    void onPermissionNeverAskAgain() {}

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Passes the grant results to CameraPermissionHelper, which made the request in initPage.
        CameraPermissionHelper.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    /**
     * Used only when logout revokes WeChat authorization. It shows progressDialog when that starts
     * and closes it on every outcome; an error also shows a long toast with the message.
     */
    UMAuthListener authListener = new UMAuthListener() {
        @Override
        public void onStart(SHARE_MEDIA platform) {
            SocializeUtils.safeShowDialog(progressDialog);
        }

        @Override
        public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
            SocializeUtils.safeCloseDialog(progressDialog);
        }

        @Override
        public void onError(SHARE_MEDIA platform, int action, Throwable t) {
            SocializeUtils.safeCloseDialog(progressDialog);
            Toast.makeText(hostContext, "失败：" + t.getMessage(), Toast.LENGTH_LONG).show();
        }

        @Override
        public void onCancel(SHARE_MEDIA platform, int action) {
            SocializeUtils.safeCloseDialog(progressDialog);
        }
    };

}
