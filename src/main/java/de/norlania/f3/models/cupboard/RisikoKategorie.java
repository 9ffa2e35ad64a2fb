/*
 * Narrows a catalogue entry to one of three risk tokens, adds an optional konid, and carries the
 * result across Android components as a Parcelable. fromKatalogeintrag is the checked way in,
 * while the public constructor accepts any token. writeToParcel and the Parcel constructor must
 * list the same six values in the same order.
 */
package de.norlania.f3.models.cupboard;

import android.os.Parcel;
import android.os.Parcelable;

import de.norlania.f3.models.BackendId;
import de.norlania.f3.models.Katalogeintrag;

import app.android.ParcelUtilsKt;

public final class RisikoKategorie extends Katalogeintrag {

    public static final class Companion {
        public final RisikoKategorie fromKatalogeintrag( Katalogeintrag eintrag)
        {
            // A null token skips the switch, which would throw NullPointerException on a null
            // string, and falls through to the exception below.
            if(eintrag.token != null)
            {
                // A String switch compares with equals, so matching is case-sensitive: "arzt" is
                // accepted, "Arzt" throws.
                switch(eintrag.token)
                {
                case TOKEN_PDL:
                case TOKEN_ARZT:
                case TOKEN_WUNDMANAGEMENT:
                    // konid starts as null here; set it afterwards with setKonid.
                    return new RisikoKategorie(eintrag.id, eintrag.kurzbezeichner, eintrag.pos, eintrag.farbe, null, eintrag.token);

                default:
                    break;
                }
            }
            throw new IllegalArgumentException("Token for RisikoKategorie has to be one of [pdl, arzt, wundmanagement]");
        }

        private Companion() {
        }

    }

    /**
     * A fixed value keeps serialized instances readable as long as the fields stay compatible.
     */
    private static final long serialVersionUID = 1154202834089334502L;
    public static final Companion Companion = new Companion();
    private BackendId konid;

    public RisikoKategorie(Parcel parcel)
    {
        // Arguments evaluate left to right, so the reads follow the write order: id,
        // kurzbezeichner, pos, farbe, konid, token.
        this(ParcelUtilsKt.readString(parcel), ParcelUtilsKt.readString(parcel), parcel.readInt(), parcel.readString(), (BackendId)parcel.readParcelable(BackendId.class.getClassLoader()), ParcelUtilsKt.readString(parcel));
    }

    public RisikoKategorie(String id, String kurzbezeichner, int pos, String farbe, BackendId konid, String token)
    {
        // Passes the constant "risiko" and two empty strings for the parent values this class does
        // not take as arguments.
        super(id, "risiko", kurzbezeichner, pos, "", farbe, "", token);
        this.konid = konid;
    }

    public static final RisikoKategorie fromKatalogeintrag(Katalogeintrag katalogeintrag)
    {
        return Companion.fromKatalogeintrag(katalogeintrag);
    }

    public final BackendId getKonid()
    {
        return konid;
    }

    public final void setKonid(BackendId backendid)
    {
        konid = backendid;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags)
    {
        parcel.writeString(id);
        parcel.writeString(kurzbezeichner);
        parcel.writeInt(pos);
        parcel.writeString(farbe);
        parcel.writeParcelable(konid, flags);
        parcel.writeString(token);
    }

    /**
     * The case labels above use these constants, so they must stay compile-time constants for the
     * switch to compile.
     */
    public static final String TOKEN_ARZT = "arzt";
    public static final String TOKEN_PDL = "pdl";
    public static final String TOKEN_WUNDMANAGEMENT = "wundmanagement";
    public static final Parcelable.Creator<RisikoKategorie> CREATOR = new Parcelable.Creator<RisikoKategorie>()
    {
        @Override
        public RisikoKategorie createFromParcel(Parcel parcel)
        {
            return new RisikoKategorie(parcel);
        }

        @Override
        public RisikoKategorie[] newArray(int size)
        {
            return new RisikoKategorie[size];
        }

    };

}
