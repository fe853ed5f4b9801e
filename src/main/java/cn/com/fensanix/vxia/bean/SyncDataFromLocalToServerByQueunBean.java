/*
 * Describes one queued request to push local data to the server. A class name and a method name
 * identify the action, and a pid goes with it. The payload is either a single object or a list of
 * objects.
 */
package cn.com.fensanix.vxia.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 数据同步队列
 */
public class SyncDataFromLocalToServerByQueunBean implements Serializable{

    private String className;
    private String method;
    private String pid;
    /**
     * Payloads are typed as Object, so the consumer must cast them. Serializing the entry fails
     * unless every payload is itself serializable.
     */
    private Object bean;
    private ArrayList<Object> beanList;

    public Object getBean() {
        return bean;
    }

    public ArrayList<Object> getBeanList() {
        return beanList;
    }

    public String getClassName() {
        return className;
    }

    public String getMethod() {
        return method;
    }

    public String getPid() {
        return pid;
    }

    public void setBean(Object bean) {
        this.bean = bean;
    }

    public void setBeanList(ArrayList<Object> beanList) {
        this.beanList = beanList;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

}
