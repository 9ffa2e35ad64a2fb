/*
 * Static helpers read and write values on an Android Parcel. Each read of a list, parcelable,
 * parcelable array or string throws a NullPointerException with a message when the parcel yields
 * null, so callers never receive null from these. Dates travel as a single long, with
 * Long.MIN_VALUE standing for null. writeDate and readDate must therefore be used as a pair, at
 * the same position in the write order and the read order.
 */
package app.android;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Date;
import java.util.Objects;

public final class ParcelUtilsKt
{
  public static final ArrayList<String> readStringArrayList(Parcel parcel)
  {
    ArrayList<String> list = parcel.createStringArrayList();
    Objects.requireNonNull(list, "ArrayList read from parcel was null");
    return list;
  }
  
  public static final <T> ArrayList<T> readTypedArrayList(Parcel parcel, Parcelable.Creator<T> creator)
  {
    ArrayList<T> list = parcel.createTypedArrayList(creator);
    Objects.requireNonNull(list, "ArrayList read from parcel was null");
    return list;
  }
  
  // Long.MIN_VALUE marks a null date
  public static final Date readDate(Parcel parcel)
  {
    // A date stored at exactly Long.MIN_VALUE milliseconds cannot be told apart from the null
    // marker, so it reads back as null.
    long millis = parcel.readLong();
    Date date;
    if (millis == Long.MIN_VALUE) {
      date = null;
    } else {
      date = new Date(millis);
    }
    return date;
  }
  
  public static final <T extends Parcelable> T readParcelable(Parcel parcel, ClassLoader classLoader)
  {
    Parcelable parcelable = parcel.readParcelable(classLoader);
    Objects.requireNonNull(parcelable, "Parcelable read from parcel was null");
    // The cast is unchecked. A parcelable of the wrong type for T surfaces as a ClassCastException
    // where the caller uses the value, not here.
    return (T)parcelable;
  }
  
  public static final Parcelable[] readParcelableArray(Parcel parcel, ClassLoader classLoader)
  {
    Parcelable[] parcelables = parcel.readParcelableArray(classLoader);
    Objects.requireNonNull(parcelables, "Parcelable array read from parcel was null");
    return parcelables;
  }
  
  public static final String readString(Parcel parcel)
  {
    String str = parcel.readString();
    Objects.requireNonNull(str, "String read from parcel was null");
    return str;
  }
  
  public static final void writeDate(Parcel parcel, Date date)
  {
    long millis;
    if (date == null) {
      millis = Long.MIN_VALUE;
    } else {
      millis = date.getTime();
    }
    parcel.writeLong(millis);
  }
}
