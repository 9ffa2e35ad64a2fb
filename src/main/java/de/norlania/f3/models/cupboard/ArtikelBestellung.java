package de.norlania.f3.models.cupboard;

import de.norlania.f3.models.BackendId;

/**
 * Die Bestellung von Artikeln wird über diese Klasse repräsentiert.
 */
public class ArtikelBestellung extends AbstractArtikelAbgabeOderBestellung
{
    /**
     * All fields stay unset here. The other constructor sets all four fields.
     */
    public ArtikelBestellung()
    {
    }

    public ArtikelBestellung(String lieferort, TaetigkeitsId tätigkeitsId, BackendId kundenId, long zeitpunkt)
    {
        super(lieferort, tätigkeitsId, kundenId, zeitpunkt);
    }
}
