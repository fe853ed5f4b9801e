/*
 * Stores one record of string, int and long values with plain accessors, plus a clone method that
 * copies every field into a fresh instance. Values pass in through the setters and out through the
 * getters unchanged. The only logic is in clone, and its copy shares no mutable state with the
 * source, because every field is either a primitive or a string.
 */
package cn.com.fensanix.vxia.bean;

import java.io.Serializable;

public class AnndayBean implements Serializable{
	private String pkid;
	/**
	 * c and m are set to 0 explicitly, which is the value a long field gets anyway; clone copies
	 * them like every other field.
	 */
	private long c = 0;
	private long m = 0;
	private String mongo_id;
	/**
	 * sync_flag and islunar (below) are also set to 0 explicitly. The other ints, such as year,
	 * month, day, offDays and leap_month, rely on the implicit 0.
	 */
	private int sync_flag = 0;
	private String title;
	private String star;
	private int year;
	private int month;
	private int day;
	private String alarm;
	private int islunar = 0;
	private String lunardesc;
	private int offDays;
	private int expand_finished;
	private String expand_last_time;
	private int leap_month;
	private String memo;
	
    public String getAlarm() {
		return alarm;
	}

	public long getC() {
		return c;
	}

	public int getDay() {
		return day;
	}

	public int getExpand_finished() {
		return expand_finished;
	}

	public String getExpand_last_time() {
		return expand_last_time;
	}


	public int getIslunar() {
		return islunar;
	}

	public int getLeap_month() {
		return leap_month;
	}

	public String getLunardesc() {
		return lunardesc;
	}

	public long getM() {
		return m;
	}

	public String getMemo() {
		return memo;
	}

	public String getMongo_id() {
		return mongo_id;
	}

	public int getMonth() {
		return month;
	}

	public int getOffDays() {
		return offDays;
	}

	public String getPkid() {
		return pkid;
	}

	public String getStar() {
		return star;
	}

	public int getSync_flag() {
		return sync_flag;
	}

	public String getTitle() {
		return title;
	}

	public int getYear() {
		return year;
	}

	public void setAlarm(String alarm) {
		this.alarm = alarm;
	}

	public void setC(long c) {
		this.c = c;
	}

	public void setDay(int day) {
		this.day = day;
	}

	public void setExpand_finished(int expand_finished) {
		this.expand_finished = expand_finished;
	}

	public void setExpand_last_time(String expand_last_time) {
		this.expand_last_time = expand_last_time;
	}



	public void setIslunar(int islunar) {
		this.islunar = islunar;
	}

	public void setLeap_month(int leap_month) {
		this.leap_month = leap_month;
	}

	public void setLunardesc(String lunardesc) {
		this.lunardesc = lunardesc;
	}

	public void setM(long m) {
		this.m = m;
	}

	public void setMemo(String memo) {
		this.memo = memo;
	}

	public void setMongo_id(String mongo_id) {
		this.mongo_id = mongo_id;
	}

	public void setMonth(int month) {
		this.month = month;
	}

	public void setOffDays(int offDays) {
		this.offDays = offDays;
	}

	public void setPkid(String pkid) {
		this.pkid = pkid;
	}

	public void setStar(String star) {
		this.star = star;
	}

	public void setSync_flag(int sync_flag) {
		this.sync_flag = sync_flag;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setYear(int year) {
		this.year = year;
	}

	/**
	 * Builds a new instance field by field instead of calling super.clone(), so Cloneable is not
	 * needed and no CloneNotSupportedException can arise. Every field is copied by value, and the
	 * strings are shared, which is harmless because strings are immutable.
	 */
	@Override
	public AnndayBean clone() {
		// The new instance first takes the field initializers (zeros for c, m, sync_flag and
		// islunar), and each line below then overwrites one field. A field added to the class but
		// not listed here would therefore stay at its default in the copy.
		AnndayBean clt = new AnndayBean();
		clt.pkid = pkid;
		clt.c = c;
		clt.m = m;
		clt.mongo_id = mongo_id;
		clt.sync_flag = sync_flag;
		
		clt.title = title;
		clt.star = star;
		clt.year = year;
		clt.month = month;
		clt.day = day;
		clt.alarm = alarm;
		clt.islunar = islunar;
		clt.lunardesc = lunardesc;
		clt.offDays = offDays;
		clt.expand_finished = expand_finished;
		clt.expand_last_time = expand_last_time;
		clt.leap_month = leap_month;
		clt.memo = memo;
		// The copy is independent: a setter called on it leaves the source untouched, because
		// every field was assigned separately.
		return clt;
	}
}
