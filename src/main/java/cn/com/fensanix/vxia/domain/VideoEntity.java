/*
 * Plain holder with public fields for one video's id, title, size, duration and file path.
 */
package cn.com.fensanix.vxia.domain;

public class VideoEntity {
    public int ID;
    public String title;
    public int size;
    public int duration;// 总时长
    public String filePath;
}
