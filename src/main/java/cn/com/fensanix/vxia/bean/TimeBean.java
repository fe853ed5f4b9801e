package cn.com.fensanix.vxia.bean;

import java.io.Serializable;

/**
 * 空闲时间段: start (st) and end (et) as UTC milliseconds in text.
 */
public class TimeBean implements Serializable {

	private String st;
	private String et;

	public String getSt() {
		return st;
	}
	public void setSt(String st) {
		this.st = st;
	}
	public String getEt() {
		return et;
	}
	public void setEt(String et) {
		this.et = et;
	}
}
