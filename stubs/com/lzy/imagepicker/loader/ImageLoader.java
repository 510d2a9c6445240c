// Stand-in for com.lzy.imagepicker's ImageLoader: the app's way of drawing a picture file into the picker's cells.
package com.lzy.imagepicker.loader;

import android.app.Activity;
import android.widget.ImageView;

public interface ImageLoader {
    void displayImage(Activity activity, String path, ImageView imageView, int width, int height);

    void clearMemoryCache();
}
