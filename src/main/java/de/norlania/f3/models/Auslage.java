/*
 * Holds an expense's id, label and optional euro amount, and it can travel through both Android
 * Parcels and Java serialization. writeToParcel and the Parcel constructor must handle the fields
 * in the same order: int, then string, then value. CREATOR sends all unparcelling through that
 * constructor. equals and hashCode both use all three fields and treat two nulls as equal.
 */
package de.norlania.f3.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

import kotlin.jvm.internal.Intrinsics;

/**
 * Model class for expenses.
 */
public final class Auslage implements Parcelable, Serializable {

    /**
     * Holds a single instance of Companion, which has no members and a private constructor.
     */
    public static final Companion Companion = new Companion();

    /**
     * The id of this expense.
     */
    private final int id;

    /**
     * The label of this expense.
     */
    private String bezeichnung;

    /**
     * The value of this expense.
     */
    private Float euro;

    /**
     * Creates a new instance.
     *
     * @param id          The {@code id}.
     * @param bezeichnung The {@code bezeichnung}.
     * @param euro        The {@code euro}.
     */
    public Auslage(
            final int id,
            final String bezeichnung,
            final Float euro
    ) {
        this.id = id;
        this.bezeichnung = bezeichnung;
        this.euro = euro;
    }

    /**
     * Creates an instance of this class from a {@link Parcel}.
     *
     * @param parcel The {@link Parcel}.
     */
    public Auslage(final Parcel parcel) {
        // Reads the fields in the order writeToParcel wrote them: id, then bezeichnung, then euro.
        this(
                parcel.readInt(),
                parcel.readString(),
                readEuro(parcel)
        );
    }

    private static Float readEuro(final Parcel parcel) {
        // euro was written with writeValue, so a null amount survives the round trip; anything
        // read back that is not a Float becomes null.
        final Object o = parcel.readValue(float.class.getClassLoader());
        return o instanceof Float ? (Float) o : null;
    }

    public final String getBezeichnung() {
        return bezeichnung;
    }

    public final Float getEuro() {
        return euro;
    }

    public final int getId() {
        return id;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }

        if (!(obj instanceof Auslage)) {
            return false;
        }

        final Auslage that = (Auslage) obj;

        if (id != that.id) {
            return false;
        }

        // Intrinsics.areEqual is Kotlin's null-safe equality, so two null labels or two null
        // amounts match.
        if (!Intrinsics.areEqual(bezeichnung, that.bezeichnung)) {
            return false;
        }

        if (!Intrinsics.areEqual(euro, that.euro)) {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode() {
        // The hash starts from id and folds each field in with 31. For example, id 2 with a null
        // label and a null amount gives 2, then 62, then 1922.
        int result = id;

        result = 31 * result + (bezeichnung == null ? 0 : bezeichnung.hashCode());
        result = 31 * result + (euro == null ? 0 : euro.hashCode());

        return result;
    }

    @Override
    public String toString() {
        return "AuslageMitBezeichnung(id=" + id + ", bezeichnung=" + bezeichnung + ", euro=" + euro + ")";
    }

    @Override
    public void writeToParcel(final Parcel parcel, final int flags) {
        parcel.writeInt(id);
        parcel.writeString(bezeichnung);
        // writeValue is used rather than writeFloat because euro may be null.
        parcel.writeValue(euro);
    }

    public static final Creator<Auslage> CREATOR = new Creator<Auslage>() {

        @Override
        public Auslage createFromParcel(final Parcel parcel) {
            return new Auslage(parcel);
        }

        @Override
        public Auslage[] newArray(int size) {
            return new Auslage[size];
        }

    };

    public static final class Companion {

        private Companion() {
        }

    }

}
