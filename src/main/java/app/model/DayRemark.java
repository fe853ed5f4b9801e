package app.model;

/**
 * 日程备注: the date it marks (year-month-day), the remark type shown on that day, and its label.
 */
public class DayRemark {

    private String date;
    private String type;
    private String label;

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

}
