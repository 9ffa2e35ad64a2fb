/*
 * Response status carrying a gnu, a code and a device registration, built only through three
 * factories because the constructor is private. Each getter first asks the AntwortStatus
 * superclass whether the response is authorized. If it is not, the getter logs a warning and
 * returns an empty string or null instead of the stored value.
 */
package de.norlania.f3.models;

import app.log.Logger;
import app.util.ValueUtils;
import de.norlania.f3.models.cupboard.GeraeteRegistrierung;

public class GnuCodeContainer extends AntwortStatus {
	private final String gnu;
	private final String code;
	private final GeraeteRegistrierung deviceRegistration;


	private GnuCodeContainer(final int errorCode, final String gnu, final String code,
	                         final GeraeteRegistrierung geraeteRegistrierung,
	                         final Nachrichtenempfaenger[] nachrichten) {
		super(errorCode, nachrichten);

		this.gnu = gnu;
		this.code = code;
		deviceRegistration = geraeteRegistrierung;
	}


	public static GnuCodeContainer createEmpty(final Nachrichtenempfaenger[] nachrichten) {
		// Error code 0 with empty strings and a registration from GeraeteRegistrierung.neuesGerät
		// rather than null.
		return new GnuCodeContainer(0, "", "", GeraeteRegistrierung.neuesGerät(), nachrichten);
	}


	public static GnuCodeContainer createWith(final String gnu, final String code, 
	                                          final GeraeteRegistrierung geraeteRegistrierung,
	                                          final Nachrichtenempfaenger[] nachrichten) {
		return new GnuCodeContainer(0, gnu, code, geraeteRegistrierung, nachrichten);
	}


	public static GnuCodeContainer createWithoutLicense(final Nachrichtenempfaenger[] nachrichten) {
		// Error code 5 with all three values null; getGnu and getCode still hand out a string
		// through either the warning branch or ValueUtils.nullToEmpty.
		return new GnuCodeContainer(5, null, null, null, nachrichten);
	}


	//region Public

	public String getCode() {
		if (!istAutorisiert()) {
			Logger.getLogger().warn(7, "GnuCodeContainer.gnu",
					"Code abgefragt trotz Fehlerstatus!"); //$NON-NLS-1$
			return ""; //$NON-NLS-1$
		}
		else
			return ValueUtils.nullToEmpty(code);
	}


	public GeraeteRegistrierung getDeviceRegistration() {
		if (!istAutorisiert()) {
			Logger.getLogger().warn(7, "GnuCodeContainer.geraeteRegistrierung",
					"GeraeteRegistrierung abgefragt trotz Fehlerstatus!"); //$NON-NLS-1$
			// Unlike the string getters, this one returns null, so callers must check the result.
			return null;
		}
		else
			return deviceRegistration;
	}


	public String getGnu() {
		if (!istAutorisiert()) {
			Logger.getLogger().warn(7, "GnuCodeContainer.gnu",
					"GNU abgefragt trotz Fehlerstatus!"); //$NON-NLS-1$
			return ""; //$NON-NLS-1$
		}
		else
			return ValueUtils.nullToEmpty(gnu);
	}
	//endregion
}
