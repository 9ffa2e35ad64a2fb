/*
 * Represents a shift that is itself a Vector of VorschauTaetigkeit entries, with its header fields
 * kept alongside the list. The constructor passes every string through ValueUtils.nullIfEmpty
 * before storing it. As a Parcelable, writeToParcel writes the header fields, then the element
 * count, then each element. CREATOR reads them back in the same order and refills the list.
 * Equality covers the header fields and, through super.equals, the list contents.
 */
package de.norlania.f3.models;

import android.os.Parcel;
import android.os.Parcelable;

import app.util.ValueUtils;

import java.io.Serializable;
import java.util.Vector;

public final class Dienst extends Vector<VorschauTaetigkeit> implements Parcelable, Serializable {
    private static final long serialVersionUID = 14_05_78_24_56_20_35L;
    public final String nr, dienstbeginn, dienstende, name, bereich, freigabe, hinweis, anzVersorgungen, fahrzeug;
    public final int anzSchlüssel;

    public Dienst(final String nr, final String dienstbeginn, final String dienstende, final String name,
                  final String bereich, final String freigabe, final String hinweis,
                  final String anzVersorgungen, final int anzSchlüssel, final String fahrzeug) {

        this.nr = ValueUtils.nullIfEmpty(nr);
        this.dienstbeginn = ValueUtils.nullIfEmpty(dienstbeginn);
        this.dienstende = ValueUtils.nullIfEmpty(dienstende);
        this.name = ValueUtils.nullIfEmpty(name);
        this.bereich = ValueUtils.nullIfEmpty(bereich);
        this.freigabe = ValueUtils.nullIfEmpty(freigabe);
        this.hinweis = ValueUtils.nullIfEmpty(hinweis);
        this.anzVersorgungen = ValueUtils.nullIfEmpty(anzVersorgungen);
        this.anzSchlüssel = anzSchlüssel;
        this.fahrzeug = ValueUtils.nullIfEmpty(fahrzeug);
    }

    /**
     * Reads fields in the exact order writeToParcel writes them, which differs from the
     * constructor's parameter order. The values are therefore collected into locals first and then
     * passed in constructor order. Reordering either side shifts every later value.
     */
    public static final Parcelable.Creator<Dienst> CREATOR = new Parcelable.Creator<Dienst>() {
        public Dienst createFromParcel(final Parcel in) {
            final String dienstbeginn = in.readString();
            final String dienstende = in.readString();
            final String name = in.readString();
            final String bereich = in.readString();
            final String freigabe = in.readString();
            final String nr = in.readString();
            final String hinweis = in.readString();
            final String anzVersorgungen = in.readString();
            final int anzSchlüssel = in.readInt();
            final String fahrzeug = in.readString();

            final Dienst dienst = new Dienst(nr, dienstbeginn, dienstende, name, bereich, freigabe, hinweis, anzVersorgungen, anzSchlüssel, fahrzeug);
            
            // The count written after the header tells how many VorschauTaetigkeit parcelables
            // follow; each is loaded with that class's own class loader.
            final int size = in.readInt();
            for (int i = 0; i < size; i++) {
                dienst.add(in.readParcelable(VorschauTaetigkeit.class.getClassLoader()));
            }
            return dienst;
        }

        public Dienst[] newArray(final int size) {
            return new Dienst[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(final Object obj) {
        // Requires the exact class Dienst, so an instance of any other class is never equal.
        // Fields are compared null-safely before super.equals checks the list elements in order.
        return null != obj && obj.getClass() == Dienst.class
                && ValueUtils.equalsNullSafe(((Dienst) obj).nr, nr)
                && ValueUtils.equalsNullSafe(((Dienst) obj).dienstbeginn, dienstbeginn)
                && ValueUtils.equalsNullSafe(((Dienst) obj).dienstende, dienstende)
                && ValueUtils.equalsNullSafe(((Dienst) obj).freigabe, freigabe)
                && ValueUtils.equalsNullSafe(((Dienst) obj).anzVersorgungen, anzVersorgungen)
                && ((Dienst) obj).anzSchlüssel == anzSchlüssel
                && ValueUtils.equalsNullSafe(((Dienst) obj).name, name)
                && ValueUtils.equalsNullSafe(((Dienst) obj).hinweis, hinweis)
                && ValueUtils.equalsNullSafe(((Dienst) obj).fahrzeug, fahrzeug)
                && super.equals(obj);
    }

    public String freigabeAb() {
        return freigabe;
    }

    /**
     * Example: begin "06:00" and end "14:30" give "06:00-14:30". If either value is missing, the
     * result is empty rather than a partial range.
     */
    public String getFormattedDienstdauer() {
        if (dienstbeginn != null && dienstende != null) {
            return dienstbeginn + "-" + dienstende;
        }
        return "";
    }

    /**
     * The index follows Vector order; an out-of-range index makes elementAt throw
     * ArrayIndexOutOfBoundsException.
     */
    public String getTaetigkeitName(final int index) {
        return elementAt(index).name;
    }

    @Override
    public int hashCode() {
        throw new RuntimeException("hashCode not implemented");
    }

    public boolean istFixeinsatz(final int index) {
        return elementAt(index).fix;
    }

    /**
     * True when ValueUtils.nullIfEmpty yields null for freigabe, so a shift with a freigabe value
     * counts as not released.
     */
    public boolean istFreigegeben() {
        return ValueUtils.nullIfEmpty(freigabe) == null;
    }

    @Override
    public String toString() {
        return "[Dienst: " + nr + ", " + dienstbeginn + ", " + dienstende + ", "
                + freigabe + ", " + anzVersorgungen + ", " + anzSchlüssel + ", " + name + ", " + hinweis + ", " + fahrzeug + "]";
    }

    @Override
    public void writeToParcel(final Parcel out, final int flags) {
        out.writeString(dienstbeginn);
        out.writeString(dienstende);
        out.writeString(name);
        out.writeString(bereich);
        out.writeString(freigabe);
        out.writeString(nr);
        out.writeString(hinweis);
        out.writeString(anzVersorgungen);
        out.writeInt(anzSchlüssel);
        out.writeString(fahrzeug);

        // The size is written before the elements so that createFromParcel knows how many to read
        // back; each element is written with flags 0.
        final int size = size();
        out.writeInt(size);
        for (int i = 0; i < size; i++) {
            out.writeParcelable(get(i), 0);
        }
    }
}
