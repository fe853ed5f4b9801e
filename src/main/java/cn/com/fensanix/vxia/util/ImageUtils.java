package cn.com.fensanix.vxia.util;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;

import cn.com.fensanix.vxia.constants.Constants;
import cn.com.melvalor.baselib.imageutils.ImageCompressor;

/**
 * 图片的解码、压缩和保存
 */
public class ImageUtils {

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
        File out = ImageCompressor.compressToFile(new File(path), newImageFile(Constants.IMGAGE_PATH));
        return out == null ? null : out.getPath();
    }

    /** 把图片以 JPEG 存到图片目录，返回路径；失败时返回 null */
    public static String saveBitmapToSd(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        return saveJpeg(bitmap, Constants.IMGAGE_PATH);
    }

    private static File newImageFile(String dir) {
        return new File(dir, System.currentTimeMillis() + "_" + System.nanoTime() % 1000 + ".jpg");
    }

    private static String saveJpeg(Bitmap bitmap, String dir) {
        File file = newImageFile(dir);
        file.getParentFile().mkdirs();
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
