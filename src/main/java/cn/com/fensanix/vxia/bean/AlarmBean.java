/*
 * Holds five string values behind plain getters and setters that do no checking or conversion, so
 * each field stays null until its setter is called.
 */
package cn.com.fensanix.vxia.bean;

import java.io.Serializable;

/**
 * It implements Serializable without declaring a serialVersionUID, so the JVM derives one from the
 * class shape, and adding or removing a field changes it.
 */
public class AlarmBean implements Serializable{
	private String id;
	private String title;
	private String star;
	private String type;
	private String dayt;
	
	public String getDayt() {
		return dayt;
	}
	public String getId() {
		return id;
	}
	public String getStar() {
		return star;
	}
	public String getTitle() {
		return title;
	}
	public String getType() {
		return type;
	}
	public void setDayt(String dayt) {
		this.dayt = dayt;
	}
	public void setId(String id) {
		this.id = id;
	}
	public void setStar(String star) {
		this.star = star;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public void setType(String type) {
		this.type = type;
	}
	
	
}
