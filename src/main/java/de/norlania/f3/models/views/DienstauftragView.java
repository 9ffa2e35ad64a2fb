package de.norlania.f3.models.views;

import de.norlania.f3.models.BackendId;
import de.norlania.f3.models.Dienstauftrag;
import de.norlania.f3.models.GeplanteTaetigkeit;
import de.norlania.f3.models.Kunde;
import de.norlania.f3.models.Taetigkeit;
import de.norlania.f3.models.TaetigkeitsTyp;
import de.norlania.f3.models.cupboard.TaetigkeitsId;
import de.norlania.f3.models.cupboard.Unterbrechung;
import de.norlania.f3.models.Zustand;

import app.core.SessionService;
import app.log.Logger;
import app.util.Assertions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.Set;
import java.util.Vector;

/**
 * Eine Klasse mit der man einfach aus dem Dienstauftrag Informationen lesen
 * kann.
 */
public class DienstauftragView implements StateChecker {
	protected final SessionService model;

	/**
	 * The session is read again on every call, so each query sees the current order and settings
	 * rather than a snapshot.
	 */
	public DienstauftragView(SessionService model) {
		this.model = model;
	}
	
	/**
	 * May hold the same customer more than once, e.g. when it has a Versorgung and also appears in
	 * an interruption. collectUniqueKunden removes such repeats.
	 */
	private List<Kunde> collectKunden() {
		List<Kunde> kunden = new ArrayList<Kunde>();
		final GeplanteTaetigkeit[] taetigkeiten = model.getOrder().taetigkeiten();

		// Sowohl die Kunden aus Versorgungen als auch die von unterbrochenen
		// Tätigkeiten erkennen wir an.
		for (Taetigkeit taetigkeit : taetigkeiten) {
			// Unknown customers are never collected, neither from Versorgungen nor from
			// interruptions.
			if (taetigkeit.istVersorgung() && taetigkeit.einzelKunde() != null) {
				if (!taetigkeit.einzelKunde().istUnbekannterKunde())
					kunden.add(taetigkeit.einzelKunde());
			}
			if (taetigkeit.istUnterbrochen()) {
				// Tätigkeiten, die unterbrochen wurden.
				for (Unterbrechung unterbrechung : model.getMessageFactory().listUnterbrechungen(taetigkeit.tid)) {
					BackendId kundenBackendId = unterbrechung.kid();
					// An interruption whose customer id is not found in the session adds nothing.
					Kunde kunde = model.findCustomer(kundenBackendId);
					if(kunde != null && !kunde.istUnbekannterKunde()) kunden.add(kunde);
				}
			}
		}
		return kunden;
	}

	@Override
	public boolean isChecked() {
		final GeplanteTaetigkeit[] taetigkeiten = model.getOrder().taetigkeiten();
		for (final Taetigkeit taetigkeit : taetigkeiten) {
			if (taetigkeit.kunden().isEmpty())
				continue;
			if (taetigkeit.istVersorgung()
					&& Kunde.UNBEKANNTER_KUNDE.equals(taetigkeit.einzelKunde()))
				continue; // Versorgungen ohne bekannten Kunden ignorieren
			return true;
		}
		return false;
	}

	/**
	 * Liefert die aktuelle Tätigkeit.
	 */
	public GeplanteTaetigkeit getAktuelleTaetigkeit() {
		final TaetigkeitsId tid = model.getSettings().getTaetigkeitsId();
		final GeplanteTaetigkeit[] taetigkeiten = model.getOrder().taetigkeiten();
		for (int i = 0; i < taetigkeiten.length; i++) {
			if (taetigkeiten[i].tid.equals(tid))
				return taetigkeiten[i];
		}
		// calculateWegezeit relies on this exception type to fall back to the end of service.
		throw new NoSuchElementException("Aktuelle Tätigkeit (tid/plnr=" + tid + ") nicht gefunden.");
	}

	/**
	 * Liefert die Anzahl der erbrachten Tätigkeiten, die Versorgungen oder
	 * WG-Tätigkeiten sind.
	 */
	public final int countVersorgungUndWgErbrachte() {
		int count = 0;
		final Dienstauftrag order = model.getOrder();
		// Counts activities, not customers: two Versorgungen of one customer count twice.
		for (final GeplanteTaetigkeit tätigkeit : order.erbrachte()) {
			if (tätigkeit.istVersorgung() || tätigkeit.istWg())
				count++;
		}
		return count;
	}
	
	public int countDistinctKundenErbrachte() {
		// The set drops repeats, so three Versorgungen of one customer count as 1. Versorgungen
		// without a single customer are skipped.
		final HashSet<Kunde> kunden = new HashSet<Kunde>();
		
		final Dienstauftrag order = model.getOrder();
		for (final GeplanteTaetigkeit tätigkeit : order.erbrachte()) {
			if (tätigkeit.istVersorgung() && tätigkeit.einzelKunde() != null)
				kunden.add(tätigkeit.einzelKunde());
		}
		return kunden.size();
	}

	/**
	 * Liefert die Anzahl der erbrachten und offenen Tätigkeiten, die
	 * Versorgungen oder WG-Tätigkeiten sind.
	 */
	public final int countVersorgungUndWgErbrachteUndOffene() {
		int count = 0;
		final GeplanteTaetigkeit[] erbrachteUndOffene = model.getOrder()
				.erbrachteUndOffene();
		for (final GeplanteTaetigkeit tätigkeit : erbrachteUndOffene) {
			if (tätigkeit.istVersorgung() || tätigkeit.istWg())
				count++;
		}
		return count;
	}
	
	public int countDistinctKundenErbrachteUndOffene() {
		final HashSet<Kunde> kunden = new HashSet<Kunde>();
		
		final GeplanteTaetigkeit[] erbrachteUndOffene = model.getOrder()
				.erbrachteUndOffene();
		for (final GeplanteTaetigkeit tätigkeit : erbrachteUndOffene) {
			if (tätigkeit.istVersorgung() && tätigkeit.einzelKunde() != null)
				kunden.add(tätigkeit.einzelKunde());
		}
		return kunden.size();
	}

	/**
	 * Liefert alle besuchten Tätigkeiten außer der aktuellen Tätigkeit.
	 */
	public GeplanteTaetigkeit[] getBesuchteTaetigkeiten() {
		final GeplanteTaetigkeit[] all = model.getOrder().taetigkeiten();
		final TaetigkeitsId currentTaetigkeitId = model.getSettings().getTaetigkeitsId();
		final Vector<GeplanteTaetigkeit> result = new Vector<GeplanteTaetigkeit>();
		for (int i = 0; i < all.length; i++) {
			final GeplanteTaetigkeit taetigkeit = all[i];
			// The current activity is left out even when it is already visited. The order of the
			// order's list is kept.
			if ((taetigkeit.tid.equals(currentTaetigkeitId) == false)
					&& taetigkeit.istBesucht()) {
				result.addElement(taetigkeit);
			}
		}
		final GeplanteTaetigkeit[] besuchteTaetigkeiten = new GeplanteTaetigkeit[result
				.size()];
		result.copyInto(besuchteTaetigkeiten);
		return besuchteTaetigkeiten;
	}

	/**
	 * Berechnet die Wegezeit aus den Zeiten der erbrachten Taetigkeiten und der
	 * aktuellen Tätigkeit.
	 * 
	 * @param von
	 *            Default Dienstbeginn
	 * @param bis
	 *            Default Dienstende
	 */
	public int calculateWegezeit(final long von, final long bis) {
		final Dienstauftrag order = model.getOrder();

		// Erster Zeitstempel ist der Dienstbeginn, wenn er vor der ersten
		// Taetigkeitszeit liegt
		final ArrayList<Long> timeList = new ArrayList<Long>();
		// Sorting moves the service start behind activity times that lie earlier, so only the gap
		// before the first activity counts.
		timeList.add(Long.valueOf(von)); // wird durch Sortierung später ggf.
											// nach hinten verschoben

		// Erbrachte Taetigkeiten
		for (GeplanteTaetigkeit tätigkeit : order.erbrachte()) {
			timeList.add(Long.valueOf(tätigkeit.protokollBeginn));
			timeList.add(Long.valueOf(tätigkeit.protokollEnde));
		}

		// Aktuelle Taetigkeit (die noch laufen kann).
		if (model.getSettings().istAusserDienst() == false) {
			// While the service runs, the start of the current activity closes the last gap. Once
			// the service has ended, bis closes it.
			try {
				GeplanteTaetigkeit aktuelleTaetigkeit = getAktuelleTaetigkeit();
				timeList.add(Long.valueOf(aktuelleTaetigkeit.protokollBeginn));
			} catch (NoSuchElementException nsee) {
				final String mmsg = nsee.getMessage();
				final String msg = mmsg != null ? "Aktuelle Tätigkeit nicht gefunden " + mmsg
						: "Aktuelle Tätigkeit nicht gefunden";
				Logger.getLogger().warn(7,
						"NorlaniaDienstauftragView.calculateWegezeit", msg);
				// Without a current activity, bis closes the last gap, so the list still has an
				// even count.
				timeList.add(Long.valueOf(bis));
			}
		} else {
			timeList.add(Long.valueOf(bis));
		}

		// Service start, two stamps per done activity and one closing stamp give an even count,
		// which the pairing below needs.
		Assertions.assertTrue(timeList.size() % 2 == 0, "Even number of timestamps");
		Collections.sort(timeList);

		// Wegezeiten SUMMIEREN
		long wegezeit = 0;

		// Je zwei aufeinanderfolgende Zeitstempel bilden ein Intervall.
		for (int i = 0; i < timeList.size(); i += 2) {
			// Example: service start 08:00, done 08:10 to 08:40, current start 09:00. Sorted, this
			// gives (08:10 − 08:00) + (09:00 − 08:40) = 30 min.
			wegezeit += (timeList.get(i + 1) - timeList.get(i)); // Dauer
			// für intervall
			// addieren.
		}

		// [ms] -> [s] WEGEZEIT ZURÜCKGEBEN
		return (int) (wegezeit / 1000);
	}

	public final Set<Kunde> collectUniqueKunden() {
		// Keeps the first occurrence of each customer, as Kunde.equals decides, in collection
		// order.
		final Set<Kunde> ukunden = new LinkedHashSet<Kunde>();
		ukunden.addAll(collectKunden());
		return ukunden;
	}

	/** Jeder Kunde des Dienstauftrags hat eine Tätigkeit (Versorgung oder unterbrochene). */
	public boolean hasTaetigkeitenFuerAlleKunden() {
		return collectUniqueKunden().containsAll(model.getOrder().kunden());
	}

	// -- Hilfsfunktionen zur Vereinfachung der 'fluent queries' --

	public boolean hasTaetigkeiten() {
		return model.getOrder().taetigkeiten().length > 0;
	}

	/**
	 * Prüft, ob es noch eine andere offene Tätigkeit gibt.
	 * 
	 * @return <code>true</code>: Noch mindestens eine andere offene
	 *         Tätigkeit.
	 */
	public boolean hasOtherOffeneTaetigkeit() {
		final TaetigkeitsId aktuelle = model.getSettings().getTaetigkeitsId();
		final GeplanteTaetigkeit[] ts = model.getOrder().taetigkeiten();
		for (int i = 0; i < ts.length; i++) {
			if (ts[i].istOffen() && (ts[i].tid.equals(aktuelle) == false)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Prüft, ob es noch eine offene Tätigkeit außer der aktuellen gibt.
	 * 
	 * @return <code>true</code>: Mindestens eine offene Tätigkeit.
	 */
	public boolean hasOffeneTaetigkeit() {
		// Same rule as getNaechsteOffeneTaetigkeit: an open activity other than the current one.
		return getNaechsteOffeneTaetigkeit() != null;
	}

	/**
	 * Prüft, ob die übergebene {@link TaetigkeitsId} auf die letzte Tätigkeit
	 * zeigt.
	 * 
	 * Als letzte Tätigkeit gilt hierbei die letzte offene Tätigkeit aus der
	 * Liste der erbrachten und offenen Tätigkeiten.
	 * 
	 * @param id
	 *            Die zu prüfende Id einer Tätigkeit. Darf
	 *            <code>null</code> sein.
	 * @return <code>true</code>: Die übergebene Id zeigt auf die letzte
	 *         Tätigkeit.
	 */
	public boolean isLastTaetigkeit(final TaetigkeitsId id) {
		if (id == null)
			return false;

		// Only the last entry of the open subset of erbrachteUndOffene is compared. No open
		// activity gives false.
		GeplanteTaetigkeit[] ts = getOffeneErbrachteUndOffene();
		if (ts.length == 0) {
			return false;
		} else {
			if (ts[ts.length - 1].tid.equals(id))
				return true;

			return false;
		}
	}

	/**
	 * Prüft, ob die vorletzte der anderen offenen Tätigkeiten eine
	 * Bürotätigkeit ist.
	 */
	public boolean isPrecededByBuero() {
		final GeplanteTaetigkeit[] ts;
		ts = getOffeneAndereTaetigkeiten();
		// Needs at least two other open activities. It checks the second to last, not the last.
		if (ts.length > 1 && TaetigkeitsTyp.BUERO.equals(ts[ts.length - 2].ttyp)) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Liefert die letzte Tätigkeit.
	 * 
	 * Als letzte Tätigkeit gilt hierbei die letzte offene Tätigkeit aus der
	 * Liste der erbrachten und offenen Tätigkeiten.
	 * 
	 * @return Die letzte Tätigkeit oder <code>null</code>, wenn keine offene
	 *         Tätigkeit gefunden werden konnte.
	 */
	public GeplanteTaetigkeit getLetzteTaetigkeit() {
		final GeplanteTaetigkeit[] ts = getOffeneErbrachteUndOffene();
		if (ts.length == 0) {
			return null;
		} else {
			return ts[ts.length - 1];
		}
	}

	/**
	 * Liefert die erste offene Tätigkeit, die nicht die aktuelle Tätigkeit ist.
	 * Es wird eine {@link NoSuchElementException} geworfen, wenn es keine
	 * offene Tätigkeit gibt.
	 */
	public GeplanteTaetigkeit getOffeneTaetigkeit() {
		final TaetigkeitsId aktuelleTaetigkeitsId = model.getSettings().getTaetigkeitsId();
		final GeplanteTaetigkeit[] taetigkeiten = model.getOrder().taetigkeiten();
		for (int i = 0; i < taetigkeiten.length; i++) {
			final GeplanteTaetigkeit offeneTaetigkeit = taetigkeiten[i];
			if (offeneTaetigkeit.istOffen()
					&& !offeneTaetigkeit.tid.equals(aktuelleTaetigkeitsId)) {
				return offeneTaetigkeit;
			}
		}
		// getNaechsteOffeneTaetigkeit uses the same search but returns null instead.
		throw new NoSuchElementException("Keine offene geplante Tätigkeit gefunden.");
	}

	/**
	 * Liefert die erste offene Tätigkeit, die nicht die aktuelle Tätigkeit ist.
	 * Es wird <code>null</code> zurückgegeben, wenn es keine offene Tätigkeit
	 * gibt.
	 */
	public GeplanteTaetigkeit getNaechsteOffeneTaetigkeit() {
		final Zustand zustand = model.getSettings();
		final Dienstauftrag order = model.getOrder();
		final GeplanteTaetigkeit[] alleTaetigkeiten = order.taetigkeiten();
		for (int i = 0; i < alleTaetigkeiten.length; i++) {
			if (alleTaetigkeiten[i].istOffen()
					&& !alleTaetigkeiten[i].tid.equals(zustand.getTaetigkeitsId())) {
				return alleTaetigkeiten[i];
			}
		}
		return null;
	}

	/**
	 * Liefert alle offenen Tätigkeiten aus den erbrachten und offenen
	 * Tätigkeiten.
	 */
	public GeplanteTaetigkeit[] getOffeneErbrachteUndOffene() {
		final GeplanteTaetigkeit[] erbrachteUndOffene = model.getOrder()
				.erbrachteUndOffene();
		final Vector<GeplanteTaetigkeit> result = new Vector<GeplanteTaetigkeit>();
		for (int i = 0; i < erbrachteUndOffene.length; i++) {
			if (erbrachteUndOffene[i].istOffen()) {
				result.addElement(erbrachteUndOffene[i]);
			}
		}
		final GeplanteTaetigkeit[] offeneErbrachteUndOffene = new GeplanteTaetigkeit[result
				.size()];
		result.copyInto(offeneErbrachteUndOffene);
		return offeneErbrachteUndOffene;
	}

	/**
	 * Liefert eine Auflistung der noch offenen Taetigkeiten (exclusive der
	 * aktuellen Taetigkeit).
	 * 
	 * @return Array aller noch offenen Taetigkeiten (exclusive der aktuellen
	 *         Taetigkeit)
	 */
	public GeplanteTaetigkeit[] getOffeneAndereTaetigkeiten() {
		final GeplanteTaetigkeit[] alleTaetigkeiten = model.getOrder().taetigkeiten();
		final Vector<GeplanteTaetigkeit> result = new Vector<GeplanteTaetigkeit>();
		for (int i = 0; i < alleTaetigkeiten.length; i++) {
			if (alleTaetigkeiten[i].istOffen()
					&& !alleTaetigkeiten[i].tid.equals(model.getSettings().getTaetigkeitsId())) {
				result.addElement(alleTaetigkeiten[i]);
			}
		}
		final GeplanteTaetigkeit[] offeneAndereTaetigkeiten = new GeplanteTaetigkeit[result
				.size()];
		result.copyInto(offeneAndereTaetigkeiten);
		return offeneAndereTaetigkeiten;
	}

	public GeplanteTaetigkeit getTaetigkeitById(final TaetigkeitsId tätigkeitsId) {
		final GeplanteTaetigkeit[] alleTaetigkeiten = model.getOrder().taetigkeiten();
		for (int i = 0; i < alleTaetigkeiten.length; i++) {
			GeplanteTaetigkeit t = alleTaetigkeiten[i];
			// Calls equals on the argument, so a null id throws NullPointerException.
			if (tätigkeitsId.equals(t.tid)) {
				return t;
			}
		}
		throw new NoSuchElementException("Tätigkeit mit tid '" + tätigkeitsId + "' nicht gefunden!");
	}

	public GeplanteTaetigkeit[] getVersorgungsTaetigkeiten() {
		final GeplanteTaetigkeit[] alleTaetigkeiten = model.getOrder().taetigkeiten();
		final Vector<GeplanteTaetigkeit> result = new Vector<GeplanteTaetigkeit>();
		for (int i = 0; i < alleTaetigkeiten.length; i++) {
			if (alleTaetigkeiten[i].istVersorgung()) {
				result.addElement(alleTaetigkeiten[i]);
			}
		}
		final GeplanteTaetigkeit[] versorgungen = new GeplanteTaetigkeit[result.size()];
		result.copyInto(versorgungen);
		return versorgungen;
	}
}
