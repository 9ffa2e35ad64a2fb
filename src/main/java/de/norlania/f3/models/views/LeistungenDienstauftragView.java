package de.norlania.f3.models.views;

import de.norlania.f3.models.GeplanteTaetigkeit;
import de.norlania.f3.models.Leistungen;
import de.norlania.f3.models.Taetigkeit;
import de.norlania.f3.models.cupboard.Leistungsprotokoll;

import app.core.SessionService;

public class LeistungenDienstauftragView extends DienstauftragView {
	public LeistungenDienstauftragView(final SessionService model) {
		super(model);
	}	
	
	private Leistungen mergeLeistungen(final Leistungen planung, final Leistungen erbracht) {
		// When nothing has been done yet, the planning object itself is returned, not a reduced
		// copy.
		return erbracht.size() > 0 ? LeistungenHelper.subtractLeistungen(planung, erbracht, false) : planung;
	}

	/**
	 * Liefert die Leistungen, die für eine bestimte Tätigkeit erbracht wurden.
	 */
	public Leistungen getLeistungenForTaetigkeit(final Taetigkeit taetigkeit,
			final boolean useOnlyPlanungsIndex) {
		final Leistungsprotokoll[] leistungen = model.getServiceLogs();
		// A null activity yields an empty result, not an exception.
		if (taetigkeit == null)
			return new Leistungen(); // null ignorieren

		final Leistungen simpleLeistungen = new Leistungen();
		Leistungsprotokoll leistungsprotokoll;

		for (int i = 0; i < leistungen.length; i++) {
			// Planned, non-interrupting activities may match by planungsId alone, so protocols of
			// all activities sharing that planning are merged. Otherwise the tid must match
			// exactly.
			if (useOnlyPlanungsIndex
					&& !taetigkeit.tid.istUngeplant() 
					&& !taetigkeit.tid.istUnterbrechung()) {
				// Vergleiche nun per plnrIndex.
				if (leistungen[i].tid().planungsId() != taetigkeit.tid.planungsId()) {
					continue;
				}

				leistungsprotokoll = leistungen[i];
			} else {
				// Vergleiche nur, wenn tid gleich ist.
				if (!leistungen[i].tid().equals(taetigkeit.tid))
					continue;

				leistungsprotokoll = leistungen[i];
			}
			simpleLeistungen.vereinigen(leistungsprotokoll.leistungen());
		}
		return simpleLeistungen;
	}

	/**
	 * Hole Planungsdaten (d.h. die geplanten Leistungen) auf einer Tätigkeit. Gucke dafür in originaler Planung nach
	 * oder beziehe ggf. Leistungen des Schwestervorgangs mit ein.
	 *
	 * @param taetigkeit Die Tätigkeit, deren Planung geholt werden soll.
	 * @return Die Leistungen, welche zur Tätigkeit gehören.
	 */
	public Leistungen getPlanungsLeistungen(final Taetigkeit taetigkeit) {
		Leistungen leistungen = new Leistungen();

		// A split activity has no planning of its own. It borrows the planning of the unsplit
		// Versorgung with the same planungsId. If none is found, the planning stays empty.
		if (taetigkeit.tid.istGeteilt()) {
			// Suche nach ungeteilter Tätigkeit/Planung
			GeplanteTaetigkeit[] versorgungsTaetigkeiten = getVersorgungsTaetigkeiten();
			for (int i = 0; i < versorgungsTaetigkeiten.length; i++) {
				GeplanteTaetigkeit anderetaetigkeit = versorgungsTaetigkeiten[i];
				if (anderetaetigkeit.tid.istGeteilt())
					continue;

				if (anderetaetigkeit.tid.planungsId() == (taetigkeit.tid.planungsId())
						&& !taetigkeit.tid.istUngeplant()) {
					leistungen = anderetaetigkeit.leistungsPlanung;
					break;
				}
			}
		} else {
			leistungen = taetigkeit.leistungsPlanung;
		}

		// Ziehe nun von der Planung die bereits erbrachten Leistungen für diese Tätigkeit ab.
		Leistungen erbrachteLeistungen = getLeistungenForTaetigkeit(taetigkeit, taetigkeit.tid.istGeteilt());
		return mergeLeistungen(leistungen, erbrachteLeistungen);
	}
}
