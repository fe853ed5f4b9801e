/*
 * Copies and deletes files and directory trees and maps content or file Uris to local paths.
 * copyDirectiory recurses through subdirectories and streams each file through copyFile and copy.
 * deleteFolder removes a tree depth-first, so each directory is already empty by the time it is
 * deleted. Failures are handled differently by each method: copying throws IOException, the
 * deletions ignore File.delete's result, and getRealFilePath returns null.
 */
package cn.com.fensanix.vxia.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import cn.com.fensanix.vxia.constants.Constants;

/**
 * 文件的复制、删除和路径
 */
public class FileUtil {

    /** 把 sourceDir 下的文件和子目录复制到 targetDir（已有同名文件会被覆盖） */
    public static void copyDirectiory(String sourceDir, String targetDir) throws IOException {
        // If the target directory cannot be created, the failure surfaces as an IOException from
        // the first file copy.
        File target = new File(targetDir);
        if (!target.exists()) {
            target.mkdirs();
        }
        // listFiles returns null when sourceDir is missing or not a directory; the copy then does
        // nothing beyond creating targetDir.
        File[] files = new File(sourceDir).listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            File dest = new File(target, file.getName());
            if (file.isDirectory()) {
                copyDirectiory(file.getPath(), dest.getPath());
            } else {
                copyFile(file, dest);
            }
        }
    }

    private static void copyFile(File source, File dest) throws IOException {
        // The nested finally blocks close the output before the input, and the input is still
        // closed if opening the output throws.
        InputStream in = new FileInputStream(source);
        try {
            OutputStream out = new FileOutputStream(dest);
            try {
                copy(in, out);
            } finally {
                out.close();
            }
        } finally {
            in.close();
        }
    }

    /** Copies the rest of in to out; closes neither. */
    static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int len;
        // Ends when read returns -1 at the end of the stream.
        while ((len = in.read(buffer)) > 0) {
            out.write(buffer, 0, len);
        }
    }

    /** 删除目录（含其中全部内容）或文件 */
    public static void deleteFolder(String path) {
        deleteRecursively(new File(path));
    }

    private static void deleteRecursively(File file) {
        // Children go first because File.delete fails on a non-empty directory. A path that does
        // not exist falls through to delete, which just returns false.
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    deleteRecursively(child);
                }
            }
        }
        file.delete();
    }

    /** 删除 dirPath 目录下扩展名为 ext（如 ".apk"，不分大小写）的文件 */
    public static void deleteAllFileByExt(String dirPath, String ext) {
        File[] files = new File(dirPath).listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            // Only plain files directly in dirPath are checked, without recursion. Matching is a
            // case-insensitive suffix test, so ".apk" matches "x.APK", while "apk" without the dot
            // also matches "xapk".
            if (file.isFile() && file.getName().toLowerCase().endsWith(ext.toLowerCase())) {
                file.delete();
            }
        }
    }

    /** 删除录音留下的 wav 文件（上传前已转成 mp3） */
    public static void deleteWavFile() {
        deleteAllFileByExt(Constants.VOICE_PATH, ".wav");
    }

    /** content:// 或 file:// 的 uri（或本地路径）对应的文件路径，取不到时返回 null */
    public static String getRealFilePath(Context context, String uriString) {
        if (uriString == null) {
            return null;
        }
        Uri uri = Uri.parse(uriString);
        String scheme = uri.getScheme();
        // A string with no scheme is taken as a plain path and returned unchanged.
        if (scheme == null) {
            return uriString;
        }
        if (ContentResolver.SCHEME_FILE.equals(scheme)) {
            return uri.getPath();
        }
        if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
            Cursor cursor = null;
            try {
                // Only the DATA column is requested. An empty cursor or a provider without that
                // column (index -1) leads to null.
                cursor = context.getContentResolver().query(uri,
                        new String[]{MediaStore.Images.ImageColumns.DATA}, null, null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    int index = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
                    if (index > -1) {
                        return cursor.getString(index);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        // Any other scheme, such as http, also ends here with null.
        return null;
    }
}
