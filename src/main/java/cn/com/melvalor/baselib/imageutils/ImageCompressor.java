/*
 * Shrinks an image file on a background thread and hands the result back on the main thread.
 * compress starts a new thread that runs compressToFile into the file held by its StringCheckUtils
 * argument, then posts the outcome to the main looper, so the listener sees success only when a
 * file came back. compressToFile reads the image bounds first, picks a power-of-two sample size,
 * decodes at that size and writes the JPEG.
 */
package cn.com.melvalor.baselib.imageutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;

/**
 * 在后台把图片缩小（最长边不超过 1280）并存为 JPEG（质量 80），结果在主线程回调
 */
public class ImageCompressor {

    private static final int MAX_SIDE = 1280;
    private static final int QUALITY = 80;

    public static void compress(Context context, final File source, final CompressListener listener,
                                final StringCheckUtils target) {
        // Bound to the main looper rather than the caller's, so the callback runs on the main
        // thread whichever thread calls compress.
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                // context is not used here; a null result means the source could not be read or
                // the write failed.
                final File out = compressToFile(source, target.getTargetFile());
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onResult(out != null, out);
                    }
                });
            }
        }).start();
    }

    /** Decodes source sampled down to MAX_SIDE and writes it to target as JPEG; null when it can't. */
    public static File compressToFile(File source, File target) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // This first pass fills only outWidth and outHeight and allocates no pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(source.getPath(), options);
        // Sizes of zero or less mean the file is missing or not a decodable image.
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        int sample = 1;
        // Doubles the sample until the longest side fits. For example, a 3000 px side gives 3000 >
        // 1280, then 1500 > 1280, then 750 fits, so sample is 4.
        while (Math.max(options.outWidth, options.outHeight) / sample > MAX_SIDE) {
            sample *= 2;
        }
        options.inSampleSize = sample;
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(source.getPath(), options);
        if (bitmap == null) {
            return null;
        }
        FileOutputStream fos = null;
        try {
            File dir = target.getParentFile();
            if (dir != null && !dir.exists()) {
                dir.mkdirs();
            }
            fos = new FileOutputStream(target);
            // Returns target only when compress reports success, and null otherwise, as on an
            // exception.
            return bitmap.compress(Bitmap.CompressFormat.JPEG, QUALITY, fos) ? target : null;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            // Recycled on every path, since the bitmap is never handed out.
            bitmap.recycle();
            if (fos != null) {
                try {
                    fos.close();
                } catch (Exception ignored) {
                }
            }
        }
    }
}
