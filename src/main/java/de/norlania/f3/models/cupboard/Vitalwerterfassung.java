/*
 * Records one vital-sign entry for a TaetigkeitsId: a time, the wert key of the measured
 * VitalwertAttribut, the measured value as text and an optional free text. Only the attribute's
 * wert string is kept. getVitalwertAttribut turns it back into an object by scanning the attribute
 * list of the app core's message factory. A time of 0 with no attribute and no measurement marks
 * an unrecorded entry; unerfasst creates that state and setzeUnerfasst restores it.
 */
package de.norlania.f3.models.cupboard;

import android.os.Parcel;
import android.os.Parcelable;

import de.norlania.state.app.NorlaniaApp;

import app.util.ValueUtils;

public class Vitalwerterfassung extends BaseFieldsIdTimestamp implements Parcelable {

    public static String fieldNameZeitpunkt() {
        return "m_zeitpunkt";
    }

    /**
     * Builds the unrecorded state for tid, with time 0 and a null attribute and measurement.
     * Because it goes through the public constructor, it also calls enforceNewDBEntry.
     */
    public static Vitalwerterfassung unerfasst(TaetigkeitsId tid) {

        return new Vitalwerterfassung(tid, 0, null, null);
    }


    public static final Creator<Vitalwerterfassung> CREATOR = new Creator<Vitalwerterfassung>() {
        @Override
        public Vitalwerterfassung createFromParcel(Parcel in) {
            return new Vitalwerterfassung(in);
        }

        @Override
        public Vitalwerterfassung[] newArray(int size) {
            return new Vitalwerterfassung[size];
        }
    };

    /**
     * Reads tid, time, attribute key and measurement in the order writeToParcel writes them. These
     * four values are all that the parcel carries.
     */
    protected Vitalwerterfassung(Parcel in) {
        m_tid = in.readParcelable(TaetigkeitsId.class.getClassLoader());
        m_zeitpunkt = in.readLong();
        m_vitalwertAttribut = in.readString();
        m_messung = in.readString();
    }


    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Compares time, tid, attribute key and measurement. The free text takes no part, so two
     * entries that differ only in free text are equal.
     */
    @Override
    public final boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        Vitalwerterfassung that = (Vitalwerterfassung) o;
        if (m_zeitpunkt != that.m_zeitpunkt) return false;
        if (!ValueUtils.equalsNullSafe(m_tid, that.m_tid)) return false;
        if (!ValueUtils.equalsNullSafe(m_vitalwertAttribut, that.m_vitalwertAttribut)) return false;
        return ValueUtils.equalsNullSafe(m_messung, that.m_messung);
    }

    public String getFreitext() {
        return m_freitext;
    }

    public final String getMessung() {
        return m_messung;
    }

    /**
     * Returns null when no key is stored, when the app core is not yet initialized, or when no
     * attribute in the factory list has a matching wert. Otherwise it returns the first match. The
     * list is scanned again on each call, so the result follows whatever the factory lists at that
     * moment.
     */
    public final VitalwertAttribut getVitalwertAttribut() {

        if (m_vitalwertAttribut == null || !NorlaniaApp.getInstance().isCoreInitialized()) {
            return null;
        }

        for (VitalwertAttribut attribut : NorlaniaApp.getInstance().getCore().getMessageFactory().listVitalwertAttribute()) {
            if (m_vitalwertAttribut.equals(attribut.wert())) {
                return attribut;
            }
        }
        return null;
    }

    public String getVitalwertAttributWert() {
        return m_vitalwertAttribut;
    }

    public long getZeitpunkt() {
        return m_zeitpunkt;
    }


    /**
     * Stores only vitalwertAttribut.wert(), or null when the attribute is null. enforceNewDBEntry
     * runs after all fields are set, which the no-arg and Parcel constructors do not do.
     */
    public Vitalwerterfassung(TaetigkeitsId tid, long zeitpunkt, VitalwertAttribut vitalwertAttribut, String messung) {
        m_tid = tid;
        m_zeitpunkt = zeitpunkt;
        m_vitalwertAttribut = vitalwertAttribut == null ? null : vitalwertAttribut.wert();
        m_messung = messung;

        enforceNewDBEntry();
    }

    public Vitalwerterfassung() {
    }


    public final TaetigkeitsId tid() {
        return m_tid;
    }

    @Override
    public final int hashCode() {
        int result = m_tid != null ? m_tid.hashCode() : 0;
        // Folds the 64-bit time into 32 bits by XOR-ing its upper and lower halves.
        result = 31 * result + (int) (m_zeitpunkt ^ (m_zeitpunkt >>> 32));
        result = 31 * result + (m_vitalwertAttribut != null ? m_vitalwertAttribut.hashCode() : 0);
        result = 31 * result + (m_messung != null ? m_messung.hashCode() : 0);
        return result;
    }

    public void setFreitext(String freitext) {
        m_freitext = freitext;
    }

    public void setMessung(String messung) {
        m_messung = messung;
    }

    /**
     * Like the constructor, this keeps only the attribute's wert key.
     */
    public void setVitalwertAttribut(VitalwertAttribut vitalwertAttribut) {
        m_vitalwertAttribut = vitalwertAttribut == null ? null : vitalwertAttribut.wert();
    }

    public void setZeitpunkt(long zeitpunkt) {
        m_zeitpunkt = zeitpunkt;
    }

    /**
     * Clears time, attribute, measurement and free text but keeps tid, which returns the entry to
     * the state that unerfasst creates.
     */
    public void setzeUnerfasst() {

        m_zeitpunkt = 0L;
        m_vitalwertAttribut = null;
        m_messung = null;
        m_freitext = null;
    }

    @Override
    public String toString() {
        return "Vitalwerterfassung{" +
               "m_tid=" + m_tid +
               ", m_zeitpunkt=" + m_zeitpunkt +
               ", m_vitalwertAttribut=" + m_vitalwertAttribut +
               ", m_messung='" + m_messung + '\'' +
               '}';
    }

    /**
     * The order written here is the order the Parcel constructor reads back.
     */
    @Override
    public void writeToParcel(Parcel parcel, int flags) {

        parcel.writeParcelable(m_tid, flags);
        parcel.writeLong(m_zeitpunkt);
        parcel.writeString(m_vitalwertAttribut);
        parcel.writeString(m_messung);
    }

    private TaetigkeitsId m_tid;
    private long m_zeitpunkt;
    private String m_vitalwertAttribut;
    private String m_freitext;
    private String m_messung;
}
