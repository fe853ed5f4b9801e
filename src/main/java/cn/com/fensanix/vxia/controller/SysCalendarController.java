/*
 * Reads, writes, updates and deletes events in the Android calendar content provider through its
 * calendars, events, reminders and attendees URIs, turning event rows into ScheduleTableVxia beans
 * and beans back into rows. The read methods fill a bean from an events row, then run a reminders
 * query by event id for the minutes value; readEventFromList and readSingleEvent also query
 * attendees for a name. writeEvent has to insert the event first, because the reminder and
 * attendee rows it adds are keyed by the id the provider returns. A private SharedPreferences
 * file, "event_data", holds a stored list of event ids that the diff methods compare, via
 * getAllEventId, against the ids now in the provider. Provider and preference access goes through
 * the Context given to the constructor, except in updateEvent, which uses the Context passed to
 * it.
 */
package cn.com.fensanix.vxia.controller;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CalendarContract;
import android.provider.CalendarContract.Attendees;
import android.provider.CalendarContract.Calendars;
import android.provider.CalendarContract.Events;
import android.provider.CalendarContract.Reminders;
import android.util.Log;

import cn.com.fensanix.vxia.bean.LocalCalendarProperty;
import cn.com.fensanix.vxia.bean.ScheduleTableVxia;
import cn.com.fensanix.vxia.constants.Constants;
import cn.com.fensanix.vxia.manager.BuglyManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds no state besides the Context, so every call queries the provider afresh; the URI strings
 * are static and shared by all instances.
 */
@SuppressWarnings("ALL")
public class SysCalendarController {
    /**
     * Raw provider URIs used by the queries here; deleteEvent alone builds its URI from
     * CalendarContract.Events.CONTENT_URI instead.
     */
    private static String calanderURL = "content://com.android.calendar/calendars";
    private static String calanderEventURL = "content://com.android.calendar/events";
    private static String calanderRemiderURL = "content://com.android.calendar/reminders";
    private static String calanderAttendeURL = "content://com.android.calendar/attendees";
    /**
     * Supplies the ContentResolver and SharedPreferences for every method but updateEvent, and is
     * held for the object's lifetime.
     */
    private Context context;

    public SysCalendarController(Context contexts) {
        this.context = contexts;
    }

    /**
     * Removes every key in "event_data", including "event_count", so afterwards getShareCount
     * reads 0 and getShareEventId returns an empty list.
     */
    public void clearShare() {

        // The "event_data" file is shared with insertShare,
        // getShareCount, getShareEventId and showShare.
        SharedPreferences share = context.getSharedPreferences("event_data", Context.MODE_PRIVATE);

        // apply changes the in-memory preferences at once and writes to disk later, so the edit
        // that insertShare makes right after this already sees the cleared state.
        share.edit().clear().apply();

    }

    /**
     * Deletes every row of the events, reminders and attendees tables one id at a time, with no
     * calendar or account filter, so events of all calendars on the device are removed. Each table
     * is queried for its _id column only, and each id is appended to the table URI for its own
     * delete call.
     */
    public void deleteAllEvent() {

        Uri uri = Uri.parse(calanderEventURL);

        ContentResolver cr = context.getContentResolver();

        Cursor eventCursor = cr.query(uri, new String[]{"_id"}, null, null,
                null);


        // A null cursor skips this table and the method goes on to the next one.
        if (eventCursor != null) {

            while (eventCursor.moveToNext()) {

                Uri deleteUri = ContentUris
                        .withAppendedId(uri, eventCursor.getInt(0));

                cr.delete(deleteUri, null, null);
            }

            eventCursor.close();
        }

        //删除提醒事件
        Uri reminderURI = Uri.parse(calanderRemiderURL);

        ContentResolver reminderContent = context.getContentResolver();

        eventCursor = reminderContent.query(reminderURI, new String[]{"_id"}, null,
                null, null);

        if (eventCursor != null) {

            while (eventCursor.moveToNext()) {

                Uri deleteUri = ContentUris.withAppendedId(reminderURI, eventCursor.getInt(0));
                reminderContent.delete(deleteUri, null, null);
            }

            eventCursor.close();
        }

        //删除参与人
        Uri attendeURI = Uri.parse(calanderAttendeURL);
        ContentResolver attendeContent = context.getContentResolver();
        eventCursor = attendeContent.query(attendeURI, new String[]{"_id"}, null,
                null, null);

        if (eventCursor != null) {

            while (eventCursor.moveToNext()) {

                Uri deleteUri = ContentUris.withAppendedId(attendeURI,
                        eventCursor.getInt(0));

                attendeContent.delete(deleteUri, null, null);
            }

            eventCursor.close();
        }

    }

    /**
     * Deletes the single event whose _id is eventID through the CalendarContract events URI and
     * logs the deleted row count, which is 0 when no such event exists.
     */
    public void deleteEvent(long eventID) {

        ContentResolver cr = context.getContentResolver();

        Uri uri = ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, eventID);

        int rows = cr.delete(uri, null, null);

        Log.e("**", rows + "");

        Uri reminderURI = Uri.parse(calanderRemiderURL);

        String[] selectionArgs = new String[]{eventID + ""};

        Uri attendeURI = Uri.parse(calanderAttendeURL);

        selectionArgs = new String[]{eventID + ""};

    }

    /**
     * Returns the provider event ids that are not in ids, in provider order. The ids go into a map
     * keyed by their decimal string, then every current id is looked up there. Example: ids [1, 2,
     * 3] with provider ids [2, 3, 5] give [5]; an empty ids list returns every provider id.
     */
    public List<Long> getAllAddEventid(List<Long> ids) {

        List<Long> events = new ArrayList<Long>();

        Map map = new HashMap();

        List<Long> x = getAllEventId();

        for (int i = 0; i < ids.size(); i++) {

            // The string key lets a Long from ids and a Long from the provider match by value; the
            // stored index is never read, only whether a key is present matters.
            map.put("" + String.valueOf(ids.get(i)), i);

        }

        //查找出需要存储的事件的id
        for (int i = 0; i < x.size(); i++) {

            Object obj = map.get("" + x.get(i));

            if (obj == null) {

                events.add(x.get(i));
            }
        }

        return events;
    }

    /**
     * Mirror of getAllAddEventid: returns the entries of ids that no longer exist in the provider,
     * in the order of ids. Example: ids [1, 2, 3] with provider ids [2, 3, 5] give [1]; a missing
     * id listed twice in ids appears twice in the result.
     */
    public List<Long> getAllDeleteEventid(List<Long> ids) {

        List<Long> events = new ArrayList<Long>();

        Map map = new HashMap();

        List<Long> x = getAllEventId();

        //将本地事件数据存入map
        for (int i = 0; i < x.size(); i++) {

            map.put("" + x.get(i), i);

        }

        //查找出需要删除的事件
        for (int i = 0; i < ids.size(); i++) {

            Object obj = map.get("" + String.valueOf(ids.get(i)));

            if (obj == null) {

                events.add(ids.get(i));
            }
        }

        return events;
    }

    /**
     * Lists every event _id in the events table across all calendars, in the provider's default
     * order; a null cursor yields an empty list.
     */
    public List<Long> getAllEventId() {

        List<Long> event_id = new ArrayList<Long>();

        Uri uri = Uri.parse(calanderEventURL);

        ContentResolver cr = context.getContentResolver();

        String[] projection = new String[]{"_id"};

        Cursor cursor = cr.query(uri, projection, null, null,
                null);

        if (cursor != null) {

            while (cursor.moveToNext()) {

                event_id.add(cursor.getLong(0));
            }

            cursor.close();
        }

        return event_id;
    }

    /**
     * Builds one LocalCalendarProperty per row of the calendars table, holding its id, display
     * name and account name. The null projection fetches every column; a null cursor yields an
     * empty list.
     */
    public List<LocalCalendarProperty> getAllGroup() {

        ContentResolver aldbcr = context.getContentResolver();

        Uri cipalmail = Uri.parse(calanderURL);

        Cursor query = aldbcr.query(cipalmail, null, null, null, null);

        List<LocalCalendarProperty> calanders = new ArrayList<LocalCalendarProperty>();
        if (query != null) {
            while (query.moveToNext()) {
                //日历ID
                int cid = query.getInt(query.getColumnIndex(Calendars._ID));
                //日历名
                String dis_name = query.getString(query.getColumnIndex(Calendars.CALENDAR_DISPLAY_NAME));

                String account_name = query.getString(query.getColumnIndex(Calendars.ACCOUNT_NAME));

                LocalCalendarProperty cc = new LocalCalendarProperty();
                cc.setCid(cid);
                cc.setDisname(dis_name);
                cc.setAccount_name(account_name);
                calanders.add(cc);
            }
            query.close();
        }
        return calanders;
    }

    /**
     * Counts all rows of the events table across calendars, returning 0 when the query gives a
     * null cursor.
     */
    public long getEventCount() {

        long count = 0;

        Uri uri = Uri.parse(calanderEventURL);

        ContentResolver cr = context.getContentResolver();

        String[] projection = new String[]{"_id"};

        Cursor cursor = cr.query(uri, projection, null, null,
                null);

        if (cursor != null) {

            count = cursor.getCount();

            cursor.close();
        }

        return count;
    }

    /**
     * Returns the _id of the first calendars row in the provider's default order, falling back to
     * 1 when there are no rows or the cursor is null. readAllEvent(String) uses this as its
     * calendar filter.
     */
    public int getFirCaId() {

        int id = 1;

        Uri uri = Uri.parse(calanderURL);

        ContentResolver cr = context.getContentResolver();

        Cursor cursor = cr.query(uri, null, null, null,
                null);

        if (cursor != null) {

            if (cursor.getCount() > 0) {

                cursor.moveToFirst();

                id = cursor.getInt(cursor.getColumnIndex("_id"));
            }

            cursor.close();

        }

        return id;
    }

    /**
     * Returns the _id of the last events row in the provider's default order, or 0 when there are
     * none or the cursor is null; the value is read as an int and widened to long.
     */
    public long getLastEventId() {

        int rid = 0;

        Uri uri = Uri.parse(calanderEventURL);

        ContentResolver cr = context.getContentResolver();

        String[] projection = new String[]{"_id"};

        Cursor cursor = cr.query(uri, projection, null, null,
                null);

        if (cursor != null) {

            if (cursor.getCount() > 0) {

                cursor.moveToLast();

                rid = cursor.getInt(0);
            }

        }

        if (cursor != null) {

            cursor.close();
        }

        return rid;
    }

    /**
     * Returns the entries of ids that also exist in the provider, in the order of ids. Example:
     * ids [1, 2, 3] with provider ids [2, 3, 5] give [2, 3].
     */
    public List<Long> getSameEventId(List<Long> ids) {

        List<Long> events = new ArrayList<Long>();

        Map map = new HashMap();

        List<Long> x = getAllEventId();

        //将本地事件id存入map
        for (int i = 0; i < x.size(); i++) {
            map.put("" + x.get(i), i);

        }

        //查找两边相同的id
        for (int i = 0; i < ids.size(); i++) {

            Object obj = map.get("" + String.valueOf(ids.get(i)));

            if (obj != null) {

                events.add(ids.get(i));
            }
        }

        return events;
    }

    /**
     * Reads the count that insertShare stored, or 0 when nothing is stored or after clearShare.
     */
    public long getShareCount() {

        SharedPreferences share = context.getSharedPreferences("event_data", Context.MODE_PRIVATE);

        return share.getLong("event_count", 0);

    }

    /**
     * Reads the ids stored under the 1-based keys "event_id[1]" to "event_id[count]". A slot with
     * no stored value reads as 0, so if the stored count is larger than the number of ids written,
     * the list ends in zeros.
     */
    public List<Long> getShareEventId() {

        List<Long> event_id = new ArrayList<Long>();

        SharedPreferences share = context.getSharedPreferences("event_data", Context.MODE_PRIVATE);

        long count = share.getLong("event_count", 0);

        for (int i = 1; i <= count; i++) {

            long id = share.getLong("event_id[" + i + "]", 0);

            event_id.add(id);
        }

        return event_id;
    }

    /**
     * Replaces the stored snapshot: clears the file, then writes count under "event_count" and
     * each id under a 1-based key. Example: ids [7, 9] with count 2 store event_count 2,
     * event_id[1] 7 and event_id[2] 9. count is stored as given, not checked against ids.size(),
     * and getShareEventId reads as many slots as count says.
     */
    public void insertShare(List<Long> ids, long count) {

        clearShare();

        SharedPreferences share = context.getSharedPreferences("event_data", Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = share.edit();

        long id;

        editor.putLong("event_count", count);

        for (int i = 1; i <= ids.size(); i++) {

            id = ids.get(i - 1);

            editor.putLong("event_id[" + i + "]", id);
        }

        // commit writes synchronously, so the values are on disk before the method returns, unlike
        // the apply in clearShare.
        editor.commit();
    }

    /**
     * Reads events above lastEventId in the calendar getFirCaId picks: the first calendars row, or
     * 1 when there is none.
     */
    public List<ScheduleTableVxia> readAllEvent(String lastEventId) {

        return readAllEvent(lastEventId, getFirCaId());
    }

    /**
     * Returns events of calendarId whose DTSTART is greater than currentData, leaving out those
     * whose title is in Constants.ALL_LOCAL_HOLIDAY. For each event, a reminders query supplies
     * the minutes; attendees are not read here. Any exception ends the read and is reported
     * through BuglyManager, and the events gathered so far are returned.
     */
    public List<ScheduleTableVxia> readAllEventByTime(long currentData, String calendarId) {

        List<ScheduleTableVxia> list = new ArrayList<ScheduleTableVxia>();

        try {
            Uri uri = Uri.parse(calanderEventURL);

            // The calendar id and start time are bound as arguments, while the holiday list is
            // spliced into the SQL text, so its content has to be valid SQL list syntax already.
            String selection = "calendar_id  = ? and dtstart > ? and title not in (" + Constants.ALL_LOCAL_HOLIDAY + ")";

            // The provider keeps DTSTART in milliseconds since the epoch, UTC, so currentData has
            // to use the same unit.
            String[] selectionArgs = new String[]{calendarId, String.valueOf(currentData)};

            ContentResolver cr = context.getContentResolver();

            Cursor eventCursor = cr.query(uri, null, selection, selectionArgs,
                    null);

            if (eventCursor != null) {

                if (eventCursor.getCount() > 0) {

                    while (eventCursor.moveToNext()) {

                        ScheduleTableVxia infor = new ScheduleTableVxia();

                        //获取事件的开始时间
                        long date = eventCursor.getLong(eventCursor.getColumnIndex("DTSTART"));

                        //获取事件的结束时间
                        long dateend = eventCursor.getLong(eventCursor.getColumnIndex("DTEND"));

                        infor.setDTSTART(date);

                        infor.setDTEND(dateend);

                        //获取事件的日历id
                        String calender_id = eventCursor.getString(eventCursor.getColumnIndex("CALENDAR_ID"));

                        //获取事件的标题
                        String title = eventCursor.getString(eventCursor.getColumnIndex("title"));

                        //获取事件的描述
                        String description = eventCursor.getString(eventCursor.getColumnIndex("DESCRIPTION"));

                        infor.setCALENDAR_ID(calender_id);

                        infor.setTITLE(title);

                        infor.setDESCRIPTION(description);

                        //获取事件的地点
                        String address = eventCursor.getString(eventCursor.getColumnIndex("eventLocation"));

                        //获取事件的时区
                        String time_zone = eventCursor.getString(eventCursor.getColumnIndex("eventTimezone"));

                        int isAllDay = eventCursor.getInt(eventCursor.getColumnIndex("allDay"));

                        infor.setEVENT_LOCATION(address);

                        infor.setEVENT_TIMEZONE(time_zone);

                        infor.setALL_DAY(isAllDay);

                        long event_id = eventCursor.getLong(eventCursor.getColumnIndex("_id"));

                        infor.setEVENT_ID(event_id + "");
//获取事件的提醒

                        int hasAlarm = eventCursor.getInt(eventCursor.getColumnIndex("hasAlarm"));

                        // Only 0 and 1 are copied; any other hasAlarm value leaves the bean's own
                        // default in place.
                        if (hasAlarm == 0) {
                            infor.setHasAlarm(hasAlarm);
                        } else if (hasAlarm == 1) {
                            infor.setHasAlarm(hasAlarm);
                        }
                        //获取事件的重复规则

                        String rrule = eventCursor.getString(eventCursor.getColumnIndex("rrule"));

                        // A null rrule leaves RRULE as the bean was constructed, so non-repeating
                        // events carry no rule from here.
                        if (rrule != null) {
                            infor.setRRULE(rrule);
                        }

                        ContentResolver cr_reminder = context.getContentResolver();

                        Uri uri_reminder = Uri.parse(calanderRemiderURL);

                        String selection_reminder = "EVENT_ID = ?";

                        String[] selectionArgs_reminder = new String[]{infor.getEVENT_ID()};

                        // A failing reminder query marks the event as having no alarm; the event
                        // is still added, just without minutes.
                        Cursor reminderCursor = null;
                        try {
                            reminderCursor = cr_reminder.query(uri_reminder, null,
                                    selection_reminder, selectionArgs_reminder, null);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            infor.setHasAlarm(0);
                        }
                        if (reminderCursor != null) {

                            if (reminderCursor.getCount() > 0) {

                                // When one event has several reminders, only the last row's
                                // minutes are kept.
                                reminderCursor.moveToLast();
                                // 获取提前多少分钟提醒
                                int minutes = reminderCursor.getInt(reminderCursor.getColumnIndex("minutes"));

                                infor.setMINUTES(minutes);

                            }

                            reminderCursor.close();

                        }

                        list.add(infor);
                    }

                }

                eventCursor.close();

            }


        } catch (Exception ex) {
            BuglyManager.INSTANCE.uploadExceptionToBugly(ex);
        }

        return list;
    }

    /**
     * Reads the events whose _id is in ids, with the same fields as readAllEventByTime plus the
     * first attendee's name. There is no try block here, so a provider exception reaches the
     * caller.
     */
    public List<ScheduleTableVxia> readEventFromList(List<Long> ids) {

        List<ScheduleTableVxia> list = new ArrayList<ScheduleTableVxia>();

        Uri uri = Uri.parse(calanderEventURL);

        String selection = null;

        String[] selectionArgs = null;

        // An empty ids list leaves selection and arguments null, and a null selection matches
        // every row, so all events on the device are returned.
        if (ids.size() != 0) {

            selectionArgs = new String[ids.size()];

            selection = " ";

            for (int i = 0; i < ids.size(); i++) {

                // Example: ids [4, 7] build "  _id = ? or _id = ? or 1 = 0" with the arguments "4"
                // and "7".
                selection += " _id = ? or";

                selectionArgs[i] = "" + String.valueOf(ids.get(i));

            }

            //以恒假条件结尾，补全最后一个 or
            selection += " 1 = 0";

        }

        ContentResolver cr = context.getContentResolver();

        Cursor eventCursor = cr.query(uri, null, selection, selectionArgs,
                null);

        if (eventCursor != null) {

            if (eventCursor.getCount() > 0) {

                while (eventCursor.moveToNext()) {

                    ScheduleTableVxia infor = new ScheduleTableVxia();

                    //获取事件的开始时间
                    long date = eventCursor.getLong(eventCursor.getColumnIndex("DTSTART"));

                    //获取事件的结束时间
                    long dateend = eventCursor.getLong(eventCursor.getColumnIndex("DTEND"));

                    infor.setDTSTART(date);

                    infor.setDTEND(dateend);

                    //获取事件的日历id
                    String calender_id = eventCursor.getString(eventCursor.getColumnIndex("CALENDAR_ID"));

                    //获取事件的标题
                    String title = eventCursor.getString(eventCursor.getColumnIndex("title"));

                    //获取事件的描述
                    String description = eventCursor.getString(eventCursor.getColumnIndex("DESCRIPTION"));

                    infor.setCALENDAR_ID(calender_id);

                    infor.setTITLE(title);

                    infor.setDESCRIPTION(description);

                    //获取事件的地点
                    String address = eventCursor.getString(eventCursor.getColumnIndex("eventLocation"));

                    //获取事件的时区
                    String time_zone = eventCursor.getString(eventCursor.getColumnIndex("eventTimezone"));

                    int isAllDay = eventCursor.getInt(eventCursor.getColumnIndex("allDay"));

                    infor.setEVENT_LOCATION(address);

                    infor.setEVENT_TIMEZONE(time_zone);

                    infor.setALL_DAY(isAllDay);

                    long event_id = eventCursor.getLong(eventCursor.getColumnIndex("_id"));

                    infor.setEVENT_ID(event_id + "");

                    //获取事件的提醒

                    int hasAlarm = eventCursor.getInt(eventCursor.getColumnIndex("hasAlarm"));

                    if (hasAlarm == 0) {
                        infor.setHasAlarm(hasAlarm);
                    } else if (hasAlarm == 1) {
                        infor.setHasAlarm(hasAlarm);
                    }
                    //获取事件的重复规则

                    String rrule = eventCursor.getString(eventCursor.getColumnIndex("rrule"));

                    if (rrule != null) {
                        infor.setRRULE(rrule);
                    }

                    Uri uri_reminder = Uri.parse(calanderRemiderURL);

                    String selection_reminder = "event_id = ?";

                    String[] selectionArgs_reminder = new String[]{infor.getEVENT_ID()};

                    // This reuses cr from the event query; a null or empty reminder cursor leaves
                    // MINUTES unset.
                    Cursor reminderCursor = cr.query(uri_reminder, null,
                            selection_reminder, selectionArgs_reminder, null);

                    if (reminderCursor != null) {

                        if (reminderCursor.getCount() > 0) {

                            reminderCursor.moveToLast();
                            // 获取提前多少分钟提醒
                            int minutes = reminderCursor.getInt(reminderCursor.getColumnIndex("minutes"));

                            infor.setMINUTES(minutes);

                        }

                        reminderCursor.close();

                    }

                    //获取事件的参与人
                    Cursor attendeeCursor = cr.query(Uri.parse(calanderAttendeURL), null, "event_id = ?", new String[]{infor.getEVENT_ID()}, null);

                    if (attendeeCursor != null) {

                        if (attendeeCursor.getCount() > 0) {

                            // When an event has several attendees, only the first row's name is
                            // kept.
                            attendeeCursor.moveToFirst();

                            String attendeName = attendeeCursor.getString(attendeeCursor.getColumnIndex("attendeeName"));

                            infor.setATTENDEE_NAME(attendeName);

                        }

                        attendeeCursor.close();

                    }

                    list.add(infor);

                }

            }

            eventCursor.close();

        }


        return list;
    }

    /**
     * Returns the event whose _id equals id, filled like readEventFromList with reminder minutes
     * and the first attendee name, or null when no row matches or the cursor is null.
     */
    public ScheduleTableVxia readSingleEvent(long id) {

        ScheduleTableVxia infor = null;

        Uri uri = Uri.parse(calanderEventURL);

        String selection = " _id = ? ";

        String[] selectionArgs = new String[]{id + ""};

        ContentResolver cr = context.getContentResolver();

        Cursor eventCursor = cr.query(uri, null, selection, selectionArgs,
                null);

        if (eventCursor != null) {

            if (eventCursor.getCount() > 0) {

                // The _id match yields at most one row, so this loop builds a single bean.
                while (eventCursor.moveToNext()) {

                    infor = new ScheduleTableVxia();

                    //获取事件的开始时间
                    long date = eventCursor.getLong(eventCursor.getColumnIndex("DTSTART"));

                    //获取事件的结束时间
                    long dateend = eventCursor.getLong(eventCursor.getColumnIndex("DTEND"));

                    infor.setDTSTART(date);

                    infor.setDTEND(dateend);

                    //获取事件的日历id
                    String calender_id = eventCursor.getString(eventCursor.getColumnIndex("CALENDAR_ID"));

                    //获取事件的标题
                    String title = eventCursor.getString(eventCursor.getColumnIndex("title"));

                    //获取事件的描述
                    String description = eventCursor.getString(eventCursor.getColumnIndex("DESCRIPTION"));

                    infor.setCALENDAR_ID(calender_id);

                    infor.setTITLE(title);

                    infor.setDESCRIPTION(description);

                    //获取事件的地点
                    String address = eventCursor.getString(eventCursor.getColumnIndex("eventLocation"));

                    //获取事件的时区
                    String time_zone = eventCursor.getString(eventCursor.getColumnIndex("eventTimezone"));

                    int isAllDay = eventCursor.getInt(eventCursor.getColumnIndex("allDay"));

                    infor.setEVENT_LOCATION(address);

                    infor.setEVENT_TIMEZONE(time_zone);

                    infor.setALL_DAY(isAllDay);

                    long event_id = eventCursor.getLong(eventCursor.getColumnIndex("_id"));

                    infor.setEVENT_ID(event_id + "");

                    //获取事件的提醒

                    int hasAlarm = eventCursor.getInt(eventCursor.getColumnIndex("hasAlarm"));

                    if (hasAlarm == 0) {
                        infor.setHasAlarm(hasAlarm);
                    } else if (hasAlarm == 1) {
                        infor.setHasAlarm(hasAlarm);
                    }
                    //获取事件的重复规则

                    String rrule = eventCursor.getString(eventCursor.getColumnIndex("rrule"));

                    if (rrule != null) {
                        infor.setRRULE(rrule);
                    }

                    Uri uri_reminder = Uri.parse(calanderRemiderURL);

                    String selection_reminder = "event_id = ?";

                    String[] selectionArgs_reminder = new String[]{infor.getEVENT_ID()};

                    Cursor reminderCursor = cr.query(uri_reminder, null,
                            selection_reminder, selectionArgs_reminder, null);

                    if (reminderCursor != null) {

                        if (reminderCursor.getCount() > 0) {

                            reminderCursor.moveToLast();
                            // 获取提前多少分钟提醒
                            int minutes = reminderCursor.getInt(reminderCursor.getColumnIndex("minutes"));

                            infor.setMINUTES(minutes);

                        }

                        reminderCursor.close();

                    }

                    //获取事件的参与人
                    Cursor attendeeCursor = cr.query(Uri.parse(calanderAttendeURL), null, "event_id = ?", new String[]{infor.getEVENT_ID()}, null);

                    if (attendeeCursor != null) {

                        if (attendeeCursor.getCount() > 0) {

                            attendeeCursor.moveToFirst();

                            String attendeName = attendeeCursor.getString(attendeeCursor.getColumnIndex("attendeeName"));

                            infor.setATTENDEE_NAME(attendeName);

                        }

                        attendeeCursor.close();

                    }

                }

            }

            eventCursor.close();

        }

        return infor;
    }

    public void showData(List<ScheduleTableVxia> list) {

        ScheduleTableVxia infor;

        if (list.size() != 0) {

            for (int i = 0; i < list.size(); i++) {

                infor = list.get(i);

            }

        }
    }

    /**
     * Logs the stored count and each stored id at error level under the tag "***"; it only reads
     * the file.
     */
    public void showShare() {

        SharedPreferences share = context.getSharedPreferences("event_data", Context.MODE_PRIVATE);

        long count = share.getLong("event_count", 0);

        Log.e("***", "event_count:" + count);

        long id;

        for (int i = 1; i <= count; i++) {

            id = share.getLong("event_id[" + i + "]", 0);

            Log.e("***", "event_id:" + id);

        }

    }

    /**
     * Updates an existing event in place and writes only the fields the bean sets, so other
     * columns keep their values. The row is chosen by infor's EVENT_ID, which has to hold the
     * event's _id as a string. It uses the Context argument, not the one given to the constructor,
     * and never writes HAS_ALARM.
     */
    public void updateEvent(Context context, ScheduleTableVxia infor) {

        //update to event content

        int rows = -1;

        int from_reminder = -1;

        ContentResolver cr = context.getContentResolver();

        ContentValues values = new ContentValues();

        // A null field is skipped rather than cleared, so passing null cannot blank a column.
        if (infor.getTITLE() != null) {

            values.put(Events.TITLE, ((infor.getTITLE() == null) ? "" : infor.getTITLE()));//标题
        }

        if (infor.getDESCRIPTION() != null) {

            values.put(Events.DESCRIPTION, ((infor.getDESCRIPTION() == null) ? "" : infor.getDESCRIPTION()));//描述
        }

        if (infor.getCALENDAR_ID() != null) {

            values.put(Events.CALENDAR_ID, ((infor.getCALENDAR_ID() == null) ? "" : infor.getCALENDAR_ID()));//日历id
        }

        // A zero time counts as unset and is skipped, while a negative one is written as 1.
        // Example: DTSTART -5 writes 1, and 0 writes nothing.
        if (infor.getDTSTART() != 0) {

            values.put(Events.DTSTART, (infor.getDTSTART() < 1) ? 1 : infor.getDTSTART()); //开始时间
        }

        if (infor.getDTEND() != 0) {

            values.put(Events.DTEND, ((infor.getDTEND() < 1) ? 1 : infor.getDTEND()));//结束时间
        }

        if (infor.getEVENT_TIMEZONE() != null) {

            values.put(Events.EVENT_TIMEZONE, ((infor.getEVENT_TIMEZONE() == null) ? "UTC/GMT +8:00" : infor.getEVENT_TIMEZONE()));// 对应的时区
        }

        if (infor.getEVENT_LOCATION() != null) {

            values.put(Events.EVENT_LOCATION, ((infor.getEVENT_LOCATION() == null) ? "" : infor.getEVENT_LOCATION()));//地点
        }

        // ALL_DAY is written only when it is 0 or 1; any other value leaves the column as it was.
        if (infor.getALL_DAY() == 0 || infor.getALL_DAY() == 1) {

            values.put(Events.ALL_DAY, (infor.getALL_DAY() < 0) ? 0 : infor.getALL_DAY()); // 是否为全天
        }

        if (infor.getRRULE() != null) {

            values.put(Events.RRULE, ((infor.getRRULE() == null) ? "" : infor.getRRULE()));//重复规则

        }

        String selection_event = "_id = ?";

        String[] selectionArgs_event = new String[]{infor.getEVENT_ID()};
        // rows gets the number of events rows changed, 0 when the id matches none.
        rows = cr.update(Uri.parse(calanderEventURL), values,
                selection_event, selectionArgs_event);


        ContentResolver reminder = context.getContentResolver();

        ContentValues reminder_values = new ContentValues();

        // Minutes is put only when positive, and the reminder rows are updated only then: a
        // provider update with no values throws. The update targets every reminder row of this
        // event.
        if (infor.getMINUTES() > 0) {

            reminder_values.put(Reminders.MINUTES, ((infor.getMINUTES() < 0) ? 10 : infor.getMINUTES()));// 提前多少分钟提醒

        }

        String selection_reminder = "event_id = ?";

        String[] selectionArgs_reminder = new String[]{infor.getEVENT_ID()};

        if (reminder_values.size() > 0) {
            from_reminder = reminder.update(Uri.parse(calanderRemiderURL), reminder_values, selection_reminder, selectionArgs_reminder);
        }


        Log.e("rows_reminder:", rows + "");

        Log.e("from_event:", from_reminder + "");


    }

    /**
     * Inserts a new event from the bean, replacing null strings with "", times below 1 with 1, a
     * negative hasAlarm with 0 and a null timezone with "UTC/GMT +8:00". When the provider returns
     * no URI, it stops before touching reminders or attendees. Otherwise it stores the new _id in
     * infor and inserts one reminder row and one attendee row for it, so the caller's bean ends up
     * carrying the new id.
     */
    public void writeEvent(ScheduleTableVxia infor) {

        //write to event content

        ContentResolver cr1 = context.getContentResolver();

        ContentValues values = new ContentValues();

        values.put(Events.TITLE, ((infor.getTITLE() == null) ? "" : infor.getTITLE()));//标题

        values.put(Events.DESCRIPTION, ((infor.getDESCRIPTION() == null) ? "" : infor.getDESCRIPTION()));//描述

        values.put(Events.CALENDAR_ID, ((infor.getCALENDAR_ID() == null) ? "" : infor.getCALENDAR_ID()));//日历id

        values.put(Events.DTSTART, (infor.getDTSTART() < 1) ? 1 : infor.getDTSTART()); //开始时间

        values.put(Events.DTEND, ((infor.getDTEND() < 1) ? 1 : infor.getDTEND()));//结束时间

        values.put(Events.HAS_ALARM, (infor.getHasAlarm() < 0) ? 0 : infor.getHasAlarm());//是否有提醒

        values.put(Events.EVENT_TIMEZONE, ((infor.getEVENT_TIMEZONE() == null) ? "UTC/GMT +8:00" : infor.getEVENT_TIMEZONE()));// 对应的时区

        values.put(Events.EVENT_LOCATION, ((infor.getEVENT_LOCATION() == null) ? "" : infor.getEVENT_LOCATION()));//地点

        values.put(Events.ALL_DAY, (infor.getALL_DAY() < 0) ? 0 : infor.getALL_DAY()); // 是否为全天

        values.put(Events.RRULE, ((infor.getRRULE() == null) ? "" : infor.getRRULE()));//重复规则

        Uri newEvent = cr1.insert(Uri.parse(calanderEventURL), values);

        if (newEvent == null) {

            return;

        }

        // The last path segment of the returned content URI is the new row's _id, which the
        // reminder and attendee inserts below depend on.
        infor.setEVENT_ID(newEvent.getLastPathSegment());

        //write to reminder content

        ContentResolver cr = context.getContentResolver();

        ContentValues reminder_values = new ContentValues();

        reminder_values.put(Reminders.EVENT_ID, infor.getEVENT_ID()); // event_id

        // A reminder row is added even without an alarm: when hasAlarm is 1, minutes come from the
        // bean with negatives turned into 10, otherwise 0 is stored. Example: hasAlarm 1 with
        // minutes -1 writes 10; hasAlarm 0 writes 0.
        if (infor.getHasAlarm() == 1) {

            reminder_values.put(Reminders.MINUTES, (infor.getMINUTES() < 0) ? 10 : infor.getMINUTES());// 默认提前10分钟提醒

        } else {

            reminder_values.put(Reminders.MINUTES, 0);

        }

        cr.insert(Uri.parse(calanderRemiderURL), reminder_values);

        //write to attendee content

        ContentResolver cr_attendee = context.getContentResolver();

        ContentValues attendee_values = new ContentValues();

        attendee_values.put(Attendees.EVENT_ID, infor.getEVENT_ID());

        // The attendee row is added even when the bean has no name, with an empty string in its
        // place.
        attendee_values.put(Attendees.ATTENDEE_NAME, (infor.getATTENDEE_NAME() == null) ? "" : infor.getATTENDEE_NAME());

        cr_attendee.insert(Uri.parse(calanderAttendeURL), attendee_values);

    }

    /**
     * Returns events of calendarId whose _id is greater than lastEventId, which is bound as a
     * string argument. Each bean is filled like in readAllEventByTime, with reminder minutes but
     * no attendees. Exceptions are reported through BuglyManager, and the events read so far are
     * returned.
     */
    public List<ScheduleTableVxia> readAllEvent(String lastEventId, int calendarId) {

        List<ScheduleTableVxia> list = new ArrayList<ScheduleTableVxia>();
        try {
            Uri uri = Uri.parse(calanderEventURL);
            String selection = "calendar_id  = ? and _id > ?";

            String[] selectionArgs = new String[]{String.valueOf(calendarId), lastEventId};

            ContentResolver cr = context.getContentResolver();

            Cursor eventCursor = cr.query(uri, null, selection, selectionArgs,
                    null);

            if (eventCursor != null) {

                if (eventCursor.getCount() > 0) {

                    while (eventCursor.moveToNext()) {

                        ScheduleTableVxia infor = new ScheduleTableVxia();

                        //获取事件的开始时间
                        long date = eventCursor.getLong(eventCursor.getColumnIndex("DTSTART"));
                        //获取事件的结束时间
                        long dateend = eventCursor.getLong(eventCursor.getColumnIndex("DTEND"));

                        infor.setDTSTART(date);
                        infor.setDTEND(dateend);

                        //获取事件的日历id
                        String calender_id = eventCursor.getString(eventCursor.getColumnIndex("CALENDAR_ID"));

                        //获取事件的标题
                        String title = eventCursor.getString(eventCursor.getColumnIndex("title"));

                        //获取事件的描述
                        String description = eventCursor.getString(eventCursor.getColumnIndex("DESCRIPTION"));

                        infor.setCALENDAR_ID(calender_id);

                        infor.setTITLE(title);

                        infor.setDESCRIPTION(description);
                        //获取事件的地点
                        String address = eventCursor.getString(eventCursor.getColumnIndex("eventLocation"));
                        //获取事件的时区
                        String time_zone = eventCursor.getString(eventCursor.getColumnIndex("eventTimezone"));
                        int isAllDay = eventCursor.getInt(eventCursor.getColumnIndex("allDay"));
                        infor.setEVENT_LOCATION(address);
                        infor.setEVENT_TIMEZONE(time_zone);
                        infor.setALL_DAY(isAllDay);
                        long event_id = eventCursor.getLong(eventCursor.getColumnIndex("_id"));
                        infor.setEVENT_ID(event_id + "");
                        //获取事件的提醒
                        int hasAlarm = eventCursor.getInt(eventCursor.getColumnIndex("hasAlarm"));
                        if (hasAlarm == 0) {
                            infor.setHasAlarm(hasAlarm);
                        } else if (hasAlarm == 1) {
                            infor.setHasAlarm(hasAlarm);
                        }
                        //获取事件的重复规则
                        String rrule = eventCursor.getString(eventCursor.getColumnIndex("rrule"));
                        if (rrule != null) {
                            infor.setRRULE(rrule);
                        }

                        ContentResolver cr_reminder = context.getContentResolver();

                        Uri uri_reminder = Uri.parse(calanderRemiderURL);
                        Cursor reminderCursor = null;
                        try {
                            String selection_reminder = "EVENT_ID = ?";

                            String[] selectionArgs_reminder = new String[]{infor.getEVENT_ID()};


                            reminderCursor = cr_reminder.query(uri_reminder, null,
                                    selection_reminder, selectionArgs_reminder, null);

                        } catch (Exception ex) {
                            ex.printStackTrace();
                            // As in readAllEventByTime, a failing reminder query clears hasAlarm
                            // and the event is still kept.
                            infor.setHasAlarm(0);
                        }

                        if (reminderCursor != null) {

                            if (reminderCursor.getCount() > 0) {

                                // When there are several reminders, the last row's minutes win.
                                reminderCursor.moveToLast();
                                // 获取提前多少分钟提醒
                                int minutes = reminderCursor.getInt(reminderCursor.getColumnIndex("minutes"));

                                infor.setMINUTES(minutes);

                            }

                            reminderCursor.close();

                        }

                        list.add(infor);

                    }

                }

                eventCursor.close();

            }
        } catch (Exception ex) {
            BuglyManager.INSTANCE.uploadExceptionToBugly(ex);
        }
        return list;
    }

}
