/*
 * Builds storage paths: a root that is external storage when it is mounted and the system root
 * directory otherwise, a per-app cache folder, and fixed subfolders under the root for images,
 * JSON, voice, video and apk files. The video, image-cache, JSON-cache and apk getters create
 * their folder with mkdirs before returning it; the other getters only build the string, so
 * callers must create those folders themselves.
 */
package dalveria.CustomView;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * 使用这个工具 需要先在 manifest 里面添加权限
 */

public class PathUtils {

    public static String getSdRootPath() {
        // Comparing against MEDIA_MOUNTED treats read-only or absent external storage as
        // unavailable.
        boolean sdCardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
        return sdCardExist
                ? Environment.getExternalStorageDirectory().toString() : Environment.getRootDirectory().toString();
    }

    /**
     * 获取磁盘缓存目录
     */
    public static File getDiskCacheDir(Context context, String uniqueName) {
        String cachePath;
        // The external cache is chosen when storage is mounted or is built in and not removable;
        // only removable, unmounted storage falls back to the internal cache dir.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) || !Environment.isExternalStorageRemovable()) {
            cachePath = context.getExternalCacheDir().getPath();
        } else {
            cachePath = context.getCacheDir().getPath();
        }
        return new File(cachePath + File.separator + uniqueName);
    }
    /**
     * 获取缓存目录
     */
    public static String getDefaultImageCachePath(String image) {
        // The given name is joined straight onto the root, so "pics" becomes root/pics, and no
        // folder is created.
        return getSdRootPath() + File.separator + image ;
    }

    /**
     * 获取缓存目录
     */
    public static String getDefaultImageCachePath() {
        return getSdRootPath() + File.separator + "Mr.Tao" + File.separator + "photo";
    }

    public static String getDefaultJsonCachePath() {
        return getSdRootPath() + File.separator + "Mr.Tao" + File.separator + "Json";
    }
    /**
     * 获取缓存目录
     */
    public static String getDefaultImage_2CachePath() {
        return getSdRootPath()+File.separator+"Mr.Tao"+File.separator+"ImageCache_imageloader";
    }

    public static String getDefaultVoicePath(){
        return getSdRootPath() + File.separator + "Mr.Tao" +File.separator+ "Voice";
    }

    public static String getDefaultVedioPath(){
        File file= new File(getSdRootPath() + File.separator + "Mr.Tao" +File.separator+ "Vedio");

        if (!file.exists())
            file.mkdirs();
        return file.toString() ;
    }

    public static String getDefaultImageCache(){
        // Unlike the other folders, this one sits under its own top folder rather than the one
        // shared by the other getters.
        File file=new File(getSdRootPath() + File.separator + "quarinex" +File.separator+ "ImageCahe");

        if (!file.exists()){
            file.mkdirs();
        }
        return file.toString() ;
    }

    public static String getDefaultJsonCache(){
        File file= new File(getSdRootPath() + File.separator + "Mr.Tao" +File.separator+ "JsonCahe");

        if (!file.exists())
            file.mkdirs();
        return file.toString() ;
    }

    public static String getDefaultAppCache(){
        File file= new File(getSdRootPath() + File.separator + "Mr.Tao" +File.separator+ "apk");

        if (!file.exists())
            file.mkdirs();
        return file.toString() ;
    }
}
