/*
 * Wraps a numeric status code and an array of message recipients as a DienstauftragZustand. Each
 * predicate compares the code with one fixed value from 0 to 6, so at most one is true and any
 * other code makes all of them false; getSperrinfo here always returns null.
 */
package de.norlania.f3.models;

public class AntwortStatus implements DienstauftragZustand {

	protected AntwortStatus(int statusCode, Nachrichtenempfaenger[] nachrichtenArray) {
		this.statusCode = statusCode;
		this.nachrichtenArray = nachrichtenArray;
	}

	public final boolean istAutorisiert() {
		return statusCode == 0;
	}

	public final boolean istAbgelehnt() {
		return statusCode == 4;
	}

	public boolean istVeraltet() {
		return statusCode == 5;
	}

	@Override
	public DienstauftragGesperrtInfo getSperrinfo() {
		return null;
	}

	@Override
	public final boolean istCinFalsch() {
		return statusCode == 2;
	}

	@Override
	public final boolean istGesperrt() {
		return statusCode == 3;
	}

	@Override
	public final boolean istImeiFalsch() {
		return statusCode == 1;
	}

	@Override
	public boolean istOhneLizenz() {
		return statusCode == 6;
	}

	@Override
	public Nachrichtenempfaenger[] nachrichten() {
		return nachrichtenArray;
	}

	private final int statusCode;
	private final Nachrichtenempfaenger[] nachrichtenArray;
}
