/*
 * Links a piece of activity data, held as a String, to a service order through its backend id;
 * fieldDaid supplies the matching field name as text.
 */
package de.norlania.f3.models.cupboard.dienstauftrag;

import de.norlania.f3.models.BackendId;
import de.norlania.f3.models.cupboard.BaseFieldsIdTimestamp;

public class DienstauftragTaetigkeit extends BaseFieldsIdTimestamp {
    private BackendId m_daid;
    private String m_data;

    public static String fieldDaid() {
        // This literal must equal the name of the m_daid field, so renaming that field means
        // changing this string too.
        return "m_daid";
    }

    public DienstauftragTaetigkeit() {
    }

    public DienstauftragTaetigkeit(BackendId daid, String data) {
        this.m_daid = daid;
        this.m_data = data;
        enforceNewDBEntry();
    }

    public final BackendId daid() {
        return this.m_daid;
    }

    public final String data() {
        return this.m_data;
    }
}
