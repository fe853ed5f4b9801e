/*
 * Holds int ids, type and path strings and a flag for one attachment record, with one helper that
 * strips a leading file URI prefix from the local path.
 */
package cn.com.fensanix.vxia.bean;

import java.io.Serializable;

/**
 * 消息列表最底部的附件信息
 */
public class AttBean implements Serializable{
	
	private int pkid;
	private int tbl_pkid;
	private String tbl_name;
	private String file_type;
	private String http_path;
	private String l_path;
	private int flag = 0;
	
	public String getFile_type() {
		return file_type;
	}
	public int getFlag() {
		return flag;
	}
	
	public String getHttp_path() {
		return http_path;
	}
	public String getL_path() {
		return l_path;
	}
	public int getPkid() {
		return pkid;
	}
	public String getTbl_name() {
		return tbl_name;
	}
	public int getTbl_pkid() {
		return tbl_pkid;
	}
	/**
	 * 获取无"file://"头的l_path
	 */
	public String get_lpath_without_file_header(){
		if(l_path.startsWith("file://"))
			return l_path.substring("file://".length());
		return l_path;
	}
	public void setFile_type(String file_type) {
		this.file_type = file_type;
	}
	public void setFlag(int flag) {
		this.flag = flag;
	}
	public void setHttp_path(String http_path) {
		this.http_path = http_path;
	}
	public void setL_path(String l_path) {
		this.l_path = l_path;
	}
	public void setPkid(int pkid) {
		this.pkid = pkid;
	}
	public void setTbl_name(String tbl_name) {
		this.tbl_name = tbl_name;
	}
	public void setTbl_pkid(int tbl_pkid) {
		this.tbl_pkid = tbl_pkid;
	}
	
	
	
}
