package de.norlania.f3.io

import de.norlania.f3.io.SchulungsDaten.AdresseAusTabelle

/**
 * Values are AdresseAusTabelle entries from readAdressen, fetched anew on every call.
 */
object ArticleMapProvider : () -> HashMap<String, AdresseAusTabelle> {
  override fun invoke(): HashMap<String, AdresseAusTabelle> = 
      SchulungsDaten.instance.readAdressen()
}
