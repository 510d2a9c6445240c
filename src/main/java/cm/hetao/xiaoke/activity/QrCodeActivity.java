/*
 * Shows a QR code image whose address comes from the "qrCode" extra, loads it as a square as wide
 * as the screen, and closes the screen when the image is tapped.
 */
package cm.hetao.xiaoke.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import cm.hetao.xiaoke.R;
import cm.hetao.xiaoke.util.HttpHelper;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * FileName: QrCodeActivity
 * Description: 二维码展示页
 */
@ContentView(R.layout.activity_qr_code)
public class QrCodeActivity extends BaseActivity {
    @ViewInject(R.id.iv_qrCode)
    private ImageView qrCodeImage;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 显示二维码
        showQrCode();
    }

    /**
     * 显示二维码
     */
    private void showQrCode() {
        String qrcode = getIntent().getStringExtra("qrCode");

        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        // width stays 0 if no WindowManager is available, and that 0 is then passed as both the
        // width and the height of the resize.
        int width = 0;
        if (wm != null) {
            width = wm.getDefaultDisplay().getWidth();
        }

        // Passing width twice makes the image a square as wide as the display; for example, a
        // 1080-pixel-wide display requests 1080 by 1080.
        HttpHelper.getInstance().loadImageResized(this, qrcode, qrCodeImage, width, width);
    }

    /**
     * 点击事件
     */
    @Event(R.id.iv_qrCode)
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_qrCode:
                finish();
                break;
        }
    }
}
