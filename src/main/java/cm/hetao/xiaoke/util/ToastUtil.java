package cm.hetao.xiaoke.util;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import cm.hetao.xiaoke.MyApplication;

/**
 * 提示
 */
public class ToastUtil {

    public static void showToast(String msg) {
        Toast.makeText(MyApplication.getInstance(), msg, Toast.LENGTH_SHORT).show();
    }

    // 显示 duration 毫秒后关闭
    public static void showToastForDuration(String msg, int duration) {
        final Toast toast = Toast.makeText(MyApplication.getInstance(), msg, Toast.LENGTH_LONG);
        toast.show();
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                toast.cancel();
            }
        }, duration);
    }
}
