package cm.hetao.xiaoke.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

import cm.hetao.xiaoke.MyApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片处理与磁盘缓存
 */
public class ImageUtil {

    // 裁成圆形
    public static Bitmap toRounded(Bitmap bitmap) {
        int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
        Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, (size - bitmap.getWidth()) / 2f, (size - bitmap.getHeight()) / 2f, paint);
        return output;
    }

    public static String urlToFileName(String url) {
        return AppUtil.getFileNameFromUrl(url);
    }

    public static String getCacheDirPath() {
        return MyApplication.getInstance().getCachePath();
    }

    public static boolean fileExists(String path) {
        return new File(path).exists();
    }

    public static Bitmap readBitmap(String path) {
        return BitmapFactory.decodeFile(path);
    }

    // 存入缓存目录
    public static void saveBitmap(String fileName, Bitmap bitmap) throws IOException {
        File dir = new File(getCacheDirPath());
        dir.mkdirs();
        FileOutputStream out = new FileOutputStream(new File(dir, fileName));
        try {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } finally {
            out.close();
        }
    }
}
