package de.norlania.f3.io

import de.norlania.f3.models.Katalogeintrag
import java.util.SortedMap

/**
 * Supplies the sorted Katalogeintrag map by calling
 * SchulungsDaten.instance.tätigkeitsartenEinlesen on every invoke.
 */
object KatalogeintragMapSupplier : () -> SortedMap<String, Katalogeintrag> {
    override fun invoke(): SortedMap<String, Katalogeintrag> {
        return SchulungsDaten.instance.tätigkeitsartenEinlesen()
    }
}
