/*
 * Describes one kind of vital-sign reading: a vitalwert key, whether repeated measurements and
 * free text are allowed, a wert key, a display name, a unit, a format string, optional min and max
 * strings and a sort position. Vitalwerterfassung keeps only the wert string and later finds the
 * matching instance by comparing it with wert(). Instances pass between Android components as
 * Parcelables, so writeToParcel and the Parcel constructor must use the same field order. The
 * class also implements Serializable. formatLängen and parsedFormat turn the format string into
 * the lengths of its two parts around a separator.
 */
package de.norlania.f3.models.cupboard;

import android.os.Parcel;
import android.os.Parcelable;

import app.util.ValueUtils;

import java.io.Serializable;
import java.util.regex.Pattern;

public final class VitalwertAttribut extends BaseFieldsIdTimestamp implements Parcelable, Serializable {

    /**
     * Fixed stream version for Java serialization; changing it makes instances serialized with the
     * old value fail to deserialize.
     */
    private static final long serialVersionUID = -1470253638500559914L;

    /**
     * These hold the exact names of the fields m_vitalwert and m_vitalwertPosition, so they stay
     * correct only while those fields keep these names.
     */
    public static final String fieldNameVitalwert = "m_vitalwert";
    public static final String fieldNameVitalwertPosition = "m_vitalwertPosition";

    /**
     * Shared constant whose five string fields all hold DUMMY, with both flags false, min and max
     * null and position -1.
     */
    public static final VitalwertAttribut BMI_FAKE_ATTRIBUT = new VitalwertAttribut("DUMMY", false, false, "DUMMY", "DUMMY", "DUMMY", "DUMMY", -1);

    /**
     * Splits format at the first match of seperator, which String.split reads as a regular
     * expression, and returns the lengths before and after it. The limit of 2 keeps everything
     * after the first match, including further separators, in the second part. With "D": "12D3"
     * gives [2, 1], "12D" gives [2, 0], "1D2D3" gives [1, 3] and "123" gives [3, 0]. format must
     * not be null.
     */
    public static int[] formatLängen(String format, String seperator) {
        String[] split = format.split(seperator, 2);
        return mapLen2(split);
    }

    /**
     * Gives the same split and result as the String overload, but takes the separator as a
     * precompiled Pattern.
     */
    public static int[] formatLängen(String format, Pattern seperator) {
        String[] split = seperator.split(format, 2);
        return mapLen2(split);
    }

    /**
     * The second length is 0 when the separator was not found and the split produced only one
     * element, so the result always has two entries.
     */
    private static int[] mapLen2(String[] split) {
        int l2 = split.length > 1 ? split[1].length() : 0;
        return new int[]{split[0].length(), l2};
    }

    private String m_vitalwert;
    private boolean m_mehrfachmessungErlaubt;
    private boolean m_freitextErlaubt;
    private String m_wert;
    private String m_name;
    private String m_einheit;
    private String m_format;

    private String m_min, m_max;
    private int m_vitalwertPosition;

    /**
     * Leaves every field at its Java default: strings null, flags false and position 0.
     */
    public VitalwertAttribut() {
    }


    /**
     * Delegates to the full constructor with null for both min and max.
     */
    public VitalwertAttribut(String vitalwert,
                             boolean mehrfachmessungErlaubt,
                             boolean freitextErlaubt,
                             String wert,
                             String name,
                             String einheit,
                             String format,
                             int vitalwertPosition) {

        this(vitalwert, mehrfachmessungErlaubt, freitextErlaubt, wert, name, einheit, format, null, null, vitalwertPosition);
    }

    public VitalwertAttribut(String vitalwert,
                             boolean mehrfachmessungErlaubt,
                             boolean freitextErlaubt,
                             String wert,
                             String name,
                             String einheit,
                             String format,
                             String min,
                             String max,
                             int vitalwertPosition) {

        m_vitalwert = vitalwert;
        m_mehrfachmessungErlaubt = mehrfachmessungErlaubt;
        m_freitextErlaubt = freitextErlaubt;
        m_wert = wert;
        m_name = name;
        m_einheit = einheit;
        m_format = format;
        m_min = min;
        m_max = max;
        m_vitalwertPosition = vitalwertPosition;
    }

    /**
     * Reads the fields back in exactly the order writeToParcel writes them. A stored 1 becomes
     * true and any other int becomes false.
     */
    VitalwertAttribut(Parcel in) {

        m_vitalwert = in.readString();
        m_mehrfachmessungErlaubt = in.readInt() == 1;
        m_freitextErlaubt = in.readInt() == 1;
        m_wert = in.readString();

        m_name = in.readString();
        m_einheit = in.readString();
        m_format = in.readString();
        m_min = in.readString();
        m_max = in.readString();
        m_vitalwertPosition = in.readInt();
    }

    public String einheit() {
        return m_einheit;
    }

    /**
     * Two instances are equal only when they have the same runtime class and all ten fields match
     * pairwise through ValueUtils.equalsNullSafe. The boolean and int fields are boxed for that
     * call.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        VitalwertAttribut that = (VitalwertAttribut) o;

        return  ValueUtils.equalsNullSafe(m_wert,that.m_wert) &&
                ValueUtils.equalsNullSafe(m_vitalwert,that.m_vitalwert) &&
                ValueUtils.equalsNullSafe(m_mehrfachmessungErlaubt,that.m_mehrfachmessungErlaubt) &&
                ValueUtils.equalsNullSafe(m_freitextErlaubt,that.m_freitextErlaubt) &&
                ValueUtils.equalsNullSafe(m_name,that.m_name) &&
                ValueUtils.equalsNullSafe(m_einheit,that.m_einheit) &&
                ValueUtils.equalsNullSafe(m_format,that.m_format) &&
                ValueUtils.equalsNullSafe(m_min,that.m_min)&&
                ValueUtils.equalsNullSafe(m_max,that.m_max)&&
                ValueUtils.equalsNullSafe(m_vitalwertPosition,that.m_vitalwertPosition);
    }

    public String format() {
        return m_format;
    }

    boolean freitextErlaubt() {
        return m_freitextErlaubt;
    }

    /**
     * Combines the same ten fields with the multiply-by-31 chain. A null string adds 0, and each
     * flag adds 1 or 0.
     */
    @Override
    public int hashCode() {
        int result = m_vitalwert != null ? m_vitalwert.hashCode() : 0;
        result = 31 * result + (m_mehrfachmessungErlaubt ? 1 : 0);
        result = 31 * result + (m_freitextErlaubt ? 1 : 0);
        result = 31 * result + (m_wert != null ? m_wert.hashCode() : 0);
        result = 31 * result + (m_name != null ? m_name.hashCode() : 0);
        result = 31 * result + (m_einheit != null ? m_einheit.hashCode() : 0);
        result = 31 * result + (m_format != null ? m_format.hashCode() : 0);
        result = 31 * result + (m_min != null ? m_min.hashCode() : 0);
        result = 31 * result + (m_max != null ? m_max.hashCode() : 0);
        result = 31 * result + m_vitalwertPosition;
        return result;
    }

    public String max() {
        return m_max;
    }

    boolean mehrfachmessungErlaubt() {
        return m_mehrfachmessungErlaubt;
    }

    public String min() {
        return m_min;
    }

    public String name() {
        return m_name;
    }

    /**
     * Splits this attribute's format at the first letter D, so "999D9" yields [3, 1]. m_format
     * must be set, because a null format cannot be split.
     */
    public int[] parsedFormat() {
        return formatLängen(format(), "D");
    }


    /**
     * Used to regenerate your object. All Parcelables must have a CREATOR that implements these two methods
     */

    public static final Parcelable.Creator<VitalwertAttribut> CREATOR = new Parcelable.Creator<VitalwertAttribut>() {
        @Override
        public VitalwertAttribut createFromParcel(Parcel in) {
            return new VitalwertAttribut(in);
        }

        @Override
        public VitalwertAttribut[] newArray(int size) {
            return new VitalwertAttribut[size];
        }
    };


    @Override
    public String toString() {
        return "(Vitalwert: " + m_vitalwert + " Wert: " + m_wert + " (" + m_name + "))";
    }

    @Override
    public int describeContents() {
        return 0;
    }


    /**
     * The write order here must match the Parcel constructor field for field. The two booleans are
     * written as 1 or 0.
     */
    @Override
    public void writeToParcel(Parcel out, int flags) {

        out.writeString(m_vitalwert);
        out.writeInt(m_mehrfachmessungErlaubt ? 1 : 0);
        out.writeInt(m_freitextErlaubt ? 1 : 0);
        out.writeString(m_wert);
        out.writeString(m_name);
        out.writeString(m_einheit);
        out.writeString(m_format);
        out.writeString(m_min);
        out.writeString(m_max);

        out.writeInt(m_vitalwertPosition);
    }


    public String vitalwert() {
        return m_vitalwert;
    }

    public int vitalwertPosition() {
        return m_vitalwertPosition;
    }

    public String wert() {
        return m_wert;
    }

    public static final String WERT_BLUTDRUCK_SYSTOLISCH = "bldr_sys";
    public static final String WERT_BLUTDRUCK_SYSTOLISCH_VOR = "bldr_sys_vor";
    public static final String WERT_BLUTDRUCK_SYSTOLISCH_NACH = "bldr_sys_nach";
    public static final String WERT_BLUTDRUCK_DIASTOLISCH = "bldr_dia";
    public static final String WERT_BLUTDRUCK_DIASTOLISCH_VOR = "bldr_dia_vor";
    public static final String WERT_BLUTDRUCK_DIASTOLISCH_NACH = "bldr_dia_nach";
    public static final String WERT_BLUTZUCKER_MMOL = "blzk_mmol";
    public static final String WERT_BLUTZUCKER_MG = "blzk_mg";
    public static final String WERT_BLUTZUCKER_MMOL_VOR = "blzk_mmol_vor";
    public static final String WERT_BLUTZUCKER_MG_VOR = "blzk_mg_vor";
    public static final String WERT_BLUTZUCKER_MMOL_NACH = "blzk_mmol_nach";
    public static final String WERT_BLUTZUCKER_MG_NACH = "blzk_mg_nach";
}
