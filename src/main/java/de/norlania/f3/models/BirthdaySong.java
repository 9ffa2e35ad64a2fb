/*
 * Immutable value holding a song's title, duration text and a resource id, with equality over all
 * three fields.
 */
package de.norlania.f3.models;

/**
 * Hält den Namen und die Länge des Geburtstagslieds
 */
public final class BirthdaySong {
	public final String title;
	public final String duration;
	public final int resourceId;


	public BirthdaySong(final String title, final String duration, final int resourceId) {
		this.title = title;
		this.duration = duration;
		this.resourceId = resourceId;
	}


	//region Object

	@SuppressWarnings("HardCodedStringLiteral") @Override public boolean equals(final Object o) {
		if ((o == null) || (o.getClass() != BirthdaySong.class)) {
			return false;
		}
		else {
			final BirthdaySong that = (BirthdaySong) o;
			return title.equals(that.title) && duration.equals(that.duration) &&
					resourceId == that.resourceId;
		}
	}


	@Override public int hashCode() {
		// Hashes only title and resourceId and leaves out duration; equal objects still get equal
		// hashes because equals checks all three. Title "a" with id 7 gives (527 + 97) * 31 + 7 =
		// 19351.
		return (17 * 31 + (null == title ? 0 : title.hashCode())) * 31 + resourceId;
	}


	@SuppressWarnings("HardCodedStringLiteral") public String toString() {
		return "[Geburtstagslied title=" + title + ", duration=" + duration + ", resourceID=" +
				resourceId + "]";
	}
	//endregion
}
