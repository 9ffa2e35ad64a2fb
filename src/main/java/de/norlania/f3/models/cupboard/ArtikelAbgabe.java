package de.norlania.f3.models.cupboard;

import de.norlania.f3.models.BackendId;

/**
 * Die Abgabe von Artikeln wird über diese Klasse repräsentiert.
 */
public class ArtikelAbgabe extends AbstractArtikelAbgabeOderBestellung
{
    /**
     * All fields stay unset here. The other constructor sets all four.
     */
    public ArtikelAbgabe()
    {
    }

    public ArtikelAbgabe(String lieferort, TaetigkeitsId tätigkeitsId, BackendId kundenId, long zeitpunkt)
    {
        super(lieferort, tätigkeitsId, kundenId, zeitpunkt);
    }
}
