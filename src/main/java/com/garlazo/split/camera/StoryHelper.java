package com.garlazo.split.camera;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The picture store: one row of image bytes per picture, under 1-based ids that AUTOINCREMENT
 * hands out. Each call reopens the database if close() released it.
 */
public class StoryHelper extends SQLiteOpenHelper {

	StoryHelper(Context context) {
		super(context, "story.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE images (_id INTEGER PRIMARY KEY AUTOINCREMENT, image BLOB)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	public void open() {
		getWritableDatabase();
	}

	public long insertImage(byte[] image) {
		ContentValues values = new ContentValues();
		values.put("image", image);
		return getWritableDatabase().insert("images", null, values);
	}

	/**
	 * Returns the bytes stored under the 1-based id, or null when no such row exists.
	 */
	public byte[] getImage(int id) {
		Cursor cursor = getWritableDatabase().query("images", new String[] { "image" }, "_id = ?",
				new String[] { String.valueOf(id) }, null, null, null);
		try {
			return cursor.moveToFirst() ? cursor.getBlob(0) : null;
		} finally {
			cursor.close();
		}
	}

	public void clearImages() {
		getWritableDatabase().delete("images", null, null);
	}

	/**
	 * Forgets the highest id handed out, so that the next insert into an empty table gets id 1.
	 */
	public void resetIds() {
		getWritableDatabase().delete("sqlite_sequence", "name = ?", new String[] { "images" });
	}
}
