package cn.com.fensanix.vxia.util;

import java.io.BufferedWriter;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.RandomAccessFile;
import java.io.Writer;

/**
 * @Description 追加内容到文本中
 */
public class WriteStreamAppend {

    /**
     * 第一种方法：
     * 使用流
     *
     * @param fullPath
     * @param content
     */
    public static void method1(String fullPath, String content) {
        BufferedWriter out = null;
        try {
            // Opening with append true keeps the existing content. The writer uses the platform
            // default charset.
            out = new BufferedWriter(new OutputStreamWriter(
                    new FileOutputStream(fullPath, true)));
            out.write(content);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                // Closing also flushes the buffer, so content reaches the file only here.
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

        }
    }


    /**
     * 第二种方法：
     * 使用FileWriter
     *
     * @param fullPath
     * @param content
     */
    public static void method2(String fullPath, String content) {
        try {
            // FileWriter in append mode encodes with the platform default charset.
            Writer fw = new FileWriter(fullPath, true);
            fw.write(content);
            fw.close();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }


    /**
     * 第三种方法：
     * 使用RandomAccessFile
     *
     * @param fileName 文件名
     * @param content  要写入的内容
     */
    public static void method3(String fileName, String content) {
        try {
            //打开一个随机访问文件流，按读写方式
            RandomAccessFile randomFile = new RandomAccessFile(fileName, "rw");
            //文件长度，字节数
            long fileLength = randomFile.length();
            //将写文件指针移到文件尾。
            randomFile.seek(fileLength);
            // The content is encoded with the platform default charset, like the other methods.
            randomFile.write(content.getBytes());
            randomFile.close();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

}
