/*
 * Carries one upload job as a Serializable bean of plain string fields with getters and setters.
 * Every field is null until set, and no setter checks its input. Only the bitmap is transient, so
 * a copy made by Java serialization keeps all the strings but loses the bitmap.
 */
package cn.com.fensanix.vxia.model;

import android.graphics.Bitmap;

import java.io.Serializable;

/**
 * 上传文件任务: the upload URL and form fields, the local file (or an in-memory bitmap, not carried
 * across serialization), and the class name and method to notify when it ends.
 */
public class UploadFileModel implements Serializable {

    /**
     * None of these fields are read or changed inside this class beyond their getter and setter.
     */
    private String actionUrl;
    private String type;
    private String grpid;
    private String fname;
    private String localPath;
    private String className;
    private String method;
    private String mysess;
    private String seqnum;
    private String tbl_id;
    private String tbl_name;
    /**
     * Transient: a deserialized copy holds null here while localPath keeps its value.
     */
    private transient Bitmap bitmap;

    public String getActionUrl() {
        return actionUrl;
    }

    public void setActionUrl(String actionUrl) {
        this.actionUrl = actionUrl;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getGrpid() {
        return grpid;
    }

    public void setGrpid(String grpid) {
        this.grpid = grpid;
    }

    public String getFname() {
        return fname;
    }

    public void setFname(String fname) {
        this.fname = fname;
    }

    public String getLocalPath() {
        return localPath;
    }

    /**
     * The only file reference that survives serialization.
     */
    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public String getMethod() {
        return method;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public String getMysess() {
        return mysess;
    }

    public void setMysess(String mysess) {
        this.mysess = mysess;
    }

    public String getSeqnum() {
        return seqnum;
    }

    public void setSeqnum(String seqnum) {
        this.seqnum = seqnum;
    }

    public String getTbl_id() {
        return tbl_id;
    }

    public void setTbl_id(String tbl_id) {
        this.tbl_id = tbl_id;
    }

    public String getTbl_name() {
        return tbl_name;
    }

    public void setTbl_name(String tbl_name) {
        this.tbl_name = tbl_name;
    }

    /**
     * Null on an object restored by deserialization, even if a bitmap was set before it was
     * written.
     */
    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

}
