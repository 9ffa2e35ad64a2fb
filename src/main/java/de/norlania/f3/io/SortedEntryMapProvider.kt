package de.norlania.f3.io

import de.norlania.f3.io.SchulungsDaten.EreignisCache
import java.util.SortedMap

/**
 * Delegates to loadEvents, a different call from readUebergabebuchEintraege despite the same type.
 */
object SortedEntryMapProvider : () -> SortedMap<String, EreignisCache> {
  override fun invoke(): SortedMap<String, EreignisCache> = 
      SchulungsDaten.instance.loadEvents()
}
