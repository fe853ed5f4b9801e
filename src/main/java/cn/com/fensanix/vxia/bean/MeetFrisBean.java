/*
 * Holds its fields as plain strings with no checks or defaults, so every getter returns null until
 * its setter runs. Being Serializable lets an instance travel in an Intent or Bundle extra.
 */
package cn.com.fensanix.vxia.bean;

import java.io.Serializable;

/**
 * 会议中遇到的人: user id, name, avatar img, phone, the schedule id (schid) they met in and type.
 */
public class MeetFrisBean implements Serializable {

	private String userid;
	private String name;
	private String img;
	private String phone;
	private String schid;
	/**
	 * The type is kept as text here, unlike the int type fields of the alarm and holiday beans, so
	 * it must be compared as a string.
	 */
	private String type;

	public String getUserid() {
		return userid;
	}
	public void setUserid(String userid) {
		this.userid = userid;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getImg() {
		return img;
	}
	public void setImg(String img) {
		this.img = img;
	}
	public String getPhone() {
		return phone;
	}
	public void setPhone(String phone) {
		this.phone = phone;
	}
	public String getSchid() {
		return schid;
	}
	public void setSchid(String schid) {
		this.schid = schid;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
}
