package de.norlania.f3.io

import de.norlania.f3.io.SchulungsDaten.EreignisCache
import java.util.SortedMap

/**
 * Delegates to readPflegeberichteEintraege on each call; nothing is cached.
 */
object EntryMapProviderF : () -> SortedMap<String, EreignisCache> {
  override fun invoke(): SortedMap<String, EreignisCache> = 
      SchulungsDaten.instance.readPflegeberichteEintraege()
}
