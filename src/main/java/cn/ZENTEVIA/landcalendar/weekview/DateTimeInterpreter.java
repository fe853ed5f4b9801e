package cn.ZENTEVIA.landcalendar.weekview;

import java.util.Calendar;

/**
 * Supplies the texts WeekView draws for a day's header and an hour's label.
 */
public interface DateTimeInterpreter {
    String interpretDate(Calendar date);

    String interpretTime(int hour);
}
