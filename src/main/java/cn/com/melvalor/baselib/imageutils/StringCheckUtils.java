/*
 * Holds the file that ImageCompressor.compress writes its output to; the reference is fixed at
 * construction.
 */
package cn.com.melvalor.baselib.imageutils;

import java.io.File;

/**
 * 压缩输出的目标文件
 */
public class StringCheckUtils {
    private final File targetFile;

    public StringCheckUtils(File targetFile) {
        this.targetFile = targetFile;
    }

    public File getTargetFile() {
        return targetFile;
    }
}
