/*
 * Records a phone call with a customer as the customer's BackendId plus the call's begin time. It
 * travels between Android components as a Parcelable whose constructor reads kid, then begin, in
 * the order writeToParcel writes them.
 */
package de.norlania.f3.models.cupboard;

import android.os.Parcel;
import android.os.Parcelable;

import de.norlania.f3.models.BackendId;

import app.android.ParcelUtilsKt;

/**
 * Model fuer Telefonate.
 * 
 */
public final class Telefonat extends BaseFieldsIdTimestamp implements Parcelable {
    private BackendId m_kid;

    private long m_beginn;

    public Telefonat() {

    }

    Telefonat(Parcel source) {
        m_kid = (BackendId) ParcelUtilsKt.readParcelable(source, BackendId.class.getClassLoader());
        m_beginn = source.readLong();
    }

    /**
     * @param kid
     *            die BackendId des Kunden mit dem das Telefonat gefuehrt wird
     * @param beginn
     *            der Beginn des Telefonats
     */
    public Telefonat(BackendId kid, long beginn) {
        m_kid = kid;
        m_beginn = beginn;
    }

    /**
     * Return the private field names as string literals, so renaming m_beginn or m_kid means
     * updating these strings too.
     */
    public static String fieldNameIstBeginn() {
        return "m_beginn";
    }

    public static String fieldNameIstKid() {
        return "m_kid";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (Telefonat.class != obj.getClass())
            return false;
        Telefonat other = (Telefonat)obj;
        if (m_beginn != other.m_beginn)
            return false;
        // kid must be non-null on this side, and hashCode needs it as well. The no-arg constructor
        // leaves it null.
        if (!this.m_kid.equals(other.m_kid))
            return false;
        return true;
    }

    @Override
    public int hashCode() {
        int result = m_kid.hashCode();
        // Folds the 64-bit begin into 32 bits by XOR of its two halves, e.g. beginn 0x100000001
        // gives 1 ^ 1 = 0.
        result = 31 * result
                + (int)(this.m_beginn ^ (this.m_beginn >>> 32));
        return result;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(m_kid, flags);
        dest.writeLong(m_beginn);
    }

    public static final Parcelable.Creator<Telefonat> CREATOR =
            new Parcelable.Creator<Telefonat>() {
                public Telefonat createFromParcel(Parcel in) {
                    return new Telefonat(in);
                }

                public Telefonat[] newArray(int size) {
                    return new Telefonat[size];
                }
            };
}
