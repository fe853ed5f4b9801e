/*
 * Backs the com.android.calendar authority in tests with an in-memory SQLite database of four
 * tables. The first path segment of each URI names the table. A second segment, when present, is
 * read as a row id that replaces the caller's selection. Queries copy each row into a MatrixCursor
 * and close the database cursor before returning, so callers hold only the copy.
 */
package cn.com.fensanix.vxia.schedule;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

/**
 * Test helper: stand-in for the device's calendar provider (authority com.android.calendar), an in-memory
 * SQLite store of the calendars, events, reminders and attendees a test inserts. Rows come back in a
 * MatrixCursor, whose column look-up ignores case as the provider's cross-process cursor does.
 */
public class SysCalendar extends ContentProvider {
    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        // create(null) opens an in-memory database, so each provider instance starts empty.
        db = SQLiteDatabase.create(null);
        // Only the columns declared here exist; values under any other name make SQLite reject the
        // row.
        db.execSQL("create table calendars (_id integer primary key, calendar_displayName text, account_name text)");
        db.execSQL("create table events (_id integer primary key, calendar_id integer, title text, description text,"
                + " dtstart integer, dtend integer, eventLocation text, eventTimezone text, allDay integer default 0,"
                + " hasAlarm integer default 0, rrule text)");
        db.execSQL("create table reminders (_id integer primary key, event_id integer, minutes integer)");
        db.execSQL("create table attendees (_id integer primary key, event_id integer, attendeeName text)");
        return true;
    }

    private static String table(Uri uri) {
        return uri.getPathSegments().get(0);
    }

    private static String byId(Uri uri, String selection) {
        return uri.getPathSegments().size() > 1 ? "_id = " + ContentUris.parseId(uri) : selection;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
        Cursor c = db.query(table(uri), projection, byId(uri, selection), args, null, null, sort);
        MatrixCursor out = new MatrixCursor(c.getColumnNames());
        while (c.moveToNext()) {
            Object[] row = new Object[c.getColumnCount()];
            for (int i = 0; i < row.length; i++)
                row[i] = c.getType(i) == Cursor.FIELD_TYPE_INTEGER ? (Object) c.getLong(i) : c.getString(i);
            out.addRow(row);
        }
        c.close();
        return out;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // A failed insert returns -1 from SQLiteDatabase.insert, which then ends up as the last
        // segment of the returned URI.
        return ContentUris.withAppendedId(uri, db.insert(table(uri), null, values));
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return db.delete(table(uri), byId(uri, selection), args);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return db.update(table(uri), values, byId(uri, selection), args);
    }

    @Override
    public String getType(Uri uri) {
        // No MIME type is reported for any URI.
        return null;
    }
}
