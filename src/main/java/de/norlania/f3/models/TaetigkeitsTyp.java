/*
 * Enumerates activity kinds, each holding a text key, a readable label resource and two string
 * resources for the first-activity prompt. toString returns the text key and fromString maps it
 * back, so both differ from the built-in name() and valueOf(). abfrageErsteAktivitätString picks
 * either the plain prompt or the subtype prompt. VERSORGUNG and WG override the Taetigkeit
 * overload to put customer details into the prompt.
 */
package de.norlania.f3.models;

import android.content.Context;

import de.norlania.f3.de.full.R;

import java.util.Objects;

/**
 * Mögliche {@link Taetigkeit}styps.
 */
public enum TaetigkeitsTyp {
	VERSORGUNG     ("versorgung", R.string.allgemein_versorgung,
						R.string.dienst_beginn_abfrage_erste_aktivität_versorgung,
						R.string.dienst_beginn_abfrage_erste_aktivität_versorgung_mit_subtyp) {
		@Override
		public String abfrageErsteAktivitätString(Context context, Taetigkeit taetigkeit) {
			// With a single customer, the prompt carries the name and first name, plus the subtype
			// short label when there is one; without a customer, only the readable label is
			// returned.
			Kunde kunde = taetigkeit.einzelKunde();
			Katalogeintrag subtyp = taetigkeit.subtyp;
			if (kunde != null) {
				if (subtyp != null)
					return context.getString(abfrage_erste_aktivität_string_res_mit_subtyp,
											 kunde.getName(), kunde.getVorname(), subtyp.kurzbezeichner);
				else
					return context.getString(abfrage_erste_aktivität_string_res, kunde.getName(), kunde.getVorname());
			}
			return context.getString(R.string.allgemein_versorgung);
		}
	},
	WG             ("wg", R.string.allgemein_wg) {
		@Override
		public String abfrageErsteAktivitätString(Context context, Taetigkeit taetigkeit) {
			// WG uses the two-argument constructor, so this formats the default prompt resource
			// with the group's customer list text.
			return context.getString((abfrage_erste_aktivität_string_res),
					TaetigkeitHelper.bezeichnerKundenlisteBeiGruppenkontakt(taetigkeit));
		}
	},
	WEGEZEIT       ("wegezeit", R.string.allgemein_wegezeit),
	VOR_DIENSTBEGINN     ("vor_dienstbeginn", R.string.allgemein_vor_dienstbeginn),
	BUERO          ("buero", R.string.allgemein_büro,
						R.string.dienst_beginn_abfrage_erste_aktivität_büro,
						R.string.dienst_beginn_abfrage_erste_aktivität_büro_mit_subtyp),
	PAUSE          ("pause", R.string.allgemein_pause,
						R.string.dienst_beginn_abfrage_erste_aktivität_pause,
						R.string.dienst_beginn_abfrage_erste_aktivität_pause_mit_subtyp),
	APOTHEKE       ("apotheke", R.string.allgemein_apotheke,
						R.string.dienst_beginn_abfrage_erste_aktivität_apotheke,
						R.string.dienst_beginn_abfrage_erste_aktivität_apotheke_mit_subtyp),
	ARZT           ("arzt", R.string.allgemein_arzt,
						R.string.dienst_beginn_abfrage_erste_aktivität_arzt,
						R.string.dienst_beginn_abfrage_erste_aktivität_arzt_mit_subtyp),
	SONSTIGE_ZEIT  ("sonstige-zeit", R.string.allgemein_sonstige_zeit,
						R.string.dienst_beginn_abfrage_erste_aktivität_default,
						R.string.dienst_beginn_abfrage_erste_aktivität_sonstige_zeit),
	/**
	 * fromString accepts only the exact text "kein-ttyp" for this constant.
	 */
	KEIN_TYP       ("kein-ttyp", R.string.allgemein_tätigkeit);

	private final String name;
	private final int lesbar;
	protected final int abfrage_erste_aktivität_string_res;
	protected final int abfrage_erste_aktivität_string_res_mit_subtyp;

	/**
	 * Both prompt resources fall back to the default, so WEGEZEIT, VOR_DIENSTBEGINN, WG and
	 * KEIN_TYP show the same prompt with or without a subtype.
	 */
	TaetigkeitsTyp(String name, int lesbar) {
		this.name = name;
		this.lesbar = lesbar;
		this.abfrage_erste_aktivität_string_res = R.string.dienst_beginn_abfrage_erste_aktivität_default;
		this.abfrage_erste_aktivität_string_res_mit_subtyp = R.string.dienst_beginn_abfrage_erste_aktivität_default;
	}

	TaetigkeitsTyp(String name, int lesbar,
				   int abfrage_erste_aktivität_string_res,
				   int abfrage_erste_aktivität_string_res_mit_subtyp)
	{
		this.name = name;
		this.lesbar = lesbar;
		this.abfrage_erste_aktivität_string_res = abfrage_erste_aktivität_string_res;
		this.abfrage_erste_aktivität_string_res_mit_subtyp = abfrage_erste_aktivität_string_res_mit_subtyp;
	}

	/**
	 * Matching is case-sensitive against toString(); null or any unknown text throws
	 * IllegalArgumentException, and so do the constant names such as "VERSORGUNG".
	 */
	public static TaetigkeitsTyp fromString(String wert) {
		if (Objects.equals(VERSORGUNG.toString(),    wert))
			return VERSORGUNG;
		else if (Objects.equals(WG.toString(),              wert))
			return WG;
		else if (Objects.equals(WEGEZEIT.toString(),        wert))
			return WEGEZEIT;
		else if (Objects.equals(VOR_DIENSTBEGINN.toString(), wert))
			return VOR_DIENSTBEGINN;
		else if (Objects.equals(BUERO.toString(),           wert))
			return BUERO;
		else if (Objects.equals(PAUSE.toString(),           wert))
			return PAUSE;
		else if (Objects.equals(ARZT.toString(),            wert))
			return ARZT;
		else if (Objects.equals(APOTHEKE.toString(),        wert))
			return APOTHEKE;
		else if (Objects.equals(SONSTIGE_ZEIT.toString(),   wert))
			return SONSTIGE_ZEIT;
		else if (Objects.equals(KEIN_TYP.toString(),        wert))
			return KEIN_TYP;
		throw new IllegalArgumentException("Unbekannter TaetigkeitsTyp: " + wert);
	}

	public String abfrageErsteAktivitätString(Context context, Katalogeintrag subtyp) {
		// With a subtype, its short label becomes the format argument; for example, PAUSE with a
		// subtype uses the pause subtype resource, and without one the plain pause resource.
		if (subtyp == null)
			return context.getString(abfrage_erste_aktivität_string_res);
		return context.getString(abfrage_erste_aktivität_string_res_mit_subtyp, subtyp.kurzbezeichner);
	}
	/**
	 * For most constants this delegates by the activity's subtype; VERSORGUNG and WG replace it,
	 * so calls with a Taetigkeit take their customer-based path.
	 */
	public String abfrageErsteAktivitätString(Context context, Taetigkeit aktion) {
		return abfrageErsteAktivitätString(context, aktion.subtyp);
	}

	// Menschenlesbare Bezeichnung
	public String lesbar(Context context) {
		return context.getString(lesbar);
	}

	/*
	 : Liefert den Wert, der später von .fromString() zurückgewandelt werden
	 : kann.
	 */
	@Override
	public String toString() {
		return name;
	}
}
