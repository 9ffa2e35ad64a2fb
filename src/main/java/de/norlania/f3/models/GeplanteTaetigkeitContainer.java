package de.norlania.f3.models;

/**
 * Carries received planned activities together with their recipients. The array is kept as passed,
 * not copied.
 */
public class GeplanteTaetigkeitContainer extends NachrichtenContainer {

	public final GeplanteTaetigkeit[] taetigkeiten;

	/**
	 * Geplante Aktionen.
	 * 
	 * @param taetigkeiten
	 *            empfangene Aktionen
	 * @param empfaenger
	 *            Empfänger
	 */
	public GeplanteTaetigkeitContainer(GeplanteTaetigkeit[] taetigkeiten, Nachrichtenempfaenger[] empfaenger) {
		super(empfaenger);
		this.taetigkeiten = taetigkeiten;
	}
}
