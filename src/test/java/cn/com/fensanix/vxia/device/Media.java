/*
 * Serves as a fake media index for Robolectric tests. A test fills the shared images list,
 * registers this provider under the "media" authority, then calls open so each listed file can be
 * read as a stream. Both query and open number rows by list position plus one, so the first file
 * is row 1. The list must therefore stay unchanged between open and use, or a row id would point
 * at a different file.
 */
package cn.com.fensanix.vxia.device;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** Test helper: the device's media index (authority "media") holding the image files a test puts in; their contents are
 * registered with the content resolver (see {@link #open}). */
public class Media extends ContentProvider {
    /**
     * Static, so it outlives a single test; callers clear it before adding. Entry i is media row i
     * + 1 in both query and open.
     */
    public static final List<File> images = new ArrayList<>();

    /** Lets content://media/external/images/media/N be read as the file it indexes. */
    public static void open(android.content.Context context) {
        // Registers one stream supplier per entry present now; a file added after this call still
        // gets a row from query but no stream until open runs again.
        for (int i = 0; i < images.size(); i++) {
            File f = images.get(i);
            org.robolectric.Shadows.shadowOf(context.getContentResolver()).registerInputStreamSupplier(
                    Uri.parse("content://media/external/images/media/" + (i + 1)), () -> {
                        try {
                            return new java.io.FileInputStream(f);
                        } catch (java.io.IOException e) {
                            // The supplier cannot throw a checked exception, so a missing or
                            // unreadable file is rethrown unchecked when the stream is requested.
                            throw new java.io.UncheckedIOException(e);
                        }
                    });
        }
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
        MatrixCursor c = new MatrixCursor(projection);
        // Any other path yields an empty cursor that still carries the requested columns.
        if (!uri.getPath().startsWith("/external/images/media")) return c;
        String one = uri.getLastPathSegment();
        for (int i = 0; i < images.size(); i++) {
            // A last segment of "media" means the whole collection, so every image becomes a row;
            // otherwise only the matching id does, e.g. ".../media/2" returns just images.get(1),
            // and a non-numeric or out-of-range id returns no rows.
            if (!"media".equals(one) && !one.equals(String.valueOf(i + 1))) continue;
            Object[] row = new Object[projection.length];
            for (int k = 0; k < projection.length; k++) {
                switch (projection[k]) {
                    case MediaStore.Images.Media._ID: row[k] = i + 1; break;
                    case MediaStore.Images.Media.DATA: row[k] = images.get(i).getPath(); break;
                    // Orientation is fixed at 0, so readers treat every picture as unrotated.
                    case MediaStore.Images.Media.ORIENTATION: row[k] = 0; break;
                    // The date taken is the file's last-modified time in milliseconds, given as a
                    // string.
                    case MediaStore.Images.Media.DATE_TAKEN: row[k] = String.valueOf(images.get(i).lastModified()); break;
                    default: row[k] = null;
                }
            }
            c.addRow(row);
        }
        return c;
    }

    @Override
    public String getType(Uri uri) {
        // One MIME type for every uri, whatever the file.
        return "image/png";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Writes are ignored: insert returns no uri, and delete and update report zero rows.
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
