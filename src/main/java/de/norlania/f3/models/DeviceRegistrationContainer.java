/*
 * Bundles a device registration and an install information text with the message recipients handed
 * to NachrichtenContainer; both fields are public and set once.
 */
package de.norlania.f3.models;

import de.norlania.f3.models.cupboard.GeraeteRegistrierung;

public class DeviceRegistrationContainer extends NachrichtenContainer {
	public final GeraeteRegistrierung deviceRegistration;
	public final TextValue installInfos;


	public DeviceRegistrationContainer(final GeraeteRegistrierung geraeteRegistrierung,
	                                   final TextValue installInfos,
	                                   final Nachrichtenempfaenger[] nachrichten) {
		super(nachrichten);

		deviceRegistration = geraeteRegistrierung;
		this.installInfos = installInfos;
	}


	/**
	 * Prints only the registration and the install infos; the messages held by the superclass are
	 * not shown.
	 */
	@SuppressWarnings("HardCodedStringLiteral") @Override public String toString() {
		return "[GeraeteRegistrierungContainer: geraeteRegistrierung=" + deviceRegistration +
				", installInfos=" + installInfos + "]";
	}
}
