package cm.hetao.xiaoke;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cm.hetao.xiaoke.util.AppUtil;
import cm.hetao.xiaoke.util.PrefsUtil;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Base of the app's tests: the server stand-in on a free port, the app pointed at it, and waiting helpers. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    public static final String DEMO_PHONE = "13800000000";
    public static final String DEMO_PASSWORD = "123456";

    protected StubServer server;
    protected Context context;

    @Before
    public void startServer() {
        server = StubServer.start(0);
        MyApplication.baseUrl = "http://localhost:" + server.getPort() + "/";
        MyApplication.imageBaseUrl = MyApplication.baseUrl;
        MyApplication.setLatitude(Double.MIN_VALUE);
        MyApplication.setLongitude(Double.MIN_VALUE);
        MyApplication.manualVersionCheck = false;
        MyApplication.relaxedChecks = false;
        MyApplication.weixinOpenId = "";
        MyApplication.storageDir = AppUtil.getExternalPath() + "/xiaoke/";
        context = RuntimeEnvironment.getApplication();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Logs in through the server as the app does and stores the user id and token. */
    protected JSONObject login(String phone, String password) {
        JSONObject answer = post(ApiUrls.authUrl, "{\"username\":\"" + phone + "\",\"password\":\"" + password + "\"}");
        JSONObject user = answer.getJSONObject("data");
        PrefsUtil.putInt(user.getIntValue("user"), "user_id");
        PrefsUtil.putString(user.getString("token"), "user_token");
        return user;
    }

    protected void loginDemo() {
        login(DEMO_PHONE, DEMO_PASSWORD);
    }

    /** A call to the server as the logged-in user (path relative to the base URL). */
    protected JSONObject get(String path) {
        return request(MyApplication.buildUserUrl(path), null);
    }

    protected JSONObject post(String path, String json) {
        return request(MyApplication.buildUserUrl(path), json);
    }

    private JSONObject request(String url, String json) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            if (json != null) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(json.getBytes(StandardCharsets.UTF_8));
                }
            }
            try (InputStream in = connection.getInputStream()) {
                return JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** A private field's value. */
    protected static Object field(Object owner, String name) {
        try {
            java.lang.reflect.Field field = owner.getClass().getDeclaredField(name);
            field.setAccessible(true);
            return field.get(owner);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** The server stand-in's data, for a case that needs what the seed doesn't hold. */
    protected JSONObject db() {
        return (JSONObject) field(field(field(server, "api"), "s"), "db");
    }

    /** The row of a table in the server stand-in's data. */
    protected JSONObject stored(String table, int id) {
        for (Object row : db().getJSONArray(table)) {
            if (((JSONObject) row).getIntValue("id") == id) {
                return (JSONObject) row;
            }
        }
        throw new AssertionError("no " + table + " " + id);
    }

    protected void setPosition(double lat, double lng) {
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(lat);
        here.setLongitude(lng);
        here.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
    }

    protected <T extends Activity> T start(Class<T> screen) {
        return start(screen, new Intent());
    }

    protected <T extends Activity> T start(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent.setClass(context, screen)).setup().get();
    }

    /** Runs the main looper until the condition holds: network answers arrive there from a worker thread. */
    protected void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    protected void waitForToast(String text) {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    protected Intent waitForStarted(Activity activity) {
        Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return started[0];
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        assertTrue("view not clickable: " + view, view.performClick());
    }

    protected static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    protected static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    protected static void back(Activity activity) {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    protected static void assertOpened(Class<?> screen, Intent intent) {
        assertEquals(screen.getName(), intent.getComponent().getClassName());
    }

    /** The first text view under root whose whole text is this one. */
    protected static TextView find(View root, String text) {
        return find(root, text, false, false);
    }

    /** The first text view under root whose text is this one (or holds it, if partly); only shown ones if shownOnly. */
    protected static TextView find(View root, String text, boolean partly, boolean shownOnly) {
        if (root instanceof TextView && (!shownOnly || root.isShown())) {
            String shown = ((TextView) root).getText().toString();
            if (partly ? shown.contains(text) : shown.equals(text)) {
                return (TextView) root;
            }
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            TextView found = find(((ViewGroup) root).getChildAt(i), text, partly, shownOnly);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The list row holding the view. */
    protected static View row(View view) {
        while (!(view.getParent() instanceof RecyclerView)) {
            view = (View) view.getParent();
        }
        return view;
    }

    /** The latest showing dialog that holds a view with this text, or null. */
    protected static Dialog dialogWith(String text) {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i).isShowing() && find(shown.get(i).getWindow().getDecorView(), text) != null) {
                return shown.get(i);
            }
        }
        return null;
    }

    protected Dialog waitForDialog(String text) {
        waitFor(() -> dialogWith(text) != null);
        return dialogWith(text);
    }

    protected static void clickIn(Dialog dialog, String label) {
        assertTrue(find(dialog.getWindow().getDecorView(), label).performClick());
    }

    /** Clicks the view with this label in the latest showing dialog that holds it. */
    protected static void clickInDialog(String label) {
        Dialog dialog = dialogWith(label);
        assertNotNull("no dialog with " + label, dialog);
        clickIn(dialog, label);
    }

    protected static void drag(View view, float fromY, float toY) {
        long time = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, fromY, 0));
        for (int i = 1; i <= 10; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(time, time + i * 50, MotionEvent.ACTION_MOVE,
                    x, fromY + (toY - fromY) * i / 10, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 550, MotionEvent.ACTION_UP, x, toY, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    /** A page the server serves, as text. */
    protected static String page(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
