package de.norlania.f3.models.cupboard;

import de.norlania.f3.models.BackendId;

/**
 * Abstraktre Klasse für die Artikelabgabe und die Artikelbestellung. Both have the same fields and differ only thru the table name.
 */
public abstract class AbstractArtikelAbgabeOderBestellung extends BaseFieldsIdTimestamp
{
    TaetigkeitsId m_tätigkeitsId;
    BackendId m_kundenId;
    long m_zeitpunkt;
    String m_lieferort;

    /**
     * All fields stay null or 0 here. Subclass no-arg constructors chain to this one.
     */
    AbstractArtikelAbgabeOderBestellung()
    {
    }

    /**
     * Values are stored as given, with no null checks. zeitpunkt is kept as a raw long.
     */
    AbstractArtikelAbgabeOderBestellung(String lieferort, TaetigkeitsId tätigkeitsId, BackendId kundenId, long zeitpunkt)
    {
        m_lieferort = lieferort;
        m_tätigkeitsId = tätigkeitsId;
        m_kundenId = kundenId;
        m_zeitpunkt = zeitpunkt;
    }

    public BackendId kundenId()
    {
        return m_kundenId;
    }

    public String lieferortId()
    {
        return m_lieferort;
    }

    public TaetigkeitsId tätigkeitsId()
    {
        return m_tätigkeitsId;
    }

    public long zeitpunkt()
    {
        return m_zeitpunkt;
    }
}
