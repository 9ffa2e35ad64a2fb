/*
 * A final-field preview activity inside a Dienst, holding name, key, medication and fixed flags,
 * birthday texts, times and a note. It is Parcelable, and writeToParcel and CREATOR must keep the
 * same field order; it is also Serializable. Birthday and key presence means non-empty text, and
 * DienstVorschauHelper filters activities by it, using equals in its contains checks.
 * toStringAnonym gives a log form that shortens the name, key and note and reduces birthdays to
 * booleans. toTätigkeitBadge maps the activity to a UI entry.
 */
package de.norlania.f3.models;

import android.os.Parcel;
import android.os.Parcelable;

import app.util.TextFormat;
import app.util.ValueUtils;

import de.norlania.f3.models.cupboard.Taetigkeitsprotokoll;

import java.io.Serializable;

/**
 * Vorschau-Aktivitäten sind Elemente eines {@link Dienst}-Objektes.
 */
public final class VorschauTaetigkeit implements Parcelable, Serializable {

    /**
     * Set explicitly; changing it makes Java serialization reject instances serialized with the
     * earlier value.
     */
    private static final long    serialVersionUID      = 2856431644346556515L;

    public final boolean medis;
    public final String  schlüssel;
    public final String  name;
    public final String  geburtstagHeute;
    public final String  geburtstagMorgen;
    public final String  geburtstagGestern;
    public final String  geburtstagDatum;
    public final boolean fix;
    public final String  tid;
    public final String  schlüsselhinweis;
    public final String  beginnZeit;
    public final String  endeZeit;
    public final String  dauer;
    public final String  hinweis;

    public VorschauTaetigkeit(String tid,
            String name,
            String schlüssel,
            String schlüsselhinweis,
            boolean medis,
            boolean fix,
            String geburtstagHeute,
            String geburtstagMorgen,
            String geburtstagGestern,
            String geburtstagDatum,
            String beginnZeit,
            String endeZeit,
            String dauer,
            String hinweis) {
        super();
        this.tid = tid;
        this.name = name;
        this.schlüssel = schlüssel;
        this.schlüsselhinweis = schlüsselhinweis;
        this.medis = medis;
        this.geburtstagHeute = geburtstagHeute;
        this.geburtstagMorgen = geburtstagMorgen;
        this.geburtstagGestern = geburtstagGestern;
        this.geburtstagDatum = geburtstagDatum;
        this.fix = fix;
        this.beginnZeit = beginnZeit;
        this.endeZeit = endeZeit;
        this.dauer = dauer;
        this.hinweis = hinweis;
    }

    /**
     * Short form for plain activities: the key, key hint and birthday fields become empty strings
     * so every has-check is false, both flags are false and the note is null.
     */
    public VorschauTaetigkeit(String tid, String name, String beginnZeit, String endeZeit, String dauer) {
        this.tid = tid;
        this.name = name;
        this.schlüssel = "";
        this.schlüsselhinweis = "";
        this.medis = false;
        this.geburtstagHeute = "";
        this.geburtstagMorgen = "";
        this.geburtstagGestern = "";
        this.geburtstagDatum = "";
        this.fix = false;
        this.beginnZeit = beginnZeit;
        this.endeZeit = endeZeit;
        this.dauer = dauer;
        this.hinweis = null;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Vergleicht alle Felder außer schlüsselhinweis und geburtstagDatum.
     */
    @Override
    public boolean equals(Object that) {
        // Compares getClass() exactly and then calls the private overload; null or any other type
        // gives false.
        return (that != null) && (that.getClass() == VorschauTaetigkeit.class) && equals((VorschauTaetigkeit) that);
    }

    @Override
    public int hashCode() {
        throw new RuntimeException("hashCode not implemented");
    }

    public boolean hatGeburtstagGestern() {
        // Null and empty text both mean no birthday; any non-empty text counts, even a single
        // space.
        return geburtstagGestern != null && geburtstagGestern.length() > 0;
    }

    public boolean hatGeburtstagHeute() {
        return this.geburtstagHeute != null && this.geburtstagHeute.length() > 0;
    }

    public boolean hatGeburtstagMorgen() {
        return this.geburtstagMorgen != null && this.geburtstagMorgen.length() > 0;
    }

    public boolean hatSchlüssel() {
        // Same rule as the birthday checks: null or empty text means no key.
        return this.schlüssel != null && this.schlüssel.length() > 0;
    }

    @Override
    public String toString() {
        return "[VorschauTaetigkeit: " + name + ", " + schlüssel + ", " + schlüsselhinweis + ", "
                + medis + ", " + fix + ", " + geburtstagHeute + ", "
                + geburtstagMorgen + ", " + geburtstagGestern + ", "
                + beginnZeit + ", " + endeZeit + ", "
                + dauer + ", "
                + hinweis + "]";
    }

    public String toStringAnonym() {
        final String nameAnonym = TextFormat.tailOfLastToken(name);
        final String schlüsselText = ValueUtils.nullToEmpty(schlüssel);
        // Birthday texts appear only as true or false, the name and note only through
        // tailOfLastToken, and null times print as empty.
        return
                "[VorschauTaetigkeit: " + tid + ", "
                + nameAnonym + ", "
                // nur die letzten zwei Zeichen des Schlüssels
                + schlüsselText.substring(Math.max(0, schlüsselText.length() - 2)) + ", "
                + schlüsselhinweis + ", "
                + medis + ", "
                + fix + ", "
                + (ValueUtils.nullIfEmpty(geburtstagHeute) != null) + ", "
                + (ValueUtils.nullIfEmpty(geburtstagMorgen) != null) + ", "
                + (ValueUtils.nullIfEmpty(geburtstagGestern) != null) + ", "
                + ValueUtils.nullToEmpty(beginnZeit) + ", "
                + ValueUtils.nullToEmpty(endeZeit) + ", "
                + ValueUtils.nullToEmpty(dauer) + ", "
                + TextFormat.tailOfLastToken(hinweis)
                + "]";
    }

    public de.norlania.f3.models.ui.ActivityEntry toTätigkeitBadge(int index) {
        // Index formatting: -1 gives "", 7 gives "07" and 12 gives "12"; there is no upper limit,
        // so 123 gives "123".
        final String strKürzel = (index < 0) ? "" : (index < 10) ? "0" + index : String.valueOf(index);
        // A preview activity always starts as an open badge.
        final Taetigkeitsprotokoll.TaetigkeitZustand zustand = Taetigkeitsprotokoll.TaetigkeitZustand.OFFEN;
        // Only the start time defaults to ""; the end time is passed on even when it is null.
        final String strBeginnZeit = (this.beginnZeit == null ? "" : this.beginnZeit);
        // Apart from the name, times, state, fix flag, today's birthday and note, every badge
        // argument is a constant false or null.
        return new de.norlania.f3.models.ui.ActivityEntry(
                this.name,
                strKürzel,
                strBeginnZeit,
                this.endeZeit,
                zustand,
                false, null, null, null, false, fix, false, false, hatGeburtstagHeute(),
                this.hinweis);
    }

    /**
     * Writes the fields in a fixed order that createFromParcel reads back one for one; adding or
     * moving a field needs the same change there, or every later value shifts.
     */
    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(tid);
        parcel.writeString(name);
        parcel.writeString(schlüssel);
        parcel.writeString(schlüsselhinweis);
        // Booleans travel as a byte, 1 or 0.
        parcel.writeByte((byte) (medis ? 1 : 0));
        parcel.writeString(geburtstagHeute);
        parcel.writeString(geburtstagMorgen);
        parcel.writeString(geburtstagGestern);
        parcel.writeString(geburtstagDatum);
        parcel.writeByte((byte) (fix ? 1 : 0));
        parcel.writeString(beginnZeit);
        parcel.writeString(endeZeit);
        parcel.writeString(dauer);
        parcel.writeString(hinweis);
    }

    /**
     * Strings go through ValueUtils.equalsNullSafe and flags through ==; Vector.contains in
     * DienstVorschauHelper reaches this through the public equals.
     */
    private boolean equals(VorschauTaetigkeit that) {
        return ValueUtils.equalsNullSafe(that.name, this.name)
            && ValueUtils.equalsNullSafe(that.schlüssel, this.schlüssel)
            && that.medis == this.medis
            && that.fix == this.fix
            && ValueUtils.equalsNullSafe(that.geburtstagHeute, this.geburtstagHeute)
            && ValueUtils.equalsNullSafe(that.tid, this.tid)
            && ValueUtils.equalsNullSafe(that.hinweis, this.hinweis)
            && ValueUtils.equalsNullSafe(that.geburtstagMorgen, this.geburtstagMorgen)
            && ValueUtils.equalsNullSafe(that.geburtstagGestern, this.geburtstagGestern)
            && ValueUtils.equalsNullSafe(that.beginnZeit, this.beginnZeit)
            && ValueUtils.equalsNullSafe(that.endeZeit, this.endeZeit)
            && ValueUtils.equalsNullSafe(that.dauer, this.dauer)
        ;
    }

    /**
     * Rebuilds an instance from a Parcel for the Parcelable protocol; each read matches one write
     * in writeToParcel.
     */
    public static final Creator<VorschauTaetigkeit> CREATOR = new Creator<VorschauTaetigkeit>() {
        @Override
        public VorschauTaetigkeit createFromParcel(Parcel in) {
            final String tid = in.readString();
            final String name = in.readString();
            final String schlüssel = in.readString();
            final String schlüsselhinweis = in.readString();
            // Any non-zero byte reads as true.
            final boolean medis = in.readByte() != 0;
            final String geburtstagHeute = in.readString();
            final String geburtstagMorgen = in.readString();
            final String geburtstagGestern = in.readString();
            final String geburtstagDatum = in.readString();
            final boolean fix = in.readByte() != 0;
            final String beginnZeit = in.readString();
            final String endeZeit = in.readString();
            final String dauer = in.readString();
            final String hinweis = in.readString();
            // The constructor takes medis and fix side by side, unlike the parcel order, so the
            // arguments are reordered here by name.
            return new VorschauTaetigkeit(tid, name, schlüssel, schlüsselhinweis, medis, fix,
                    geburtstagHeute, geburtstagMorgen, geburtstagGestern, geburtstagDatum,
                    beginnZeit, endeZeit, dauer, hinweis);
        }

        @Override
        public VorschauTaetigkeit[] newArray(int size) {
            // Part of the Parcelable.Creator contract, used to create typed arrays of this class.
            return new VorschauTaetigkeit[size];
        }
    };
}
