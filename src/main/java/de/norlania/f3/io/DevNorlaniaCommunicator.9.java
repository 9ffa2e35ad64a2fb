package de.norlania.f3.io;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import androidx.core.content.res.ResourcesCompat;

import com.google.android.gms.common.util.IOUtils;

import de.norlania.core.app.Config;
import de.norlania.state.app.NorlaniaApp;
import de.norlania.f3.de.full.R;
import de.norlania.f3.models.ActivationResult;
import de.norlania.f3.models.BackendId;
import de.norlania.f3.models.CandyShopAppsResult;
import de.norlania.f3.models.Dienst;
import de.norlania.f3.models.Dienstauftrag2;
import de.norlania.f3.models.GeplanteTaetigkeit;
import de.norlania.f3.models.KatalogeintragContainer;
import de.norlania.f3.models.Kunde;
import de.norlania.f3.models.Kundeninfo;
import de.norlania.f3.models.Nachrichtenempfaenger;
import de.norlania.f3.models.ParseLeistungssuebersichtResult;
import de.norlania.f3.models.ParseTerminResult;
import de.norlania.f3.models.ServiceOverview;
import de.norlania.f3.models.TaetigkeitHelper;
import de.norlania.f3.models.TaetigkeitsTyp;
import de.norlania.f3.models.Vorschau;
import de.norlania.f3.models.VorschauTaetigkeit;
import de.norlania.f3.models.cupboard.Bereich;
import de.norlania.f3.models.cupboard.CandyShopApp;
import de.norlania.f3.models.cupboard.DynamischeKachel;
import de.norlania.f3.models.cupboard.Fahrzeug;
import de.norlania.f3.models.cupboard.ImageFromUrl;
import de.norlania.f3.models.cupboard.Mitarbeiter;

import app.core.AppSettings;
import app.http.HttpException;
import app.log.Logger;
import common.util.pair.KundenPair;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

/**
 * Returns fixed sample data instead of calling a server. Only some methods call
 * simuliereDatenübertragung(), so the others answer at once.
 */
public class DevNorlaniaCommunicator extends TrainingCommunicator {
	public final static Mitarbeiter butterblume;
	private final static Mitarbeiter anemone;
	public final static Mitarbeiter chrysantheme;
	private final static Mitarbeiter mohn;
	private final static Mitarbeiter lotus;
	private final static Mitarbeiter brombeere;
	private final static Mitarbeiter begonie;

	@Override
	public CandyShopAppsResult holeCandyShop() {
		List<CandyShopApp> apps = new ArrayList<>();
		CandyShopApp.StringList slogans = new CandyShopApp.StringList();
		slogans.add("kann jetzt noch mehr!");
		slogans.add("mega gut.");
		slogans.add("hat nur Vorteile.");
		slogans.add("keine Nachteile.");
		slogans.add("Gib uns dein Geld.");
		CandyShopApp.StringList sloganShort = new CandyShopApp.StringList();
		sloganShort.add("NAIS!");
		CandyShopApp.StringList sloganLong = new CandyShopApp.StringList();
		sloganLong.add("NAIS!NAIS!NAIS!NAIS!NAIS!NAIS!NAIS!NAIS!NAIS!");
		sloganLong.add("FANCYNAIS!NAIS!NAIS!NAIS!NAIS!NAIS!NAIS!NAIS!NAIS!");
		CandyShopApp.ImgVidRessourceList cont_imgvids = new CandyShopApp.ImgVidRessourceList();
		// Images are passed as resource ids in text form; holeImageFromUrl turns them back into
		// bytes.
		cont_imgvids.add(new CandyShopApp.ImgVidRessource(Integer.toString(R.drawable.bildseite_kopf_pflege)));
		CandyShopApp.ImgVidRessourceList contWithImage2 = new CandyShopApp.ImgVidRessourceList();
		contWithImage2.add(new CandyShopApp.ImgVidRessource(Integer.toString(R.drawable.bildseite_kopf_pflege)));
		CandyShopApp.ImgVidRessourceList cont_imgvid_mp4 = new CandyShopApp.ImgVidRessourceList();
		// Both entries are identical, which gives the two tutorials counted in the descriptions.
		cont_imgvid_mp4.add(new CandyShopApp.ImgVidRessource(Integer.toString(R.drawable.bildseite_kopf_pflege),
						"android.resource://" + NorlaniaApp.getInstance().getPackageName() + "/2131755040"));
		cont_imgvid_mp4.add(new CandyShopApp.ImgVidRessource(Integer.toString(R.drawable.bildseite_kopf_pflege),
						"android.resource://" + NorlaniaApp.getInstance().getPackageName() + "/2131755040"));

		// The counts in the descriptions match the arguments: the fifth argument holds the slogans
		// and the last list the tutorials, e.g. "(2 Slogans, 2 Tutorials)" pairs sloganLong with
		// cont_imgvid_mp4, and "0 Tutorials" an empty list.
		apps.add(new CandyShopApp("1", "SuperFunApp!", new CandyShopApp.ImgVidRessource(Integer.toString(R.drawable.ic_arrow_downward_white_24dp)),
				AppSettings.woundPhotos.key, sloganShort, "Diese App ist de norlania das beste Produkt auf dem Markt.", slogans, cont_imgvids,
				cont_imgvid_mp4));

		apps.add(new CandyShopApp("2", "SuperNorlaniaApp!", new CandyShopApp.ImgVidRessource(Integer.toString(R.drawable.ic_keyboard_hide_white)),
				AppSettings.phoneBook.key, sloganShort,
				"Diese Äpp ist dÄ norlania das beste PrÖdukt auf dem Markt. Diese App ist de norlania das beste Produkt auf dem Markt. Diese App ist de norlania das beste Produkt auf dem Markt. Diese App ist de norlania das beste Produkt auf dem Markt. Diese App ist de norlania das beste Produkt auf dem Markt. Diese App ist de norlania das beste Produkt auf dem Markt. Diese App ist de norlania das beste Produkt auf dem Markt. Diese App ist de norlania das beste Produkt auf dem Markt. Diese App ist de norlania das beste Produkt auf dem Markt. Diese App ist de norlania das beste Produkt auf dem Markt. Diese App ist de norlania das beste Produkt auf dem Markt. Diese App ist de norlania das beste Produkt auf dem Markt. Diese App ist de norlania das beste Produkt auf dem Markt. Diese App ist de norlania das beste Produkt auf dem Markt. Diese App ist de norlania das beste Produkt auf dem Markt. Diese App ist de norlania das beste Produkt auf dem Markt. Diese App ist de norlania das beste Produkt auf dem Markt. Diese App ist de norlania das beste Produkt auf dem Markt. Diese App ist de norlania das beste Produkt auf dem Markt. Diese App ist de norlania das beste Produkt auf dem Markt. Diese App ist de norlania das beste Produkt auf dem Markt. Diese App ist de norlania das beste Produkt auf dem Markt. Diese App ist de norlania das beste Produkt auf dem Markt.\n\n(1 Slogan, 1 Tutorial)",
				slogans, cont_imgvids, contWithImage2));

		apps.add(new CandyShopApp("3", "NichtSoCooleApp!", new CandyShopApp.ImgVidRessource(Integer.toString(R.drawable.ic_menu_white_24dp)), AppSettings.colleaguesOnDuty.key,
				sloganLong, AppSettings.colleaguesOnDuty.description + " (2 Slogans, 2 Tutorials)", slogans, cont_imgvids, cont_imgvid_mp4));

		apps.add(new CandyShopApp("42", "Jetzt kaufen!", new CandyShopApp.ImgVidRessource(Integer.toString(R.drawable.ic_add_white_24dp)),
				AppSettings.timePerService.key, sloganShort, AppSettings.timePerService.description + " (1 Slogan, 0 Tutorials)", slogans, cont_imgvids,
				new CandyShopApp.ImgVidRessourceList()));

		apps.add(new CandyShopApp("4", "CashDong!", new CandyShopApp.ImgVidRessource(Integer.toString(R.drawable.ic_scroll_down_white)),
				AppSettings.birthdaySongs.key, sloganShort, "Diese App ist de norlania das beste Produkt auf dem Markt.", slogans, cont_imgvids,
				cont_imgvid_mp4));

		apps.add(new CandyShopApp("5", "HOSM!", new CandyShopApp.ImgVidRessource(Integer.toString(R.drawable.ic_up_indicator_simple_white)),
				AppSettings.logbook.key, sloganShort, "Diese App ist de norlania das beste Produkt auf dem Markt.", slogans, cont_imgvids, cont_imgvid_mp4));

		apps.add(new CandyShopApp("6", "Mein, Dein, Unser?", new CandyShopApp.ImgVidRessource(Integer.toString(R.drawable.ic_flash_on_32dp)),
				AppSettings.myNorlania.key, sloganShort, "Diese App willst DU haben. Denn Sie ist gut.", slogans, cont_imgvids, cont_imgvid_mp4));

		// No message recipients are returned with the shop.
		return new CandyShopAppsResult(apps, new Nachrichtenempfaenger[0]);
	}

	@Override
	public ActivationResult holeDienstTauschenUebernehmenUebersicht(boolean fuerEigenenBereich, String cin, String serverURL) {
		simuliereDatenübertragung();

		// The answer depends only on which fixed employee owns the cin; mohn and lotus are always
		// locked, and any unknown or null cin is reported as invalid.
		if (butterblume.getCin().equals(cin)) {
			return erzeugeFremdeDienste(fremdeDiensteTauschenKomplettUebernehmen());
		} else if (anemone.getCin().equals(cin)) {
			return erzeugeFremdeDienste(fremdeDiensteTauschenKomplettUebernehmen());
		} else if (chrysantheme.getCin().equals(cin)) {
			return erzeugeFremdeDienste(fremdeDiensteTauschenKomplettUebernehmen());
		} else if (mohn.getCin().equals(cin)) {
			return ActivationResult.createLocked();
		} else if (lotus.getCin().equals(cin)) {
			return ActivationResult.createLocked();
		} else if (brombeere.getCin().equals(cin)) {
			return new ActivationResult(fremdeDiensteTauschenKomplettUebernehmen(),
					new Nachrichtenempfaenger[0],
					new Bereich[]{bereichSüd, bereichWest},
					"EIGENER_BEREICH".equals(serverURL) || serverURL == null ? bereichSüd.bezeichnung : "");
		} else if (begonie.getCin().equals(cin)) {
			return new ActivationResult(fremdeDiensteTauschenKomplettUebernehmen(),
					new Nachrichtenempfaenger[0],
					new Bereich[]{bereichSüd, bereichWest},
					"EIGENER_BEREICH".equals(serverURL) || serverURL == null ? bereichHW.bezeichnung : "");
		} else {
			return ActivationResult.createInvalidCin();
		}
	}

	@Override
	public Dienstauftrag2 holeDienstTauschenVorschau(String dplid) {
		simuliereDatenübertragung();
		SimpleDateFormat df = new SimpleDateFormat("HH:mm", Locale.GERMANY);
		// Lenient parsing lets out-of-range fields roll over instead of raising a ParseException.
		df.setLenient(true);
		String title = "";
		String startZeit;
		String endZeit;
		String date;
		Calendar cal = Calendar.getInstance();
		// Day and month without padding or year, e.g. "5.3." for 5 March.
		date = "" + cal.get(Calendar.DAY_OF_MONTH) + "." + (cal.get(Calendar.MONTH) + 1) + ".";
		if ("10".equals(dplid)) {
			// The accepted ids 10 to 13 map to indexes 0 to 3, so
			// fremdeDiensteTauschenKomplettUebernehmen() must return at least four entries.
			title = fremdeDiensteTauschenKomplettUebernehmen()[0].title;
			startZeit = "17:30";
			endZeit = "21:00";
		} else if ("11".equals(dplid)) {
			title = fremdeDiensteTauschenKomplettUebernehmen()[1].title;
			startZeit = "17:35";
			endZeit = "21:05";
		} else if ("12".equals(dplid)) {
			title = fremdeDiensteTauschenKomplettUebernehmen()[2].title;
			startZeit = "17:40";
			endZeit = "21:10";
		} else if ("13".equals(dplid)) {
			title = fremdeDiensteTauschenKomplettUebernehmen()[3].title;
			startZeit = "17:45";
			endZeit = "21:15";
		} else {
			throw new IllegalArgumentException("falsche dplid (" + dplid + ") bei holeDienstTauschenVorschau!");
		}
		// Every dplid gets the same activities; only title and shift times depend on it.
		GeplanteTaetigkeit[] taetigkeiten = taetigkeitenAnemone(0);
		VorschauTaetigkeit[] taetigkeitViews = new VorschauTaetigkeit[taetigkeiten.length];
		for (int j = 0; j < taetigkeiten.length; j++) {
			String bezeichnung = TaetigkeitHelper.bezeichnerTaetigkeitMitSubtyp(taetigkeiten[j]);
			try {
				if (taetigkeiten[j].istVersorgung()) {
					Kunde kunde = taetigkeiten[j].einzelKunde();
					Kundeninfo info = null;
					if (kunde != null) {
						info = getKundeninfo(kunde);
					}
					String schluesselnummer = info.schluesselnummer;
					String schluesselhinweis = info.schluesselhinweis;
					boolean medizinISmedis = taetigkeiten[j].medis;
					boolean istFixtermin = taetigkeiten[j].fix;
					String geburtstagHeute = info.geburtstagHeute;
					String geburtstagMorgen = info.geburtstagMorgen;
					String geburtstagGestern = info.geburtstagGestern;
					String geburtstagDatum = info.geburtstagDatum;
					Date start = df.parse(taetigkeiten[j].beginn);
					// Both times parse onto the same day, so the difference is plain minutes once
					// divided by 60000, e.g. "08:00" to "08:45" gives 2700000 ms, sent as "45".
					long diff = df.parse(taetigkeiten[j].ende).getTime() - start.getTime();
					taetigkeitViews[j] = new VorschauTaetigkeit("42", bezeichnung,
							schluesselnummer, schluesselhinweis,
							medizinISmedis, istFixtermin, geburtstagHeute, geburtstagMorgen, geburtstagGestern, geburtstagDatum, taetigkeiten[j].beginn, taetigkeiten[j].ende, "" + (diff / 60000L), null);
				} else {
					Date start = df.parse(taetigkeiten[j].beginn);
					long diff = df.parse(taetigkeiten[j].ende).getTime() - start.getTime();
					taetigkeitViews[j] = new VorschauTaetigkeit("42", bezeichnung, taetigkeiten[j].beginn, taetigkeiten[j].ende, "" + (diff / 60000L));
				}
			} catch (ParseException e) {
				Logger.getLogger().warn(4, "DevNorlaniaCommunicator.holeDienstTauschenVorschau", "Fehler beim Berechnen der Tätigkeitsdauer. "
						+ e.getMessage());
				e.printStackTrace();
			}
		}
		Dienst[] dienste = new Dienst[1];
		dienste[0] = TrainingCommunicator.devDataHelper.erzeugeDienst("1", startZeit, endZeit, title, "7", 5, taetigkeitViews);
		return vorschauContainer(new Vorschau(date, dienste));
	}

	@Override
	public final ParseLeistungssuebersichtResult holeLeistungsuebersicht(BackendId cin, int year, int month) {
		simuliereDatenübertragung();
		// Zufallswerte, abhängig von Mitarbeiter, Zeitraum und Tag
		Set<ServiceOverview> leistungsuebersicht = new HashSet<>();
		int j;
		Calendar now = Calendar.getInstance();
		// month is 1-based here, while Calendar.MONTH is 0-based; the same offset is applied again
		// below with month - 1.
		boolean istAktuellerMonat = (now.get(Calendar.MONTH) == month - 1);
		int currYear = now.get(Calendar.YEAR);
		istAktuellerMonat &= currYear == year;
		// im laufenden Monat nur bis zum heutigen Tag, sonst 28 Tage
		if (istAktuellerMonat) {
			j = now.get(Calendar.DAY_OF_MONTH);
		} else {
			j = 28;
		}
		// The loop stops one short of j, so the current month yields days 1 to yesterday and any
		// other month yields 27 entries; on the first of the month the set is empty.
		for (int i = 1; i < j; ++i) {
			List<KundenPair> leistungen = new ArrayList<>();
			// The seed combines employee, year, month and day, so repeated calls return the same
			// counts and times for the same day; only the ids from UUID.randomUUID() change
			// between calls.
			Random add = new Random(cin.hashCode() + year + month + i);
			leistungen.add(new KundenPair("Reife Leistung", add.nextInt(3) + 1));
			leistungen.add(new KundenPair("Höchstleistung", add.nextInt(3) + 1));
			leistungen.add(new KundenPair("Meisterleistung", add.nextInt(3) + 1));

			// The first argument runs from j-1 down to 1; the next two are drawn from 7..10 and
			// 35..54.
			leistungsuebersicht.add(new ServiceOverview(new BackendId(UUID.randomUUID().toString()), TrainingCommunicator.devDataHelper.erzeugeDatum(j - i,
					add.nextInt(4) + 7, add.nextInt(20) + 35,
					0, month - 1, year), "Maria Butterblume", leistungen));
		}

		return new ParseLeistungssuebersichtResult(leistungsuebersicht, null, null);
	}

	@Override
	public Set<ParseTerminResult> holeTermine(BackendId mitarbeiterId) {
		// No appointments are ever returned.
		return new HashSet<>();
	}

	@Override
	public OutputStream holeDynamischeKachelPDF(Map<String, String> paramsMap) throws HttpException {

		int res = 0;
		// Only dkaid 1 to 3 map to a document; these are the numbers used by the tiles in
		// holeDynamischeKacheln. A missing or non-numeric dkaid makes parseInt throw.
		switch (Integer.parseInt(paramsMap.get("dkaid"))) {
			case 1:
				res = R.raw.messe_pflegevertrag_dummy;
				break;
			case 2:
				res = R.raw.messe_tagesstruktur_dummy;
				break;
			case 3:
				res = R.raw.messe_ueberleitung_dummy;
				break;
		}
		InputStream inputStream = NorlaniaApp.getInstance().getApplicationContext().getResources().openRawResource(res);
		OutputStream out = new ByteArrayOutputStream();

		try {
			IOUtils.copyStream(inputStream, out);
			inputStream.close();
		} catch (IOException e) {
			// Read errors surface as HttpException, the same type the method declares for transfer
			// failures.
			throw new HttpException(e.getMessage());
		}

		// The whole document is held in memory in a ByteArrayOutputStream.
		return out;
	}

	@Override
	public List<DynamischeKachel> holeDynamischeKacheln() {
		List<DynamischeKachel> d = new ArrayList<>();
		d.add(new DynamischeKachel(TaetigkeitsTyp.VERSORGUNG, 1, false, "Pflegevertrag", Integer.toString(R.drawable.bildseite_kachel_pflegevertrag), 1, new String[0]));
		d.add(new DynamischeKachel(TaetigkeitsTyp.VERSORGUNG, 2, false, "Tagesstruktur", Integer.toString(R.drawable.bildseite_kachel_tagesstruktur), 2, new String[0]));
		d.add(new DynamischeKachel(TaetigkeitsTyp.VERSORGUNG, 3, false, "Überleitungsbogen", Integer.toString(R.drawable.bildseite_kachel_ueberleitung), 3, new String[0]));
		return d;
	}

	@Override
	public KatalogeintragContainer holeFahrzeuge() {
		Fahrzeug[] f = null;
		// With French as the app language the vehicle catalogue is empty.
		if ("fr".equals(Config.getStringWithDefault(AppSettings.language))) {
			f = new Fahrzeug[0];
		} else {
			f = new Fahrzeug[]{
					new Fahrzeug("1", "FR-UU 234, Fiat Punto", 1, "Tankkarte im Handschuhfach"),
					new Fahrzeug("2", "FR-PP 123, Mercedes A120", 2), new Fahrzeug("3", "FR-RR 456, Audi A6", 3),
					new Fahrzeug("4", "FR-KK 234, VW Passat", 4), new Fahrzeug("5", "FR-MM 987, Mazda", 5),
					new Fahrzeug("6", "FR-SS 555, Smart", 6)
			};
		}
		return new KatalogeintragContainer(f, new Nachrichtenempfaenger[0]);
	}

	@Override
	public ImageFromUrl holeImageFromUrl(String id, boolean isAvatar) {
		// id is a drawable resource id as text, as produced by Integer.toString(R.drawable...) in
		// this class; the resource must be a bitmap drawable for the cast to hold.
		BitmapDrawable drawable = (BitmapDrawable)
				ResourcesCompat.getDrawable(NorlaniaApp.getInstance().getResources(), Integer.parseInt(id), null);
		Bitmap bt = drawable.getBitmap();
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		// PNG is lossless, so the quality value 100 has no effect.
		bt.compress(Bitmap.CompressFormat.PNG, 100, stream);
		return new ImageFromUrl(id, stream.toByteArray(), isAvatar);

	}
}
