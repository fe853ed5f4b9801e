package app.model;

/**
 * 月网格的一格: the date parts as text (all "" for a blank cell), the lunar text, and the flags
 * CalendarManager sets for it.
 */
public class DayCell {
    public String year = "";
    public String month = "";
    public String day = "";
    public String lunar = "";
    public boolean isToday;
    public boolean isWeekend;
    public boolean isRest;
    public boolean isWork;
    public boolean isMemorial;
    public boolean isMarked;
    public boolean hasLunarMark;
    public boolean hasRemark;
    public String remarkType = "";
}
