/*
 * Stores one catalogue header keyed by art and catalogue id, with position, short label,
 * rechtskreis and abrechnungsart, and converts it to a Katalogeintrag. Its WHERE clause constants
 * are built from the row-name constants.
 */
package de.norlania.f3.models.cupboard;

import de.norlania.f3.models.Katalogeintrag;

public class Stammdatenkatalog extends BaseFieldsIdTimestamp {
    private Long _id;
    /**
     * Yields "m_art = ? AND m_katalogid = ?", so bind art first; ART_WHERE_CLAUSE yields "m_art =
     * ?" to match every catalogue of one art.
     */
    public static final String ART_ID_WHERE_CLAUSE = Stammdatenkatalog.ART_ROW_NAME + " = ? AND "
            + Stammdatenkatalog.KATALOGID_ROW_NAME + " = ?";
    public static final String ART_WHERE_CLAUSE = Stammdatenkatalog.ART_ROW_NAME + " = ?";
    // Attributname "m_art" mit ART_ROW_NAME synchron halten!
    // Attributname "m_katalogid" mit KATALOGID_ROW_NAME synchron halten!
    // Attributname "m_pos" mit POS_ROW_NAME synchron halten!
    private String m_art;
    private static final String ART_ROW_NAME = "m_art";
    private String m_katalogId;
    private static final String KATALOGID_ROW_NAME = "m_katalogid";
    private int m_pos;
    public static final String POS_ROW_NAME = "m_pos";
    private String m_kurzbezeichner;

    private String m_rechtskreis;
    private String m_abrechnungsart;

    public Stammdatenkatalog() {
        // intentionally empty
    }

    public Stammdatenkatalog(String art, String katalogId, int pos, String kurzbezeichner,
            String rechtskreis, String abrechnungsart) {

        // enforceNewDBEntry runs before the fields are set; the no-arg constructor does not call
        // it.
        enforceNewDBEntry();
        m_art = art;
        m_katalogId = katalogId;
        m_pos = pos;
        m_kurzbezeichner = kurzbezeichner;
        m_rechtskreis = rechtskreis;
        m_abrechnungsart = abrechnungsart;
    }

    public final String art() {
        return m_art;
    }

    public final String katalogId() {
        return m_katalogId;
    }

    /**
     * Uses katalogId as the entry's id. Catalogue entries carry no long label, colour or unit, and
     * they get an empty Kostentraeger array instead of null.
     */
    public Katalogeintrag katalogeintrag() {
        return new Katalogeintrag(
                m_katalogId,
                m_art,
                m_kurzbezeichner,
                m_pos,
                /* langbezeichner */null,
                /* farbe */null,
                /* einheit */null,
                new Kostentraeger[] {},
                m_rechtskreis,
                m_abrechnungsart,
                false);
    }

    @Override
    public String toString() {
        return "[Stammdatenkatalog, id=" + m_katalogId + ", art=" + m_art + "kbz="
                + m_kurzbezeichner + "pos=" + m_pos + "]";
    }
}
