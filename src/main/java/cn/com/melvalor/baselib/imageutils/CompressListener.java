package cn.com.melvalor.baselib.imageutils;

import java.io.File;

/**
 * 压缩结束时在主线程回调；失败时 outputFile 为 null
 */
public interface CompressListener {
    void onResult(boolean success, File outputFile);
}
