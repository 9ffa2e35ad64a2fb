package app.android;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Date;
import java.util.Objects;

public final class ParcelUtilsKt
{
  public static final ArrayList<String> readStringArrayList(Parcel paramParcel)
  {
    ArrayList<String> localArrayList = paramParcel.createStringArrayList();
    Objects.requireNonNull(localArrayList, "ArrayList read from parcel was null");
    return localArrayList;
  }
  
  public static final <T> ArrayList<T> readTypedArrayList(Parcel paramParcel, Parcelable.Creator<T> paramCreator)
  {
    ArrayList<T> localArrayList = paramParcel.createTypedArrayList(paramCreator);
    Objects.requireNonNull(localArrayList, "ArrayList read from parcel was null");
    return localArrayList;
  }
  
  // Long.MIN_VALUE marks a null date
  public static final Date readDate(Parcel paramParcel)
  {
    long l = paramParcel.readLong();
    Date localDate;
    if (l == Long.MIN_VALUE) {
      localDate = null;
    } else {
      localDate = new Date(l);
    }
    return localDate;
  }
  
  public static final <T extends Parcelable> T readParcelable(Parcel paramParcel, ClassLoader paramClassLoader)
  {
    Parcelable localParcelable = paramParcel.readParcelable(paramClassLoader);
    Objects.requireNonNull(localParcelable, "Parcelable read from parcel was null");
    return (T)localParcelable;
  }
  
  public static final Parcelable[] readParcelableArray(Parcel paramParcel, ClassLoader paramClassLoader)
  {
    Parcelable[] arrayOfParcelable = paramParcel.readParcelableArray(paramClassLoader);
    Objects.requireNonNull(arrayOfParcelable, "Parcelable array read from parcel was null");
    return arrayOfParcelable;
  }
  
  public static final String readString(Parcel paramParcel)
  {
    String str = paramParcel.readString();
    Objects.requireNonNull(str, "String read from parcel was null");
    return str;
  }
  
  public static final void writeDate(Parcel paramParcel, Date paramDate)
  {
    long l;
    if (paramDate == null) {
      l = Long.MIN_VALUE;
    } else {
      l = paramDate.getTime();
    }
    paramParcel.writeLong(l);
  }
}
