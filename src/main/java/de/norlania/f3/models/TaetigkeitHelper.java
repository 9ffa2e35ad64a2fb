/*
 * Builds the display strings shown for Taetigkeit, Kunde and Kundeninfo objects: addresses, short
 * and long labels, hint sentences, lists of planned and needed Leistungen, and LabelPair arrays.
 * Localized text comes from string resources of the NorlaniaApp instance. The group-contact badge
 * also reads Unterbrechungen and customers from the core, when it is initialized. Most label
 * methods branch on istVersorgung. Care visits use the single customer's name, and other kinds
 * fall back to the subtype's kurzbezeichner or to the generic type label from
 * bezeichnerAndereTaetigkeitOhneSubtyp.
 */
package de.norlania.f3.models;

import android.annotation.SuppressLint;
import android.app.Application;
import android.text.TextUtils;

import app.log.Logger;
import app.core.SessionService;
import app.util.ValueUtils;
import de.norlania.chatlist.adapter.DienstDetailAdapter;
import de.norlania.state.app.NorlaniaApp;
import de.norlania.f3.de.full.R;
import de.norlania.f3.models.cupboard.NeuErfassterKunde;
import de.norlania.f3.models.cupboard.Unterbrechung;
import de.norlania.f3.models.ui.LabelPair;
import de.norlania.f3.models.views.LeistungenHelper;

import java.util.ArrayList;
import java.util.List;

public class TaetigkeitHelper {

	/**
	 * Uses the customer info's own address fields, including the flat (whg) part.
	 */
	public static String adresse(Kundeninfo ki, boolean withLineBreak) {
		return tätigkeitAdresse(ki.strasse, ki.plz, ki.ort, ki.whg, withLineBreak);

	}


	/**
	 * For a care visit with a single Kundeninfo, the customer's address with flat is shown. Every
	 * other case uses the task's own street, plz and ort without a flat.
	 */
	public static String adresse(Taetigkeit taetigkeit, boolean withLineBreak) {

		if (taetigkeit.istVersorgung()) {

			final Kundeninfo ki = taetigkeit.einzelKundeninfo();
			if (ki != null) {
				return TaetigkeitHelper.adresse(ki, withLineBreak);
			}
		}

		return tätigkeitAdresse(taetigkeit.strasse, taetigkeit.plz,
				taetigkeit.ort, null, withLineBreak);
	}

	public static String bezeichnerAndereTaetigkeitNurSubtyp(final Taetigkeit taetigkeit) {
		Logger.getLogger().trace(7, "TaetigkeitHelper.bezeichnerAndereTaetigkeitNurSubtyp()",
				"<<called>>");
		return bezeichnerAndereTaetigkeitNurSubtyp(taetigkeit.ttyp, taetigkeit.subtyp);
	}

	/**
	 * A subtype's kurzbezeichner takes precedence; without a subtype the generic label of the type
	 * is used.
	 */
	private static String bezeichnerAndereTaetigkeitNurSubtyp(TaetigkeitsTyp typ, Katalogeintrag subtyp) {
		Logger.getLogger().trace(7, "TaetigkeitHelper.bezeichnerAndereTaetigkeitNurSubtyp()",
				"<<called>>");
		if (subtyp != null) {
			return subtyp.kurzbezeichner;
		} else {
			return bezeichnerAndereTaetigkeitOhneSubtyp(typ);
		}

	}

	/**
	 * Seven known types map to a string resource; any other type returns its toString() text.
	 */
	public static String bezeichnerAndereTaetigkeitOhneSubtyp(final TaetigkeitsTyp typ) {
		int resid;

		if (TaetigkeitsTyp.BUERO.equals(typ)) {
			resid = R.string.allgemein_büro;
		} else if (TaetigkeitsTyp.VERSORGUNG.equals(typ)) {
			resid = R.string.allgemein_kundenbesuch;
		} else if (TaetigkeitsTyp.SONSTIGE_ZEIT.equals(typ)) {
			resid = R.string.allgemein_sonstige_zeit;
		} else if (TaetigkeitsTyp.PAUSE.equals(typ)) {
			resid = R.string.allgemein_pause;
		} else if (TaetigkeitsTyp.APOTHEKE.equals(typ)) {
			resid = R.string.allgemein_apotheke;
		} else if (TaetigkeitsTyp.ARZT.equals(typ)) {
			resid = R.string.allgemein_arzt;
		} else if (TaetigkeitsTyp.WG.equals(typ)) {
			resid = R.string.allgemein_gruppenkontakt;
		} else {
			return typ.toString();
		}

		return getStringFromApplication(resid);
	}

	/**
	 * Appends the first initial of a non-empty first name, e.g. name "Nachname" and first name
	 * "Vorname" give "Nachname, V."; an empty first name leaves the name alone.
	 */
	public static String bezeichnerKundeKurz( final Kunde kd ) {

		final StringBuffer sb = new StringBuffer();
		sb.append( kd.getName() );

		if ( !kd.getVorname().isEmpty() ) {
			sb.append( ", " );
			sb.append( kd.getVorname().charAt( 0 ) );
			sb.append( '.' );
		}

		return sb.toString();

	}

	/**
	 * There are three cases. A non-empty first name gives "name, first name" from a resource
	 * template, wrapped again in the new-customer template for a NeuErfassterKunde. An empty first
	 * name with a null or empty name gives the unknown-new-customer text. Otherwise the name alone
	 * is used.
	 */
	public static String bezeichnerKundeLang(final Kunde kd) {
		Logger.getLogger().trace(7, "TaetigkeitHelper.bezeichnerKundeLang()", "<<called>>");

		String l_bezeichnerKundeLang;

		Application application = NorlaniaApp.getInstance();

		if (!kd.getVorname().isEmpty()) {

			l_bezeichnerKundeLang = application.getString(R.string.allgemein_parameter_komma_parameter, kd.getName(),
					kd.getVorname());

			if (kd instanceof NeuErfassterKunde) {

				l_bezeichnerKundeLang = application.getString(R.string.allgemein_neukunde_name_template,
						l_bezeichnerKundeLang);

			}

		} else if (ValueUtils.nullToEmpty(kd.getName()).isEmpty()) {

			l_bezeichnerKundeLang = application.getString(R.string.allgemein_neukunde_unbekannt);


		} else {
			l_bezeichnerKundeLang = kd.getName();
		}
		return l_bezeichnerKundeLang;
	}

	/**
	 * Appends the flat in brackets when it is set, e.g. "Nachname, Vorname (12)".
	 */
	public static String bezeichnerKundeMitZimmer(final Kunde kunde, final Kundeninfo kundeninfo) {
		String vollerName = bezeichnerKundeLang(kunde);

		if (kundeninfo != null && ValueUtils.nullToEmpty(kundeninfo.whg).length() > 0) {
			vollerName += " (" + kundeninfo.whg + ")";
		}

		return vollerName;
	}

	public static String bezeichnerKundeStartseite( final Kunde kd ) {
		return bezeichnerKundeLang( kd );
	}

	/**
	 * For a group contact, it lists the Unterbrechungen of the task and looks up each customer by
	 * kid. Names of customers that are found are joined with ", ". The count in the template is
	 * the number of Unterbrechungen, including those whose customer was not found. Without a group
	 * contact or an initialized core, the label with subtype is used.
	 */
	@SuppressLint("StringFormatInvalid")
	public static String bezeichnerKundenlisteBeiGruppenkontakt(final Taetigkeit taetigkeit) {

		final String badgetext;

		if (taetigkeit.istWg() && NorlaniaApp.getInstance().isCoreInitialized()) {

			final SessionService core = NorlaniaApp.getInstance().getCore();


			final List<Unterbrechung> unterbrechungen = core.getMessageFactory().listUnterbrechungen(taetigkeit.tid);
			final List<String> kundennamen = new ArrayList<String>();

			for (final Unterbrechung unterbrechung : unterbrechungen) {
				final Kunde kundex = core.findCustomer(unterbrechung.kid());
				if (kundex != null) {
					kundennamen.add(kundex.getName());
				}

			}

			final String names = TextUtils.join(", ", kundennamen);
			badgetext = NorlaniaApp.getInstance().getApplicationContext()
					.getString(R.string.taetigkeit_badge_gruppenkontakt_titel_schablone, unterbrechungen.size(), names);
		} else {
			badgetext = bezeichnerTaetigkeitMitSubtyp(taetigkeit);
		}

		return badgetext;
	}

	/**
	 * Care visits show the start-page customer label, or "" without a single customer. Office and
	 * other-time tasks prefer the subtype. All remaining types show the generic type label even
	 * when a subtype is set.
	 */
	public static String bezeichnerNaechsteTaetigkeit(final Taetigkeit taetigkeit) {
		String bezeichner = "";

		if (taetigkeit.istVersorgung()) {
			final Kunde kunde = taetigkeit.einzelKunde();
			if (kunde != null) {
				bezeichner = bezeichnerKundeStartseite(kunde);
			}
		} else if (taetigkeit.ttyp.equals(TaetigkeitsTyp.BUERO)
				|| taetigkeit.ttyp.equals(TaetigkeitsTyp.SONSTIGE_ZEIT)) {
			if (taetigkeit.subtyp != null) {
				bezeichner = taetigkeit.subtyp.kurzbezeichner;
			} else {
				bezeichner = bezeichnerAndereTaetigkeitOhneSubtyp(taetigkeit.ttyp);
			}

		} else {
			bezeichner = bezeichnerAndereTaetigkeitOhneSubtyp(taetigkeit.ttyp);
		}
		return bezeichner;
	}

	/**
	 * Care visits get the customer name with flat, or "" without a single customer; every other
	 * task gets the subtype or the generic type label.
	 */
	public static String bezeichnerTaetigkeitCasis(
			final Taetigkeit taetigkeit) {
		Logger.getLogger().trace(7, "TaetigkeitHelper.bezeichnerTaetigkeitCasis()", "<<called>>");
		String bezeichner = "";
		if (taetigkeit.istVersorgung()) {
			final Kunde kunde = taetigkeit.einzelKunde();
			if (kunde != null) {
				bezeichner = bezeichnerKundeMitZimmer(kunde,
						taetigkeit.einzelKundeninfo());
			}
		} else {
			if (taetigkeit.subtyp != null) {
				bezeichner = taetigkeit.subtyp.kurzbezeichner;
			} else {
				bezeichner = bezeichnerAndereTaetigkeitOhneSubtyp(taetigkeit.ttyp);
			}
		}
		return bezeichner;
	}

	/**
	 * The task note, if any, comes first. For a care visit, a non-empty customer note follows,
	 * after ", " or, when it is the first part, after the hint text. For example, hint "Hinweis:",
	 * task note "A" and customer note "B" give "Hinweis: A, B.". With neither note the result is
	 * "".
	 */
	public static String bezeichnerTaetigkeitHinweise(
			final Taetigkeit taetigkeit, final String hinweisText) {
		Logger.getLogger().trace(7, "TaetigkeitHelper.bezeichnerTaetigkeitHinweise",
				"<<called>>");
		final StringBuilder sb = new StringBuilder();
		if (taetigkeit.hatHinweis()) {
			sb.append(hinweisText);
			sb.append(' ');
			sb.append(taetigkeit.notiz);
		}
		Kundeninfo ki = taetigkeit.einzelKundeninfo();

		if (taetigkeit.istVersorgung() && ki != null) {
			if (ki.notiz != null && !ki.notiz.isEmpty()) {
				if (sb.length() == 0) {
					sb.append(hinweisText);
					sb.append(' ');
				} else {
					sb.append(", ");
				}

				sb.append(ki.notiz);
			}
		}

		if (sb.length() == 0) {
			return "";
		}

		return sb.append('.').toString();
	}

	/**
	 * Only care visits produce text. Each non-null, non-empty list is written as its hint, a
	 * space, and the entries joined with ", " and ended by '.'. For example, two planned
	 * Leistungen give "planungHint X, Y." in the form that LeistungenHelper.nameWithCount returns.
	 */
	public static String bezeichnerTaetigkeitLeistungen(
			final Taetigkeit taetigkeit, final String planungHint,
			final String bedarfHint) {
		Logger.getLogger().trace(7, "TaetigkeitHelper.bezeichnerTaetigkeitLeistungen",
				"<<called>>");
		final StringBuilder sb = new StringBuilder();
		if (taetigkeit.istVersorgung()) {
			if (taetigkeit.leistungsPlanung != null) {
				if (!taetigkeit.leistungsPlanung.isEmpty()) {
					sb.append(planungHint);
					sb.append(' ');
				}
				for (int i = 0; i < taetigkeit.leistungsPlanung.size(); i++) {
					sb.append(LeistungenHelper.nameWithCount(
							taetigkeit.leistungsPlanung.getLeistung(i)));
					if (i + 1 < taetigkeit.leistungsPlanung.size()) {
						sb.append(", ");
					} else {
						sb.append('.');
					}
				}
			}
			if (taetigkeit.leistungenBedarf != null) {
				if (!taetigkeit.leistungenBedarf.isEmpty()) {
					sb.append(bedarfHint);
					sb.append(' ');
				}
				for (int i = 0; i < taetigkeit.leistungenBedarf.size(); i++) {
					sb.append(LeistungenHelper.nameWithCount(
							taetigkeit.leistungenBedarf.getLeistung(i)));
					if (i + 1 < taetigkeit.leistungenBedarf.size()) {
						sb.append(", ");
					} else {
						sb.append('.');
					}
				}
			}
		}
		if (sb.length() == 0) {
			return "";
		}
		return sb.toString();
	}

	/**
	 * Care visits use the customer's long name. A non-empty titel turns this into "name: titel",
	 * or the titel alone when there is no name; without a titel the name or "" is returned. For
	 * other tasks a non-empty titel wins. Otherwise a subtype gives "type label: kurzbezeichner",
	 * and with neither the plain type label is used.
	 */
	public static String bezeichnerTaetigkeitMitSubtyp(
			final Taetigkeit taetigkeit) {
		Logger.getLogger().trace(7, "TaetigkeitHelper.bezeichnerTaetigkeitMitSubtyp()",
				"<<called>>");
		String bezeichner = "";

		final Application application = NorlaniaApp.getInstance();

		if (taetigkeit.istVersorgung()) {

			String kundenname = "";
			final Kunde kunde = taetigkeit.einzelKunde();
			if (kunde != null) {
				kundenname = bezeichnerKundeLang(kunde);
			}

			if (ValueUtils.nullIfEmpty(taetigkeit.titel) != null) {
				if (kundenname.isEmpty()) {
					return taetigkeit.titel;
				}
				return application.getString(R.string.allgemein_platzhalter_doppelpunkt_platzhalter,
						kundenname, taetigkeit.titel);
			}
			return kundenname;

		} else {

			bezeichner = bezeichnerAndereTaetigkeitOhneSubtyp(taetigkeit.ttyp);
			if (ValueUtils.nullIfEmpty(taetigkeit.titel) != null) {
				bezeichner = taetigkeit.titel;
			} else if (taetigkeit.subtyp != null) {
				bezeichner = application.getString(
						R.string.allgemein_platzhalter_doppelpunkt_platzhalter,
						bezeichner, taetigkeit.subtyp.kurzbezeichner);
			}
		}

		return bezeichner;
	}

	/**
	 * The subtype is checked first for every task type. Only without it does a care visit fall
	 * back to the customer's long name and other tasks to the type label.
	 */
	public static String bezeichnerTaetigkeitSubtypKunde(final Taetigkeit taetigkeit) {
		Logger.getLogger().trace(7, "TaetigkeitHelper.bezeichnerTaetigkeitSubtypKunde()",
				"<<called>>");
		String bezeichner = "";

		if (taetigkeit.subtyp != null) {
			bezeichner = taetigkeit.subtyp.kurzbezeichner;
		} else {
			if (taetigkeit.istVersorgung()) {
				final Kunde kunde = taetigkeit.einzelKunde();
				if (kunde != null) {
					bezeichner = bezeichnerKundeLang(kunde);
				}
			} else {
				bezeichner = bezeichnerAndereTaetigkeitOhneSubtyp(taetigkeit.ttyp);
			}
		}

		return bezeichner;
	}

	/**
	 * Erzeugt ein Array vom Typ {@link LabelPair}, das in {@link de.norlania.chatlist.adapter.DienstDetailAdapter.LabelPairSection} ausgegeben werden kann
	 *
	 * @param taetigkeiten Tätigkeiten, aus denen die Hinweise generiert werden sollen
	 * @param art          Art der Hinweise (Kunden/Anfahrtshinweis oder Tätigkeitshinweis)
	 * @return Array mit Informationen zu den Tätigkeiten (Uhrzeit, Kunde, Hinweis)
	 */
	public static LabelPair[] generiereHinweise(final Taetigkeit[] taetigkeiten,
												final DienstDetailAdapter.LabelPairSection.HinweisKind art) {
		// Only care visits with a single Kundeninfo contribute. The label is the begin time plus
		// the customer's long name, and art selects the directions, customer note or task note as
		// the value. Entries whose chosen text is null or empty are skipped, so the result keeps
		// input order but can be shorter.
		LabelPair dummy;
		ArrayList<LabelPair> result = new ArrayList<LabelPair>();
		for (Taetigkeit t : taetigkeiten) {
			if (t.istVersorgung()) {
				Kunde kunde = t.einzelKunde();
				final Kundeninfo kundeninfo = t.einzelKundeninfo();
				if (kundeninfo != null) {

					dummy = null;

					switch (art) {
					case ANFAHRT:
						if (!ValueUtils.nullToEmpty(kundeninfo.anfahrtshinweis).isEmpty()) {
							dummy = new LabelPair(t.beginn + " " + bezeichnerKundeLang(kunde), kundeninfo.anfahrtshinweis);
						}
						break;
					case KUNDE_NOTIZ:
						if (!ValueUtils.nullToEmpty(kundeninfo.notiz).isEmpty()) {
							dummy = new LabelPair(t.beginn + " " + bezeichnerKundeLang(kunde), kundeninfo.notiz);
						}
						break;
					case TÄTIGKEIT_NOTIZ:
						if (!ValueUtils.nullToEmpty(t.notiz).isEmpty()) {
							dummy = new LabelPair(t.beginn + " " + bezeichnerKundeLang(kunde), t.notiz);
						}
						break;
					default:
						break;
					}
					if (null != dummy) {
						result.add(dummy);
					}
				}
			}
		}

		return result.toArray(new LabelPair[result.size()]);
	}

	/**
	 * Holt einen String aus der Applikation
	 *
	 * @param stringResource Resourcenid
	 * @return String
	 */
	private static String getStringFromApplication(final int stringResource) {
		return NorlaniaApp.getInstance().getString(stringResource);
	}

	private static String tätigkeitAdresse(final String strasse,
			final String plz, final String ort, final String whg, final boolean withLineBreak) {

		final StringBuilder strasseBlock = new StringBuilder();
		final StringBuilder ortBlock = new StringBuilder();
		
		if (!ValueUtils.nullToEmpty(strasse).isEmpty()) {
			strasseBlock.append(strasse);
		}

		if (!ValueUtils.nullToEmpty(whg).isEmpty()) {
			if (strasseBlock.length() > 0) {
				strasseBlock.append(",\u00A0");
			}
			strasseBlock.append(whg);
		}

		if (!ValueUtils.nullToEmpty(plz).isEmpty()) {
			ortBlock.append(plz);
		}
		if (!ValueUtils.nullToEmpty(ort).isEmpty()) {
			if (ortBlock.length() > 0) {
				ortBlock.append('\u00A0');
			}
			ortBlock.append(ort);
		}

		if (strasseBlock.length() > 0 && ortBlock.length() > 0) {
			strasseBlock.append(withLineBreak ? (Character) '\n' : ", ");
		}
	
		return strasseBlock.append(ortBlock).toString();
	}
}
