/*
 * Message container holding an array of Vitalwert, either given directly or built from
 * VitalwertAttribut entries through Vitalwert.from.
 */
package de.norlania.f3.models;

import de.norlania.f3.models.cupboard.Vitalwert;
import de.norlania.f3.models.cupboard.VitalwertAttribut;

import java.util.List;

public class VitalValueContainer extends NachrichtenContainer {
	public final Vitalwert[] vitalValues;


	public VitalValueContainer(final Vitalwert[] vitalwerte,
	                           final Nachrichtenempfaenger[] nachrichten) {
		super(nachrichten);

		this.vitalValues = vitalwerte;
	}


	public VitalValueContainer(final VitalwertAttribut[] attributs,
	                           final Nachrichtenempfaenger[] nachrichten) {
		super(nachrichten);

		final List<Vitalwert> vitalValueList = Vitalwert.from(attributs);
		// toArray with a presized array fills it in list order; an empty list yields an empty
		// array.
		vitalValues = vitalValueList
				.toArray(new Vitalwert[vitalValueList.size()]);
	}
}
