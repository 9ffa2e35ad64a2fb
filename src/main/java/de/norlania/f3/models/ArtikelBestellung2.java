/*
 * Represents an article order line stored through the KatalogeintragMitAnzahl base class with the
 * fixed art "artikelbestellung", and it can be sent through Android Parcels. erzeuge creates new
 * lines with pos -1. CREATOR rebuilds a line from the fields that writeToParcel wrote, and it
 * reads them in the same order.
 */
package de.norlania.f3.models;

import android.os.Parcel;
import android.os.Parcelable;

import app.util.ValueUtils;

public class ArtikelBestellung2 extends KatalogeintragMitAnzahl {

    public static final Parcelable.Creator<ArtikelBestellung2> CREATOR = new Parcelable.Creator<ArtikelBestellung2>() {
        @Override
        public ArtikelBestellung2 createFromParcel(Parcel in) {

            // The Parcel holds id, kurzbezeichnung, langbezeichnung, anzahl, pos in that order,
            // which differs from the constructor's parameter order, so the values are read into
            // locals first and then passed in the right places.
            String id = in.readString();
            String kurzbezeichner = in.readString();
            String langbezeichner = in.readString();
            int anzahl = in.readInt();
            int pos = in.readInt();

            return new ArtikelBestellung2(id, anzahl, kurzbezeichner, langbezeichner, pos);
        }

        @Override
        public ArtikelBestellung2[] newArray(int size) {
            return new ArtikelBestellung2[size];
        }
    };


    private ArtikelBestellung2(String id, int anzahl,
                               String kurzbezeichner,
                               String langbezeichner,
                               int pos) {

        super(id, "artikelbestellung", anzahl,
                kurzbezeichner, langbezeichner, pos, null, false);

    }

    public static ArtikelBestellung2 erzeuge(String id, int anzahl, String kurzbezeichner, String langbezeichner) {
        return new ArtikelBestellung2(id, anzahl, kurzbezeichner, langbezeichner, -1);
    }


    @Override
    public boolean equals(Object o) {
        boolean gleich = false;
        // Two lines are equal when id, art, pos, anzahl and kurzbezeichnung match, with null-safe
        // checks for the strings; langbezeichnung does not take part.
        if (o != null && ArtikelBestellung2.class.isAssignableFrom(o.getClass())) {
            ArtikelBestellung2 bestellung = (ArtikelBestellung2) o;
            gleich = ValueUtils.equalsNullSafe(bestellung.id, id) &&
                    ValueUtils.equalsNullSafe(bestellung.art, art) &&
                    pos == bestellung.pos &&
                    anzahl == bestellung.anzahl &&
                    ValueUtils.equalsNullSafe(kurzbezeichner, bestellung.kurzbezeichner);
        }
        return gleich;
    }

    @Override
    public int hashCode() {
        throw new RuntimeException("hashCode not implemented");
    }


    @Override
    public void writeToParcel(Parcel out, int flags) {
        // This write order must match the read order in CREATOR, or fields come back swapped.
        out.writeString(id);
        out.writeString(kurzbezeichner);
        out.writeString(langbezeichner);
        out.writeInt(anzahl);
        out.writeInt(pos);
    }


}
