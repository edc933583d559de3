/*
 * Stand-in for the phone's contacts, which Robolectric lacks: a provider for authority
 * com.android.contacts that keeps the contacts inserted through it (display_name, number) and
 * answers PhoneLookup by number as the phone does, matching numbers with PhoneNumberUtils.
 */
package com.zalritro.monkeymessagetrial;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.ContactsContract.PhoneLookup;
import android.telephony.PhoneNumberUtils;

public class ContactsProvider extends ContentProvider {
	private SQLiteDatabase db;

	@Override
	public boolean onCreate() {
		db = SQLiteDatabase.create(null);
		db.execSQL("CREATE TABLE contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT, display_name TEXT, number TEXT)");
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		// Any URI other than a PhoneLookup filter gets null here, while the phone's provider also
		// answers Contacts, Data and its other tables.
		if (!uri.toString().startsWith(PhoneLookup.CONTENT_FILTER_URI.toString())) {
			return null;
		}
		String number = uri.getLastPathSegment();
		MatrixCursor result = new MatrixCursor(projection);
		Cursor c = db.query("contacts", null, null, null, null, null, "_id");
		while (c.moveToNext()) {
			if (PhoneNumberUtils.compare(number, c.getString(c.getColumnIndexOrThrow("number")))) {
				Object[] row = new Object[projection.length];
				for (int i = 0; i < projection.length; i++) {
					int column = c.getColumnIndex(projection[i]);
					row[i] = column < 0 ? null : c.getString(column);
				}
				result.addRow(row);
			}
		}
		c.close();
		return result;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		// The values go as given into one flat table, whereas the phone's provider refuses inserts
		// on Contacts and takes new contacts through RawContacts and Data.
		return ContentUris.withAppendedId(uri, db.insert("contacts", null, values));
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return db.delete("contacts", selection, selectionArgs);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return db.update("contacts", values, selection, selectionArgs);
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}
}
