/*
 * Serializable pair of an int imageSrc and a String popName with plain accessors; a new instance
 * holds 0 and null.
 */
package cn.com.fensanix.vxia.bean;

import java.io.Serializable;

/**
 * Description:pop的item
 */
public class PopBean implements Serializable {
    private int imageSrc;
    private String popName;

    public int getImageSrc() {
        return imageSrc;
    }

    public String getPopName() {
        return popName;
    }

    public void setImageSrc(int imageSrc) {
        this.imageSrc = imageSrc;
    }

    public void setPopName(String popName) {
        this.popName = popName;
    }
}
