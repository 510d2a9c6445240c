/*
 * Loads images into ImageViews asynchronously from three sources in turn: a memory map of soft
 * references, files in the ImageUtil cache directory, and the network. A loader records which URL
 * each view now expects, then shows a cached bitmap or the placeholder. On a miss it queues a job
 * on a five-thread pool, which reads or downloads the bitmap, caches it and posts it back through
 * a Handler. The handler applies the result only if the view still expects that URL, so a reused
 * view keeps its newest image.
 */
package cm.hetao.xiaoke.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.ImageView;

import cm.hetao.xiaoke.MyApplication;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 异步加载图片并缓存
 *
 */
public enum BitmapManager {

	INSTANCE;

	/**
	 * Weak keys let views be collected; each value is the URL the view last asked for, checked
	 * before a finished job may touch the view.
	 */
	private Map<ImageView, String> imageViews = Collections
			.synchronizedMap(new WeakHashMap<ImageView, String>()); // 跟踪已经加载的图片
	private Bitmap placeholder; // 没有图片时的占位符
	/**
	 * Soft references let the runtime reclaim bitmaps under memory pressure; a cleared entry makes
	 * getBitmapFromCache return null, which callers treat as a miss.
	 */
	private final Map<String, SoftReference<Bitmap>> cache = Collections
			.synchronizedMap(new HashMap<String, SoftReference<Bitmap>>()); // 位图的软引用

	private final ExecutorService pool = Executors.newFixedThreadPool(5); // 加载线程池


	public void setPlaceholder(Bitmap bmp) {
		placeholder = bmp;
	}

	public Bitmap getBitmapFromCache(String url) {
		if (cache.containsKey(url)) {
			return cache.get(url).get();
		}

		return null;
	}

	/**
	 * A width or height of 0 skips scaling; round applies ImageUtil.toRounded on the handler's
	 * thread before display.
	 */
	public void queueJob(final String url, final ImageView view,final int width,final int height,final boolean round) {
		/* Handler bound to the calling thread's looper. */
		final Handler handler = new Handler() {
			@SuppressWarnings("static-access")
			@Override
			public void handleMessage(Message msg) {
				// Drops stale results: if the view was given another URL after this job was
				// queued, the stored value no longer equals url.
				String tag = imageViews.get(view);
				if (tag != null && tag.equals(url)) {
					if (msg.obj != null) {
						Bitmap bitmap =  (Bitmap) msg.obj;
						if (round) {
							bitmap = ImageUtil.toRounded(bitmap);
						}
						view.setImageBitmap(bitmap);
					} else {
						// A null result means downloadBitmap failed to read or fetch the image.
						view.setImageBitmap(placeholder);
						Log.d(null, "fail " + url);
					}
				}
			}
		};

		pool.submit(new Runnable() {
			@Override
			public void run() {
				final Bitmap bmp = downloadBitmap(url,width,height);
				Message message = Message.obtain();
				message.obj = bmp;
				Log.d(null, "Item downloaded: " + url);

				handler.sendMessage(message);
			}
		});
	}

	/**
	 * Takes a path relative to MyApplication.imageBaseUrl; a null or empty path returns and leaves
	 * the view unchanged. Only this overload also sets the view tag.
	 */
	public void loadBitmap(final String url, final ImageView imageView) {
		if(url==null || url.length()==0){
			return;
		}
		String imgUrl = MyApplication.imageBaseUrl + url;
		imageView.setTag(imgUrl);
		imageViews.put(imageView, imgUrl);
		Bitmap bitmap = getBitmapFromCache(imgUrl);

		if (bitmap != null) {
			Log.d(null, "Item loaded from cache: " + imgUrl);
			imageView.setImageBitmap(bitmap);
		} else {
			imageView.setImageBitmap(placeholder);
			queueJob(imgUrl, imageView,0,0,false);
		}
	}

	/**
	 * Takes a full URL. The memory cache holds the unrounded bitmap, so a cache hit is rounded
	 * again on each display.
	 */
	public void loadBitmap(final String url, final ImageView imageView,boolean round) {
		imageViews.put(imageView, url);
		Bitmap bitmap = getBitmapFromCache(url);

		if (bitmap != null) {
			Log.d(null, "Item loaded from cache: " + url);
			if(round) {
				bitmap = ImageUtil.toRounded(bitmap);
			}
			imageView.setImageBitmap(bitmap);
		} else {
			imageView.setImageBitmap(placeholder);
			queueJob(url, imageView,0,0,round);
		}
	}

	/**
	 * Positive width and height scale the download, but the cache key is the URL alone, so a later
	 * call with other sizes gets the bitmap at the first size cached.
	 */
	public void loadBitmap(final String url, final ImageView imageView, int width, int height) {
		imageViews.put(imageView, url);
		Bitmap bitmap = getBitmapFromCache(url);
		if (bitmap != null) {
			Log.d(null, "Item loaded from cache: " + url);
			imageView.setImageBitmap(bitmap);
		} else {
			imageView.setImageBitmap(placeholder);
			queueJob(url, imageView,width,height,false);
		}
	}

	/**
	 * Runs on a pool thread. A file named by ImageUtil.urlToFileName in the cache directory is
	 * read first; otherwise the URL is decoded and saved to that file. Returns null on a malformed
	 * URL or an I/O error.
	 */
	public Bitmap downloadBitmap(String urlString, int width, int height) {

		try {
			String fileName = ImageUtil.urlToFileName(urlString);
			String cachePath = ImageUtil.getCacheDirPath();
			Bitmap bitmap = null;
			String filePath = cachePath + fileName;
			if (ImageUtil.fileExists(filePath)) {
				bitmap = ImageUtil.readBitmap(filePath);
			}else{
				// try-with-resources closes the network stream even when decoding throws.
				try (InputStream is = (InputStream) new URL(urlString).getContent()) {
					bitmap = BitmapFactory.decodeStream(is);
				}
				ImageUtil.saveBitmap(fileName, bitmap);
			}

			// 缩放图片
			if (width > 0 && height > 0) {
				// Scales to the exact size given, so 200 by 200 ignores the source aspect ratio.
				bitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);
			}
			cache.put(urlString, new SoftReference<Bitmap>(bitmap));

			return bitmap;
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
			LogUtil.logError(e.toString());
		}

		return null;
	}

}
