package cn.com.fensanix.vxia.util;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;

import cn.com.fensanix.vxia.constants.Constants;

/**
 * 图片的解码、压缩和保存
 */
public class ImageUtils {

    /** 压缩后图片的最长边 */
    private static final int MAX_SIDE = 1280;
    private static final int QUALITY = 80;

    /** 按显示尺寸缩小采样解码资源图片 */
    public static Bitmap decodeSampledBitmapFromResource(Resources res, int resId, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(res, resId, options);
        options.inSampleSize = reqWidth > 0 && reqHeight > 0
                ? BitmapUtil.calculateInSampleSize(options, reqWidth, reqHeight) : 1;
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeResource(res, resId, options);
    }

    /** 去掉路径前的 "file://" */
    public static String getLpathWhihoutHeard(String path) {
        if (path != null && path.startsWith("file://")) {
            return path.substring("file://".length());
        }
        return path;
    }

    /**
     * 把 path 的图片压缩（最长边 1280，JPEG 80）存到图片目录，返回新路径；失败时返回 null
     */
    public static String saveFile(String path) {
        if (StringUtil.isNull(path) || !new File(path).isFile()) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        int sample = 1;
        while (Math.max(options.outWidth, options.outHeight) / sample > MAX_SIDE) {
            sample *= 2;
        }
        options.inSampleSize = sample;
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            return null;
        }
        String result = saveJpeg(bitmap, Constants.IMGAGE_PATH);
        bitmap.recycle();
        return result;
    }

    /** 把图片以 JPEG 存到图片目录，返回路径；失败时返回 null */
    public static String saveBitmapToSd(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        return saveJpeg(bitmap, Constants.IMGAGE_PATH);
    }

    private static String saveJpeg(Bitmap bitmap, String dir) {
        File folder = new File(dir);
        if (!folder.exists()) {
            folder.mkdirs();
        }
        File file = new File(folder, System.currentTimeMillis() + "_" + System.nanoTime() % 1000 + ".jpg");
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            if (!bitmap.compress(Bitmap.CompressFormat.JPEG, QUALITY, out)) {
                return null;
            }
            return file.getPath();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (Exception ignored) {
                }
            }
        }
    }
}
