/*
 * Refreshes master data from the server through NorlaniaIo and stores it locally: customers
 * grouped by letter, the phone book, the shop apps with their images, the dynamic tiles and the
 * full set of catalogs. Most methods fetch and persist in one call and return what they fetched.
 * Customers are the exception: loadCustomersByLetter and saveCustomersByLetter are separate, so
 * the caller holds the map between the two calls. loadCatalogs collects every list into one
 * Kataloge object and writes it only at the end.
 */
package de.norlania.f3.io;

import app.log.Logger;
import app.helpers.CupboardOpener;
import app.core.AppSettings;
import app.http.HttpException;
import app.util.Assertions;
import de.norlania.core.app.Config;
import de.norlania.state.app.NorlaniaApp;
import de.norlania.f3.models.CandyShopAppsResult;
import de.norlania.f3.models.Katalog;
import de.norlania.f3.models.Kataloge;
import de.norlania.f3.models.Katalogeintrag;
import de.norlania.f3.models.KatalogAntwort;
import de.norlania.f3.models.Kunde;
import de.norlania.f3.models.KundenUebersicht;
import de.norlania.f3.models.Kundeninfo;
import de.norlania.f3.models.MehrfachKatalogAntwort;
import de.norlania.f3.models.PhoneContact;
import de.norlania.f3.models.TaetigkeitsTyp;
import de.norlania.f3.models.cupboard.CandyShopApp;
import de.norlania.f3.models.cupboard.DynamischeKachel;
import de.norlania.f3.models.cupboard.Vitalwert;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import androidx.core.util.Pair;
import java.util.List;

final class MasterDataRefresher {

	private final NorlaniaIo io;

	/**
	 * A null io fails this assertion at once, because every method here delegates to it.
	 */
	MasterDataRefresher(NorlaniaIo io) {
		Assertions.assertNotNull(io, "StammdatenAktualisierenManager: io==null");
		this.io = io;
	}

	/**
	 * Fetches the overview first and then requests only the letters it marks as set. For example,
	 * if only 'a' and 'm' are set, the method makes two customer fetches and the map gets two
	 * keys. Unset letters get no key at all, not an empty array.
	 */
	HashMap<Character, Pair<Kunde, Kundeninfo>[]> loadCustomersByLetter() throws HttpException {
		Logger.getLogger().trace(7, "StammdatenAktualisierenManager.ladePflegekunden", "<<called>>");
		KundenUebersicht kuerzelueb = io.fetchKundenUebersicht();
		HashMap<Character, Pair<Kunde, Kundeninfo>[]> result = new HashMap<>();
		// Only the lowercase letters a to z are checked; the char loop ends after 'z'.
		for (char buchstabe = 'a'; buchstabe <= 'z'; buchstabe++) {
			if (kuerzelueb.istGesetzt(buchstabe)) {
				Pair<Kunde, Kundeninfo>[] pairs = io.fetchKunden(buchstabe);
				result.put(buchstabe, pairs);
			}
		}
		return result;
	}

	/**
	 * Walks a to z and saves only the letters that have a non-null array, so missing letters and
	 * any keys outside a to z are skipped.
	 */
	void saveCustomersByLetter(final Map<Character, Pair<Kunde, Kundeninfo>[]> pflegekunden) {
		for (char buchstabe = 'a'; buchstabe <= 'z'; buchstabe++) {
			Pair<Kunde, Kundeninfo>[] pairs = pflegekunden.get(buchstabe);
			if (pairs != null) {
				io.saveKundenPairs(buchstabe, pairs);
			}
		}
	}

	/**
	 * Fetches the general contact list, saves it, and returns the same array to the caller.
	 */
	public PhoneContact[] loadTelephoneBook() {
		Logger.getLogger().trace(7, "StammdatenAktualisierenManager.ladeSpeichereTelefonbuch", "Aktualisiere Telefonbuch.");
		PhoneContact[] contacts = io.fetchAllgemeineTkListe();
		io.saveTelefonkontakte(contacts);
		return contacts;
	}

	/**
	 * Fetches the shop result before clearDatabase runs, then writes the result and caches its
	 * images, so the images are saved after the database was cleared.
	 */
	final CandyShopAppsResult loadCandyShop() {
		Logger.getLogger().trace(4, "StammdatenAktualisierenManager.ladeSchreibeCandyShop", "<<called>>");
		CandyShopAppsResult result = io.getCandyShop();
		io.clearDatabase();
		io.writeCandyShop(result);
		cacheAppImages(result);
		return result;
	}

	/**
	 * Opens the main cupboard database once. For each app it saves the icon, then every key
	 * visual, then every tutorial image, each loaded with the flag true.
	 */
	private void cacheAppImages(final CandyShopAppsResult result) {
		final CupboardDao db = CupboardOpener.open(NorlaniaCupboard.Database.NORLANIA3_MAIN);
		for (CandyShopApp app : result.candyShopApps) {
			db.saveImageFromUrl(io.loadImageFromUrl(app.iconUrl().bildUri, true));
			for (CandyShopApp.ImgVidRessource keyVisual : app.keyVisuals()) {
				db.saveImageFromUrl(io.loadImageFromUrl(keyVisual.bildUri, true));
			}
			for (CandyShopApp.ImgVidRessource tutorial : app.tutorials()) {
				db.saveImageFromUrl(io.loadImageFromUrl(tutorial.bildUri, true));
			}
		}
	}

	/**
	 * Writes the tile list first, then caches icons. Tiles with a null icon URL are skipped. Icons
	 * load with the flag false and go into io's database rather than the cupboard opened for shop
	 * images.
	 */
	final List<DynamischeKachel> loadDynamicTiles() {
		Logger.getLogger().trace(4, "StammdatenAktualisierenManager.ladeSchreibeDynamischeKacheln", "<<called>>");
		final List<DynamischeKachel> tiles = io.getDynamischeKacheln();
		io.setDynamischeKacheln(tiles);
		for (DynamischeKachel tile : tiles) {
			final String url = tile.getIconUrl();
			if (url != null) {
				io.getDatabase().saveImageFromUrl(io.loadImageFromUrl(url, false));
			}
		}
		return tiles;
	}

	/**
	 * Returns early with the failing answer if the "lk" overview or the later "ak" overview is not
	 * authorized. Otherwise it writes everything and returns the "lk" answer.
	 */
	public MehrfachKatalogAntwort loadCatalogs() throws HttpException {
		Logger.getLogger().trace(7, "StammdatenAktualisierenManager.ladeSpeichereKataloge",
				"Aktualisiere Leistungskataloge-RecordStores.");
		Kataloge allesKataloge = new Kataloge();
		String sourceLk = "lk";
		MehrfachKatalogAntwort antwortLk = io.fetchMehrfachkatalogUebersicht(sourceLk);
		// This check comes before clearLocalData, so an unauthorized first answer leaves local
		// data untouched.
		if (!antwortLk.istAutorisiert())
			return antwortLk;
		io.clearLocalData(false);
		KatalogAntwort leistungskataloge = convertCatalogs(antwortLk, sourceLk);
		allesKataloge.setzeLeistungskataloge(leistungskataloge);
		int anzahlLk = leistungskataloge.katalogs.size();
		Logger.getLogger().fatal(7, "StammdatenAktualisierenManager.ladeSpeichereKataloge", "Anzahl LK: " + anzahlLk);
		// Becomes true as soon as one catalog reports self-payer, and the loop stops at that hit.
		// The config is set and its sources are refreshed in either case.
		boolean selfPayer = false;
		for (Katalog katalog : leistungskataloge.katalogs) {
			if (katalog.istSelbstzahler()) {
				Logger.getLogger().debug(4, "StammdatenAktualisierenManager.ladeSpeichereKataloge",
						"Selbstzahlerkatalog: " + katalog);
				selfPayer = true;
				break;
			}
		}
		NorlaniaApp.getInstance().getConfig().setSelfPayer(selfPayer);
		Config.refreshSources();

		Logger.getLogger().trace(7, "StammdatenAktualisierenManager.ladeSpeichereKataloge", "Aktualisiere Kataloge-RecordStores.");

		// Each block below fetches one category/subtype pair, logs the entry count and hands the
		// array to its setter. The variable is reassigned each time, so every setter gets its own
		// freshly fetched array.
		Katalogeintrag[] katalogeintraege = io.fetchKatalogeintraege("subtyp", TaetigkeitsTyp.BUERO.toString());
		Logger.getLogger().fatal(7, "StammdatenAktualisierenManager.ladeSpeichereKataloge", "Anzahl Subtypen Büro: " + katalogeintraege.length);
		allesKataloge.setzeSubtypenBuero(katalogeintraege);

		katalogeintraege = io.fetchKatalogeintraege("subtyp", TaetigkeitsTyp.SONSTIGE_ZEIT.toString());
		Logger.getLogger().fatal(7, "StammdatenAktualisierenManager.ladeSpeichereKataloge",
				"Anzahl Subtypen Sonstige Zeit: " + katalogeintraege.length);
		allesKataloge.setzeSubtypenSonstigeZeit(katalogeintraege);

		katalogeintraege = io.fetchKatalogeintraege("textbaustein", "Zusaetzlich");
		Logger.getLogger().fatal(7, "StammdatenAktualisierenManager.ladeSpeichereKataloge",
				"Anzahl TB Zusätzlich: " + katalogeintraege.length);
		allesKataloge.setzeTextbausteineMehrAlsGeplant(katalogeintraege);

		katalogeintraege = io.fetchKatalogeintraege("textbaustein", "Messenger");
		Logger.getLogger().fatal(7, "StammdatenAktualisierenManager.ladeSpeichereKataloge",
				"Anzahl TB Messenger: " + katalogeintraege.length);
		allesKataloge.setzeTextbausteineMessenger(katalogeintraege);

		katalogeintraege = io.fetchKatalogeintraege("textbaustein", "Weniger");
		Logger.getLogger().fatal(7, "StammdatenAktualisierenManager.ladeSpeichereKataloge",
				"Anzahl TB Weniger: " + katalogeintraege.length);
		allesKataloge.setzeTextbausteineWenigerAlsGeplant(katalogeintraege);

		katalogeintraege = io.fetchKatalogeintraege("textbaustein", "MeldungKunde");
		Logger.getLogger().fatal(7, "StammdatenAktualisierenManager.ladeSpeichereKataloge", "Anzahl TB Kunde: " + katalogeintraege.length);
		allesKataloge.setzeTextbausteineMeldungKunde(katalogeintraege);

		katalogeintraege = io.fetchKatalogeintraege("textbaustein", "MeldungAllgemein");
		Logger.getLogger().fatal(7, "StammdatenAktualisierenManager.ladeSpeichereKataloge",
				"Anzahl TB Allgemein: " + katalogeintraege.length);
		allesKataloge.setzeTextbausteineMeldungAllgemein(katalogeintraege);

		katalogeintraege = io.fetchKatalogeintraege("textbaustein", "Pflegebericht");
		Logger.getLogger().fatal(7, "StammdatenAktualisierenManager.ladeSpeichereKataloge",
				"Anzahl TB Pflegebericht: " + katalogeintraege.length);
		allesKataloge.setzeTextbausteinePflegebericht(katalogeintraege);

		katalogeintraege = io.fetchKatalogeintraege("textbaustein", "uebergabe");
		Logger.getLogger().fatal(7, "StammdatenAktualisierenManager.ladeSpeichereKataloge",
				"Anzahl TB Uebergabebuch: " + katalogeintraege.length);
		allesKataloge.setzeTextbausteineUebergabebuch(katalogeintraege);

		katalogeintraege = io.fetchKatalogeintraege("textbaustein", "planungsaenderung");
		Logger.getLogger().fatal(7, "StammdatenAktualisierenManager.ladeSpeichereKataloge",
				"Anzahl TB Planungsänderung: " + katalogeintraege.length);
		allesKataloge.setzeTextbausteinePlanungsänderung(katalogeintraege);

		katalogeintraege = io.fetchKatalogeintraege("socis", "ort");
		Logger.getLogger().fatal(7, "StammdatenAktualisierenManager.ladeSpeichereKataloge",
				"Anzahl Orte: " + katalogeintraege.length);
		allesKataloge.setzeSocisOrte(katalogeintraege);

		// Vital values and vehicles have dedicated fetch methods instead of the category/subtype
		// call.
		Vitalwert[] vitalwerte = io.fetchVitalwerte();
		Logger.getLogger().fatal(7, "StammdatenAktualisierenManager.ladeSpeichereKataloge",
				"Anzahl Vitalwerte: " + vitalwerte.length);
		allesKataloge.setzeVitalwerte(vitalwerte);

		katalogeintraege = io.fetchFahrzeuge();
		Logger.getLogger().fatal(7, "StammdatenAktualisierenManager.ladeSpeichereKataloge",
				"Anzahl Fahrzeuge: " + katalogeintraege.length);
		allesKataloge.setzeFahrzeuge(katalogeintraege);

		katalogeintraege = io.fetchKatalogeintraege("fahrtenbuch", "fahrttypen");
		Logger.getLogger().fatal(7, "StammdatenAktualisierenManager.ladeSpeichereKataloge",
				"Anzahl Fahrt-Typen: " + katalogeintraege.length);
		allesKataloge.setzeFahrtTypen(katalogeintraege);

		String sourceAk = "ak";
		MehrfachKatalogAntwort antwortAk = io.fetchMehrfachkatalogUebersicht(sourceAk);
		// At this point local data has already been cleared and many lists fetched. Returning here
		// skips writeKataloge, so none of the gathered lists are stored.
		if (!antwortAk.istAutorisiert())
			return antwortAk;
		KatalogAntwort artikelkataloge = convertCatalogs(antwortAk, sourceAk);
		// The error field of the "ak" answer becomes the article-master-updated setting when it is
		// non-null, and config sources are refreshed afterwards.
		String slfArtikel = artikelkataloge.fehler;
		if (slfArtikel != null) {
			Config.setValue(AppSettings.articleMasterUpdated, slfArtikel);
			Config.refreshSources();
		}
		allesKataloge.setzeArtikelkataloge(artikelkataloge);

		katalogeintraege = io.fetchKatalogeintraege("wawi", "lieferorte");
		Logger.getLogger().fatal(7, "StammdatenAktualisierenManager.ladeSpeichereKataloge",
				"Anzahl Lieferorte: " + katalogeintraege.length);
		allesKataloge.setzeLieferorte(katalogeintraege);

		katalogeintraege = io.fetchKatalogeintraege("pflegeberichte", "kategorien");
		Logger.getLogger().fatal(7, "StammdatenAktualisierenManager.ladeSpeichereKataloge",
				"Anzahl Kategorien Pflegebericht: " + katalogeintraege.length);
		allesKataloge.setzePflegeberichtKategorien(katalogeintraege);

		katalogeintraege = io.fetchKatalogeintraege("uebergabe", "kategorien");
		Logger.getLogger().fatal(7, "StammdatenAktualisierenManager.ladeSpeichereKataloge",
				"Anzahl Kategorien Übergabebuch: " + katalogeintraege.length);
		allesKataloge.setzeUebergabebuchKategorien(katalogeintraege);
		
		katalogeintraege = io.fetchKatalogeintraege("wundfoto", "arten");
		Logger.getLogger().fatal(7, "StammdatenAktualisierenManager.ladeSpeichereKataloge",
				"Anzahl Wundarten: " + katalogeintraege.length);
		allesKataloge.setzeWundarten(katalogeintraege);

		katalogeintraege = io.fetchKatalogeintraege("ereignis", "arten");
		Logger.getLogger().fatal(7, "StammdatenAktualisierenManager.ladeSpeichereKataloge",
				"Anzahl Ereignistypen: " + katalogeintraege.length);
		allesKataloge.setzeEreignistypen(katalogeintraege);

		katalogeintraege = io.fetchKatalogeintraege("ereignis", "kategorien");
		Logger.getLogger().fatal(7, "StammdatenAktualisierenManager.ladeSpeichereKataloge",
				"Anzahl Risikokategorien: " + katalogeintraege.length);
		allesKataloge.setzeRisikokategorien(katalogeintraege);

		katalogeintraege = io.fetchKatalogeintraege("ereignis", "anfallsarten");
		Logger.getLogger().fatal(7, "StammdatenAktualisierenManager.ladeSpeichereKataloge",
				"Anzahl Anfallsarten: " + katalogeintraege.length);
		allesKataloge.setzeAnfallsarten(katalogeintraege);

		katalogeintraege = io.fetchKatalogeintraege("massnahmen", "tageszeiten");
		Logger.getLogger().fatal(7, "StammdatenAktualisierenManager.ladeSpeichereKataloge",
				"Anzahl Tageszeiten für Maßnahmen: " + katalogeintraege.length);
		allesKataloge.setzeMassnahmenKategorien(katalogeintraege);

		// The single write of everything gathered; an exception from any earlier fetch propagates
		// and skips it.
		io.writeKataloge(allesKataloge);

		// The "ak" answer is used only for its authorization check and its error field; callers
		// always receive the "lk" answer here.
		return antwortLk;
	}

	/**
	 * Fetches the catalogs listed in the overview one at a time. Each call passes the source
	 * string plus the entry's kurzbezeichner, id, rechtskreis, abrechnungsart and pos. The
	 * overview's error field is carried over, and an empty overview yields an empty list.
	 */
	private KatalogAntwort convertCatalogs(MehrfachKatalogAntwort antworten, String slfArt) throws HttpException {
		KatalogAntwort uebersicht = antworten.getMehrfachkatalog();
		ArrayList<Katalog> katalogs = new ArrayList<>();
		for (Katalogeintrag eintrag : uebersicht.katalogs) {
			String kurz = eintrag.kurzbezeichner;
			String id = eintrag.id;
			String op = eintrag.rechtskreis;
			int pos = eintrag.pos;
			String abr = eintrag.abrechnungsart;
			Katalog katalog = io.fetchEinzelkatalog(slfArt, kurz, id, op, abr, pos);
			katalogs.add(katalog);
		}
		return new KatalogAntwort(katalogs, uebersicht.fehler);
	}
}
