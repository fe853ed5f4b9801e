/*
 * Serves phone rows that tests add, through ContentProvider.query, mapping each requested column
 * name to a row's name, number or sequential id. The write and type methods do nothing. The rows
 * sit in one static list, so every instance and every query sees the same rows.
 */
package cn.com.fensanix.vxia.social;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for the device's contacts provider (authority com.android.contacts): the phone rows a test puts in. */
public class DeviceContacts extends ContentProvider {
    /**
     * Each entry is {name, number, id}.
     */
    static final List<Object[]> rows = new ArrayList<>();

    /** A phone row: display name, number. */
    static void put(String name, String number) {
        // The id is the list size plus one, so ids run 1, 2, 3 in the order put is called; the
        // same id answers both contact_id and _id.
        rows.add(new Object[]{name, number, rows.size() + 1});
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
        MatrixCursor c = new MatrixCursor(projection);
        // The selection, args and sort arguments are ignored: every row comes back, in the order
        // it was put.
        for (Object[] r : rows) {
            Object[] out = new Object[projection.length];
            for (int i = 0; i < projection.length; i++) {
                switch (projection[i]) {
                    // display_name and sort_key both return the name, so a sort by sort_key orders
                    // by display name; columns not listed here come back null.
                    case "display_name": case "sort_key": out[i] = r[0]; break;
                    case "data1": out[i] = r[1]; break;
                    case "contact_id": case "_id": out[i] = r[2]; break;
                    default: out[i] = null;
                }
            }
            c.addRow(out);
        }
        return c;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
