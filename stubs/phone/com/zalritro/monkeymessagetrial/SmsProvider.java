/*
 * Stand-in for the phone's SMS store, which Robolectric lacks: a provider for authority sms whose
 * inbox, sent and draft boxes are rows of one SQLite table told apart by type; content://sms holds
 * them all. Query, insert and delete take the caller's own selections.
 */
package com.zalritro.monkeymessagetrial;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import java.util.Arrays;
import java.util.List;

public class SmsProvider extends ContentProvider {
	private static final List<String> BOXES = Arrays.asList("", "inbox", "sent", "draft");
	private SQLiteDatabase db;

	@Override
	public boolean onCreate() {
		db = SQLiteDatabase.create(null);
		db.execSQL("CREATE TABLE sms (_id INTEGER PRIMARY KEY AUTOINCREMENT, thread_id INTEGER, address TEXT,"
				+ " person INTEGER, date INTEGER, body TEXT, type INTEGER, read INTEGER DEFAULT 0)");
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		return db.query("sms", projection, where(uri, selection), args(uri, selectionArgs), null, null, sortOrder);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		ContentValues row = new ContentValues(values);
		if (type(uri) > 0) {
			row.put("type", type(uri));
		}
		return ContentUris.withAppendedId(uri, db.insert("sms", null, row));
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return db.delete("sms", where(uri, selection), args(uri, selectionArgs));
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return db.update("sms", values, where(uri, selection), args(uri, selectionArgs));
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	/** 1 inbox, 2 sent, 3 draft; 0 for every box */
	private static int type(Uri uri) {
		List<String> path = uri.getPathSegments();
		// A path such as sms/<id>, outbox, queued or failed gives 0 here and so reaches every row,
		// whereas the phone's provider narrows sms/<id> to that one message and gives those boxes
		// types of their own.
		return path.isEmpty() ? 0 : Math.max(0, BOXES.indexOf(path.get(0)));
	}

	private static String where(Uri uri, String selection) {
		if (type(uri) == 0) {
			return selection;
		}
		return selection == null ? "type=?" : "(" + selection + ") AND type=?";
	}

	private static String[] args(Uri uri, String[] selectionArgs) {
		if (type(uri) == 0) {
			return selectionArgs;
		}
		String[] args = selectionArgs == null ? new String[1] : Arrays.copyOf(selectionArgs, selectionArgs.length + 1);
		args[args.length - 1] = String.valueOf(type(uri));
		return args;
	}
}
