/*
 * Holds the app folder path on external storage and deletes single cached files. The folder is
 * created once, in the static initializer, when the SD card is available. deleteCacheFile looks in
 * MyApplication's cache path, not in cacheDirPath, and ignores any failure.
 */
package cm.hetao.xiaoke.util;

import cm.hetao.xiaoke.MyApplication;

import java.io.File;

public class CacheFiles<T> {

    private static final String TAG = CacheFiles.class.getSimpleName();
    public static String cacheDirPath = AppUtil.getExternalPath() + "/xioake/";

    //创建APP文件夹
    static {

        // Runs on first use of the class; if the card is absent then, the folder is not created
        // and nothing here tries again.
        File cache_dir = new File(cacheDirPath);
        //不存在则创建文件夹
        if (AppUtil.isSdCardAvailable()) {
            if (!cache_dir.isDirectory()) {
                cache_dir.mkdirs();
            }
        }
    }

    /**
     * 删除图片缓存
     */
    public static void deleteCacheFile(String url){
        try {
            String cachePath = MyApplication.getInstance().getCachePath();
            String fileName = AppUtil.getFileNameFromUrl(url);
            String filePath = cachePath + fileName;
            File cacheFile = new File(filePath);
            // Only regular files are deleted, so a name that resolves to a directory is left in
            // place.
            if(cacheFile.isFile()){
                if(cacheFile.exists()){
                    cacheFile.delete();
                }
            }
        } catch (Exception e) {
            //删除缓存失败
        }
    }

}
