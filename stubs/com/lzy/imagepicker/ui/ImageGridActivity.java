// Stand-in for com.lzy.imagepicker.ui.ImageGridActivity: a grid of the device's pictures to pick from, built in code.
package com.lzy.imagepicker.ui;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.bean.ImageItem;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Lists the pictures MediaStore knows and the image files in the public Pictures folder, newest
 * first. Answers ImagePicker.RESULT_CODE_ITEMS with the picked ImageItems under
 * ImagePicker.EXTRA_RESULT_ITEMS (a single pick: the app sets no multi-pick).
 */
public class ImageGridActivity extends Activity {

    private static final int REQUEST_CAMERA = 1001;

    private final ImagePicker picker = ImagePicker.getInstance();
    private final List<String> paths = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        paths.addAll(findPictures());

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        LinearLayout bar = new LinearLayout(this);
        bar.setBackgroundColor(Color.DKGRAY);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        TextView title = new TextView(this);
        title.setText("选择图片");
        title.setTextColor(Color.WHITE);
        title.setTextSize(18);
        title.setPadding(30, 30, 30, 30);
        bar.addView(title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        root.addView(bar);

        final int size = getResources().getDisplayMetrics().widthPixels / 3;
        final int cameraCells = picker.isShowCamera() ? 1 : 0;
        GridView grid = new GridView(this);
        grid.setNumColumns(3);
        grid.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return cameraCells + paths.size();
            }

            @Override
            public Object getItem(int position) {
                return position < cameraCells ? null : paths.get(position - cameraCells);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                if (position < cameraCells) {
                    TextView camera = new TextView(ImageGridActivity.this);
                    camera.setText("拍照");
                    camera.setGravity(Gravity.CENTER);
                    camera.setLayoutParams(new AbsListView.LayoutParams(size, size));
                    return camera;
                }
                ImageView cell = new ImageView(ImageGridActivity.this);
                cell.setScaleType(ImageView.ScaleType.CENTER_CROP);
                cell.setLayoutParams(new AbsListView.LayoutParams(size, size));
                String path = paths.get(position - cameraCells);
                if (picker.getImageLoader() != null) {
                    picker.getImageLoader().displayImage(ImageGridActivity.this, path, cell, size, size);
                }
                return cell;
            }
        });
        grid.setOnItemClickListener((parent, view, position, id) -> {
            if (position < cameraCells) {
                takePhoto();
            } else {
                pickOne(paths.get(position - cameraCells));
            }
        });
        root.addView(grid, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(root);
    }

    private List<String> findPictures() {
        // All pictures go into one flat list, with no folder chooser, and the public Pictures
        // folder is scanned on top; the library's grid lists MediaStore's pictures and lets the
        // user switch folders.
        Set<String> found = new LinkedHashSet<>();
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA}, null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                found.add(cursor.getString(0));
            }
            cursor.close();
        }
        File[] files = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).listFiles();
        if (files != null) {
            List<File> pictures = new ArrayList<>();
            for (File file : files) {
                if (file.isFile() && file.getName().toLowerCase().matches(".*\\.(jpe?g|png|gif|bmp|webp)")) {
                    pictures.add(file);
                }
            }
            Collections.sort(pictures, (a, b) -> Long.compare(b.lastModified(), a.lastModified()));
            for (File file : pictures) {
                found.add(file.getAbsolutePath());
            }
        }
        return new ArrayList<>(found);
    }

    private void takePhoto() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (intent.resolveActivity(getPackageManager()) == null) {
            Toast.makeText(this, "此设备没有相机", Toast.LENGTH_SHORT).show();
            return;
        }
        startActivityForResult(intent, REQUEST_CAMERA);
    }

    // The camera hands back its picture as the "data" bitmap; it is saved and picked like a listed one.
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CAMERA && resultCode == RESULT_OK && data != null && data.getExtras() != null) {
            // Only the camera's small "data" thumbnail is saved here, whereas the library has the
            // camera write a full-size picture to a file it names.
            Bitmap photo = (Bitmap) data.getExtras().get("data");
            File file = save(photo, "IMG_");
            if (file != null) {
                pickOne(file.getPath());
            }
        }
    }

    private void pickOne(String path) {
        if (picker.isCrop()) {
            File cropped = crop(path);
            if (cropped == null) {
                Toast.makeText(this, "图片无法读取", Toast.LENGTH_SHORT).show();
                return;
            }
            path = cropped.getPath();
        }
        // One picture is always returned, and no multi-pick setting is read, whereas the library's
        // grid can return several up to the picker's limit.
        ArrayList<ImageItem> items = new ArrayList<>();
        items.add(new ImageItem(path));
        setResult(ImagePicker.RESULT_CODE_ITEMS, new Intent().putExtra(ImagePicker.EXTRA_RESULT_ITEMS, items));
        finish();
    }

    // Cuts the largest centred part in the frame's proportions and scales it to the output size.
    private File crop(String path) {
        // Cropping happens without any screen, at a fixed centred frame, whereas the library opens
        // a crop screen where the user moves and scales the picture.
        Bitmap source = BitmapFactory.decodeFile(path);
        if (source == null) {
            return null;
        }
        int width = source.getWidth();
        int height = source.getHeight();
        if (width * picker.getFocusHeight() > height * picker.getFocusWidth()) {
            width = height * picker.getFocusWidth() / picker.getFocusHeight();
        } else {
            height = width * picker.getFocusHeight() / picker.getFocusWidth();
        }
        int left = (source.getWidth() - width) / 2;
        int top = (source.getHeight() - height) / 2;
        Bitmap out = Bitmap.createBitmap(picker.getOutPutX(), picker.getOutPutY(), Bitmap.Config.ARGB_8888);
        new Canvas(out).drawBitmap(source, new Rect(left, top, left + width, top + height),
                new Rect(0, 0, picker.getOutPutX(), picker.getOutPutY()), null);
        return save(out, "CROP_");
    }

    private File save(Bitmap bitmap, String prefix) {
        File file = new File(new File(getCacheDir(), "imagepicker"), prefix + System.currentTimeMillis() + ".jpg");
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            return file;
        } catch (IOException e) {
            Toast.makeText(this, "图片保存失败", Toast.LENGTH_SHORT).show();
            return null;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (picker.getImageLoader() != null) {
            picker.getImageLoader().clearMemoryCache();
        }
    }
}
