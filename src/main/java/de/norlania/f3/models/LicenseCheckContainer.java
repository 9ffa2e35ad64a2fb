/*
 * Result of a license check: a status word, the assigned phone number and the number manager text,
 * plus the error code and messages of AntwortStatus. The public constructor builds an error result
 * with status "FEHLER" and empty values. Three factories build successful outcomes with error code
 * 0 and one of three status constants, which the is... methods test. isSameNumber compares a given
 * number with the stored one using libphonenumber.
 */
package de.norlania.f3.models;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;

import app.log.Logger;
import app.util.ValueUtils;

public class LicenseCheckContainer extends AntwortStatus {
	private final String status;
	public final String phoneNumber;
	public final TextValue manager;


	public LicenseCheckContainer(final int errorCode, final Nachrichtenempfaenger[] nachrichten) {
		super(errorCode, nachrichten);

		// None of the three is... methods matches "FEHLER", so an error result reports no
		// assigned, expired or valid state.
		status = "FEHLER";
		phoneNumber = "";
		manager = TextValue.EMPTY;
	}


	private LicenseCheckContainer(final String status, final String ruf_nummer,
	                              final TextValue nummerManager,
	                              final Nachrichtenempfaenger[] nachrichten) {
		super(0, nachrichten);

		this.status = status;
		this.phoneNumber = ruf_nummer;
		this.manager = nummerManager;
	}


	public static LicenseCheckContainer createUnassigned(final TextValue nummerManager,
	                                                     final Nachrichtenempfaenger[] nachrichten) {
		// No number is assigned, so the phone number is empty while the manager text is still
		// kept.
		return new LicenseCheckContainer("KEINE_RUFNUMMER_ZUGEORDNET", "", nummerManager, 
				nachrichten);
	}


	public static LicenseCheckContainer createExpired(final String ruf_nummer,
	                                                  final TextValue nummerManager,
	                                                  final Nachrichtenempfaenger[] nachrichten) {
		return new LicenseCheckContainer("LIZENZ_ABGELAUFEN", ruf_nummer, nummerManager, 
				nachrichten);
	}


	public static LicenseCheckContainer createValid(final String ruf_nummer,
	                                                final TextValue nummerManager,
	                                                final Nachrichtenempfaenger[] nachrichten) {
		return new LicenseCheckContainer("LIZENZE_GUELTIG", ruf_nummer, nummerManager, 
				nachrichten);
	}


	//region Public

	public boolean isSameNumber(final String number) {
		// A null on either side counts as no match and never reaches the parser.
		if (null == number || null == phoneNumber) {
			return false;
		}

		final PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();

		try {
			// The argument passes through phoneUtil.parse with region "DE" first. The stored
			// phoneNumber is passed as text.
			final PhoneNumberUtil.MatchType matchType = phoneUtil.isNumberMatch(phoneUtil.parse(number, "DE"), phoneNumber);

			// Only NSN_MATCH and EXACT_MATCH count; SHORT_NSN_MATCH, NO_MATCH and NOT_A_NUMBER
			// give false. With region DE, "030 123456" and "+49 30 123456" match exactly.
			return matchType == PhoneNumberUtil.MatchType.NSN_MATCH ||
					matchType == PhoneNumberUtil.MatchType.EXACT_MATCH;
		}
		catch (final NumberParseException ex) {
			Logger.getLogger().info(14, "PruefeLizenzContainer.istGleicheNummer", ex.getMessage());
			ex.printStackTrace();

			return false;
		}
	}


	public boolean isNoNumberAssigned() {
		return status == "KEINE_RUFNUMMER_ZUGEORDNET";
	}


	public boolean isLicenseExpired() {
		return status == "LIZENZ_ABGELAUFEN";
	}


	public boolean isLicenseValid() {
		return status == "LIZENZE_GUELTIG";
	}
	//endregion


	@SuppressWarnings("HardCodedStringLiteral") @Override public String toString() {
		return "[PruefeLizenzContainer: status=" + status + ", nummerManager=" +
				ValueUtils.nullToEmpty(phoneNumber) + "]";
	}
}
