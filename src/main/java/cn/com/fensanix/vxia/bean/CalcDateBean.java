/*
 * Holds twelve string fields behind plain getters and setters. Every value is kept as text,
 * whatever its name suggests, so any parsing into dates, times or numbers is left to the code that
 * reads these fields. Nothing here links one field to another.
 */
package cn.com.fensanix.vxia.bean;

import java.io.Serializable;

/**
 * 倒数日返回对象
 */
public class CalcDateBean implements Serializable{
	
	/**
	 * No field has an initializer, so each getter returns null until its matching setter runs. The
	 * setters accept any string, including an empty one, without checking it.
	 */
	private String ed;
	private String ids;
	private String sd;
	private String span;
	/**
	 * tzid is also kept as a raw string and is not turned into a time zone object here, so an
	 * unknown id passes through without error.
	 */
	private String tzid;
	private String etime;
	private String stime;
	private String timeSize;
	private String exclude;
	private String calPart;
	private String timePart;
	private String withme;
	
	public String getCalPart() {
		return calPart;
	}
	public String getEd() {
		return ed;
	}
	public String getEtime() {
		return etime;
	}
	public String getExclude() {
		return exclude;
	}
	public String getIds() {
		return ids;
	}
	public String getSd() {
		return sd;
	}
	public String getSpan() {
		return span;
	}
	public String getStime() {
		return stime;
	}
	public String getTimePart() {
		return timePart;
	}
	public String getTimeSize() {
		return timeSize;
	}
	public String getTzid() {
		return tzid;
	}
	public String getWithme() {
		return withme;
	}
	public void setCalPart(String calPart) {
		this.calPart = calPart;
	}
	public void setEd(String ed) {
		this.ed = ed;
	}
	public void setEtime(String etime) {
		this.etime = etime;
	}
	public void setExclude(String exclude) {
		this.exclude = exclude;
	}
	public void setIds(String ids) {
		this.ids = ids;
	}
	public void setSd(String sd) {
		this.sd = sd;
	}
	public void setSpan(String span) {
		this.span = span;
	}
	public void setStime(String stime) {
		this.stime = stime;
	}
	public void setTimePart(String timePart) {
		this.timePart = timePart;
	}
	public void setTimeSize(String timeSize) {
		this.timeSize = timeSize;
	}
	public void setTzid(String tzid) {
		this.tzid = tzid;
	}
	public void setWithme(String withme) {
		this.withme = withme;
	}
	
	
}
