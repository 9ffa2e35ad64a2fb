/*
 * The index follows ID here, so index 4 gives "Mitarbeiter ID 4".
 */
package de.norlania.f3.io

object EmployeeIdLabel : (Int) -> String {
  override fun invoke(index: Int): String = "Mitarbeiter ID $index"
}
