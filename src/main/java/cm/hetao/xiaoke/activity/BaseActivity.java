/*
 * Base class for the app's screens. onCreate drops the window title, creates the loading dialog,
 * registers the activity with the application, injects the @ContentView layout and @ViewInject
 * fields through xUtils, and sets up the main tabs. Subclasses must call it before any view
 * lookup, because setTitle, setMode and the button helpers find their views in that layout.
 * setMode maps an integer mode to the toolbar buttons that show, and dispatchKeyEvent reads the
 * stored mode to turn back into a double-press exit. parseResponse and parseDataField decode the
 * server's envelope keyed by "success" and react to its error, expired-token and registration
 * codes.
 */
package cm.hetao.xiaoke.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cm.hetao.xiaoke.MyApplication;
import cm.hetao.xiaoke.R;
import cm.hetao.xiaoke.util.LogUtil;
import cm.hetao.xiaoke.util.PrefsUtil;
import cm.hetao.xiaoke.util.ToastUtil;
import cm.hetao.xiaoke.widget.Loading;

import com.alibaba.fastjson.JSON;
import com.jcodecraeer.xrecyclerview.XRecyclerView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.x;

// 页面基类：顶部工具栏（返回按钮、标题、右侧按钮）的模式设置与通用工具方法
public class BaseActivity extends AppCompatActivity {

    /**
     * Static, so one value is shared by every screen.
     */
    public static File sharedFile = null;
    public static String sharedText = "";

    // 等待再次按返回键退出
    protected boolean exitPending;

    /**
     * Always this activity. It serves as the context for intents, toasts and layout managers.
     */
    protected Context hostContext = this;

    // 基本模式
    protected int modeNone = 0;              // 隐藏返回按钮
    /**
     * Modes are plain ints compared by value in setMode. A value that matches none of its
     * branches, such as modeExtra, is still stored in currentMode but changes no views.
     */
    protected int modeExitOnBack = 1;        // 按一次显示退出提示，再按完全退出
    protected int modeTitleBar = 2;          // 顶部显示返回按钮
    protected int modeFull = 6;
    protected int modeHidden = 7;

    protected int modeBack = 3;
    protected int modeClose = 4;
    protected int modeTransparent = 5;
    protected int modeRightText = 8;
    protected int modeRightButton = 9;
    protected int modeExtra = 10;

    protected int modeMoreButton = 201;
    protected int modeAddButton = 101;
    protected int modeSpecial = 102;

    protected final Integer state_1 = 1;
    protected final Integer state_2 = 2;

    final int stateOff = 0;
    final int stateOn = 1;

    /**
     * Read by dispatchKeyEvent, where only modeExitOnBack changes key handling.
     */
    protected int currentMode = 0;

    // 标题
    protected TextView captionView;       // 主标题
    protected TextView subtitleText = null;

    // 按钮
    protected ImageView leftIcon = null;
    protected ImageView rightIcon = null;
    private ImageView backButton;
    private ImageView moreButton;
    protected ImageView searchIcon = null;
    protected ImageView extraIcon = null;
    protected ImageView addButton = null;

    // 布局
    protected RelativeLayout headerLayout = null;
    protected LinearLayout contentLayout = null;
    public ImageView headerImage = null;

    // 加载对话框
    protected Loading loadingDialog;

    // 退出提示超时后重置
    Handler exitHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Delivered 2000 ms after the first back press. Clearing the flag makes the next press
            // warn again instead of exiting.
            exitPending = false;
        }
    };
    
    private Toolbar toolbar = null;
    private boolean isBackIntercept = false;
    protected TextView rightText;
    private RightClickListener rightListener;
    private MoreClickListener moreListener;
    private BackInterceptor backListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 去掉系统标题栏
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        loadingDialog = new Loading(this);
        MyApplication.getInstance().addActivity(this);

        try {
            // Injection failure is only logged, so the activity carries on without the injected
            // layout and fields.
            x.view().inject(this);
        } catch (Exception e) {
            LogUtil.logError(e.toString());
        }
        MainTabs.initTabs(this);
    }

    @Override
    protected void onResume() {
        // Forces portrait on every resume, before super.onResume.
        if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            // 竖屏
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        super.onResume();
    }

    protected void setMode(int mode) {
        // Stored before the branches, so dispatchKeyEvent sees the mode even when it changes no
        // views.
        currentMode = mode;

        if (mode == modeNone) {

            setBackVisible(false);

        } else if (mode == modeTitleBar) {

            setBackVisible(true);

        } else if (mode == modeFull) {

            setBackVisible(true);

        } else if (mode == modeBack) {

            setBackVisible(false);

        } else if (mode == modeClose) {

            setBackVisible(false);

        } else if (mode == modeTransparent) {

            setBackVisible(true);

        } else if (mode == modeExitOnBack) {

            // Hides the back button; the double-press exit for this mode comes from
            // dispatchKeyEvent, not from here.
            setBackVisible(false);

        } else if (mode == modeHidden) {

            setBackVisible(false);

        } else if (mode == modeRightButton) {
            
            // Only wires the right text click. Back button visibility is left as it was.
            setRightClickListener();

        } else if (mode == modeRightText) {

            setBackVisible(true);

        } else if (mode == modeSpecial) {

            setBackVisible(true);

        } else if (mode == modeAddButton) {

            setBackVisible(true);
            showAddButton();

        } else if (mode == modeMoreButton) {

            setBackVisible(true);
            // Shows the back button, then makes the more button visible and wires it.
            initMoreButton();
        }
    }

    public BaseActivity setRightClickListener() {
        // rightListener is read at click time, so setRightListener may come after this call but
        // must come before the first click.
        rightText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rightListener.onRightClick();
            }
        });
        return this;
    }

    public BaseActivity setRightVisibility(int visibility) {
        rightText.setVisibility(visibility);
        return this;
    }

    public BaseActivity setRightText(String rightText) {
        this.rightText.setText(rightText);
        return this;
    }

    // 右侧文字点击
    public interface RightClickListener {
        void onRightClick();
    }

    public void setRightListener(RightClickListener listener) {
        this.rightListener = listener;
    }

    // 显示更多按钮
    public BaseActivity initMoreButton() {
        // Looked up on every call, so the layout must contain imgMore. setMoreImage and
        // getMoreButton depend on this having run first.
        moreButton = (ImageView) findViewById(R.id.imgMore);
        moreButton.setVisibility(View.VISIBLE);
        moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                moreListener.onMoreClick();
            }
        });
        return this;
    }

    public BaseActivity setMoreImage(int resId) {
        // moreButton is assigned only in initMoreButton.
        moreButton.setImageResource(resId);
        return this;
    }

    public ImageView getMoreButton() {
        return moreButton;
    }

    public interface MoreClickListener {
        void onMoreClick();
    }

    public void setMoreListener(MoreClickListener listener) {
        this.moreListener = listener;
    }

    public void setTitle(String title) {
        // Both views are looked up on every call. This works only after the content view has been
        // set.
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        captionView = (TextView) findViewById(R.id.txtCaption);
        captionView.setText(title);
        captionView.setVisibility(View.VISIBLE);
    }

	/**
     * 初始化toolbar
     */
    protected void initToolbar(boolean isShow) {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        // Installs the toolbar as the support action bar before toggling its visibility.
        setSupportActionBar(toolbar);
        // 是否显示ToolBar
        if (isShow) {
            this.toolbar.setVisibility(View.VISIBLE);
        } else {
            this.toolbar.setVisibility(View.GONE);
        }
    }

    /**
     * 是否显示返回图片
     */
    protected void setBackVisible(boolean isShow) {
        backButton = (ImageView) findViewById(R.id.imgBack);
        // Replaces the click listener on each call. The interceptor only gets notified; finish
        // follows whatever it does.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isBackIntercept) {
                    backListener.onBackIntercepted();
                }
                finish();
            }
        });
        if (isShow) {
            backButton.setVisibility(View.VISIBLE);
        } else {
            backButton.setVisibility(View.GONE);
        }
    }

    public interface BackInterceptor {
        public void onBackIntercepted();
    }

    /**
     * The listener must be non-null whenever isBackIntercept is true, because the back button then
     * calls it unconditionally.
     */
    public void setBackInterceptor(boolean isBackIntercept, BackInterceptor backListener) {
        this.backListener = backListener;
        this.isBackIntercept = isBackIntercept;
    }

    protected void showAddButton() {
        addButton = (ImageView) findViewById(R.id.btnAdd);
        addButton.setVisibility(View.VISIBLE);
    }

    protected void openActivity(Class<?> pClass) {
        Intent intent = new Intent();
        intent.setClass(hostContext, pClass);
        startActivity(intent);
    }

    protected void openActivityWithIntent(Intent intent, Class<?> pClass) {
        // Only the target class is set, so extras already on the caller's intent travel with it.
        intent.setClass(hostContext, pClass);
        startActivity(intent);
    }

    protected void showToast(String message) {
        // Null, "" and "-1" are skipped, so callers can pass such values to show nothing.
        if (message != null && !message.equals("-1") && !message.equals("")) {
            Toast.makeText(hostContext, message, Toast.LENGTH_LONG).show();
        }
    }

    // 跳转登录
    protected void goToLogin(int requestCode) {
        Intent intent = new Intent();
        intent.setClass(hostContext, LoginActivity.class);
        intent.putExtra("type", requestCode);
        // The request code doubles as the "type" extra; for example, parseResponse passes 99 for
        // an expired token.
        startActivityForResult(intent, requestCode);
        // Calls PrefsUtil.putInt with 2 and "is_quit" whenever the login screen is opened this
        // way.
        PrefsUtil.putInt(2, "is_quit");
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            // Only the key-down of back in modeExitOnBack is diverted. Returning false without
            // calling super keeps the default back handling from closing the screen.
            if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && currentMode == modeExitOnBack) {
                handleBackPress(); // 双击退出
                return false;
            }
        }
        return super.dispatchKeyEvent(event);
    }

    // 处理双击返回退出程序
    public void handleBackPress() {
        // Example: presses at 0 ms and 1500 ms exit the app. Presses at 0 ms and 2500 ms show the
        // warning twice, because the handler cleared the flag at 2000 ms.
        if (!exitPending) {
            exitPending = true;
            Toast.makeText(
                    getApplicationContext(),
                    R.string.app_exit,
                    Toast.LENGTH_SHORT).show();
            exitHandler.sendEmptyMessageDelayed(0, 2000);
        } else {
            finish();
            MyApplication.getInstance().exitApp();
        }
    }

	// 统一解析接口返回：success=1 返回 data 对象，=0 提示 errors，=2 令牌失效跳转登录，=3 跳转注册页
    public <T> T parseResponse(String response, Class<T> pClass) {
        Object object = null;
        try {
            JSONObject json = new JSONObject(response);
            // Each branch rereads "success". A missing or non-integer value throws JSONException,
            // which is logged and yields null. Any other code, such as 4, returns null with no
            // message.
            if (json.getInt("success") == 1) {

                if (json.has("data")) {
                    // fastjson converts the data text to pClass. With success 1 but no "data" key
                    // the result stays null, which callers treat as failure.
                    object = JSON.parseObject(json.getString("data"), pClass);
                }
            } else if (json.getInt("success") == 0) {
                String errors = json.getString("errors");
                ToastUtil.showToast(errors);
                LogUtil.logError(errors);
            } else if (json.getInt("success") == 2) {
                ToastUtil.showToast("您的令牌失效，请重新登录");
                goToLogin(99);
            } else if (json.getInt("success") == 3) {
                Intent intent = new Intent();
                intent.setClass(hostContext, RegisterActivity.class);
                intent.putExtra("type", 29);
                startActivity(intent);
            }
        } catch (JSONException e) {
            LogUtil.logError(e.toString());
            e.printStackTrace();
        }
        // An unchecked cast. The result is null whenever success is not 1.
        return (T) object;
    }

    /**
     * Reads the same envelope as parseResponse but returns the data field as raw text for the
     * caller to parse. It has no branch for code 3, and for code 0 it shows the errors without
     * logging them.
     */
    public String parseDataField(String response) {
        String dataField = null;
        try {
            JSONObject json = new JSONObject(response);
            if (json.getInt("success") == 1) {

                if (json.has("data")) {
                    dataField = json.getString("data");
                }
            } else if (json.getInt("success") == 0) {
                ToastUtil.showToast(json.getString("errors"));
            } else if (json.getInt("success") == 2) {
                ToastUtil.showToast("您的令牌失效，请重新登录");
                goToLogin(99);
            } 
        } catch (JSONException e) {
            LogUtil.logError(e.toString());
            e.printStackTrace();
        }
        return dataField;
    }

    /**
     * 初始化XRecyclerView
     *
     * @param xRecyclerView
     * @param spanCount     列表Item显示个数，仅当布局为GridLayout时需要，默认为0
     */
    protected void initXRecyclerView(XRecyclerView xRecyclerView, int spanCount) {
        // A spanCount of 0 gives a vertical list; 3, for example, gives a grid of three columns.
        if (spanCount == 0) {
            xRecyclerView.setLayoutManager(new LinearLayoutManager(hostContext));
        } else {
            xRecyclerView.setLayoutManager(new GridLayoutManager(hostContext, spanCount));
        }
        xRecyclerView.setPullRefreshEnabled(true);
        // Pull-to-refresh and load-more both start enabled. Screens without paging turn load-more
        // off after this call.
        xRecyclerView.setLoadingMoreEnabled(true);
        xRecyclerView.setRefreshProgressStyle(2);
        xRecyclerView.setLoadingMoreProgressStyle(2);
    }

    protected void initXRecyclerViewLinear(XRecyclerView xRecyclerView) {
        initXRecyclerView(xRecyclerView, 0);
    }

    protected void initRecyclerView(RecyclerView recyclerView, int spanCount) {
        if (spanCount == 0) {
            recyclerView.setLayoutManager(new LinearLayoutManager(hostContext));
        } else {
            recyclerView.setLayoutManager(new GridLayoutManager(hostContext, spanCount));
        }
    }

    protected void initRecyclerViewLinear(RecyclerView recyclerView) {
        initRecyclerView(recyclerView, 0);
    }

    //判断安卓是否安装了第三方应用程序
    public static boolean isAppInstalled(Context context, String packageName) {
        final PackageManager packageManager = context.getPackageManager();
        // Flags 0 request no extra package details. Every name is collected into a list and then
        // searched once, and a null package list gives false.
        List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);
        List<String> pName = new ArrayList<>();
        if (pinfo != null) {
            for (int i = 0; i < pinfo.size();i++) {
                String pn = pinfo.get(i).packageName;
                pName.add(pn);
            }
        }
        return  pName.contains(packageName);

    }
}
