/*
 * Holds one stored photo, a key plus raw image bytes, and maps it to a row of the ChatFoto table.
 * The key also serves as the path reported through PathProvider.
 */
package de.norlania.f3.models;

import android.content.ContentValues;

/**
 * Datenbank-Bean für Schulungsfotos.
 */
public final class ChatFotoSchulung implements PathProvider {

	public static final String DB_TABLE = "ChatFoto";
	public static final String DB_CREATE_TABLE_STATEMENT =
			"CREATE TABLE ChatFoto (_id INTEGER PRIMARY KEY,"
					+ "key TEXT,"
					+ "imageData BLOB)";
	public static final String DB_COL_KEY = "key";
	public static final String DB_COL_IMAGEDATA = "imageData";

	private final String key;
	private final byte[] imageData;

	public ChatFotoSchulung(final String key, final byte[] imageData) {
		this.key = key;
		this.imageData = imageData;
	}

	public byte[] getImageData() {
		return imageData;
	}

	@Override
	public String getPath() {
		return key;
	}

	/**
	 * Only key and imageData are filled in; _id is left out so that SQLite assigns it as the
	 * INTEGER PRIMARY KEY.
	 */
	public ContentValues toContentValues() {
		final ContentValues values = new ContentValues();
		values.put(DB_COL_KEY, key);
		values.put(DB_COL_IMAGEDATA, getImageData());
		return values;
	}
}
