package de.norlania.f3.io

import de.norlania.f3.io.SchulungsDaten.AdresseRow

/**
 * Values are AdresseRow entries from readAdressen, fetched anew on every call.
 */
object ArticleMapProvider : () -> HashMap<String, AdresseRow> {
  override fun invoke(): HashMap<String, AdresseRow> = 
      SchulungsDaten.instance.readAdressen()
}
