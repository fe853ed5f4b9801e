/*
 * Holds ten fields for one contact entry through plain getters and setters with no validation.
 * contact_id, flag and showNum are ints, invite_time is a long, and the other six are strings that
 * start at null.
 */
package cn.com.fensanix.vxia.bean;

import java.io.Serializable;

public class ContactMember implements Serializable{
	/**
	 * contact_id is an int while user_id is a String, so code that compares or joins the two must
	 * convert one of them first.
	 */
	private int contact_id;//通讯录id
	private String user_id;
	private String contact_name;//名称  (包括软件名称)
	private String contact_phone;//号码  
	private int flag;
	/**
	 * invite_time and showNum are set to 0 explicitly, the same value an unset long or int field
	 * gets anyway; flag relies on the implicit 0.
	 */
	private long invite_time = 0;
	private String py;
	private String pyall;
	private String sortKey;
	private int showNum = 0;
	
	public int getContact_id() {
		return contact_id;
	}
	public String getContact_name() {
		return contact_name;
	}
	public String getContact_phone() {
		return contact_phone;
	}
	public int getFlag() {
		return flag;
	}
	public long getInvite_time() {
		return invite_time;
	}
	public String getPy() {
		return py;
	}
	public String getPyall() {
		return pyall;
	}
	public int getShowNum() {
		return showNum;
	}
	public String getSortKey() {
		return sortKey;
	}
	public String getUser_id() {
		return user_id;
	}
	public void setContact_id(int contact_id) {
		this.contact_id = contact_id;
	}
	public void setContact_name(String contact_name) {
		this.contact_name = contact_name;
	}
	public void setContact_phone(String contact_phone) {
		this.contact_phone = contact_phone;
	}
	public void setFlag(int flag) {
		this.flag = flag;
	}
	public void setInvite_time(long invite_time) {
		this.invite_time = invite_time;
	}
	public void setPy(String py) {
		this.py = py;
	}
	public void setPyall(String pyall) {
		this.pyall = pyall;
	}
	public void setShowNum(int showNum) {
		this.showNum = showNum;
	}
	public void setSortKey(String sortKey) {
		this.sortKey = sortKey;
	}
	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}
	
}
