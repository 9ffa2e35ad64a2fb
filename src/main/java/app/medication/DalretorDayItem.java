/*
 * Immutable entry of a day's medication overview, holding an intake time, an item kind, an
 * optional Dalretor and an optional headline. Equality and hashing cover all four fields. It can
 * be written to and read from a Parcel in one fixed field order. Four shared intake times at 5:00,
 * 11:00, 17:00 and 21:00 are exposed both through static methods and through the Companion
 * singleton, and each path returns the same instances.
 */
package app.medication;

import android.os.Parcel;
import android.os.Parcelable;

import app.android.ParcelUtilsKt;

import de.norlania.mediplan.models.dalretor.Einnahmezeit;
import de.norlania.mediplan.models.dalretor.EinnahmezeitpunktInfo;
import de.norlania.mediplan.models.dalretor.Dalretor;

import java.util.Objects;

/**
 * @param einnahmezeit intake time of this medicament on this day
 * @param type type of item (headline, Medicament, Text)
 * @param dalretor nullable Dalretor
 * @param headline nullable headline string
 */
public final class DalretorDayItem implements Parcelable {
    /**
     * intake time of this medicament on this day
     */
    private final Einnahmezeit einnahmezeit;
    /**
     * type of item (headline, Medicament, Text)
     */
    private final ItemType type;
    /**
     * Medicament of this item
     */
    private final Dalretor dalretor;
    /**
     * headline text of this item
     */
    private final String headline;
    /**
     * 5:00 for morning medication
     */
    private static final Einnahmezeit moreningTime = new Einnahmezeit(EinnahmezeitpunktInfo.Companion.ausStundeMinute(5,0),null,null);

    /**
     * 11:00 for noon medication
     */
    private static final Einnahmezeit noonTime = new Einnahmezeit(EinnahmezeitpunktInfo.Companion.ausStundeMinute(11,0),null,null);

    /**
     * 17:00 for evening medication
     */
    private static final Einnahmezeit eveningTime = new Einnahmezeit(EinnahmezeitpunktInfo.Companion.ausStundeMinute(17,0),null,null);

    /**
     * 21:00 for night medication
     */
    private static final Einnahmezeit nightTime = new Einnahmezeit(EinnahmezeitpunktInfo.Companion.ausStundeMinute(21,0),null,null);

    /**
     * HEADLINE items carry headline, MEDIKAMENT items carry dalretor. The other reference may be
     * null.
     */
    public enum ItemType{MEDIKAMENT,TEXT,HEADLINE}

    public Einnahmezeit getEinnahmezeit() {
        return einnahmezeit;
    }

    public ItemType getType() {
        return type;
    }

    public Dalretor getDalretor() {
        return dalretor;
    }

    public String getHeadline() {
        return headline;
    }

    /**
     * Arguments are not checked; hashCode dereferences einnahmezeit and type, and writeToParcel
     * calls type.name(), so both must be non-null.
     */
    public DalretorDayItem(Einnahmezeit einnahmezeit,ItemType type,Dalretor dalretor,String headline){
        this.einnahmezeit = einnahmezeit;
        this.type = type;
        this.dalretor = dalretor;
        this.headline = headline;
    }

    public DalretorDayItem(Parcel in){
        // Reads in the order writeToParcel writes: intake time, type name, Dalretor, headline. The
        // type is rebuilt from its name with valueOf, which throws IllegalArgumentException for a
        // name that is not a constant.
        this((Einnahmezeit)ParcelUtilsKt.readParcelable(in, Einnahmezeit.class.getClassLoader()),DalretorDayItem.ItemType.valueOf(ParcelUtilsKt.readString(in)),in.readParcelable(Dalretor.class.getClassLoader()),in.readString());
    }
    @Override
    public boolean equals(Object o){
        if (this == o)
            return true;

        // instanceof is also false for null, so a null argument returns false here.
        if(!( o instanceof DalretorDayItem ))
            return false;

        DalretorDayItem item = (DalretorDayItem)o;
        if(!Objects.equals(this.einnahmezeit,item.einnahmezeit))
            return false;
        // Enum constants are singletons, so an identity comparison is enough.
        if(this.type != item.type)
            return false;
        if(!Objects.equals(this.dalretor,item.dalretor))
            return false;
        if(!Objects.equals(this.headline,item.headline))
            return false;

        return true;
    }

    @Override
    public int hashCode(){
        // einnahmezeit and type are dereferenced directly, so both must be non-null to hash.
        // dalretor and headline may be null and count as 0.
        int res = einnahmezeit.hashCode();
        // Example: with dalretor and headline null, the result is (h(einnahmezeit) * 31 + h(type))
        // * 31 * 31, with int overflow simply wrapping around.
        res = res * 31 + type.hashCode();
        res = res * 31 + (dalretor != null ? dalretor.hashCode() : 0);
        res = res * 31 + (headline != null ? headline.hashCode() : 0);
        return res;
    }

    @Override
    public String toString(){
        return "DalretorTagesUebersichtItem(einnahmezeit=" + this.einnahmezeit + ", type=" + this.type + ", dalretor=" + this.dalretor + ", headline=" + this.headline + ")";
    }

    @Override
    public int describeContents(){
        // Zero reports that the parcelled contents carry no file descriptors.
        return 0;
    }
    @Override
    public void writeToParcel(Parcel dest, int flags){
        // This order is the contract the Parcel constructor reads back; changing one side alone
        // mixes up the fields.
        dest.writeParcelable(getEinnahmezeit(),flags);
        // Written by name, so reordering the enum constants keeps old parcels readable, while
        // renaming one makes valueOf fail.
        dest.writeString(getType().name());
        dest.writeParcelable(getDalretor(),flags);
        dest.writeString(getHeadline());
    }

    /**
     * Exposes the same four shared intake times as morning(), noon(), evening() and night().
     */
    public static final class Companion {
        private Companion(){}
        public final Einnahmezeit getMoreningTime(){
            return DalretorDayItem.moreningTime;
        }
        public final Einnahmezeit getNoonTime() {
            return DalretorDayItem.noonTime;
        }
        public final Einnahmezeit getEveningTime(){
            return DalretorDayItem.eveningTime;
        }
        public final Einnahmezeit getNightTime(){
            return DalretorDayItem.nightTime;
        }
    }

    /**
     * The only instance, since the Companion constructor is private.
     */
    public static final Companion Companion = new Companion();

    /**
     * Returns the shared instance each time, so every caller gets the same object.
     */
    public static Einnahmezeit morning() {
        return moreningTime;
    }

    public static Einnahmezeit noon() {
        return noonTime;
    }

    public static Einnahmezeit evening() {
        return eveningTime;
    }

    public static Einnahmezeit night() {
        return nightTime;
    }
    /**
     * Parcelable requires this field to recreate items; it delegates to the Parcel constructor.
     */
    public static final Parcelable.Creator<DalretorDayItem> CREATOR = new Parcelable.Creator<DalretorDayItem>(){
        @Override
        public DalretorDayItem createFromParcel(Parcel parcel){
            return new DalretorDayItem(parcel);
        }
        @Override
        public DalretorDayItem[] newArray(int size){
            // The array elements start as null.
            return new DalretorDayItem[size];
        }
    };
}
