/*
 * Plain data holder for one block on the week view, with no logic of its own. State is filled
 * either by the four-argument constructor plus setters or by setters alone, and read back by
 * getters that return exactly what was stored, with no checks or copies.
 */
package cn.ZENTEVIA.landcalendar.weekview;

import java.util.Calendar;

import cn.com.fensanix.vxia.bean.SchNewBean;

/**
 * One block in WeekView: a titled span of time with a fill colour and an edge colour, and the
 * schedule it stands for.
 */
public class WeekViewEvent {
    private String mId;
    private String mName;
    /**
     * Stored by reference as passed, so changing a Calendar after handing it in also moves this
     * event's start; the same holds for mEndTime.
     */
    private Calendar mStartTime;
    private Calendar mEndTime;
    /**
     * Stays 0 until setColor is called, since neither constructor sets it; mStrokeColor behaves
     * the same.
     */
    private int mColor;
    private int mStrokeColor;
    private SchNewBean schNewBean;

    /**
     * Leaves every reference field null and both colours 0.
     */
    public WeekViewEvent() {
    }

    /**
     * Sets only id, name and the two times; colours stay 0 and schNewBean stays null until their
     * setters are called.
     */
    public WeekViewEvent(String id, String name, Calendar startTime, Calendar endTime) {
        this.mId = id;
        this.mName = name;
        this.mStartTime = startTime;
        this.mEndTime = endTime;
    }

    public String getId() {
        return mId;
    }

    public void setId(String id) {
        this.mId = id;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        this.mName = name;
    }

    public Calendar getStartTime() {
        return mStartTime;
    }

    public void setStartTime(Calendar startTime) {
        this.mStartTime = startTime;
    }

    public Calendar getEndTime() {
        return mEndTime;
    }

    public void setEndTime(Calendar endTime) {
        this.mEndTime = endTime;
    }

    public int getColor() {
        return mColor;
    }

    public void setColor(int color) {
        this.mColor = color;
    }

    public int getStrokeColor() {
        return mStrokeColor;
    }

    public void setStrokeColor(int strokeColor) {
        this.mStrokeColor = strokeColor;
    }

    public SchNewBean getSchNewBean() {
        return schNewBean;
    }

    public void setSchNewBean(SchNewBean schNewBean) {
        this.schNewBean = schNewBean;
    }
}
