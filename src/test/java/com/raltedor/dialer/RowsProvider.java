/*
 * Answers any query with one row, ignoring the URI, selection, arguments and order. Tests register
 * it with Robolectric.setupContentProvider under the contacts or call-log authority and fill row
 * first. The write methods change nothing.
 */
package com.raltedor.dialer;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import java.util.HashMap;
import java.util.Map;

/**
 * The phone's contacts and call log for a test: one row, whose columns come from row.
 */
public class RowsProvider extends ContentProvider {
	/**
	 * Static, so every provider instance reads the same map; keys are column names.
	 */
	static final Map<String, String> row = new HashMap<String, String>();

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
		MatrixCursor cursor = new MatrixCursor(projection);
		// Each requested column gets row's value for that name, or null when row lacks it. For
		// example, projection {number, name} with only number set gives {"555-1234", null}.
		Object[] values = new Object[projection.length];
		for (int i = 0; i < projection.length; i++)
			values[i] = row.get(projection[i]);
		cursor.addRow(values);
		return cursor;
	}

	@Override
	public boolean onCreate() {
		return true;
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
