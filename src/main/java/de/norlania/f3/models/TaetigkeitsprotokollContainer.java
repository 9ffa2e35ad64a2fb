/*
 * Adds an array of Taetigkeitsprotokoll entries to the message recipients held by
 * NachrichtenContainer; the array is stored as given in a public final field.
 */
package de.norlania.f3.models;

import de.norlania.f3.models.cupboard.Taetigkeitsprotokoll;

/**
 * Container von Protokoll-Einträgen für Protokoll-Beginn und Ende.
 */
public class TaetigkeitsprotokollContainer extends NachrichtenContainer {
	public final Taetigkeitsprotokoll[] taetigkeitsprotokoll;

	public TaetigkeitsprotokollContainer(Taetigkeitsprotokoll[] taetigkeitsprotokoll, Nachrichtenempfaenger[] nachrichten) {
		super(nachrichten);
		this.taetigkeitsprotokoll = taetigkeitsprotokoll;
	}
}
