/*
 * Holds one date's values: a solar date string with year, month and day ints and a long, the
 * matching lunar string and ints, a holiday type and text, a weekday number and name, a leap month
 * and an id. Values go in through setters and come out through getters unchanged. No field is
 * derived from another, so a caller that sets sunYear must also set sunDate and sunDateLong itself
 * if they are meant to agree.
 */
package cn.com.fensanix.vxia.bean;

/**
 * 日历数据对象
 */
public class DateBean {
	// 阳历
	private String sunDate;
	private int sunYear;
	private int sunMonth;
	private int sunDay;
	// 农历
	private String lunarDate;
	private int lunarYear;
	private int lunarMonth;
	private int lunarDay;
	private long sunDateLong;
	private int holidayType;
	private String holidayString;
	/**
	 * week starts at -1 rather than the int default of 0 that every other int field here gets, so
	 * it reads -1 until setWeek is called.
	 */
	private int week = -1;
	private String weekCHName;
	private int leap_month;
	private int id;

	public String getHolidayString() {
		return holidayString;
	}

	public int getHolidayType() {
		return holidayType;
	}

	public int getId() {
		return id;
	}

	public int getLeap_month() {
		return leap_month;
	}

	public String getLunarDate() {
		return lunarDate;
	}

	public int getLunarDay() {
		return lunarDay;
	}

	public int getLunarMonth() {
		return lunarMonth;
	}

	public int getLunarYear() {
		return lunarYear;
	}

	public String getSunDate() {
		return sunDate;
	}

	public long getSunDateLong() {
		return sunDateLong;
	}

	public int getSunDay() {
		return sunDay;
	}

	public int getSunMonth() {
		return sunMonth;
	}

	public int getSunYear() {
		return sunYear;
	}

	public int getWeek() {
		return week;
	}

	public String getWeekCHName() {
		return weekCHName;
	}

	public void setHolidayString(String holidayString) {
		this.holidayString = holidayString;
	}

	public void setHolidayType(int holidayType) {
		this.holidayType = holidayType;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setLeap_month(int leap_month) {
		this.leap_month = leap_month;
	}

	public void setLunarDate(String lunarDate) {
		this.lunarDate = lunarDate;
	}

	public void setLunarDay(int lunarDay) {
		this.lunarDay = lunarDay;
	}

	public void setLunarMonth(int lunarMonth) {
		this.lunarMonth = lunarMonth;
	}

	public void setLunarYear(int lunarYear) {
		this.lunarYear = lunarYear;
	}

	public void setSunDate(String sunDate) {
		this.sunDate = sunDate;
	}

	public void setSunDateLong(long sunDateLong) {
		this.sunDateLong = sunDateLong;
	}

	public void setSunDay(int sunDay) {
		this.sunDay = sunDay;
	}

	public void setSunMonth(int sunMonth) {
		this.sunMonth = sunMonth;
	}

	public void setSunYear(int sunYear) {
		this.sunYear = sunYear;
	}

	public void setWeek(int week) {
		this.week = week;
	}

	public void setWeekCHName(String weekCHName) {
		this.weekCHName = weekCHName;
	}

	
}
