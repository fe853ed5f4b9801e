/*
 * Mirrors one event row of the system calendar, keeping its field names in the upper-case form of
 * the columns, with only getters and setters. It does no validation and, unlike most beans in this
 * package, is not Serializable.
 */
package cn.com.fensanix.vxia.bean;

/**
 * 系统日历
 *
 */
public class ScheduleTableVxia {

    /**
     * ALL_DAY and HasAlarm are ints rather than booleans, so callers compare them against numeric
     * flag values; both are 0 until set.
     */
    private int ALL_DAY;
    private String ATTENDEE_NAME;
    private String CALENDAR_ID;
    private String DESCRIPTION;
    /**
     * DTSTART and DTEND are 0 when never set, and nothing here checks that DTEND is not before
     * DTSTART.
     */
    private long DTEND;
    private long DTSTART;
    private String EVENT_ID;
    private String EVENT_LOCATION;
    private String EVENT_TIMEZONE;
    private int HasAlarm;
    private int MINUTES;
    private String RRULE;//周期类型
    private String TITLE;

    /**
     * JavaBeans introspection keeps ALL_DAY as the property name for this pair because its first
     * two letters are capitals.
     */
    public int getALL_DAY() {
        return ALL_DAY;
    }

    public String getATTENDEE_NAME() {
        return ATTENDEE_NAME;
    }

    public String getCALENDAR_ID() {
        return CALENDAR_ID;
    }

    public String getDESCRIPTION() {
        return DESCRIPTION;
    }

    public long getDTEND() {
        return DTEND;
    }

    public long getDTSTART() {
        return DTSTART;
    }

    public String getEVENT_ID() {
        return EVENT_ID;
    }

    public String getEVENT_LOCATION() {
        return EVENT_LOCATION;
    }

    public String getEVENT_TIMEZONE() {
        return EVENT_TIMEZONE;
    }

    /**
     * The second letter of HasAlarm is lower case, so introspection reports this property as
     * hasAlarm, not HasAlarm.
     */
    public int getHasAlarm() {
        return HasAlarm;
    }

    public int getMINUTES() {
        return MINUTES;
    }

    public String getRRULE() {
        return RRULE;
    }

    public String getTITLE() {
        return TITLE;
    }



    public void setALL_DAY(int ALL_DAY) {
        this.ALL_DAY = ALL_DAY;
    }

    public void setATTENDEE_NAME(String ATTENDEE_NAME) {
        this.ATTENDEE_NAME = ATTENDEE_NAME;
    }

    public void setCALENDAR_ID(String CALENDAR_ID) {
        this.CALENDAR_ID = CALENDAR_ID;
    }

    public void setDESCRIPTION(String DESCRIPTION) {
        this.DESCRIPTION = DESCRIPTION;
    }

    public void setDTEND(long DTEND) {
        this.DTEND = DTEND;
    }

    public void setDTSTART(long DTSTART) {
        this.DTSTART = DTSTART;
    }

    public void setEVENT_ID(String EVENT_ID) {
        this.EVENT_ID = EVENT_ID;
    }

    public void setEVENT_LOCATION(String EVENT_LOCATION) {
        this.EVENT_LOCATION = EVENT_LOCATION;
    }

    public void setEVENT_TIMEZONE(String EVENT_TIMEZONE) {
        this.EVENT_TIMEZONE = EVENT_TIMEZONE;
    }

    /**
     * The parameter is spelled hasAlarm, so this bare assignment reaches the field HasAlarm
     * without needing this.
     */
    public void setHasAlarm(int hasAlarm) {
        HasAlarm = hasAlarm;
    }

    public void setMINUTES(int MINUTES) {
        this.MINUTES = MINUTES;
    }

    public void setRRULE(String RRULE) {
        this.RRULE = RRULE;
    }

    public void setTITLE(String TITLE) {
        this.TITLE = TITLE;
    }

}
