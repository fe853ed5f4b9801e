/*
 * Reports how an image compression, and any upload after it, ended.
 */
package cn.com.melvalor.baselib.imageutils;

import java.io.File;

/**
 * 图片压缩（及随后上传）的结果
 */
public interface FileUploadListener {
    void onSuccess(File file);

    void onFailure();
}
