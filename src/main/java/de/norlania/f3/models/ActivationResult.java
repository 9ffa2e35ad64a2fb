/*
 * Carries the outcome of an activation request: either a success holding foreign services,
 * messages, areas and a title text, or an error code with empty arrays. It acts both as a
 * DienstauftragZustand, whose flag methods test the error code, and as a SectionedList of
 * ForeignService, whose getters copy the arrays into new lists.
 */
package de.norlania.f3.models;

import de.norlania.f3.models.cupboard.Bereich;

import java.util.ArrayList;
import java.util.Arrays;

public class ActivationResult implements DienstauftragZustand, SectionedList<ForeignService> {
	/**
	 * 0 for the public constructor; the factories use 1 (IMEI), 2 (CIN) and 4 (locked), and
	 * istOhneLizenz tests 5.
	 */
	private final int errorCode;
	private final Nachrichtenempfaenger[] messages;
	private ForeignService[] foreignServices;
	private final Bereich[] areas;
	private final String text;


	/**
	 * Error results get empty arrays and an empty text, so the list getters return empty lists
	 * instead of failing on a null array in Arrays.asList.
	 */
	private ActivationResult(final int errorCode) {
		this.errorCode = errorCode;
		messages = new Nachrichtenempfaenger[0];
		foreignServices = new ForeignService[0];
		areas = new Bereich[0];
		text = "";
	}


	public ActivationResult(final ForeignService[] foreignServices,
	                        final Nachrichtenempfaenger[] messages,
	                        final Bereich[] areas, final String text) {
		this.messages = messages;
		errorCode = 0;
		this.foreignServices = foreignServices;
		this.areas = areas;
		this.text = text;
	}


	public static ActivationResult createInvalidCin() {
		return new ActivationResult(2);
	}


	public static ActivationResult createInvalidImei() {
		return new ActivationResult(1);
	}


	public static ActivationResult createLocked() {
		return new ActivationResult(4);
	}


	@Override public ArrayList<Bereich> getBereiche() {
		return new ArrayList<>(Arrays.asList(areas));
	}


	@Override public ArrayList<ForeignService> getEntries() {
		return new ArrayList<>(Arrays.asList(foreignServices));
	}


	@Override public String getTitle() {
		return text;
	}


	public boolean isLocked() {
		return errorCode == 4;
	}


	//region DienstauftragZustand interface

	@Override public DienstauftragGesperrtInfo getSperrinfo() {
		return null;
	}


	@Override public boolean istCinFalsch() {
		return errorCode == 2;
	}


	@Override public boolean istGesperrt() {
		return false;
	}


	@Override public boolean istImeiFalsch() {
		return errorCode == 1;
	}


	@Override public boolean istOhneLizenz() {
		return errorCode == 5;
	}


	@Override
	public Nachrichtenempfaenger[] nachrichten() {
		return messages;
	}
	//endregion
}
