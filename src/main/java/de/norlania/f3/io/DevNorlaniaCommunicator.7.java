package de.norlania.f3.io;

import de.norlania.state.app.NorlaniaApp;
import de.norlania.f3.models.ChatNachricht;
import de.norlania.f3.models.Dienst;
import de.norlania.f3.models.DienstauftragContainer;
import de.norlania.f3.models.Dienstauftrag2;
import de.norlania.f3.models.GeplanteTaetigkeit;
import de.norlania.f3.models.Kunde;
import de.norlania.f3.models.Kundeninfo;
import de.norlania.f3.models.Leistung;
import de.norlania.f3.models.Leistungen;
import de.norlania.f3.models.SubtypeEntry;
import de.norlania.f3.models.Taetigkeit;
import de.norlania.f3.models.TaetigkeitHelper;
import de.norlania.f3.models.TaetigkeitsTyp;
import de.norlania.f3.models.Vorschau;
import de.norlania.f3.models.VorschauTaetigkeit;
import de.norlania.f3.models.cupboard.Bereich;
import de.norlania.f3.models.cupboard.Bewilligung;
import de.norlania.f3.models.cupboard.FirebaseKey;
import de.norlania.f3.models.cupboard.Mitarbeiter;
import de.norlania.f3.models.ui.ChatRoom;

import framework.common.net.request.ServiceRequest;
import framework.common.parse.xml.StringCharReader;
import framework.common.parse.xml.XmlParser;
import net.dorraro.Clock;
import app.log.Logger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

public class DevNorlaniaCommunicator extends TrainingCommunicator {
	public static final Kunde eiche;
	public static final Kunde erle;
	private static final Kunde holunder;
	private static final Kunde kastanie;
	private static final Kunde kiefer;
	public static final Kunde linde;
	public static final Kunde pappel;
	private static final Kunde tanne;
	public static final Kunde ulme;
	private static final Mitarbeiter orchidee;
	public static final Mitarbeiter butterblume;
	private static final Mitarbeiter anemone;
	public static final Mitarbeiter chrysantheme;
	private static final Mitarbeiter mohn;
	private static final Mitarbeiter brombeere;
	
	private static final String BLITZERMELDUNG = "Hallo zusammen, habe am Marktplatz Ecke Schlossstraße einen Blitzer entdeckt. Paßt auf!!!";

	private static final String BLITZERMELDUNG_ANTWORT_1 = "Uff - danke für den Hinweis";

	private static final String BLITZERMELDUNG_ANTWORT_2 = "Der war da letzte Woche auch schon";

	// Gleichverteilte Zufallszahl im Bereich [0, n)
	private static long nextLong(Random rng, long n) {
		long bits, val;
		do {
			// Shifting left then unsigned right clears the sign bit, so bits is always in [0,
			// 2^63).
			bits = (rng.nextLong() << 1) >>> 1;
			val = bits % n;
		} while (bits - val + (n - 1) < 0L);
		return val;
	}
	
	/**
	 * Reads the whole response body into one string. The reader uses the platform default charset
	 * because none is given.
	 */
	private static String readUrl(String urlString) throws IOException {
	    BufferedReader reader = null;
	    try {
	        URL url = new URL(urlString);
	        // The reader is assigned only after the stream opens, so a malformed URL or a failed
	        // open leaves it null and the finally block skips close().
	        reader = new BufferedReader(new InputStreamReader(url.openStream()));
	        StringBuffer buffer = new StringBuffer();
	        int read;
	        char[] chars = new char[1024];
	        while ((read = reader.read(chars)) != -1)
	            buffer.append(chars, 0, read); 

	        return buffer.toString();
	    } finally {
	        // Closing the BufferedReader also closes the wrapped URL stream.
	        if (reader != null)
	            reader.close();
	    }
	}
	
	/**
	 * Builds the preview for the day tage days from now. tage == 0 gives only the late shift, tage
	 * > 1 gives the early and the late shift, and any other value (1 or negative) gives no shifts.
	 */
	public static Dienstauftrag2 vorschauFolgetagDaten(final String mitarbeiterCin, final int tage) {
    	final Calendar cal = Calendar.getInstance();
    	// Adds whole 24-hour steps in milliseconds, so tage = 2 adds 172800000 ms. The L literal
    	// keeps the product in long arithmetic.
    	final Date datum = new Date(Clock.getInstance().currentTimeMillis() + 86400000L * tage);
    	cal.setTime(datum);
    	final int datTag = cal.get(Calendar.DATE);
    	// Calendar.MONTH is zero-based, hence the + 1. The date string has no zero padding: 5
    	// March gives "5.3.".
    	final int datMon = cal.get(Calendar.MONTH) + 1;
    	final String datumStr = datTag + "." + datMon + ".";
    	
    	
    	Vorschau vs;
    	Dienst[] dienste;
    	if (tage == 0) {
    		dienste = new Dienst[1];
    	} else if (tage > 1) {
    		dienste = new Dienst[2];
    		dienste[0] = devDataHelper.erstelleDienst("1", "06:30", "09:25", franz() ? "tour inf. Fribourg M2" : "Tour Freiburg Früh", "5", 4, new VorschauTaetigkeit[] {
    			erzeugeVorschauTaetigkeit("06:30", franz() ? "bureau: préparation" : "Büro: Rüstzeit"),
    			erzeugeVorschauTaetigkeit("06:35", null, null, TaetigkeitHelper.bezeichnerKundeLang(ulme), "2", null, false),
    			erzeugeVorschauTaetigkeit("07:03", TaetigkeitHelper.bezeichnerKundeLang(holunder)),
    			erzeugeVorschauTaetigkeit("07:32", null, null, TaetigkeitHelper.bezeichnerKundeLang(pappel), "21", null, false),
    			erzeugeVorschauTaetigkeit("08:18", null, null, TaetigkeitHelper.bezeichnerKundeLang(erle), "4", null, false),
    			erzeugeVorschauTaetigkeit("08:47", null, null, TaetigkeitHelper.bezeichnerKundeLang(tanne), "7", null, false),
    		});
    	} else {
    		dienste = new Dienst[0];
    	}
    	// The late shift always fills the last slot. With tage == 0 it is the only entry, and with
    	// tage > 1 it follows the early shift at index 0.
    	if (dienste.length > 0) {
			dienste[dienste.length - 1] = erstelleDienstMitSchluesselUndFahrzeug("2", "16:15", "18:55", franz() ? "tour inf. Fribourg S1" : "Tour Freiburg Spät", "Bitte vor Tanken PDL anrufen", "5", 3, "FR-LUB 42 (Porsche 911)", new VorschauTaetigkeit[] {
    			erzeugeVorschauTaetigkeit("16:15", "16:21", "6", TaetigkeitHelper.bezeichnerKundeLang(linde), "", null, true),
    			erzeugeVorschauTaetigkeitGeburtstagMorgen("16:27", "16:40", "13", TaetigkeitHelper.bezeichnerKundeLang(eiche), "101", "", null, false),
    			erzeugeVorschauTaetigkeit("16:44", "16:52", "8", TaetigkeitHelper.bezeichnerKundeLang(kastanie), "19", null, false),
    			erzeugeVorschauTaetigkeitGeburtstagHeute("17:01", "17:28", "27", TaetigkeitHelper.bezeichnerKundeLang(kiefer), "99", "11", null, true, "Viele Leistungen geplant.\nViel Stress am Geburtstag.\nAm Wochenende dann Party."),
    			erzeugeVorschauTaetigkeit("17:30", "18:17", "47", TaetigkeitHelper.bezeichnerKundeLang(ulme), "2", null, false),
    			erzeugeVorschauTaetigkeit("18:25", franz() ? "tâche diverse: prendre l\'essence" : "Sonstige Zeit: Reifenwechsel"),
    		});
    	}
    	
		Mitarbeiter mitarbeiter;
		if (butterblume.getCin().equals(mitarbeiterCin)) {
			mitarbeiter = butterblume;
			vs = new Vorschau(datumStr, null, "Bitte nach Dienst Stammdaten aktualisieren!", dienste, new Bereich[] {});
		} else if (anemone.getCin().equals(mitarbeiterCin)) {
			mitarbeiter = anemone;
			vs = new Vorschau(datumStr, dienste);
		} else if (chrysantheme.getCin().equals(mitarbeiterCin)) {
			mitarbeiter = chrysantheme;
			// This employee gets an empty preview for today but the full shift list on later days.
			vs = new Vorschau(datumStr, tage == 0 ? new Dienst[] {} : dienste);
		} else if (mohn.getCin().equals(mitarbeiterCin)){
			mitarbeiter = mohn;
			vs = new Vorschau(datumStr, new Dienst[] {});
		} else if (brombeere.getCin().equals(mitarbeiterCin)){
			// diese Vorschau wird ebenfalls dem Mitarbeiter mohn zugeordnet
			mitarbeiter = mohn;
			vs = new Vorschau(datumStr, dienste);
		} else {
			// Any identifier that matches none of the known employees gets the generic container
			// instead of a personal preview.
			return vorschauContainer(2);
		}
		return vorschauContainer(mitarbeiter, vs);
    }

	/**
	 * Returns exactly eight planned activities in a fixed order, positions 1 to 8. The French and
	 * German branches use different service catalogues but the same times and customers.
	 */
	private GeplanteTaetigkeit[] taetigkeitenAnemone(final int woche) {
		if(franz()) {
			GeplanteTaetigkeit[] taetigkeiten = new GeplanteTaetigkeit[8];
			
			// Sequence numbers start at woche * 100. The first step adds 10 and the rest add 1, so
			// woche = 99 yields 9910 through 9917.
			int abfolge = woche * 100;
			Leistungen leistungen;
			Kunde kunde;

			leistungen = new Leistungen();
			leistungen.add(ae202());
			leistungen.add(ae209());
			leistungen.add(ae302());
			taetigkeiten[0] = new GeplanteTaetigkeit(erzeugeVersorgung(abfolge += 10, kunde = pappel, getKundeninfo(kunde), 1, leistungen, "17:45", "17:55", "10", "15", null, null, null));

			leistungen = new Leistungen();
			leistungen.add(ae202());
			leistungen.add(n21());
			leistungen.add(ae303());
			taetigkeiten[1] = new GeplanteTaetigkeit(erzeugeVersorgungMitMedis(abfolge += 1, kunde = erle, getKundeninfo(kunde), 2, leistungen, "17:57", "18:05", "8", "2", null, null, null));

			leistungen = new Leistungen();
			leistungen.add(ae316());
			leistungen.add(tg119());
			taetigkeiten[2] = new GeplanteTaetigkeit(erzeugeVersorgung(abfolge += 1, kunde = eiche, getKundeninfo(kunde), 3, leistungen, "18:07", "18:28", "21", "2", null, null, null));

			leistungen = new Leistungen();
			leistungen.add(ae202());
			leistungen.add(ae204());
			leistungen.add(ae211());
			leistungen.add(ae302());
			leistungen.add(ae316());
			// Built from so115's id and short label, with 2 as the extra constructor argument.
			leistungen.add(new Leistung(so115().id, so115().kurzbezeichner, 2));
			taetigkeiten[3] = new GeplanteTaetigkeit(erzeugeVersorgungFix(abfolge += 1, kunde = linde, getKundeninfo(kunde), 4, leistungen, "18:34", "18:45", "11", "6"));

			leistungen = new Leistungen();
			leistungen.add(ae203());
			leistungen.add(ae204());
			leistungen.add(ae208());
			leistungen.add(ae209());
			leistungen.add(ae218());
			leistungen.add(ae302());
			leistungen.add(ae306());
			leistungen.add(ae318());
			leistungen.add(n26());
			taetigkeiten[4] = new GeplanteTaetigkeit(erzeugeVersorgung(abfolge += 1, kunde = tanne, getKundeninfo(kunde), 5, leistungen, "18:54", "19:10", "16", "9", null, null, null));

			leistungen = new Leistungen();
			leistungen.add(ae201());
			leistungen.add(ae306());
			leistungen.add(ae317());
			taetigkeiten[5] = new GeplanteTaetigkeit(erzeugeVersorgung(abfolge += 1, kunde = kastanie, getKundeninfo(kunde), 6, leistungen, "19:12", "19:35", "23", "2", null, null, null));

			leistungen = new Leistungen();
			leistungen.add(ae215());
			leistungen.add(ae318());
			leistungen.add(n18());
			taetigkeiten[6] = new GeplanteTaetigkeit(erzeugeVersorgung(abfolge += 1, kunde = kiefer, getKundeninfo(kunde), 7, leistungen, "19:37", "19:57", "20", "2", null, null, null));

			String bezeichner = "1";
			taetigkeiten[7] = new GeplanteTaetigkeit(erzeugeAndereTaetigkeit(abfolge += 1, TaetigkeitsTyp.BUERO, 8, new SubtypeEntry(bezeichner, !franz() ? "Teamsitzung" : "réunion", -1).kurzbezeichner, "20:00", "20:50", "50", "3", "Musterstraße 1", "79102", "Freiburg"));

			return taetigkeiten;
		} else {
			GeplanteTaetigkeit[] taetigkeiten = new GeplanteTaetigkeit[8];

			int abfolge = woche * 100;
			Leistungen leistungen;
			Kunde kunde;

			leistungen = new Leistungen();
			leistungen.add(l1());
			leistungen.add(l11());
			taetigkeiten[0] = new GeplanteTaetigkeit(erzeugeVersorgung(abfolge += 10, kunde = pappel, getKundeninfo(kunde), 1, leistungen, "17:45", "17:55", "10", "15", null, null, null));

			leistungen = new Leistungen();
			leistungen.add(l24());
			leistungen.add(l33());
			leistungen.add(l31());
			taetigkeiten[1] = new GeplanteTaetigkeit(erzeugeVersorgungMitMedis(abfolge += 1, kunde = erle, getKundeninfo(kunde), 2, leistungen, "17:57", "18:05", "8", "2", null, null, null));

			leistungen = new Leistungen();
			leistungen.add(l1());
			leistungen.add(l7());
			taetigkeiten[2] = new GeplanteTaetigkeit(erzeugeVersorgung(abfolge += 1, kunde = eiche, getKundeninfo(kunde), 3, leistungen, "18:07", "18:28", "21", "2", null, null, null));

			leistungen = new Leistungen();
			leistungen.add(l34anz2());
			leistungen.add(l35anz4());
			taetigkeiten[3] = new GeplanteTaetigkeit(erzeugeVersorgungFix(abfolge += 1, kunde = linde, getKundeninfo(kunde), 4, leistungen, "Schmutzwäsche auf Balkon!", "18:34", "18:45", "9", "6", null, null, null));

			leistungen = new Leistungen();
			leistungen.add(l2());
			leistungen.add(l11());
			taetigkeiten[4] = new GeplanteTaetigkeit(erzeugeVersorgung(abfolge += 1, kunde = tanne, getKundeninfo(kunde), 5, leistungen, "18:54", "19:10", "16", "9", null, null, null));

			leistungen = new Leistungen();
			leistungen.add(l1());
			leistungen.add(l5());
			taetigkeiten[5] = new GeplanteTaetigkeit(erzeugeVersorgung(abfolge += 1, kunde = kastanie, getKundeninfo(kunde), 6, leistungen, "19:12", "19:35", "23", "2", null, null, null));

			leistungen = new Leistungen();
			leistungen.add(l1());
			taetigkeiten[6] = new GeplanteTaetigkeit(erzeugeVersorgung(abfolge += 1, kunde = kiefer, getKundeninfo(kunde), 7, leistungen, "19:37", "19:57", "20", "2", null, null, null));

			String bezeichner = "1";
			taetigkeiten[7] = new GeplanteTaetigkeit(erzeugeAndereTaetigkeit(abfolge += 1, TaetigkeitsTyp.BUERO, 8, new SubtypeEntry(bezeichner, !franz() ? "Teamsitzung" : "réunion", -1).kurzbezeichner, "20:00", "20:50", "50", "3", "Musterstraße 1", "79102", "Freiburg"));

			return taetigkeiten;
		}

	}

	private final Leistung tg119() {
		return new Leistung("fr-901", "TG119 médicament");
	}

	private final Leistung n18() {
		return new Leistung("fr-306", "N18 Injection sc");
	}

	private final Leistung n21() {
		return new Leistung("fr-308", "N21 Pansement petit");
	}

	private final Leistung n26() {
		return new Leistung("fr-313", "N26 Bandage compressif");
	}

	@Override
	public final HashMap<ChatRoom, List<ChatNachricht>> chatNachrichten() {
		final HashMap<ChatRoom, List<ChatNachricht>> result = new HashMap<ChatRoom, List<ChatNachricht>>();

		// Unseeded, so the third argument for the "Freiburg Süd" and "alle" rooms can differ on
		// every call.
		final Random rand = new Random();

		final List<ChatNachricht> chatSued = new ArrayList<ChatNachricht>();
		final List<ChatNachricht> alleNachrichten = new ArrayList<ChatNachricht>();
		// Every message of every room is created with the same key list from the app's data
		// manager.
		final List<FirebaseKey> firebaseKeys = NorlaniaApp.getInstance().getDataManager().getFirebaseKeyStore().getFirebaseKeys();

		// Alle Stadtteile
		alleNachrichten.add(createMessage(firebaseKeys, 9, 58, 0, anemone, "Freiburg Süd Mitte Tag", BLITZERMELDUNG));
		alleNachrichten.add(createMessage(firebaseKeys, 10, 1, 0, butterblume, "Freiburg Süd Früh", BLITZERMELDUNG_ANTWORT_1));
		alleNachrichten.add(createMessage(firebaseKeys, 10, 2, 0, mohn, "Freiburg Ost Tag", BLITZERMELDUNG_ANTWORT_2));

		// Stadtteil Süd
		{
			chatSued.add(createMessage(firebaseKeys, 11, 1, 0, orchidee, "Freiburg Süd Früh 2", "Hey, kann mir jemand helfen? Ich brauche 2. Person bei Frau Tanne. Der Lifter ist kaputt. So gegen 11:30 Uhr."));
			chatSued.add(createMessage(firebaseKeys, 11, 3, 0, anemone, "Freiburg Süd Mitte Tag", "Wo wohnt sie denn?"));
			chatSued.add(createMessage(firebaseKeys, 11, 3, 1, orchidee, "Freiburg Süd Früh 2", "Unterwiehre, Am Beispielplatz 3"));
			chatSued.add(createMessage(firebaseKeys, 11, 4, 0, butterblume, "Freiburg Süd Früh", "Ich könnte vorbei kommen. Sagst du 10 Min vorher Bescheid?"));
			chatSued.add(createMessage(firebaseKeys, 11, 4, 1, anemone, "Freiburg Süd Mitte Tag", "Ich kann auch, bin auch in der Unterwiehre."));
			chatSued.add(createMessage(firebaseKeys, 11, 5, 0, orchidee, "Freiburg Süd Früh 2", "Super, melde mich und ihr schaut, bei wem es gerade passt. Bis später"));
			chatSued.add(createMessage(firebaseKeys, 11, 35, 0, orchidee, "Freiburg Süd Früh 2", "Bescheid 😉"));
			chatSued.add(createMessage(firebaseKeys, 11, 36, 0, anemone, "Freiburg Süd Mitte Tag", "Bei mir ist gerade schlecht 🙁. Maria, kannst du?"));
			chatSued.add(createMessage(firebaseKeys, 11, 37, 0, butterblume, "Freiburg Süd Früh", "Passt super, bin gerade fertig. kann in 10 Minuten da sein."));
			chatSued.add(createMessage(firebaseKeys, 11, 38, 0, orchidee, "Freiburg Süd Früh 2", "Alles klar. Ich geh schon mal rein. Parken kannst du auf dem Hof. Bis gleich."));
		}
		// The result is a HashMap, so callers get the rooms in no defined order.
		result.put(erstelleRaum("raum_1", "Freiburg Süd", rand.nextInt(2)), chatSued);

		// Stadtteil West
		final List<ChatNachricht> chatWest = new ArrayList<ChatNachricht>();
		// This room is deliberately left without messages.
		result.put(erstelleRaum("raum_2", "Freiburg West", 0), chatWest);

		result.put(erstelleRaum("raum_3", "alle", rand.nextInt(4)), alleNachrichten);

		return result;
	}

	/**
	 * Returns a new empty map on every call, so no customer has any approvals.
	 */
	protected Map<Kunde, Set<Bewilligung>> bewilligungen() {
		return new HashMap<>();
	}

	private final Leistung so115() {
		return new Leistung("fr-602", "SO115 Surveillance/Garde ind.");
	}

	// Vorschau der Tätigkeiten aus fremden Diensten, die getauscht werden können
	private final VorschauTaetigkeit[] vorschauTaetigkeitenTauschbareDienste() {
		// The preview array always has the same length as the activities from
		// fremdeDiensteTaetigkeiten(3), one entry per index.
		final Taetigkeit[] taetigkeiten = fremdeDiensteTaetigkeiten(3);
		final VorschauTaetigkeit[] vorschauTaetigkeiten = new VorschauTaetigkeit[taetigkeiten.length];
		for (int i = 0; i < taetigkeiten.length; i++) {
			final Taetigkeit taetigkeit = taetigkeiten[i];
			final Kunde kunde = taetigkeit.einzelKunde();
			final Kundeninfo kundeninfo = taetigkeit.einzelKundeninfo();
			// A care visit without a single customer gets an empty label. Other activity types are
			// labelled by type and subtype.
			final String bezeichner = taetigkeit.istVersorgung()
					? (kunde != null ? TaetigkeitHelper.bezeichnerKundeLang(kunde) : "")
					: TaetigkeitHelper.bezeichnerTaetigkeitMitSubtyp(taetigkeit);
			// Without customer info, the key number and key hint become null and the three
			// birthday fields become empty strings. Start and end times are passed only when
			// zeigeEinsatzzeiten() is true and the value is non-empty.
			vorschauTaetigkeiten[i] = new VorschauTaetigkeit("" + taetigkeit.tid.planungsId(), bezeichner,
					kundeninfo != null ? kundeninfo.schluesselnummer : null,
					kundeninfo != null ? kundeninfo.schluesselhinweis : null,
					taetigkeit.medis, taetigkeit.fix, "",
					kundeninfo != null ? kundeninfo.geburtstagHeute : "",
					kundeninfo != null ? kundeninfo.geburtstagMorgen : "",
					kundeninfo != null ? kundeninfo.geburtstagGestern : "",
					zeigeEinsatzzeiten() && taetigkeit.beginn.length() > 0 ? taetigkeit.beginn : "",
					zeigeEinsatzzeiten() && taetigkeit.ende.length() > 0 ? taetigkeit.ende : "",
					"" + taetigkeit.dauer, null);
		}
		return vorschauTaetigkeiten;
	}

	@Override
	public DienstauftragContainer getDienstauftrag(final String kennung, final ServiceRequest.Mode modus, final String kommandos, final boolean option) {
		Logger.getInstance().log(3, "DevNorlaniaCommunicator.getDienstauftrag", "<<called>>");
		// The simulated transfer runs before any command handling, so every request pays the
		// delay.
		simuliereDatenübertragung();
		// kommandos must not be null, because length() is called on it. An empty string skips
		// parsing.
		if (kommandos.length() > 0) {
			try {
				// A command containing "tausche-dienst" returns the fixed week-99 activity set of
				// the swapped shift instead of the regular assignment.
				if (XmlParser.parse(new StringCharReader(kommandos)).contains("tausche-dienst")) {
					return erzeugeDaContainer(taetigkeitenAnemone(99));
				}
			} catch (IOException e) {
				// A parse failure is only logged, and the regular assignment below is returned.
				Logger.getInstance().logError(3, "DevNorlaniaCommunicator.getDienstauftrag",
						"Fehler beim Parsen der Kommandos: " + e.getMessage());
				e.printStackTrace();
			}
		}
		return getDienstauftragInternal(kennung);
	}

}
