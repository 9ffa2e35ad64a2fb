/*
 * Records a planning change as text with an optional justification, tied to a dienstauftragID and
 * a mitarbeiterID. The column name constants repeat two field names as strings so that queries can
 * refer to those fields.
 */
package de.norlania.f3.models.cupboard;

import de.norlania.f3.models.BackendId;

import app.util.Assertions;
import app.util.ValueUtils;

public class Planungsaenderung extends BaseFieldsIdTimestamp {
    // Attributname "m_begründung" mit BEGRUENDUNG_COLNAME synchron halten!
    // Attributname "m_dienstauftragID" mit DAID_COLNAME synchron halten!
    public static final String BEGRUENDUNG_COLNAME = "m_begründung";
    public static final String DAID_COLNAME = "m_dienstauftragID";

    private String              m_änderung;
    private String              m_begründung;

    private BackendId           m_dienstauftragID;
    private String              m_mitarbeiterID;

    /**
     * Leaves every field null and skips the null checks of the other constructor.
     */
    public Planungsaenderung() {
    }

    public Planungsaenderung(BackendId dienstauftragID, String mitarbeiterID,
            String änderung, String begründung) {

        Assertions.assertNotNull(dienstauftragID, "dienstauftragID == null");
        Assertions.assertNotNull(mitarbeiterID, "mitarbeiterID == null");
        Assertions.assertNotNull(änderung, "änderung == null");

        m_dienstauftragID = dienstauftragID;
        m_mitarbeiterID = mitarbeiterID;
        m_änderung = änderung;

        // The justification is optional: null becomes "" and surrounding whitespace is cut, so "
        // zu spät " is stored as "zu spät".
        m_begründung = ValueUtils.nullToEmpty(begründung).trim();
    }

    public String begründung() {
        return m_begründung;
    }

    public BackendId dienstauftragID() {
        return m_dienstauftragID;
    }

    public String mitarbeiterID() {
        return m_mitarbeiterID;
    }

    public String änderung() {
        return m_änderung;
    }

}
