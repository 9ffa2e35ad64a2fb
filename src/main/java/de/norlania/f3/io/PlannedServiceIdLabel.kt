/*
 * Builds "Geplante Bedarfsleistung 2 ID" from index 2; the index is required.
 */
package de.norlania.f3.io

object PlannedServiceIdLabel : (Int) -> String {
  override fun invoke(index: Int): String = "Geplante Bedarfsleistung $index ID"
}
