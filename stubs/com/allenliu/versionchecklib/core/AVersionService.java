// Stand-in for the version-check library's AVersionService: requests the version URL and hands the answer to onResponses.
package com.allenliu.versionchecklib.core;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Fetches the version URL with a plain GET through URL.openStream after the pause and reads it as
 * UTF-8; on failure it only logs and stops, and it sends none of the request methods or parameters
 * the library's service can send.
 */
public abstract class AVersionService extends Service {

    private VersionParams params;

    /** Called on the main thread with the body the version URL answered; the service stops afterwards. */
    public abstract void onResponses(AVersionService service, String response);

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        params = (VersionParams) intent.getSerializableExtra(VersionParams.KEY);
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            try {
                Thread.sleep(params.pauseRequestTime);
                final String response = read(params.requestUrl);
                mainHandler.post(() -> {
                    onResponses(AVersionService.this, response);
                    stopSelf();
                });
            } catch (IOException | InterruptedException e) {
                Log.e("AVersionService", "version request failed: " + params.requestUrl, e);
                stopSelf();
            }
        }).start();
        return START_NOT_STICKY;
    }

    private static String read(String url) throws IOException {
        try (InputStream in = new URL(url).openStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        }
    }

    /** Starts the dialog activity (the custom one if the params name it) with these values. */
    public void showVersionDialog(String downloadUrl, String title, String updateMsg) {
        Class<? extends VersionDialogActivity> activity = params.customDownloadActivityClass != null
                ? params.customDownloadActivityClass : VersionDialogActivity.class;
        Intent intent = new Intent(this, activity);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(VersionParams.KEY, params);
        intent.putExtra(VersionDialogActivity.DOWNLOAD_URL, downloadUrl);
        intent.putExtra(VersionDialogActivity.TITLE, title);
        intent.putExtra(VersionDialogActivity.UPDATE_MSG, updateMsg);
        startActivity(intent);
    }
}
