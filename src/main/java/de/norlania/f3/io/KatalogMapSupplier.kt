package de.norlania.f3.io

import de.norlania.f3.models.Katalog
import java.util.SortedMap

/**
 * Supplies the sorted Katalog map by calling SchulungsDaten.instance.tätigkeitstypenEinlesen on
 * every invoke.
 */
object KatalogMapSupplier : () -> SortedMap<String, Katalog> {
    override fun invoke(): SortedMap<String, Katalog> {
        return SchulungsDaten.instance.tätigkeitstypenEinlesen()
    }
}
