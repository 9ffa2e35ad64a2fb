/*
 * Identifies one activity by a type, a random UUID, optional planning numbers and a creation time.
 * Static factories fix the type and decide which planning numbers are set, and the private
 * constructor draws a fresh UUID and takes the time from the network status service. Equality and
 * hashing cover all five fields. Java serialization uses default field handling, while Parcelable
 * writes the whole object as one Gson JSON string and reads it back with Gson.
 */
package de.norlania.f3.models.cupboard;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;

import net.dorraro.Services;
import app.util.ValueUtils;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.UUID;

public final class TaetigkeitsId implements Serializable, Parcelable {
    public enum TidTyp {
        GEPLANT,

        GEPLANT_SMS_DIENST,

        GETEILT,

        ÜBERNOMMEN,

        UNGEPLANT,

        UNTERBRECHUNG,

        WEGEZEIT
    }

    public static final Parcelable.Creator<TaetigkeitsId> CREATOR = new Parcelable.Creator<TaetigkeitsId>() {

        @Override
        public TaetigkeitsId createFromParcel(Parcel source) {
            // Gson fills the final fields by reflection without running either constructor, so
            // reading draws no new UUID or time.
            final String json = source.readString();
            return new Gson().fromJson(json, TaetigkeitsId.class);
        }

        @Override
        public TaetigkeitsId[] newArray(int size) {
            return new TaetigkeitsId[size];
        }
    };

    private static final long serialVersionUID = 5121756355021785174L;

    public static TaetigkeitsId geplant(int planungsTid, int planungsIndex) {
        return new TaetigkeitsId(TaetigkeitsId.TidTyp.GEPLANT, planungsTid, planungsIndex);
    }

    public static TaetigkeitsId geteilt(TaetigkeitsId id) {
        // Keeps the planning numbers of id but draws a new UUID and time, so the result differs
        // from id at least in its UUID.
        return new TaetigkeitsId(TaetigkeitsId.TidTyp.GETEILT, id.planungsTid, id.planungsIndex);
    }

    /**
     * Sets only the index; planungsTid stays null, so planungsId() returns -1.
     */
    public static TaetigkeitsId notfallPlanung(int planungsIndex) {
        return new TaetigkeitsId(TaetigkeitsId.TidTyp.GEPLANT_SMS_DIENST, null, planungsIndex);
    }

    /**
     * This factory and the next two set no planning numbers.
     */
    public static TaetigkeitsId ungeplant() {
        return new TaetigkeitsId(TaetigkeitsId.TidTyp.UNGEPLANT, null, null);
    }

    public static TaetigkeitsId unterbrechung() {
        return new TaetigkeitsId(TaetigkeitsId.TidTyp.UNTERBRECHUNG, null, null);
    }

    public static TaetigkeitsId wegezeit() {
        return new TaetigkeitsId(TaetigkeitsId.TidTyp.WEGEZEIT, null, null);
    }

    public static TaetigkeitsId übernommen(int planungsTid, int planungsIndex) {
        return new TaetigkeitsId(TaetigkeitsId.TidTyp.ÜBERNOMMEN, planungsTid, planungsIndex);
    }

    public final TaetigkeitsId.TidTyp typ;
    public final UUID uuid;
    public final Integer planungsTid;
    public final Integer planungsIndex;
    public final long created;

    /**
     * Erschafft eine einzigartige TID
     */
    private TaetigkeitsId(TaetigkeitsId.TidTyp typ, Integer planungsTid, Integer planungsIndex) {
        this.typ = typ;
        uuid = UUID.randomUUID();
        this.planungsTid = planungsTid;
        this.planungsIndex = planungsIndex;
        // Takes the time from Services.getNetworkStatus() rather than from the system clock.
        created = Services.getNetworkStatus().currentTimeMillis();
    }

    /**
     * Rebuilds an id from stored values without drawing a new UUID or time.
     */
    public TaetigkeitsId(TaetigkeitsId.TidTyp typ, UUID uuid, Integer planungsTid,
                         Integer planungsIndex, long created) {

        this.typ = typ;
        this.uuid = uuid;
        this.planungsTid = planungsTid;
        this.planungsIndex = planungsIndex;
        this.created = created;
    }

    /**
     * Both hooks only call the default mechanism and add no custom steps.
     */
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
    }

    private void writeObject(ObjectOutputStream out) throws IOException {
        out.defaultWriteObject();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals( Object obj)
    {
        boolean flag;
        flag = false;
        if(obj == null)
            return flag;
        // Requires the exact class, so a null obj or any other type gives false.
        if(obj.getClass() != TaetigkeitsId.class)
            return flag;
        final TaetigkeitsId other = (TaetigkeitsId)obj;
        if(!ValueUtils.equalsNullSafe(typ, other.typ))
            return flag;
        if(!ValueUtils.equalsNullSafe(uuid, other.uuid))
            return flag;
        if(!ValueUtils.equalsNullSafe(planungsTid, other.planungsTid))
            return flag;
        if(!ValueUtils.equalsNullSafe(planungsIndex, other.planungsIndex))
            return flag;
        // created is boxed so that the same null-safe helper applies; a primitive can never be
        // null.
        if(!ValueUtils.equalsNullSafe(Long.valueOf(created), Long.valueOf(other.created)))
            return flag;
        flag = true;
        return flag;
    }

    @Override
    public int hashCode() {
        // Mixes the same five fields as equals, with seed 17 and multiplier 31, so equal ids get
        // equal hashes.
        int result = 17;
        result = 31 * result + (typ == null ? 0 : typ.hashCode());
        result = 31 * result + (uuid == null ? 0 : uuid.hashCode());
        result = 31 * result + (planungsTid == null ? 0 : planungsTid.hashCode());
        result = 31 * result + (planungsIndex == null ? 0 : planungsIndex.hashCode());
        result = 31 * result + Long.valueOf(created).hashCode();
        return result;
    }

    /**
     * GEPLANT_SMS_DIENST and WEGEZEIT have no check of their own, and istGeplant is false for
     * GEPLANT_SMS_DIENST.
     */
    public boolean istGeplant() {
        return typ == TaetigkeitsId.TidTyp.GEPLANT;
    }

    public boolean istGeteilt() {
        return typ == TaetigkeitsId.TidTyp.GETEILT;
    }

    public boolean istUngeplant() {
        return typ == TaetigkeitsId.TidTyp.UNGEPLANT;
    }

    public boolean istUnterbrechung() {
        return typ == TaetigkeitsId.TidTyp.UNTERBRECHUNG;
    }

    public boolean istÜbernommen() {
        return typ == TaetigkeitsId.TidTyp.ÜBERNOMMEN;
    }

    public int planungsId() {
        // Returns -1 when planungsTid is null, as for ungeplant(); geplant(7, 2) yields 7.
        return planungsTid != null ? planungsTid.intValue() : -1;
    }

    @Override
    public String toString() {
        return "[TaetigkeitId typ=" + typ + " planungsTid=" + planungsTid + " planungsIndex="
                + planungsIndex + " uuid=" + uuid.toString() + "]";
    }

    @Override
    public void writeToParcel( Parcel parcel,  int flags)
    {
        // Writes every field, including typ and created, into one JSON string; createFromParcel
        // must read back exactly this string.
        parcel.writeString((new Gson()).toJson(this));
    }

}
