/*
 * Returns the SortedMap of Katalog that loadKataloge builds from the Leistungen contents.
 */
package de.norlania.f3.io

import de.norlania.f3.models.Katalog
import java.util.SortedMap

object ServiceCatalogProvider : () -> SortedMap<String, Katalog> {
  override fun invoke(): SortedMap<String, Katalog> = 
      with(SchulungsDaten.instance) {
        // All arguments, including the getLeistungen() call, are evaluated before loadKataloge
        // runs.
        loadKataloge(
            datei = "leistungskataloge",
            typ = "lk",
            inhalte = getLeistungen(),
        )
      }
}
