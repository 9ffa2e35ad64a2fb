package de.norlania.f3.io;

import c.j.l.d_2;
import com.google.android.gms.common.util.IOUtils;
import app.core.AppSettings;
import app.http.HttpException;
import app.log.Logger;
import de.norlania.core.app.Config;
import de.norlania.state.app.NorlaniaApp;
import de.norlania.f3.de.full.R;
import de.norlania.f3.models.BackendId;
import de.norlania.f3.models.Dienst;
import de.norlania.f3.models.Dienstauftrag2;
import de.norlania.f3.models.Kunde;
import de.norlania.f3.models.Kundeninfo;
import de.norlania.f3.models.Nachrichtenempfaenger;
import de.norlania.f3.models.TaetigkeitHelper;
import de.norlania.f3.models.Vorschau;
import de.norlania.f3.models.VorschauTaetigkeit;
import de.norlania.f3.models.WundFotoNachrichten;
import de.norlania.f3.models.VitalValueContainer;
import de.norlania.f3.models.cupboard.Bereich;
import de.norlania.f3.models.cupboard.Mitarbeiter;
import de.norlania.f3.models.cupboard.VitalwertAttribut;
import de.norlania.f3.models.ui.PhotoUrl;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Calendar;

/**
 * Answers requests from fixed data built in this class and from bundled assets and raw resources.
 * Only holeWundfotoVerlaufFotoUrls can fail on purpose.
 */
public class DevNorlaniaCommunicator extends CommunicatorBase
{
	/**
	 * The two entries fix how many history photos are returned and their order.
	 */
	private static String[] WUNDFOTO_VERLAUF_IMG_URLS = {"detail_photo_state1.png" ,"detail_photo_state2.png"};
	private static final Kunde ahorn;
	private static final Kunde birke;
	private static final Kunde bonsai;
	private static final Kunde eberesche;
	public static final Kunde eiche;
	public static final Kunde erle;
	private static final Kunde fichte;
	private static final Kunde holunder;
	private static final Kunde kastanie;
	private static final Kunde kastanief;
	private static final Kunde kiefer;
	private static final Kunde lärche;
	public static final Kunde linde;
	private static final Kunde mahagoni;
	private static final Kunde palme;
	public static final Kunde pappel;
	private static final Kunde robinie;
	private static final Kunde tanne;
	public static final Kunde ulme;
	private static final Kunde wachholder;
	private static final Kunde weide;
	public static final Mitarbeiter butterblume;
	private static final Mitarbeiter anemone;
	public static final Mitarbeiter chrysantheme;
	private static final Mitarbeiter mohn;
	private static final Mitarbeiter lotus;
	private static final Mitarbeiter brombeere;
	private static final Mitarbeiter begonie;
	/**
	 * This is per-instance state that drives the one-time failure simulated in
	 * holeWundfotoVerlaufFotoUrls.
	 */
	private boolean m_failedHoleWundfotoVerlaufFotoUrls;

	@Override
	public VitalValueContainer holeVitalwerte()
	{
		simuliereDatenübertragung();

		// us() is tested before franz(), so if both are true the US list is returned. Otherwise
		// the German list below is used.
		if (us()) //test data for the US system
		{
			VitalwertAttribut[] liste = new VitalwertAttribut[] {

					new VitalwertAttribut("blood pressure (systolic)",true,false,"bldr_sys","","","999","40","300",0),
					new VitalwertAttribut("blood pressure (diastolic)",true,false,"bldr_dia","","","999","20","200",0),
					new VitalwertAttribut("pulse",true,false,"puls","","bpm","999",null,"300",1),
					new VitalwertAttribut("blood sugar",true,false,"blzk_mg","","mg/dl","999","10","500",2),

					new VitalwertAttribut("temperature", true, false, "temp_anal", "anal", "°F", "999D9", 3),
					new VitalwertAttribut("temperature", true, false, "temp_axial", "axial", "°F", "999D9", 3),
					new VitalwertAttribut("temperature", true, false, "temp_oral", "oral", "°F", "999D9", 3),

					new VitalwertAttribut("weight", false, false, "gew_mit", "dressed", "lbs", "999", "45", "660", 4),
					new VitalwertAttribut("weight", false, false, "gew_ohne", "undressed", "lbs", "999", "45", "660", 4),

					new VitalwertAttribut("height", false, false, "kgr","","foot","9D99",5),

					new VitalwertAttribut("PT/INR",true,false,"quick","","%","999",6),
			};

			// Recipients are an empty array, not null, in every branch.
			return new VitalValueContainer(liste, new Nachrichtenempfaenger[0]);
		}
		else if(franz()) //test data for the French system
		{
			VitalwertAttribut[] liste = new VitalwertAttribut[] {

					new VitalwertAttribut("tension artérielle (systolique)",true,false,"bldr_sys","","","999","40","300",0),
					new VitalwertAttribut("tension artérielle (diastolique)",true,false,"bldr_dia","","","999","20","200",0),
					new VitalwertAttribut("pulse",true,false,"Pouls","","bpm","999",null,"300",1),
					new VitalwertAttribut("glycémie:",true,false,"blzk_mg","","mg/dl","999","10","500",2),

					new VitalwertAttribut("température", true, false, "temp_anal", "anale", "°C", "99D9", 3),
					new VitalwertAttribut("température", true, false, "temp_axial", "axiale", "°C", "99D9", 3),
					new VitalwertAttribut("température", true, false, "temp_oral", "orale", "°C", "99D9", 3),

					new VitalwertAttribut("poids", false, false, "gew_mit", "avec habits", "kg", "999D9", "20", "300", 4),
					new VitalwertAttribut("poids", false, false, "gew_ohne", "sans habits", "kg", "999D9", "20", "300", 4),
					new VitalwertAttribut("taille", false, false, "kgr","","cm","999",5),

					new VitalwertAttribut("temps de Quick",true,false,"quick","","%","999",6),
			};

			return new VitalValueContainer(liste, new Nachrichtenempfaenger[0]);
		}

		// Rows with the same label carry the same trailing number, and that number rises in list
		// order. Keep a new row next to its group and renumber the groups that follow.
		VitalwertAttribut[] diverseVitalwerte = new VitalwertAttribut[]
				{
						new VitalwertAttribut("Blutdruck (systolisch)", true, false, "bldr_sys", "(S)", "", "999", "40", "300", 0),
						new VitalwertAttribut("Blutdruck (diastolisch)", true, false, "bldr_dia", "(D)", "", "999", "20", "200", 0),

						new VitalwertAttribut("Puls", true, false, "puls", "rhythmisch", "bpm", "999", "0", "300", 1),
						new VitalwertAttribut("Puls", true, false, "puls_arrhythmisch", "arrhythmisch", "bpm", "999", "0", "300", 1),
						new VitalwertAttribut("Puls", true, false, "puls_nichttastbar", "nicht tastbar", "bpm", "999", 1),

						new VitalwertAttribut("Blutzucker", true, false, "blzk_mg", "(Keine Angabe)", "mg/dl", "999", "10", "500", 2),
						new VitalwertAttribut("Blutzucker", true, false, "blzk_mmol", "(Keine Angabe)", "mmol/l", "999", "2", "25.5", 2),
						new VitalwertAttribut("Blutzucker", true, false, "blzk_mg_vor", "Vor dem Essen", "mg/dl", "999", "10", "500", 2),
						new VitalwertAttribut("Blutzucker", true, false, "blzk_mmol_vor", "Vor dem Essen", "mmol/l", "999", "2", "25.5", 2),
						new VitalwertAttribut("Blutzucker", true, false, "blzk_mg_nach", "Nach dem Essen", "mg/dl", "999", "10", "500", 2),
						new VitalwertAttribut("Blutzucker", true, false, "blzk_mmol_nach", "Nach dem Essen", "mmol/l", "999", "2", "25.5", 2),

						new VitalwertAttribut("Temperatur", true, false, "temp_aurikular", "aurikulär", "°C", "99D9", "25.0", "41.9", 3),
						new VitalwertAttribut("Temperatur", true, false, "temp_axial", "axillar", "°C", "99D9", "25.0", "41.9", 3),
						new VitalwertAttribut("Temperatur", true, false, "temp_inguinal", "inguinal", "°C", "99D9", "25.0", "41.9", 3),
						new VitalwertAttribut("Temperatur", true, false, "temp_oral", "oral/sublingual", "°C", "99D9", "25.0", "41.9", 3),
						new VitalwertAttribut("Temperatur", true, false, "temp_anal", "rektal", "°C", "99D9", "25.0", "41.9", 3),

						new VitalwertAttribut("Gewicht", false, false, "gew_mit", "mit Kleidung", "kg", "999D9", "20", "300", 4),
						new VitalwertAttribut("Gewicht", false, false, "gew_ohne", "ohne Kleidung", "kg", "999D9", "20", "300", 4),
						new VitalwertAttribut("Körpergröße", false, false, "kgr", "", "cm", "999", "30", "280", 5),

						new VitalwertAttribut("Stuhlgang", true, false, "stuhl_normal", "normal", "", "", 6),
						new VitalwertAttribut("Stuhlgang", true, false, "stuhl_diarrhoe", "Diarrhoe", "", "", 6),
						new VitalwertAttribut("Stuhlgang", true, false, "stuhl_obstipation", "Obstipation", "", "", 6),

						new VitalwertAttribut("Quickwert", true, false, "quick", "", "%", "999", 7),

						new VitalwertAttribut("INR", true, false, "inr", "", "%", "9D9", 8),

						new VitalwertAttribut("Insulin", true, true, "ins_kurz", "kurz", "I.E.", "999", "1", "999", 9),
						new VitalwertAttribut("Insulin", true, true, "ins_lang", "lang", "I.E.", "999", "1", "999", 9),
						new VitalwertAttribut("Insulin", true, true, "ins_gemischt", "gemischt", "I.E.", "999", "1", "999", 9),
				};

		return new VitalValueContainer(diverseVitalwerte, new Nachrichtenempfaenger[0]);
	}

	@Override
	public Dienstauftrag2 holeVorschau(String cin, boolean dayCareTimeSheetAvailable)
	{
		Logger.getLogger().verbose(3, "DevNorlaniaCommunicator.holeVorschau", "<<called>>");

		simuliereDatenübertragung();

		// Every call overwrites these settings with fixed values, whatever cin is passed.
		Config.put(AppSettings.careInOffice								, "ja");
		Config.put(AppSettings.createNewWounds							, "ja");
		Config.put(AppSettings.woundDocExpertStandard						, "ja");
		Config.put(AppSettings.woundCare									, "ja");
		Config.put(AppSettings.woundDocComparePrevious					, "ja");
		Config.put(AppSettings.woundNoteEnabled							, "ja");
		Config.put(AppSettings.events 									, "ja");
		Config.put(AppSettings.counselingProphylaxis						, "ja");
		Config.put(AppSettings.structuredInfoCollection					, "ja");
		Config.put(AppSettings.sisAttachmentMediplan						, "ja");
		Config.put(AppSettings.measuresPlanning							, "ja");
		Config.put(AppSettings.careCounseling								, "ja");
		Config.put(AppSettings.careCounselingByEmail						, "ja");
		Config.put(AppSettings.recordNewCustomer							, "ja");

		Config.put(AppSettings.serviceDeviationCareReport	, "3001");
		Config.put(AppSettings.dayCare				, "ja");

		Config.put(AppSettings.messenger2021Features				, "ja");

		// This runs once, after all the puts above.
		Config.refreshSources();

		Calendar kal = Calendar.getInstance();
		// Calendar.MONTH counts from 0, hence the +1. The date has no zero padding, so 5 March
		// gives "5.3.".
		String heuteAbendbrot = kal.get(Calendar.DAY_OF_MONTH) + "." + (kal.get(Calendar.MONTH) + 1) + ".";

		// A cin is matched against the fixed employees in this order. A cin matching none falls
		// through to vorschauContainer(2) at the end.
		if (butterblume.getCin().equals(cin))
		{
			final Mitarbeiter schwester = butterblume;

			if(franz())
			{
				// The French preview passes null for end time and duration, has no Palme visit and
				// returns a single shift.
				VorschauTaetigkeit[] taetigkeiten = new VorschauTaetigkeit[] {
						erzeugeVorschauTaetigkeit("06:30", null, null, franz() ? "bureau: transmissions" : "Büro: Rüstzeit", "",null, false),
						erzeugeVorschauTaetigkeit("06:42", null, null, TaetigkeitHelper.bezeichnerKundeLang(ulme),"2", null, false),
						erzeugeVorschauTaetigkeit("07:03", null, null, TaetigkeitHelper.bezeichnerKundeLang(holunder), "",null, true),
						erzeugeVorschauTaetigkeit("07:32", null, null, TaetigkeitHelper.bezeichnerKundeLang(pappel), "21",null, false),
						erzeugeVorschauTaetigkeit("08:18", null, null, TaetigkeitHelper.bezeichnerKundeLang(erle), "4",null, false),
						erzeugeVorschauTaetigkeit("08:47", null, null, TaetigkeitHelper.bezeichnerKundeLang(tanne), "7",null, false),
						erzeugeVorschauTaetigkeit("09:08", null, null, franz() ? "bureau: transmissions" : "Büro: Übergabe, Nachbesprechung", "",null, false),
				};

				Dienst dienst = devDataHelper.createShift("1", "06:30", "09:25", "tour inf. Fribourg M2", "5", 4, taetigkeiten);

				return vorschauContainer(schwester, new Vorschau(heuteAbendbrot, null, "Bitte nach Dienst Stammdaten aktualisieren!", new Dienst[]{dienst}, new Bereich[0]));
			}

			// The German preview gives end time and duration for each stop. For example, 07:32 to
			// 08:16 is passed as "44".
			VorschauTaetigkeit[] taetigkeiten = new VorschauTaetigkeit[] {
					erzeugeVorschauTaetigkeit("06:30", "06:40", "10", "Büro: Rüstzeit", "",null, false),
					erzeugeVorschauTaetigkeit("06:42", "06:59", "17", TaetigkeitHelper.bezeichnerKundeLang(ulme),"2", null, false),
					erzeugeVorschauTaetigkeit("07:03", "07:21", "18", TaetigkeitHelper.bezeichnerKundeLang(holunder), "",null, true),
					erzeugeVorschauTaetigkeit("07:32", "08:16", "44", TaetigkeitHelper.bezeichnerKundeLang(pappel), "21",null, false, true),
					erzeugeVorschauTaetigkeit("08:18", "08:24", "24", TaetigkeitHelper.bezeichnerKundeLang(erle), "4",null, false),
					erzeugeVorschauTaetigkeit("08:47", "09:00", "13", TaetigkeitHelper.bezeichnerKundeLang(tanne), "7",null, false),
					erzeugeVorschauTaetigkeit("09:03", "09:14", "11", TaetigkeitHelper.bezeichnerKundeLang(palme)),
					erzeugeVorschauTaetigkeit("09:20", "09:25", "5", franz() ? "bureau: transmissions" : "Büro: Übergabe, Nachbesprechung", "",null, false),
			};

			Dienst dienst1 = devDataHelper.createShift("1", "06:30", "09:25", "Tour Freiburg Früh", "6", 4, taetigkeiten);
			Dienst dienst2 = devDataHelper.createShift("1", "12:30", "13:25", "Tour Freiburg Spät", "6", 4, new VorschauTaetigkeit[0]);

			return vorschauContainer(schwester, new Vorschau(heuteAbendbrot, null, "Bitte nach Dienst Stammdaten aktualisieren!", new Dienst[] { dienst1, dienst2 }, new Bereich[0]));
		}
		else if (anemone.getCin().equals(cin))
		{
			Dienst dienst = dienstAnemone(null, "", "FR-PP 123, Fiat Punto");

			return vorschauContainer(anemone, new Vorschau(heuteAbendbrot, new Dienst[] { dienst }));
		}
		else if (chrysantheme.getCin().equals(cin))
		{
			// Chrysantheme deliberately gets a preview with no shifts.
			return vorschauContainer(chrysantheme, new Vorschau(heuteAbendbrot, new Dienst[] {}));
		}
		else if (mohn.getCin().equals(cin))
		{
			// The service record time of 14:00 is set before the 16:00 to 17:00 shift, and the
			// shift has no activities.
			final String anfang = "16:00";
			final String ende = "17:00";
			final String leistungsnachweisBezeichner = franz() ? "conseil" : "Beratung";
			final String leistungsnachweisBezeichnerUm = "14:00";
			final VorschauTaetigkeit[] taetigkeiten = new VorschauTaetigkeit[0];

			Dienst dienst = erstelleDienstMitFreigabe("1", anfang, ende, leistungsnachweisBezeichner, leistungsnachweisBezeichnerUm, "0", taetigkeiten);

			return vorschauContainer(mohn, new Vorschau(heuteAbendbrot, new Dienst[] { dienst }));
		}
		else if (lotus.getCin().equals(cin))
		{
			Dienst dienst = dienstAnemone(null, franz() ? "Ramène les clés manquantes avant le service, svp!" : "Bitte vor Dienst fehlenden Schlüssel zurück bringen!", "FR-ML 456, Mercedes CLK");

			return vorschauContainer(lotus, new Vorschau(heuteAbendbrot, new Dienst[] { dienst }));
		}
		else if (brombeere.getCin().equals(cin))
		{
			Bereich[] bereiche = new Bereich[] { bereichWest, bereichSüd, bereichHW };
			Vorschau vorschau = new Vorschau(heuteAbendbrot, null, null, new Dienst[] { dienstAnemone(bereichWest.bezeichnung, "", "FR-BB 42, Bentley") }, bereiche);

			return vorschauContainer(brombeere, vorschau);
		}
		else if (begonie.getCin().equals(cin))
		{
			Bereich[] bereiche = new Bereich[] { bereichHW, bereichSüd, bereichHW };
			Vorschau vorschau = new Vorschau(heuteAbendbrot, null, null, new Dienst[] { }, bereiche);

			return vorschauContainer(begonie, vorschau);
		}

		// This is the fallback for any cin not matched above.
		return vorschauContainer(2);
	}

	@Override
	public byte[] holeWundfoto(String wundfotoUrl)
	{
		// try-with-resources closes the asset stream on both the success path and the error path.
		try (InputStream is = NorlaniaApp.getInstance().openAsset(wundfotoUrl, NorlaniaApp.getInstance().getApplicationContext()))
		{
			ByteArrayOutputStream tempBae = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int length;

			// read() returns -1 only at the end of the stream. Short reads are copied using
			// length, not the buffer size.
			while ((length = is.read(buffer)) != -1)
			{
				tempBae.write(buffer, 0, length);
			}
			return tempBae.toByteArray();
		}
		catch (IOException ex)
		{
			Logger.getLogger().warn(4, "DevNorlaniaCommunicator.holeWundfoto", "Fehler beim Holen des Wundfotos. " + ex.getMessage());
			// On an I/O error, callers get an empty array rather than null, so they must check for
			// length 0.
			return new byte[0];
		}
	}

	@Override
	public WundFotoNachrichten holeWundfotoVerlaufFotoUrls(BackendId kundeKid, BackendId wundeSev)
	{
		try
		{
			//simulate SEVERE transmission trouble on Ulme:

			if (ulme.getKid().equals(kundeKid))
			{
				simuliereDatenübertragung();
				// This flag is never reset here, so only the first request for Ulme on each
				// instance fails. Every later request, and every request for any other customer,
				// gets the photo list.
				if (!m_failedHoleWundfotoVerlaufFotoUrls)
				{
					m_failedHoleWundfotoVerlaufFotoUrls = true;
					//First request fails, the following ones succeed:
					throw new HttpException("Hardcoded Transmition failure on the first trial. Please reload.");
				}
			}

			//...simulate SEVERE transmission trouble on Ulme.

			PhotoUrl[] list = new PhotoUrl[WUNDFOTO_VERLAUF_IMG_URLS.length];

			for (int i = 0; i < WUNDFOTO_VERLAUF_IMG_URLS.length; i++)
			{
				String imgUrl = WUNDFOTO_VERLAUF_IMG_URLS[i];
				Mitarbeiter[] mitarbeiter = mitarbeiterListe();
				// Photo creators cycle through mitarbeiterListe(). With two URLs, photo 0 goes to
				// the first employee and photo 1 to the second. An empty list makes the modulo
				// throw ArithmeticException, which the catch below passes on.
				Mitarbeiter photoCreator = mitarbeiter[i % mitarbeiter.length];

				// The photo id is the array index as text, so the ids are "0" and "1".
				list[i] = new PhotoUrl(kundeKid, BackendId.getEMPTY(), new BackendId(String.valueOf(i)), 0L, "", imgUrl, photoCreator);
			}

			return new WundFotoNachrichten(list, new Nachrichtenempfaenger[0]);
		}
		catch (Throwable thrown)
		{
			// Catching Throwable lets the HttpException thrown above leave this method, whose
			// signature declares no checked exception. It is handed to rethrow$ and whatever that
			// returns is thrown.
			throw rethrow$(thrown);
		}
	}

	@Override
	public ByteArrayOutputStream holeWundversorgungPDF(BackendId wundeId) throws HttpException
	{
		// The same bundled PDF is returned whatever wundeId is passed.
		InputStream gipoorPDF = NorlaniaApp.getInstance().getApplicationContext().getResources().openRawResource(R.raw.messe_pflegevertrag_dummy);

		ByteArrayOutputStream baos = new ByteArrayOutputStream();

		try
		{
			IOUtils.copyStream(gipoorPDF, baos);
			gipoorPDF.close();
			// The filled stream itself is returned. Callers read it with toByteArray().
			return baos;
		}
		catch (IOException ioex)
		{
			// Read errors are reported as HttpException, so callers handle them the same way as
			// transfer failures.
			throw new HttpException(ioex.getMessage());
		}
	}

	@Override
	public void initialize(CupboardStore cs, String username, String url, String productName, String productVersion)
	{
		Logger.getLogger().verbose(3, "DevNorlaniaCommunicator.initialize", "<<called>>");
	}

	/**
	 * Returns the customers filed under the initial letter directory. The match is case-sensitive,
	 * so 'A' finds nothing. Letters without customers give an empty array, never null.
	 */
	protected d_2<Kunde, Kundeninfo>[] kundenInternal(char directory)
	{
		if (directory == 'a')
			return new d_2[] { getKundeninfoPair(ahorn) };
		else if (directory == 'b')
			return new d_2[] { getKundeninfoPair(birke), getKundeninfoPair(bonsai) };
		else if (directory == 'e')
			return new d_2[] { getKundeninfoPair(eberesche), getKundeninfoPair(eiche), getKundeninfoPair(erle) };
		else if (directory == 'f')
			return new d_2[] { getKundeninfoPair(fichte) };
		else if (directory == 'h')
			return new d_2[] { getKundeninfoPair(holunder) };
		else if (directory == 'k')
			return new d_2[] { getKundeninfoPair(kastanie), getKundeninfoPair(kastanief), getKundeninfoPair(kiefer) };
		else if (directory == 'l')
			return new d_2[] { getKundeninfoPair(lärche), getKundeninfoPair(linde) };
		else if (directory == 'm')
			return new d_2[] { getKundeninfoPair(mahagoni) };
		else if (directory == 'p')
			return new d_2[] { getKundeninfoPair(palme), getKundeninfoPair(pappel) };
		else if (directory == 'r')
			return new d_2[] { getKundeninfoPair(robinie) };
		else if (directory == 't')
			return new d_2[] { getKundeninfoPair(tanne) };
		else if (directory == 'u')
			return new d_2[] { getKundeninfoPair(ulme) };
		else if (directory == 'w')
			return new d_2[] { getKundeninfoPair(wachholder), getKundeninfoPair(weide) };

		return new d_2[0];
	}

}
