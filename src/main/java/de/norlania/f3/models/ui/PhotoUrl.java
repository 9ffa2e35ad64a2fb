/*
 * Describes a photo by three BackendIds, a timestamp, a name, a URL and a subtitle, and carries it
 * through Parcels. The Mitarbeiter constructor turns the employee into the subtitle through
 * CinHelper.employeeName and hands everything to the all-fields constructor. The Parcel
 * constructor reads the fields in the exact order writeToParcel writes them. Equality and hashing
 * treat id, secondId and name as required, and thirdId and url as optional.
 */
package de.norlania.f3.models.ui;

import android.os.Parcel;
import android.os.Parcelable;

import de.norlania.f3.models.BackendId;
import de.norlania.f3.models.cupboard.Mitarbeiter;

import app.helpers.CinHelper;
import app.util.ValueUtils;

import java.util.Objects;

public class PhotoUrl implements Parcelable {

	public static final Creator<PhotoUrl> CREATOR = new Creator<PhotoUrl>() {
		@Override
		public PhotoUrl createFromParcel(Parcel source) {
			return new PhotoUrl(source);
		}

		@Override
		public PhotoUrl[] newArray(int size) {
			return new PhotoUrl[size];
		}
	};

	/**
	 * id, secondId and name are dereferenced in equals and hashCode, so they need values before
	 * those are called; the no-argument constructor leaves them null.
	 */
	private BackendId id;
	private BackendId secondId;
	private BackendId thirdId;
	private long timestamp;
	private String name;
	private String url;
	private String subtitle;

	public PhotoUrl() {
		super();
	}

	/**
	 * Reads in writeToParcel's order: three ids, timestamp, name, url, subtitle; a change on one
	 * side needs the same change on the other.
	 */
	protected PhotoUrl(Parcel in) {
		this.id = in.readParcelable(BackendId.class.getClassLoader());
		this.secondId = in.readParcelable(BackendId.class.getClassLoader());
		this.thirdId = in.readParcelable(BackendId.class.getClassLoader());
		this.timestamp = in.readLong();
		this.name = in.readString();
		this.url = in.readString();
		this.subtitle = in.readString();
	}

	public PhotoUrl(BackendId id, BackendId secondId, BackendId thirdId, long timestamp, String name, String url, Mitarbeiter photoTakenByEmployee) {
		this(id, secondId, thirdId, timestamp, name, url, CinHelper.employeeName(photoTakenByEmployee));
	}

	public PhotoUrl(BackendId id, BackendId secondId, BackendId thirdId, long timestamp, String name, String url, String subtitle) {
		this.id = id;
		this.secondId = secondId;
		this.thirdId = thirdId;
		this.timestamp = timestamp;
		this.name = name;
		this.url = url;
		this.subtitle = subtitle;
	}

	public final BackendId getSecondId() {
		return secondId;
	}

	public final BackendId getId() {
		return id;
	}

	public final String getSubtitle() {
		return subtitle;
	}

	public final long getTimestamp() {
		return timestamp;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public final String getUrl() {
		return url;
	}

	@Override
	public boolean equals(final Object obj) {
		if (this == obj) {
			return true;
		} else if (obj == null || PhotoUrl.class != obj.getClass()) {
			return false;
		}

		final PhotoUrl other = (PhotoUrl)obj;

		// The cheap timestamp check runs first; id, secondId and name use their own equals and
		// must be non-null here, while thirdId, subtitle and url may be null.
		if (timestamp != other.timestamp) {
			return false;
		} else if (!id.equals(other.id)) {
			return false;
		} else if (!secondId.equals(other.secondId)) {
			return false;
		} else if (!Objects.equals(thirdId, other.thirdId)) {
			return false;
		} else if (!name.equals(other.name)) {
			return false;
		} else if (!ValueUtils.equalsNullSafe(subtitle, other.subtitle)) {
			return false;
		} else if (!ValueUtils.equalsNullSafe(url, other.url)) {
			return false;
		}

		return true;
	}

	public final BackendId getThirdId() {
		return thirdId;
	}

	public final String getName() {
		return name;
	}

	@Override
	public int hashCode() {
		// Combines the same fields as equals except subtitle, so equal objects still hash alike,
		// and photos that differ only in subtitle share a hash.
		int result = id.hashCode();
		result = 31 * result + (secondId.hashCode());
		result = 31 * result + ((thirdId == null) ? 0 : thirdId.hashCode());
		// Folds the 64-bit timestamp into an int: for 4294967301 the high word 1 is XORed into the
		// low word 5, giving 4.
		result = 31 * result + (int) (timestamp ^ (timestamp >>> 32));
		result = 31 * result + (name.hashCode());
		result = 31 * result + ((url == null) ? 0 : url.hashCode());
		return result;
	}

	@Override
	public String toString() {
		// Prints only the URL.
		return "[WundFotoURL: " + url + "]";
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeParcelable(this.id, flags);
		dest.writeParcelable(this.secondId, flags);
		dest.writeParcelable(this.thirdId, flags);
		dest.writeLong(this.timestamp);
		dest.writeString(this.name);
		dest.writeString(this.url);
		dest.writeString(this.subtitle);
	}
}
