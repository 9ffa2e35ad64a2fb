/*
 * Immutable record of a service done elsewhere: employee, start and end date strings, location and
 * the Dienst. It becomes Parcelable by wrapping Java serialization: writeToParcel writes the whole
 * object with writeSerializable, and CREATOR reads it back with readSerializable. For this to
 * work, Mitarbeiter and Dienst must be serializable too.
 */
package de.norlania.f3.models;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import app.util.ValueUtils;
import de.norlania.f3.models.cupboard.Mitarbeiter;

import java.io.Serializable;

public final class ForeignService implements Parcelable, Serializable {
	public static final Parcelable.Creator<ForeignService> CREATOR = new Parcelable.Creator<ForeignService>() {
		@Override public ForeignService createFromParcel(final Parcel in) {
			// The cast holds because writeToParcel writes only ForeignService instances.
			return (ForeignService) in.readSerializable();
		}


		@Override public ForeignService[] newArray(final int size) {
			return new ForeignService[size];
		}
	};
	/**
	 * Marked non-null, as is service; the date and location strings carry no such mark.
	 */
	public final @NonNull Mitarbeiter employee;
	public final String startDate;
	public final String endDate;
	public final String location;
	public final @NonNull Dienst service;


	//region Object

	public ForeignService(@NonNull Mitarbeiter mitarbeiter, String startDate, String endDate, String placement,
	                      @NonNull Dienst service) {
		employee = mitarbeiter;
		this.startDate = startDate;
		this.endDate = endDate;
		this.location = placement;
		this.service = service;
	}


	/**
	 * No file descriptors are written, so no content flags are set.
	 */
	@Override public int describeContents() {
		return 0;
	}


	@Override public boolean equals(final Object that) {
		// Requires an exact class match; after that, all five fields must match.
		if (null == that || that.getClass() != ForeignService.class) {
			return false;
		}
		else {
			final ForeignService thatEntry = (ForeignService) that;
			return ValueUtils.equalsNullSafe(thatEntry.employee, this.employee) &&
					ValueUtils.equalsNullSafe(thatEntry.startDate, this.startDate) &&
					ValueUtils.equalsNullSafe(thatEntry.endDate, this.endDate) &&
					ValueUtils.equalsNullSafe(thatEntry.location, this.location) &&
					ValueUtils.equalsNullSafe(thatEntry.service, this.service);
		}
	}


	@Override public int hashCode() {
		throw new RuntimeException("hashCode not implemented");
	}


	@SuppressWarnings("HardCodedStringLiteral")
	@Override public String toString() {
		return "[FremderDienst: " + employee + ", " + startDate + ", " + endDate + ", " + location + 
				", " + service + "]";
	}


	@Override public void writeToParcel(final Parcel out, final int flags) {
		out.writeSerializable(this);
	}
	//endregion
}
