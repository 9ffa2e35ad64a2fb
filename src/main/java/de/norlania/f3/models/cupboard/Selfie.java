/*
 * Holds an employee CIN with raw image bytes and a server reference, with value equality over the
 * CIN and the image contents. The static fieldNameIst methods return field names as strings and
 * must follow any rename of those fields.
 */
package de.norlania.f3.models.cupboard;

import app.util.ValueUtils;

import java.util.Arrays;

public class Selfie extends BaseFieldsIdTimestamp {

    /**
     * Mitarbeiter-CIN
     */
    private                String m_mitarbeiterCin;
    private                byte[] m_bilddaten;

    public Selfie() {
        // intentionally left empty
    }

    /**
     * Stores the caller's array itself, so later changes to that array show up here.
     */
    public Selfie(String mitarbeiterCin, byte[] bilddaten) {
        m_mitarbeiterCin = mitarbeiterCin;
        m_bilddaten = bilddaten;
    }

    /**
     * Returns the stored array, not a copy.
     */
    public byte[] getBilddaten() {
        return m_bilddaten;
    }

    /**
     * Mitarbeiter-CIN
     */
    public String getMitarbeiterCin() {
        return m_mitarbeiterCin;
    }

    /**
     * Compares image bytes by content, not by reference. m_ref and the inherited id and timestamp
     * are ignored, so records that differ only in those count as equal.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }

        if (!(obj instanceof Selfie)) {
            return false;
        }

        final Selfie other = (Selfie) obj;
        if (!ValueUtils.equalsNullSafe(m_mitarbeiterCin, other.m_mitarbeiterCin)
                || !Arrays.equals(m_bilddaten, other.m_bilddaten)) {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode() {
        // Combines the same two values that equals uses, with seed 17 and multiplier 31, so equal
        // objects get equal hashes.
        int result = 17;
        result = 31 * result + (m_mitarbeiterCin == null
                                                         ? 0 : m_mitarbeiterCin.hashCode());
        result = 31 * result + Arrays.hashCode(m_bilddaten);
        return result;
    }



    public static String fieldNameIstRef() {
        return "m_ref";
    }
    private String m_ref;
    /**
     * Server-Referenz
     */
    public final String getRef() {
        return m_ref;
    }
    public final void setRef(String ref) {
        m_ref = ref;
    }

    public static String fieldNameIstMitarbeiterCin() {
        return "m_mitarbeiterCin";
    }

    public static String fieldNameIstBilddaten() {
        return "m_bilddaten";
    }
}
