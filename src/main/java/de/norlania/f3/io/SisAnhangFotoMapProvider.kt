/*
 * Returns the result of SchulungsDaten.instance.loadSisAnhangFotos, which holds SisAnhangFoto sets
 * keyed by string, on each call.
 */
package de.norlania.f3.io

import de.norlania.f3.models.cupboard.SisAnhangFoto

object SisAnhangFotoMapProvider : () -> Map<String, Set<SisAnhangFoto>> {
  override fun invoke(): Map<String, Set<SisAnhangFoto>> = 
      SchulungsDaten.instance.loadSisAnhangFotos()
}
