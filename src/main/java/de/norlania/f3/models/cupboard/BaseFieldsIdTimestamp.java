/*
 * Base for stored model rows: holds the Cupboard row id and a timestamp, and exposes their field
 * names as strings for queries.
 */
package de.norlania.f3.models.cupboard;

import android.annotation.SuppressLint;

import net.dorraro.Clock;

public abstract class BaseFieldsIdTimestamp {
	private Long _id; // Cupboard expects the id field to be named _id
	@SuppressWarnings("FieldCanBeLocal")
	private long m_timestamp;

	public static String fieldNameCupboardId() {
		return "_id";
	}

	public static String fieldNameTimestamp() {
		return "m_timestamp";
	}

	/**
	 * Clearing the id makes Cupboard insert a new row on the next put instead of updating the old
	 * one. The timestamp is reset to the current clock time.
	 */
	public void enforceNewDBEntry() {
		_id = null;
		m_timestamp = Clock.getInstance().now();
	}

	public long getTimestamp() {
		return m_timestamp;
	}

	@SuppressLint("KotlinPropertyAccess")
	public Long id() {
		return _id;
	}

	public final void setId(Long id) {
		_id = id;
	}

	public final void setTimestamp(long timestamp) {
		m_timestamp = timestamp;
	}
}
