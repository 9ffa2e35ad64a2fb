/*
 * Formats "Termin Kundenbewilligung 3 ID" for index 3; a null index drops the number.
 */
package de.norlania.f3.io

object ApprovalAppointmentIdLabel : (Int?) -> String {
  override fun invoke(index: Int?): String = if (index != null) "Termin Kundenbewilligung $index ID" else "Termin Kundenbewilligung ID"
}
