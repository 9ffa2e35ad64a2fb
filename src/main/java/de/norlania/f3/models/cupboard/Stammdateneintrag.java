/*
 * Stores one catalogue entry keyed by art and backend id, with an optional catalogue id, and turns
 * it into a Katalogeintrag. The WHERE clause constants are built from the row-name constants so
 * that queries stay in step with the field names.
 */
package de.norlania.f3.models.cupboard;

import de.norlania.f3.models.Katalogeintrag;

import java.util.Arrays;

public class Stammdateneintrag extends BaseFieldsIdTimestamp {
    private Long _id;
    /**
     * Yields "m_art = ? AND m_backendId = ?", so bind art first and the backend id second. The
     * forward reference to ART_ROW_NAME works because the row names are constant string literals
     * inlined at compile time; a non-constant value there would read as null.
     */
    public static final String ART_ID_WHERE_CLAUSE = Stammdateneintrag.ART_ROW_NAME + " = ? AND "
            + Stammdateneintrag.ID_ROW_NAME + " = ?";

    public static final String ART_KATALOGID_WHERE_CLAUSE = Stammdateneintrag.ART_ROW_NAME + " = ? AND "
            + Stammdateneintrag.KATALOGID_ROW_NAME + " = ?";
    /**
     * Uses IS NULL because "= ?" bound to null matches no row in SQL.
     */
    public static final String ART_KATALOGID_NULL_WHERE_CLAUSE = Stammdateneintrag.ART_ROW_NAME + " = ? AND "
            + Stammdateneintrag.KATALOGID_ROW_NAME + " IS NULL";
    // Attributname "m_art" mit ART_ROW_NAME synchron halten!
    // Attributname "m_backendId" mit ID_ROW_NAME synchron halten!
    // Attributname "m_katalogid" mit KATALOGID_ROW_NAME synchron halten!
    // Attributname "m_pos" mit POS_ROW_NAME synchron halten!
    private String m_art;
    private static final String ART_ROW_NAME = "m_art";
    private String m_katalogId;
    private static final String KATALOGID_ROW_NAME = "m_katalogid";
    private String m_backendId;         // die tatsächliche backendId
    private static final String ID_ROW_NAME = "m_backendId";
    private int m_pos;
    public static final String POS_ROW_NAME = "m_pos";
    private String m_kurzbezeichner;
    private String m_langbezeichner;
    private String m_farbe;
    private String m_einheit;
    private String m_token;

    private Kostentraeger[] m_kostenträger;

    public Stammdateneintrag() {
        // intentionally empty
    }

    /**
     * enforceNewDBEntry runs before any field is set; the no-arg constructor does not call it.
     */
    public Stammdateneintrag(String art, String katalogId, String backendId, int pos,
            String kurzbezeichner, String langbezeichner, String farbe, String einheit, String token,
            Kostentraeger[] kostenträger) {

        enforceNewDBEntry();
        m_art = art;
        m_katalogId = katalogId;
        m_backendId = backendId;
        m_pos = pos;
        m_kurzbezeichner = kurzbezeichner;
        m_langbezeichner = langbezeichner;
        m_farbe = farbe;
        m_einheit = einheit;
        m_token = token;
        m_kostenträger = kostenträger;
    }

    public final String art() {
        return m_art;
    }

    public final String backendId() {
        return m_backendId;
    }

    /**
     * Uses backendId as the entry's id. m_katalogId is not passed, and the last three arguments
     * are fixed as null, null and false.
     */
    public Katalogeintrag katalogeintrag() {
        return new Katalogeintrag(
                m_backendId,
                m_art,
                m_kurzbezeichner,
                m_pos,
                m_langbezeichner,
                m_farbe,
                m_einheit,
                m_token,
                m_kostenträger,
                null,
                null,
                false);
    }

    @Override
    public String toString() {
        // Prints kostenträger element by element through Arrays.toString, which gives "null" for a
        // null array.
        return "[Stammdateneintrag, _id=" + _id + ", backendId=" + m_backendId + ", art=" + m_art + ", kbz="
                + m_kurzbezeichner + ", pos=" + m_pos + ", token=" + m_token + ", kostenträger="
                + Arrays.toString(m_kostenträger) + "]";
    }
}
