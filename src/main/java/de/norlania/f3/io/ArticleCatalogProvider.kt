/*
 * Returns the SortedMap of Katalog that loadKataloge builds from the article entries.
 */
package de.norlania.f3.io

import de.norlania.f3.models.Katalog
import java.util.SortedMap

object ArticleCatalogProvider : () -> SortedMap<String, Katalog> {
  override fun invoke(): SortedMap<String, Katalog> = 
      with(SchulungsDaten.instance) {
        // All arguments, including the artikelEinlesen() call, are evaluated before loadKataloge
        // runs.
        loadKataloge(
            datei = "artikelkataloge",
            typ = "ak",
            inhalte = artikelEinlesen(),
        )
      }
}
