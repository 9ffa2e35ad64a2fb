/*
 * Wraps one Mitternacht record as a Nachrichtenempfaenger that writes the record to a NorlaniaIo
 * channel, followed by a Buchung stamped at that record's unixtime.
 */
package de.norlania.f3.io;

import de.norlania.f3.models.BackendId;
import de.norlania.f3.models.Buchung;
import de.norlania.f3.models.Nachrichtenempfaenger;
import de.norlania.f3.models.cupboard.Mitternacht;

public class MitternachtWriter implements Nachrichtenempfaenger
{
	private Mitternacht mitternacht;

	public MitternachtWriter(Mitternacht mitternacht)
	{
		this.mitternacht = mitternacht;
	}

	@Override
	public void verarbeite(NorlaniaIo kanal)
	{
		kanal.writeMitternacht(mitternacht);
		// The Buchung has an empty BackendId, and the record's unixtime is used both for creating
		// it and as the time argument.
		kanal.writeBuchung(BackendId.getEMPTY(), Buchung.createAtTime(mitternacht.unixtime()), mitternacht.unixtime());
	}
}
