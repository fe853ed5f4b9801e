/*
 * Groups eleven string fields and two string-to-string maps for one stored item behind plain
 * accessors. Three of the fields, doc_type, msg and fav_time, are declared after the methods. Java
 * allows fields anywhere in the class body, so the accessors above them compile and behave the
 * same.
 */
package cn.com.fensanix.vxia.bean;

import java.io.Serializable;
import java.util.Map;

public class CollectionBean implements Serializable{
	
	private String chattype;
	/**
	 * setTo and setFrom store the caller's map reference without copying it, and getTo and getFrom
	 * hand back that same reference, so a change made to the map through either side is seen by
	 * the other.
	 */
	private Map<String,String> to;
	private Map<String,String> from;
	private String ori_name;
	private String riak_ori;
	private String riak_img;
	private String riak_pdf;
	private String riak_pngs;
	private String id;
	private String type;
	
	public String getChattype() {
		return chattype;
	}
	
	public String getDoc_type() {
		return doc_type;
	}
	public String getFav_time() {
		return fav_time;
	}
	public Map<String, String> getFrom() {
		return from;
	}
	public String getId() {
		return id;
	}
	public String getMsg() {
		return msg;
	}
	public String getOri_name() {
		return ori_name;
	}
	public String getRiak_img() {
		return riak_img;
	}
	public String getRiak_ori() {
		return riak_ori;
	}
	public String getRiak_pdf() {
		return riak_pdf;
	}
	public String getRiak_pngs() {
		return riak_pngs;
	}
	public Map<String, String> getTo() {
		return to;
	}
	public String getType() {
		return type;
	}
	public void setChattype(String chattype) {
		this.chattype = chattype;
	}
	
	public void setDoc_type(String doc_type) {
		this.doc_type = doc_type;
	}
	public void setFav_time(String fav_time) {
		this.fav_time = fav_time;
	}
	public void setFrom(Map<String, String> from) {
		this.from = from;
	}
	public void setId(String id) {
		this.id = id;
	}
	public void setMsg(String msg) {
		this.msg = msg;
	}
	public void setOri_name(String ori_name) {
		this.ori_name = ori_name;
	}
	public void setRiak_img(String riak_img) {
		this.riak_img = riak_img;
	}
	public void setRiak_ori(String riak_ori) {
		this.riak_ori = riak_ori;
	}
	public void setRiak_pdf(String riak_pdf) {
		this.riak_pdf = riak_pdf;
	}
	public void setRiak_pngs(String riak_pngs) {
		this.riak_pngs = riak_pngs;
	}
	public void setTo(Map<String, String> to) {
		this.to = to;
	}
	public void setType(String type) {
		this.type = type;
	}
	/**
	 * These fields sit at the end of the class but behave like the others: each stays null until
	 * setDoc_type, setMsg or setFav_time is called.
	 */
	private String doc_type;
	private String msg;
	private String fav_time;
	
}
