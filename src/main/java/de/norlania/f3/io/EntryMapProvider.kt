package de.norlania.f3.io

import de.norlania.f3.io.SchulungsDaten.EreignisCache
import java.util.SortedMap

/**
 * Delegates on every call to SchulungsDaten.instance; this object keeps no copy.
 */
object EntryMapProvider : () -> SortedMap<String, EreignisCache> {
  override fun invoke(): SortedMap<String, EreignisCache> = 
      SchulungsDaten.instance.readUebergabebuchEintraege()
}
