/*
 * Handles the version-check response from the library service. It unwraps the server envelope,
 * reads title, content and version from its data, and compares version with the installed version
 * code. A higher server version sets the shared flag and asks for the update dialog with the
 * download URL. Otherwise the flag is cleared, and a "latest version" dialog is requested only
 * after a manual check. Any failure is logged and nothing is shown.
 */
package cm.hetao.xiaoke.service;

import android.content.Intent;
import android.os.IBinder;

import cm.hetao.xiaoke.MyApplication;
import cm.hetao.xiaoke.util.AppUtil;
import cm.hetao.xiaoke.util.LogUtil;
import cm.hetao.xiaoke.util.ToastUtil;

import com.alibaba.fastjson.JSON;
import com.allenliu.versionchecklib.core.AVersionService;

import org.json.JSONException;
import org.json.JSONObject;

public class VerUpdateService extends AVersionService {

    private String apkPath = "media/upgrade/xiaoke.apk";

    @Override
    public IBinder onBind(Intent intent) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public void onResponses(AVersionService service, String response) {
        try {
            // The data field is converted to String, so versionJson is its raw JSON text; when
            // success is not 1 it is null, parsing it below throws, and the catch logs it.
            String versionJson = parseResponse(response, String.class);
            String apkContent = new JSONObject(versionJson).getString("content");
            String apkTitle = new JSONObject(versionJson).getString("title");
            int apkVersion = new JSONObject(versionJson).getInt("version");

            String apkUrl = MyApplication.buildUrl(apkPath);
            int currentVersionCode = AppUtil.getVersionCode(this);

            //判断是否有版本更新
            if(currentVersionCode < apkVersion) {
                // Example: installed code 5 and server version 6 gives the update dialog; equal or
                // lower codes fall to the else branch.
                CustomVersionDialogActivity.hasNewVersion = true;
                //有最新版本，弹窗
                showVersionDialog(apkUrl, apkTitle, apkContent);
            }else {
                CustomVersionDialogActivity.hasNewVersion = false;
                //标志打开时提示已是最新版本
                if(MyApplication.manualVersionCheck) {
                    // An empty URL is passed because there is nothing to download; the flag
                    // cleared above makes the activity show its own notice instead of the update
                    // dialog.
                    showVersionDialog("", "版本判断", "已经是最新版本");
                }
            }
        } catch (Exception e) {
            LogUtil.logError(e.toString());
        }

    }

    /**
     * 解析JSON
     */
    public <T> T parseResponse(String jsonText, Class<T> clazz) {
        // Expects an object with an integer success field. A value of 1 with data returns data
        // converted to clazz by fastjson; 0 toasts the errors text and returns null; any other
        // value, missing data, a missing success field or malformed JSON also returns null.
        T obj = null;
        try {
            JSONObject jsonObject = new JSONObject(jsonText);
            if (jsonObject.getInt("success") == 1) {
                if (jsonObject.has("data")) {
                    obj =(T) JSON.parseObject(jsonObject.getString("data"), clazz);
                }
            } else if (jsonObject.getInt("success") == 0) {
                ToastUtil.showToast(jsonObject.getString("errors"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
            LogUtil.logError(e.toString());
        }
        return obj;
    }
}
