/*
 * Holds the base data of a service order: its backend id, an SMS flag, the planned vehicle and the
 * area. The full constructor sets every field and then calls enforceNewDBEntry; the empty
 * constructor leaves every field at its default.
 */
package de.norlania.f3.models.cupboard.dienstauftrag;

import de.norlania.f3.models.BackendId;
import de.norlania.f3.models.cupboard.BaseFieldsIdTimestamp;
import de.norlania.f3.models.cupboard.Bereich;
import de.norlania.f3.models.cupboard.Fahrzeug;

public class DienstauftragBase extends BaseFieldsIdTimestamp {
    private Bereich m_bereich;
    private Fahrzeug m_geplantesFahrzeug;
    private boolean m_smsDienst;
    private BackendId m_daid;

    /**
     * Leaves the references null and smsDienst false, and does not call enforceNewDBEntry.
     */
    public DienstauftragBase() {
    }

    public DienstauftragBase(BackendId daid, boolean smsDienst, Fahrzeug geplantesFahrzeug, Bereich bereich) {
        this.m_daid = daid;
        this.m_smsDienst = smsDienst;
        this.m_geplantesFahrzeug = geplantesFahrzeug;
        this.m_bereich = bereich;
        // Called only after all four fields are assigned, and only on this path.
        enforceNewDBEntry();
    }

    public final Fahrzeug geplantesFahrzeug() {
        return this.m_geplantesFahrzeug;
    }

    public final boolean smsDienst() {
        return this.m_smsDienst;
    }

    public final Bereich bereich() {
        return this.m_bereich;
    }

    public final BackendId daid() {
        return this.m_daid;
    }
}
