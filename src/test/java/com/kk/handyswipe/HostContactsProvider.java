/*
 * A content provider registered under ContactsContract.AUTHORITY that answers queries from a
 * static list of rows. install replaces the rows and registers the provider. query builds a
 * MatrixCursor with the caller's projection and fills each column through value. A query under the
 * PhoneLookup filter URI returns only rows whose number equals the URI's last segment, and any
 * other URI returns every row. Insert, delete and update throw.
 */
package com.kk.handyswipe;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.PhoneLookup;

import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

/**
 * Stands for the host's contacts provider, which Robolectric lacks: it answers PhoneLookup and
 * Phone queries from the rows a test gives.
 */
public class HostContactsProvider extends ContentProvider {
    /**
     * The list is static so that rows given to install are seen by the instance Robolectric
     * creates. Because it persists between tests, install clears it first.
     */
    private static final List<Object[]> ROWS = new ArrayList<Object[]>();

    /** Registers the provider with rows of id, name, number. */
    public static void install(Object[]... rows) {
        ROWS.clear();
        for (Object[] row : rows) {
            ROWS.add(row);
        }
        Robolectric.setupContentProvider(HostContactsProvider.class, ContactsContract.AUTHORITY);
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
        // A prefix match on the filter URI, so any number appended to it counts as a lookup.
        boolean lookup = uri.toString().startsWith(PhoneLookup.CONTENT_FILTER_URI.toString());
        MatrixCursor cursor = new MatrixCursor(projection);
        for (Object[] row : ROWS) {
            // An exact string comparison. A lookup for 5550199 matches no row and returns an empty
            // cursor.
            if (lookup && !row[2].equals(uri.getLastPathSegment())) {
                continue;
            }
            // Any column other than the four handled in value is returned as null.
            Object[] values = new Object[projection.length];
            for (int i = 0; i < projection.length; i++) {
                values[i] = value(projection[i], row);
            }
            cursor.addRow(values);
        }
        return cursor;
    }

    private static Object value(String column, Object[] row) {
        if (column.equals(PhoneLookup._ID)) {
            return row[0];
        } else if (column.equals(PhoneLookup.DISPLAY_NAME)) {
            return row[1];
        } else if (column.equals(Phone.NUMBER)) {
            return row[2];
        } else if (column.equals(PhoneLookup.LOOKUP_KEY)) {
            // The lookup key is derived from the id, for example id 7 gives "key7".
            return "key" + row[0];
        }
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        throw new UnsupportedOperationException();
    }
}
