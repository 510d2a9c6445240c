// Stand-in for the version-check library's VersionDialogActivity: the update dialog, whose update button downloads the APK.
package com.allenliu.versionchecklib.core;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

public class VersionDialogActivity extends Activity {

    static final String DOWNLOAD_URL = "download_url";
    static final String TITLE = "title";
    static final String UPDATE_MSG = "update_msg";

    protected Dialog versionDialog;
    private String downloadUrl;
    private String title;
    private String updateMsg;
    private VersionParams params;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        downloadUrl = getIntent().getStringExtra(DOWNLOAD_URL);
        title = getIntent().getStringExtra(TITLE);
        updateMsg = getIntent().getStringExtra(UPDATE_MSG);
        params = (VersionParams) getIntent().getSerializableExtra(VersionParams.KEY);
        // A subclass shows the dialog from its own onCreate.
        if (getClass() == VersionDialogActivity.class) {
            showVersionDialog();
        }
    }

    public void showVersionDialog() {
        versionDialog = new AlertDialog.Builder(this)
                .setTitle(title)
                .setMessage(updateMsg)
                .setPositiveButton("立即更新", (dialog, which) -> {
                    download();
                    finish();
                })
                .setNegativeButton("取消", (dialog, which) -> finish())
                .setOnCancelListener(dialog -> finish())
                .create();
        versionDialog.show();
    }

    // Downloads the APK into the params' download folder on a worker thread, then says how it went.
    private void download() {
        final Context appContext = getApplicationContext();
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        final File file = new File(params.downloadAPKPath, downloadUrl.substring(downloadUrl.lastIndexOf('/') + 1));
        new Thread(() -> {
            String message;
            file.getParentFile().mkdirs();
            try (InputStream in = new URL(downloadUrl).openStream(); OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) != -1; ) {
                    out.write(buffer, 0, n);
                }
                message = "下载完成：" + file.getPath();
            } catch (IOException e) {
                message = "下载失败：" + e.getMessage();
            }
            final String text = message;
            // Only toasts the result; the library's dialog goes on to open the installer for the
            // downloaded APK.
            mainHandler.post(() -> Toast.makeText(appContext, text, Toast.LENGTH_LONG).show());
        }).start();
    }
}
