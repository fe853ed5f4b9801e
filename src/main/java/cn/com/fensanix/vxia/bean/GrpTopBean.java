/*
 * Holds the same fields as CollectionBean, without chattype and with top_time in place of
 * fav_time: ten strings and two string-to-string maps behind plain accessors. The two classes
 * share no supertype, so code that handles both must copy values field by field.
 */
package cn.com.fensanix.vxia.bean;

import java.io.Serializable;
import java.util.Map;

public class GrpTopBean implements Serializable{
	
	/**
	 * to and from are stored by reference: the setters keep the caller's map and the getters
	 * return it, so changing the returned map changes this bean's data.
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
	private String doc_type;
	private String msg;
	/**
	 * top_time is kept as a string, so sorting items by it compares characters rather than time
	 * values unless the caller parses it first.
	 */
	private String top_time;
	
	public String getDoc_type() {
		return doc_type;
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
	public String getTop_time() {
		return top_time;
	}
	public String getType() {
		return type;
	}
	public void setDoc_type(String doc_type) {
		this.doc_type = doc_type;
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
	public void setTop_time(String top_time) {
		this.top_time = top_time;
	}
	public void setType(String type) {
		this.type = type;
	}
	
}
