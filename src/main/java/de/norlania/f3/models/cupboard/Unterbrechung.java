/*
 * Records an interruption tied to an activity: the interrupted TaetigkeitsId, a Taetigkeit kept as
 * a JSON string, a customer BackendId, a start time in milliseconds and a duration in seconds. The
 * activity is rebuilt from JSON on every tätigkeit() call, which the comparator and istErledigt
 * both use. Whether the interrupted activity still runs depends on app-wide state in the core
 * settings.
 */
package de.norlania.f3.models.cupboard;

import de.norlania.state.app.NorlaniaApp;
import de.norlania.f3.models.BackendId;
import de.norlania.f3.models.GeplanteTaetigkeit;
import de.norlania.f3.models.Taetigkeit;
import de.norlania.f3.models.TaetigkeitHelper;
import de.norlania.f3.models.tiles.TileType;

import app.util.ValueUtils;

import java.io.Serializable;
import java.util.Comparator;
import java.util.Objects;

public class Unterbrechung extends BaseFieldsIdTimestamp implements Serializable {
	private static final long serialVersionUID = -4667480709918710041L;
	public static final int NICHT_ABGESCHLOSSEN = -1;
	/**
	 * Sorts by the long customer label of each side's activity, parsing both JSON strings on every
	 * comparison. String.compareTo makes the order case-sensitive.
	 */
	public static final Comparator<? super Unterbrechung> nachKundenname = (Comparator<Unterbrechung>) 
		(lhs, rhs) -> TaetigkeitHelper.bezeichnerKundeLang(lhs.tätigkeit().einzelKunde()).compareTo(TaetigkeitHelper.bezeichnerKundeLang(rhs.tätigkeit().einzelKunde()));
	private TaetigkeitsId m_unterbrocheneTid;
	private String m_tätigkeit;
	private BackendId m_kid;
	private long m_startTimeMsec;
	//-1 für nicht abgeschlossen, ansonsten Dauer in Sekunden
	private int m_dauerInSekunden;

	public Unterbrechung() { } 
	
	public Unterbrechung(final TaetigkeitsId unterbrocheneTid, final Taetigkeit tätigkeit, final BackendId kid, final long startTime, final int dauerInSekunden) {
		m_unterbrocheneTid = unterbrocheneTid;
		// A GeplanteTaetigkeit is converted with Taetigkeit.fromGeplante before serializing. A
		// null tätigkeit fails at toJson.
		m_tätigkeit = tätigkeit instanceof GeplanteTaetigkeit ?
			Taetigkeit.fromGeplante(tätigkeit).toJson() : tätigkeit.toJson();
		m_kid = kid;
		m_startTimeMsec = startTime;
		m_dauerInSekunden = dauerInSekunden;
	}

	public static String fieldNameDauerInSekunden() { return "m_dauerInSekunden"; }

	public static String fieldNameStartTimeMsec() { return "m_startTimeMsec"; }

	public final int dauerInSekunden() { return m_dauerInSekunden; }

	@Override
	public final boolean equals(final Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}
		Unterbrechung other = (Unterbrechung)obj;
		// The primitives are boxed only so they go through the same ValueUtils comparison as the
		// object fields.
		if (!ValueUtils.equalsNullSafe(Long.valueOf(m_startTimeMsec), Long.valueOf(other.m_startTimeMsec))) {
			return false;
		}
		if (!ValueUtils.equalsNullSafe(Integer.valueOf(m_dauerInSekunden), Integer.valueOf(other.m_dauerInSekunden))) {
			return false;
		}
		if (!ValueUtils.equalsNullSafe(m_unterbrocheneTid, other.m_unterbrocheneTid)) {
			return false;
		}
		if (!ValueUtils.equalsNullSafe(m_tätigkeit, other.m_tätigkeit)) {
			return false;
		}
		if (!ValueUtils.equalsNullSafe(m_kid, other.m_kid)) {
			return false;
		}
		return true;
	}

	@Override
	public final int hashCode() {
		// Unlike equals, the hash dereferences tid, activity JSON and kid directly, so all three
		// must be set. The no-arg constructor leaves them null.
		int result = m_unterbrocheneTid.hashCode();
		result = 31 * result + m_tätigkeit.hashCode();
		result = 31 * result + m_kid.hashCode();
		result = 31 * result + (int)(this.m_startTimeMsec ^ (this.m_startTimeMsec >>> 32));
		result = 31 * result + m_dauerInSekunden;
		return result;
	}

	/**
	 * Any value other than -1 counts as finished, including a duration of 0 seconds.
	 */
	public final boolean istAbgeschlossen() {
		return m_dauerInSekunden != NICHT_ABGESCHLOSSEN;
	}

	/** Wahr, wenn die unterbrochene Tätigkeit nicht mehr läuft oder Auslagen, Leistungen und Pflegebericht erledigt sind. */
	public boolean istErledigt() {
		// The JSON is parsed even when the first condition alone decides the result.
		final Taetigkeit t = tätigkeit(); 
		// && binds tighter than ||. So this reads: not running, or all three tiles done.
		return !unterbrocheneLäuft()
			|| TileType.AUSLAGEN.isDone(t)
			&& TileType.LEISTUNGEN.isDone(t)
			&& TileType.PFLEGEBERICHT.isDone(t);
	}

	public final BackendId kid() { return m_kid; }

	public final long startTimeMsec() { return m_startTimeMsec; }

	public final Taetigkeit tätigkeit() { return Taetigkeit.fromJson(m_tätigkeit); }

	public final boolean unterbrocheneLäuft() {
		// Returns false while the core is not initialized, which makes istErledigt true.
		// Objects.equals also yields true when both ids are null.
		return NorlaniaApp.getInstance().isCoreInitialized()
			&& Objects.equals(NorlaniaApp.getInstance().getCore().getSettings().getTaetigkeitsId(), unterbrocheneTid());
	}

	public final TaetigkeitsId unterbrocheneTid() { return m_unterbrocheneTid; }
}
