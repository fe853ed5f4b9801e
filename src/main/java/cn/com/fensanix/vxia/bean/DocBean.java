/*
 * Holds one document entry: seven string fields and two string-to-string maps, set and read
 * through plain accessors with no validation.
 */
package cn.com.fensanix.vxia.bean;

import java.io.Serializable;
import java.util.Map;

public class DocBean implements Serializable{
	private String up_time;
	/**
	 * size and up_time are held as strings, not numbers, so arithmetic on them needs parsing
	 * first. Sorting the raw strings compares them character by character, so "10" comes before
	 * "9".
	 */
	private String size;
	private String up_type;
	private String doc_type;
	private String doc_name;
	private String id;
	private String riak_pngs;
	/**
	 * setUser and setRoom keep the caller's map itself, not a copy, so later changes to that map
	 * show through getUser and getRoom.
	 */
	private Map<String,String> user;
	private Map<String,String> room;
	public String getDoc_name() {
		return doc_name;
	}
	public String getDoc_type() {
		return doc_type;
	}
	public String getId() {
		return id;
	}
	public String getRiak_pngs() {
		return riak_pngs;
	}
	public Map<String, String> getRoom() {
		return room;
	}
	public String getSize() {
		return size;
	}
	public String getUp_time() {
		return up_time;
	}
	public String getUp_type() {
		return up_type;
	}
	public Map<String, String> getUser() {
		return user;
	}
	public void setDoc_name(String doc_name) {
		this.doc_name = doc_name;
	}
	public void setDoc_type(String doc_type) {
		this.doc_type = doc_type;
	}
	public void setId(String id) {
		this.id = id;
	}
	public void setRiak_pngs(String riak_pngs) {
		this.riak_pngs = riak_pngs;
	}
	public void setRoom(Map<String, String> room) {
		this.room = room;
	}
	public void setSize(String size) {
		this.size = size;
	}
	public void setUp_time(String up_time) {
		this.up_time = up_time;
	}
	public void setUp_type(String up_type) {
		this.up_type = up_type;
	}
	public void setUser(Map<String, String> user) {
		this.user = user;
	}
	
}
