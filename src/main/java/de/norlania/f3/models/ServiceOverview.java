/*
 * Immutable summary of a Dienstauftrag's services: a tprId, a start timestamp string, an employee
 * name and a list of service names, each paired with a count. getStartReadable parses the stored
 * timestamp and formats it through DateHelper's relative format. equals and hashCode cover all
 * four fields.
 */
package de.norlania.f3.models;

import app.util.DateHelper;
import androidx.core.util.Pair;
import kotlin.jvm.internal.Intrinsics;

import java.util.List;

/**
 * Kombiniert die Leistungen eines Dienstauftrags für eine Liste mit Anzahl der jeweiligen Leistungen
 *
 * @param tprid               TPR-ID
 * @param beginn              Beginn-Timestamp
 * @param mitarbeiter         Mitarbeiter
 * @param leistungenMitAnzahl Liste der Leistungen eines Dienstauftrags mit der jeweiligen Anzahl
 */
public final class ServiceOverview {
	private final BackendId tprId;
	private final String start;
	private final String employee;
	private final List<Pair<String, Integer>> servicesWithCount;


	public ServiceOverview(final BackendId tprid, final String beginn, final String mitarbeiter,
	                       final List<? extends Pair<String, Integer>> leistungenMitAnzahl) {
		this.tprId = tprid;
		this.start = beginn;
		this.employee = mitarbeiter;
		// The list is stored without copying, so the caller's list is shared.
		this.servicesWithCount = (List<Pair<String, Integer>>) leistungenMitAnzahl;
	}


	public final String getStartReadable() {
		// The raw start string must be in a form that DateHelper.parseTimestamp accepts; the text
		// is recomputed on every call.
		return DateHelper.getInstance().formatRelative(DateHelper.parseTimestamp(this.start));
	}


	/**
	 * The raw timestamp as received, which is also what equality and hashing use.
	 */
	public final String getStart() {
		return this.start;
	}


	public final List<Pair<String, Integer>> getServicesWithCount() {
		return this.servicesWithCount;
	}


	public final String getEmployee() {
		return this.employee;
	}


	public final BackendId getTprId() {
		return this.tprId;
	}


	@Override
	public boolean equals(final Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof ServiceOverview)) {
			return false;
		}

		final ServiceOverview leistungsuebersicht = (ServiceOverview) o;

		// Fields are compared with Intrinsics.areEqual, which accepts nulls, in the same order
		// that hashCode combines them.
		if (!Intrinsics.areEqual(this.tprId, leistungsuebersicht.tprId)) {
			return false;
		}
		if (!Intrinsics.areEqual(this.start, leistungsuebersicht.start)) {
			return false;
		}
		if (!Intrinsics.areEqual(this.employee, leistungsuebersicht.employee)) {
			return false;
		}
		if (!Intrinsics.areEqual(this.servicesWithCount, leistungsuebersicht.servicesWithCount)) {
			return false;
		}

		return true;
	}


	@Override
	public int hashCode() {
		// Each field is multiplied in with 31, so all four must be non-null here.
		int result = this.tprId.hashCode();
		result = 31 * result + this.start.hashCode();
		result = 31 * result + this.employee.hashCode();
		result = 31 * result + this.servicesWithCount.hashCode();
		return result;
	}


	@Override
	public String toString() {
		return "Leistungsuebersicht(tprid=" + this.tprId + ", beginn=" + this.start + ", " + "mitarbeiter=" + this.employee + ", leistungenMitAnzahl=" + this.servicesWithCount + ")";
	}
}
