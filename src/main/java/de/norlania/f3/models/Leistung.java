/*
 * Models a service entry in a catalogue on top of KatalogeintragMitAnzahl, adding a time value and
 * a fixed-service flag. Every public constructor and factory leads to the private full
 * constructor, filling defaults such as position -1, count 1, time 0 and no Kostentraeger. Among
 * these, only the constructor taking uhrzeit marks the entry as fixed. The entry travels between
 * Android components as a Parcel, so writeToParcel and CREATOR must share one field order.
 * kopieren rebuilds the entry with a new count.
 */
package de.norlania.f3.models;

import android.os.Parcel;
import android.os.Parcelable;

import app.util.ValueUtils;
import de.norlania.f3.models.cupboard.Kostentraeger;

/** Ein Leistungseintrag in einem Katalog. */
public class Leistung extends KatalogeintragMitAnzahl {

    private static final long serialVersionUID = 2467161501536144302L;

    public static final Creator<Leistung> CREATOR = new Creator<Leistung>() {
        @Override
        public Leistung createFromParcel(final Parcel source) {
            final String id = source.readString();
            final String kurzbezeichner = source.readString();
            final int anzahl = source.readInt();
            final int position = source.readInt();
            final long uhrzeit = source.readLong();
            final boolean istFixleistung = source.readByte() != 0;
            // readParcelableArray returns a Parcelable[], which cannot be cast as a whole, so each
            // element is cast into a new Kostentraeger[]. A null array written by writeToParcel
            // stays null.
            final Parcelable[] parcelables = source.readParcelableArray(Kostentraeger.class.getClassLoader());
            final Kostentraeger[] kostentraegers;
            if (parcelables != null) {
                kostentraegers = new Kostentraeger[parcelables.length];
                for (int k = 0; k < parcelables.length; k++) {
                    kostentraegers[k] = (Kostentraeger) parcelables[k];
                }
            } else {
                kostentraegers = null;
            }
            final boolean istDokumentationsinhalt = source.readByte() != 0;
            final String langbezeichner = (source.dataAvail() > 0) ? source.readString() : "";
            // The constructor takes langbezeichner before position, unlike the parcel order, so
            // the arguments are reordered here.
            return new Leistung(id, kurzbezeichner, anzahl, uhrzeit, langbezeichner,
                    position, istFixleistung, kostentraegers, istDokumentationsinhalt);
        }

        @Override
        public Leistung[] newArray(final int size) {
            return new Leistung[size];
        }
    };

    public final long uhrzeit;
    private final boolean fixleistung;

    /**
     * Keeps the given position, while every other public constructor sets -1.
     */
    public Leistung(final String id, final int position, final String kurzbezeichner, final int anzahl, final String langbezeichner, final Kostentraeger[] kostenträger) {
        this(id, kurzbezeichner, anzahl, 0L, langbezeichner, position, false,
                kostenträger, false);
    }

    public Leistung(final String id, final String kurzbezeichner) {
        this(id, kurzbezeichner, 1, 0L, "", -1,
                false, null, false);
    }

    public Leistung(final String id, final String kurzbezeichner, final int anzahl) {
        this(id, kurzbezeichner, anzahl, 0L, "", -1,
                false, null, false);
    }

    private Leistung(final String id, final String kurzbezeichner, final int anzahl,
                     final long uhrzeit, final String langbezeichner, final int position,
                     final boolean istFixleistung, final Kostentraeger[] kostenträger,
                     final boolean istDokumentationsinhalt) {
        // typ is fixed to "leistung" for every entry built here; subclasses pass their own through
        // the protected constructor.
        super(id, "leistung", anzahl, kurzbezeichner, langbezeichner, position, kostenträger,
                istDokumentationsinhalt);
        this.fixleistung = istFixleistung;
        this.uhrzeit = uhrzeit;
    }

    /**
     * This is the only public constructor that sets uhrzeit, and it also marks the entry as a
     * fixed service.
     */
    public Leistung(final String id, final String kurzbezeichner, final int anzahl, final String langbezeichner, final long uhrzeit, final Kostentraeger[] kostenträger) {
        this(id, kurzbezeichner, anzahl, uhrzeit, langbezeichner,
                -1, true, kostenträger, false);
    }

    public Leistung(final String id, final String kurzbezeichner, final int anzahl, final String langbezeichner, final Kostentraeger[] kostenträger) {
        this(id, kurzbezeichner, anzahl, 0L, langbezeichner,
                -1, false, kostenträger, false);
    }

    public Leistung(final String id, final String kurzbezeichner, final int anzahl, final boolean istDokumentationsinhalt) {
        this(id, kurzbezeichner, anzahl, 0L, "",
                -1, false, null, istDokumentationsinhalt);
    }

    public Leistung(final String id, final String kurzbezeichner, final int anzahl, final Kostentraeger[] kostenträger, final boolean istDokumentationsinhalt) {
        this(id, kurzbezeichner, anzahl, 0L, "",
                -1, false, kostenträger, istDokumentationsinhalt);
    }

    /**
     * For subclasses: count 1, empty langbezeichner, no Kostentraeger, time 0, not fixed and not
     * documentation content.
     */
    protected Leistung(final String id, final String typ, final String kurzbezeichner, final int position) {
        super(id, typ, 1, kurzbezeichner, "", position, null, false);
        this.uhrzeit = 0;
        this.fixleistung = false;
    }

    public Leistung(final String id, final String kurzbezeichner, final boolean istDokumentationsinhalt) {
        this(id, kurzbezeichner, 1, 0L, "",
                -1, false, null, istDokumentationsinhalt);
    }

    public static Leistung ausMassnahmenZiel(
            final String id,
            final String kurzbezeichner,
            final Kostentraeger[] kostentraeger,
            final String langbezeichner,
            final boolean istDokumentationsinhalt
    ) {
        return new Leistung(id, kurzbezeichner, 1, 0L, langbezeichner,
                -1, false, kostentraeger, istDokumentationsinhalt);
    }

    /**
     * Unlike the other factories, this one keeps the position and marks the entry as documentation
     * content.
     */
    public static Leistung socisDevData(final String id, final int position, final String kbz, final int anzahl, final String langbez, final Kostentraeger[] tr)
    {
        return new Leistung(id, kbz, anzahl, 0L, langbez, position, false, tr, true);
    }

    @Override
    public boolean equals(final Object o) {

        // isAssignableFrom also accepts subclasses, so a subclass instance with the same values
        // equals a plain Leistung; typ is not compared.
        if (o == null || !Leistung.class.isAssignableFrom(o.getClass())) {
            return false;
        }

        final Leistung l = (Leistung) o;
        return ValueUtils.equalsNullSafe(l.id, id)
                && ValueUtils.equalsNullSafe(this.kurzbezeichner, l.kurzbezeichner)
                && ValueUtils.equalsNullSafe(this.langbezeichner, l.langbezeichner)
                && this.anzahl == l.anzahl
                && this.uhrzeit == l.uhrzeit
                && this.pos == l.pos
                && this.fixleistung == l.fixleistung
                && ValueUtils.arraysEqual(this.kostenträger, l.kostenträger)
                && this.istDokumentationsinhalt == l.istDokumentationsinhalt;
    }

    @Override
    public int hashCode() {
        throw new RuntimeException("hashCode not implemented");
    }

    public boolean istFixleistung() {
        return this.fixleistung;
    }

    public Leistung kopieren() {
        return this.kopieren(this.anzahl);
    }

    /**
     * Copies every value except the count, and hands the same Kostentraeger array reference on to
     * the new instance.
     */
    public Leistung kopieren(final int anzahl) {
        return new Leistung(this.id, this.kurzbezeichner, anzahl, this.uhrzeit, this.langbezeichner,
                this.pos, this.fixleistung, this.kostenträger, this.istDokumentationsinhalt);
    }

    @Override
    public String toString() {
        return "[Leistung id=" + id + ", kbz=" + kurzbezeichner + ", anz=" + anzahl + ", t=" + uhrzeit + ", pos=" + pos + "]";
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        // CREATOR reads in exactly this order: id, kurzbezeichner, anzahl, pos, uhrzeit,
        // fixleistung, Kostentraeger, istDokumentationsinhalt, langbezeichner. Changing one side
        // alone scrambles the fields.
        dest.writeString(id);
        dest.writeString(kurzbezeichner);
        dest.writeInt(anzahl);
        dest.writeInt(pos);
        dest.writeLong(uhrzeit);
        // Booleans go as a byte 1 or 0, and CREATOR treats any non-zero byte as true.
        dest.writeByte((byte) (fixleistung ? 1 : 0));
        dest.writeParcelableArray(kostenträger, flags);
        dest.writeByte((byte) (istDokumentationsinhalt ? 1 : 0));
        // Der Langbezeichner steht zuletzt, CREATOR liest ihn nur bei vorhandenen Daten
        dest.writeString(langbezeichner);
    }

}
