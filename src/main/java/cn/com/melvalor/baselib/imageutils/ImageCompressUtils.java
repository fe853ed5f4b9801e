/*
 * Turns a URI string into a local file and hands it to ImageCompressor along with a
 * StringCheckUtils built on compressed.jpeg in the cache directory, then passes the outcome on to
 * the FileUploadListener.
 */
package cn.com.melvalor.baselib.imageutils;

import android.net.Uri;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import cn.com.melvalor.baselib.imageutils.StringCheckUtils;
import cn.com.melvalor.baselib.imageutils.FileUploadListener;

import java.io.File;
import java.io.IOException;

public class ImageCompressUtils {
    public static void compressImage(final AppCompatActivity appCompatActivity, String uri, final FileUploadListener fileUploadListener) {
        File thumb_file = null;
        try {
            thumb_file = UriFileUtils.getFileFromUri(appCompatActivity, Uri.parse(uri));
        } catch (IOException e) {
            e.printStackTrace();
        }
        // A failed lookup, whether from an IOException or a null result, reports onFailure at once
        // and skips compression.
        if (thumb_file == null) {
            fileUploadListener.onFailure();
        } else {
            ImageCompressor.compress(appCompatActivity, thumb_file, new CompressListener() {
                @Override
                public void onResult(boolean success, @Nullable File outputFile) {
                    // The output file is forwarded only on success; any unsuccessful result goes
                    // to onFailure.
                    if (success) {
                        fileUploadListener.onSuccess(outputFile);
                    } else {
                        fileUploadListener.onFailure();
                    }
                }
            }, new StringCheckUtils(new File(appCompatActivity.getCacheDir(), "compressed.jpeg")));
        }
    }
}
