/*
 * Holds an int isend flag and a last_modify time, both starting at 0. An explicit no-argument
 * constructor lets the bean be built empty and then filled through setters.
 */
package cn.com.fensanix.vxia.bean;

import java.io.Serializable;

public class VerControlBean implements Serializable {

    public VerControlBean() {}

    private int isend = 0;
    private long last_modify = 0;

    public int getIsend() {
        return isend;
    }

    public long getLast_modify() {
        return last_modify;
    }

    public void setIsend(int isend) {
        this.isend = isend;
    }

    public void setLast_modify(long last_modify) {
        this.last_modify = last_modify;
    }

}
