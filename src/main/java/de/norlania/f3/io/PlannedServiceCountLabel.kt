/*
 * Builds "Geplante Bedarfsleistung 2 Anzahl" from index 2; the index is required.
 */
package de.norlania.f3.io

object PlannedServiceCountLabel : (Int) -> String {
  override fun invoke(index: Int): String = "Geplante Bedarfsleistung $index Anzahl"
}
