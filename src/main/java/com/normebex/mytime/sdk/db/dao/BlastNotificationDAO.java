/*
 * Stores blast notification GUIDs and their read state in the blast_notification table of
 * mytime_sdk.db. Writes go through create and update, which share toValues. Reads go through read,
 * which maps each row to a BlastNotificationMessage in ascending id order. The helper opens the
 * database on the first getWritableDatabase or getReadableDatabase call, which also runs onCreate
 * when the file is new.
 */
package com.normebex.mytime.sdk.db.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.normebex.mytime.sdk.db.sqlite.model.BlastNotificationMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * Blast notifications kept on the device, with the read state the user gave them.
 */
public class BlastNotificationDAO extends SQLiteOpenHelper {

	private static final String TABLE = "blast_notification";

	public BlastNotificationDAO(Context context) {
		super(context, "mytime_sdk.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// SQLite generates id; toValues never sets it, so update finds its row only through the
		// where argument.
		db.execSQL("CREATE TABLE " + TABLE + " (id INTEGER PRIMARY KEY AUTOINCREMENT, notificationGuid TEXT, notificationState TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/**
	 * Returns the new row id, or -1 when the insert fails, as SQLiteDatabase.insert does.
	 */
	public long create(BlastNotificationMessage message) {
		return getWritableDatabase().insert(TABLE, null, toValues(message));
	}

	public void update(long id, BlastNotificationMessage message) {
		getWritableDatabase().update(TABLE, toValues(message), "id = ?", new String[] { String.valueOf(id) });
	}

	public List<BlastNotificationMessage> readAllWhere(String column, String value) {
		return read(column + " = ?", new String[] { value });
	}

	public List<BlastNotificationMessage> readAllAsc() {
		return read(null, null);
	}

	private List<BlastNotificationMessage> read(String selection, String[] args) {
		List<BlastNotificationMessage> messages = new ArrayList<BlastNotificationMessage>();
		// Columns are read by position, so this projection's order must match the indexes 0, 1 and
		// 2 used below.
		Cursor cursor = getReadableDatabase().query(TABLE, new String[] { "id", "notificationGuid", "notificationState" }, selection, args, null, null, "id ASC");
		try {
			while (cursor.moveToNext()) {
				BlastNotificationMessage message = new BlastNotificationMessage();
				message.setId(cursor.getLong(0));
				message.setNotificationGuid(cursor.getString(1));
				message.setNotificationState(cursor.getString(2));
				messages.add(message);
			}
		} finally {
			cursor.close();
		}
		return messages;
	}

	private ContentValues toValues(BlastNotificationMessage message) {
		ContentValues values = new ContentValues();
		values.put("notificationGuid", message.getNotificationGuid());
		values.put("notificationState", message.getNotificationState());
		return values;
	}

}
