/*
 * Applies a booking to the persisted state: book dispatches on buchung.type, derives the next
 * Zustand from the current one through Zustand's factory methods, and writes the booking, the
 * state or both through the shared NorlaniaIo. One branch also gathers item lists, interruptions,
 * vital values and protocols from the CupboardDao, using the two private builders to turn list
 * entries into Bestellung objects. Every booking write passes the constructor's offset. Runtime
 * failures are logged with the booking text and rethrown to the caller.
 */
package app.core;

import de.norlania.f3.fragments.factisliste.TimedElement;
import de.norlania.f3.io.CupboardDao;
import de.norlania.f3.io.NorlaniaIo;
import de.norlania.f3.models.ArtikelBestellung2;
import de.norlania.f3.models.BackendId;
import de.norlania.f3.models.Bestellung;
import de.norlania.f3.models.Buchung;
import de.norlania.f3.models.Kunde;
import de.norlania.f3.models.Leistungen;
import de.norlania.f3.models.TaetigkeitsTyp;
import de.norlania.f3.models.Zustand;
import de.norlania.f3.models.cupboard.AbstractArtikelAbgabeOderBestellung;
import de.norlania.f3.models.cupboard.ArtikelAbgabe;
import de.norlania.f3.models.cupboard.ArtikelBestellung;
import de.norlania.f3.models.cupboard.ArtikelListeEintragAbgabe;
import de.norlania.f3.models.cupboard.ArtikelListeEintragBestellung;
import de.norlania.f3.models.cupboard.KundeMitInfo;
import de.norlania.f3.models.cupboard.TaetigkeitsId;
import de.norlania.f3.models.cupboard.TerminKundenBewilligung;
import de.norlania.f3.models.cupboard.Unterbrechung;
import de.norlania.f3.models.cupboard.Vitalwerterfassung;
import de.norlania.f3.models.views.LeistungenHelper;

import app.log.Logger;
import app.util.Assertions;
import app.util.DateHelper;
import app.util.ValueUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Der ZustandManager bucht Aktivitäten und aktualisiert den Zustand.
 */
public class StateManager
{
    private final NorlaniaIo storage;
    /**
     * Passed unchanged to every writeBuchung and writeBuchungZustand call; writeZustand calls do
     * not take it.
     */
    private final long offset;

	/** Erzeugt den ZustandManager */
    public StateManager(NorlaniaIo storage, long offset)
    {
        // Rejects a null storage up front, since book writes through it.
        Assertions.assertNotNull(storage, "ZustandManager: NorlaniaStorage darf nicht NULL sein");
        this.storage = storage;
        this.offset = offset;
    }


    /** Wandelt die Abgabe-Einträge in einer NorlaniaListe in eine Bestellung um. */
    private Bestellung buildAbgabeEntries(
            AbstractArtikelAbgabeOderBestellung bestellung,
            CupboardDao dao,
            TaetigkeitsId tid)
    {
        // One ArtikelBestellung2 per ArtikelAbgabe list entry, built from the entry's key and
        // count with both remaining arguments null; an empty list yields a zero-length array,
        // which book treats as nothing to send.
        List<ArtikelListeEintragAbgabe> eintraege = dao.listNorlaniaListeEintraege(tid, ArtikelListeEintragAbgabe.class);
        ArtikelBestellung2[] artikel = new ArtikelBestellung2[eintraege.size()];
        for (int i = 0; i < eintraege.size(); i++) {
            TimedElement element = eintraege.get(i).convertToNorlaniaListeElement();
            artikel[i] = ArtikelBestellung2.erzeuge(
                    element.key,
                    element.getCount(),
                    null, null);
        }

        // Customer and delivery place come from the found record; the trailing true marks a result
        // built from ArtikelListeEintragAbgabe entries, while buildBestellungEntries passes false.
        return new Bestellung(bestellung.kundenId(), artikel, bestellung.lieferortId(), true);
    }

    /** Wandelt die Bestellungs-Einträge in einer NorlaniaListe in eine Bestellung um. */
    private Bestellung buildBestellungEntries(
            AbstractArtikelAbgabeOderBestellung bestellung,
            CupboardDao dao,
            TaetigkeitsId tid)
    {
        // Same conversion as buildAbgabeEntries, but over ArtikelListeEintragBestellung entries.
        List<ArtikelListeEintragBestellung> eintraege = dao.listNorlaniaListeEintraege(tid, ArtikelListeEintragBestellung.class);
        ArtikelBestellung2[] artikel = new ArtikelBestellung2[eintraege.size()];
        for (int i = 0; i < eintraege.size(); i++) {
            TimedElement element = eintraege.get(i).convertToNorlaniaListeElement();
            artikel[i] = ArtikelBestellung2.erzeuge(
                    element.key,
                    element.getCount(),
                    null, null);
        }

        return new Bestellung(bestellung.kundenId(), artikel, bestellung.lieferortId(), false);
    }

    /**
     * Plain subtraction, negative when endTime precedes startTime; from 1000 to 61000 gives 60000
     * ms.
     */
    private long diffMillis(long startTime, long endTime) {
        return endTime - startTime;
    }

	/** Bucht die Aktivität und aktualisiert den Zustand */
	public void book(BackendId recordId, Buchung buchung, Zustand zustand) {
		final String logtag = "ZustandManager.buche";
		
		try {
			// The branches are exclusive; a type that matches none writes nothing and only reaches
			// the debug log.
			int type= buchung.type;
			
			// Writes only a new state without storing the booking itself, as type 4 does.
			if (type == 8) {
				Zustand neuerZustand = Zustand.dienstauftragGeholt(buchung.time,buchung.unplannedServiceAreaId);
				storage.writeZustand(neuerZustand);
			}

			else if (type == 0) {
				Zustand neuerZustand = Zustand.ersteWegezeit(buchung.time,zustand);
				storage.writeBuchungZustand(recordId, buchung, neuerZustand, offset);
			}
			
			// Start einer Tätigkeit
			else if (type == 1) {
				// A missing catalogue entry yields an empty id and name rather than null.
				String katalogid = buchung.katalogeintrag != null ? buchung.katalogeintrag.id : "";
				String katalogname = buchung.katalogeintrag != null ? buchung.katalogeintrag.kurzbezeichner : "";
				TaetigkeitsId tid = buchung.taetigkeitsId;
				
				Zustand neuerZustand;
				
				// Continues an earlier slot when continuedTimeSlot is anything but -1 or a
				// continued subtype id is set; nullToEmpty lets a null id count as unset.
				if (buchung.continuedTimeSlot != -1 || ValueUtils.nullToEmpty(buchung.continuedSubtypeId).length() > 0) {
					neuerZustand = Zustand.beginneAktiveTaetigkeit(buchung.time,buchung.taetigkeitsTyp,tid,buchung.kunden, katalogid, katalogname, zustand, buchung.continuedTimeSlot, buchung.continuedSubtypeId); 
				} else {
					neuerZustand = Zustand.beginneTaetigkeit(buchung.time,buchung.taetigkeitsTyp, tid,buchung.kunden, katalogid, katalogname, zustand); 
				}
				storage.writeBuchungZustand(recordId, buchung, neuerZustand, offset);
			}
			
			else if (type == 2)
			 {
				CupboardDao dao = storage.getDatabase();
				TaetigkeitsId tid = zustand.getTaetigkeitsId();
				Kunde[] kunden = zustand.getKunden();
				
				// Both pause totals start from the stored state and are extended below before they
				// go to Zustand.wegezeit.
				long pausengesamt = zustand.getGesamtPause();
				long pause = zustand.getGebuchtePause();
								
				// During a pause, the span since the last booking joins the overall pause: a last
				// booking at 1000 ms and a booking time of 61000 ms add 60000.
				if (zustand.istPause()) {
					long pause_start = zustand.getLetzteBuchung();
					long diff = diffMillis(pause_start, buchung.time);
					pausengesamt += diff;
				}
				
				if (zustand.istAktiv()) {	
					
					// Nur mit Bestätigung wird die Zeit seit dem Start hinzugerechnet
					if (buchung.confirmed) {
						long pause_start = zustand.getLetzteBuchung();
							
						long diff = diffMillis(pause_start, buchung.time);
						pause += diff;
					}
				}
				
				List<Vitalwerterfassung> vitalwerterfassungen = dao.listVitalwerterfassungen(tid);
				// The vital values are attached to the booking object before writeBuchungZustand
				// receives it further down.
				buchung.setVitalValues(vitalwerterfassungen.toArray(new Vitalwerterfassung[0]));
				
				// These dao calls flag records for transfer, some scoped to the booking's
				// formatted date, before any booking of this branch is written.
				dao.markWundenUebertragbar(DateHelper.formatDate(buchung.time));
				dao.markLoeschbareMediplanFotosUebertragbar();
				dao.markLoeschbareWundFotosUebertragbar();
				dao.markRisikenUebertragbar(DateHelper.formatDate(buchung.time));
				dao.markRisikoVerlaufUebertragbar();
				dao.markWundverlaufEintraegeUebertragbar();
				dao.closeNotizen(DateHelper.formatDate(buchung.time));
				dao.markEreignisVerlaufEintraegeUebertragbar();
				dao.markLeistungsnachweiseUebertragbar();


				// Null and UNBEKANNTER_KUNDE entries, or a missing tid, are skipped; for each
				// other customer the order record and the dispense record are each written as a
				// separate extra booking at their own zeitpunkt, but only when they hold at least
				// one article.
				for (Kunde k : kunden) {
					if (k != null && !Kunde.UNBEKANNTER_KUNDE.equals(k) && tid != null) {
						AbstractArtikelAbgabeOderBestellung abgabe;
						Bestellung bestellung = null;
						Buchung extra;
						
						abgabe = dao.findArtikelAbgabe(tid, k.getKid(), ArtikelBestellung.class);
						if (abgabe != null) {
							bestellung = buildBestellungEntries(abgabe, dao, tid);
							if (bestellung.artikel.length > 0) {
								extra = Buchung.createWithOrder(abgabe.zeitpunkt(), bestellung);
								storage.writeBuchung(recordId, extra, offset);
							}
						}					
						
						AbstractArtikelAbgabeOderBestellung abgabe2 = dao.findArtikelAbgabe(tid, k.getKid(), ArtikelAbgabe.class);
						if (abgabe2 != null) {
							bestellung = buildAbgabeEntries(abgabe2, dao, tid);
							if (bestellung.artikel.length > 0) {
								extra = Buchung.createWithOrder(abgabe2.zeitpunkt(), bestellung);
								storage.writeBuchung(recordId, extra, offset);
							}
						}
					}
				}


				
				// Each interruption of the activity becomes one CustomerTime, carrying its own
				// services, orders, vital values and expense protocol, looked up by the
				// interruption's activity id and customer.
				List<Unterbrechung> pausen = dao.listUnterbrechungen(tid);
				
				List<Buchung.CustomerTime> customerTime = new ArrayList<>();
				
				for (Unterbrechung unterbrechung : pausen) {				
					
					
					TaetigkeitsId unterbrechungsid = unterbrechung.tätigkeit().tid;
					BackendId kid = unterbrechung.kid();
					Leistungen leistungen = LeistungenHelper.fromEintraegeOrDefaultAlt(
							dao.listNorlaniaListeEintraegeAlt(unterbrechungsid),
							new Leistungen());					
				
					List<Vitalwerterfassung> vitalwerterfassung;			
					Bestellung bestellung2;
					Bestellung bestellung = null;
										
					
					vitalwerterfassung = dao.listVitalwerterfassungen(unterbrechungsid);
																
					AbstractArtikelAbgabeOderBestellung abgabe2 = dao.findArtikelAbgabe(unterbrechungsid, kid, ArtikelAbgabe.class);
					if (abgabe2 != null) {
						bestellung2 = buildAbgabeEntries(abgabe2, dao, unterbrechungsid);
					} else {
						bestellung2 = null;
					}
					
					AbstractArtikelAbgabeOderBestellung abgabe = dao.findArtikelAbgabe(unterbrechungsid, kid, ArtikelBestellung.class);				
					if (abgabe != null) {
						bestellung = buildBestellungEntries(abgabe, dao, unterbrechungsid);			
					}
					
					// True unless the booking's activity type is TaetigkeitsTyp.WG; the same value
					// goes into every CustomerTime of this booking.
					boolean nichtWegezeit = TaetigkeitsTyp.WG != buchung.taetigkeitsTyp;
					
					// kbid is the first measure goal of the first customer approval, or null when
					// either array is empty.
					TerminKundenBewilligung tkb = unterbrechung.tätigkeit().kundenBewilligungen.length > 0 
							? unterbrechung.tätigkeit().kundenBewilligungen[0]
							: null;
							
					BackendId kbid = null;
					
					if (tkb != null && tkb.getMassnahmenZiele().length > 0) {
						kbid = tkb.getMassnahmenZiele()[0].getKbid();
					}
					
					// An empty customer id means a newly captured customer: that customer is
					// resolved through findNeuErfassterKunde and, unlike with createForCustomer,
					// gets no duration.
					customerTime.add(
							kid.equals(BackendId.getEMPTY())
							? Buchung.CustomerTime.createForNewCustomer(
									dao.findNeuErfassterKunde(unterbrechungsid),
									unterbrechung.startTimeMsec(),
									leistungen.mitKommentaren(kid),
									bestellung2,
									bestellung,
									vitalwerterfassung,
									dao.findAuslagenProtokoll(unterbrechungsid, kid),
									nichtWegezeit, kbid )
							: Buchung.CustomerTime.createForCustomer(
									kid,
									unterbrechung.startTimeMsec(),
									unterbrechung.dauerInSekunden(),
									leistungen.mitKommentaren(kid),
									bestellung2,
									bestellung,
									vitalwerterfassung,
									dao.findAuslagenProtokoll(unterbrechungsid, kid),
									nichtWegezeit, kbid )
							);
					
					// Only interruptions with recorded services count toward the booked pause,
					// converted from seconds: 90 s adds 90000 ms.
					if (!leistungen.isEmpty()) {
						pause += TimeUnit.SECONDS.toMillis(unterbrechung.dauerInSekunden());
					}
										
					KundeMitInfo neuerKunde = dao.findKundeMitInfoById(kid);
					
					// Protocols are written for an interruption only when its customer id resolves
					// to a stored KundeMitInfo.
					if (neuerKunde != null) {
						storage.writeLeistungsprotokolle(unterbrechungsid, new Kunde[]{ neuerKunde.kunde() }, leistungen);
					}
														
				}
				
				// Set before the write below so the booking handed to storage carries the
				// collected customer times.
				buchung.setCustomerTimes(customerTime);				
				
				// The final writes run in this order: the state with the accumulated pauses, then
				// the protocols for the activity's customers, then finishTaetigkeit with the
				// booking's ref and time.
				Zustand neuerZustand = Zustand.wegezeit(buchung.time,zustand, pause, pausengesamt);
				storage.writeBuchungZustand(recordId, buchung, neuerZustand, offset);
				storage.writeLeistungsprotokolle(tid, kunden, buchung.getLeistungen());
				storage.finishTaetigkeit(tid, buchung.ref, buchung.time);
			}
			
			// Starte neue Tätigkeit
			else if (type == 4) {
				Zustand neuerZustand = Zustand.beginneTaetigkeit(buchung.time, buchung.taetigkeitsTyp, buchung.taetigkeitsId,buchung.kunden, "", "", zustand); 
				storage.writeZustand(neuerZustand);	
			}				
							
			else if (type == 5) {
				
				long pause = zustand.getGebuchtePause();						
				// Adds the whole span since the last booking to the booked pause, while the
				// overall pause stays as stored.
				pause += diffMillis(zustand.getLetzteBuchung(), buchung.time);
				
				Zustand neuerZustand = Zustand.wegezeit(buchung.time,zustand, pause, zustand.getGesamtPause());
				storage.writeBuchungZustand(recordId, buchung, neuerZustand, offset);
			}
						
			// Kilometerstand erfassen
			else if (type == 16) {
				Zustand neuerZustand = Zustand.setKilometerstand(buchung.kilometerstandEingabe, zustand);				
				storage.writeBuchungZustand(recordId, buchung, neuerZustand, offset);
			}
			
			else if (type == 17) {				
				// Handled exactly like type 16.
				Zustand neuerZustand = Zustand.setKilometerstand(buchung.kilometerstandEingabe, zustand);				
				storage.writeBuchungZustand(recordId, buchung, neuerZustand, offset);				
			}
			
			// Kein Fahrzeug
			else if (type == 18) {				
				Zustand neuerZustand = Zustand.ohneFahrzeug(zustand);				
				storage.writeBuchungZustand(recordId, buchung, neuerZustand, offset);				
			}			

			else if (type == 9) {
				// Types 9 and 3 store the booking without deriving a new state.
				storage.writeBuchung(recordId, buchung, offset);
			}
			
			else if (type == 3) {
				storage.writeBuchung(recordId, buchung, offset);
				// Clears the local state only after the booking has been written.
				storage.resetLocalState();
			}

			// On success, logs the anonymised form of the booking, not its toString.
			Logger.getLogger().debug(14, logtag, buchung.toAnonymousString());
		} catch (RuntimeException e) {
			// Fallback text kept when the booking's own toString also throws, so the warning is
			// still logged.
			String message = "ZustandManager.buche: <Aktivit\u00e4t.toString fehlgeschlagen!>";

			try {
				message = String.valueOf(buchung);
			} catch (RuntimeException e2) { }

			Logger.getLogger().warn(14, logtag, "Buchung " +	 message + " wegen " + e.getClass().getName() + " fehlgeschlagen: " + e.getMessage());							
			// Rethrows the original exception; storage writes already made in this call are not
			// undone here.
			throw e;
		}
	}
}
