/*
 * Carries seven values through getters and setters that do no checking. Strings start at null; the
 * ints and the long start at zero until they are set.
 */
package cn.com.fensanix.vxia.bean;

import java.io.Serializable;

/**
 * 选择提醒时间类.
 */
public class AlarmShowBean implements Serializable{
	private String title;
	private String addr;
	/**
	 * st is the only long field, so it keeps its full range through setSt and getSt, while type,
	 * id and alarm are plain ints.
	 */
	private long st;
	private String ispri;
	private int type;
	private int id;
	private int alarm;
	
	public String getAddr() {
		return addr;
	}
	public int getAlarm() {
		return alarm;
	}
	public int getId() {
		return id;
	}
	public String getIspri() {
		return ispri;
	}
	public long getSt() {
		return st;
	}
	public String getTitle() {
		return title;
	}
	public int getType() {
		return type;
	}
	public void setAddr(String addr) {
		this.addr = addr;
	}
	public void setAlarm(int alarm) {
		this.alarm = alarm;
	}
	public void setId(int id) {
		this.id = id;
	}
	public void setIspri(String ispri) {
		this.ispri = ispri;
	}
	public void setSt(long st) {
		this.st = st;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public void setType(int type) {
		this.type = type;
	}
	
}
