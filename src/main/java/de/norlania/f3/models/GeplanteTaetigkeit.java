/*
 * Models a planned activity: a Taetigkeit extended by a processing state and by start and end
 * times taken from an activity protocol. Instances come from single-customer planning data, from a
 * copy of an existing Taetigkeit marked as open, or from a copy that takes its state and times
 * from a Taetigkeitsprotokoll. Both the Parcelable creator and fromJson read the JSON form through
 * the inherited gson() instance.
 */
package de.norlania.f3.models;

import android.os.Parcel;
import android.os.Parcelable;

import app.util.ValueUtils;
import com.google.gson.Gson;
import de.norlania.f3.models.cupboard.TaetigkeitsId;
import de.norlania.f3.models.cupboard.Taetigkeitsprotokoll;
import de.norlania.f3.models.cupboard.Taetigkeitsprotokoll.TaetigkeitZustand;
import de.norlania.f3.models.cupboard.TerminKundenBewilligung;

import java.util.Collections;

public final class GeplanteTaetigkeit extends Taetigkeit {

	/**
	 * Rebuilds the object from the next string in the parcel, which must be the JSON form that
	 * fromJson reads.
	 */
	public static final Parcelable.Creator<GeplanteTaetigkeit> CREATOR = new Parcelable.Creator<GeplanteTaetigkeit>() {
		public GeplanteTaetigkeit createFromParcel(Parcel parcel) {
			return GeplanteTaetigkeit.fromJson(parcel.readString());
		}

		public GeplanteTaetigkeit[] newArray(int size) {
			return new GeplanteTaetigkeit[size];
		}
	};

	/**
	 * Liest eine geplante Tätigkeit aus einem Json-String.
	 * 
	 * @param json
	 *            die serialisierte Tätigkeit
	 */
	public static GeplanteTaetigkeit fromJson(String json) {
		return gson().fromJson(json, GeplanteTaetigkeit.class);
	}

	/**
	 * Processing state, tested by the ist... methods below.
	 */
	public final TaetigkeitZustand zustand;
	/**
	 * Every constructor that gets no Taetigkeitsprotokoll sets this and protokollEnde to -1, so -1
	 * is what they hold when no protocol was given.
	 */
	public final long protokollBeginn;
	public final long protokollEnde;

	/**
	 * Builds a one-customer activity with an empty title, -1 for dauer and anfahrtsdauer, null
	 * address and transfer fields, medis, fix and notfall false, and no customer approvals.
	 */
	public GeplanteTaetigkeit(int tid, TaetigkeitsTyp ttyp, Katalogeintrag subtyp,//
			Kunde kunde, Kundeninfo kundeninfo, int nr, Leistungen leistungsPlanung,//
			Leistungen leistungenBedarf, TaetigkeitZustand zustand, String notiz, String beginn, String ende) {
		// singletonMap makes kundenMitInfos an immutable map with exactly this one customer entry.
		super(tid, ttyp, subtyp, Collections.singletonMap(kunde, kundeninfo),//
				nr, leistungsPlanung, leistungenBedarf, "", notiz, beginn, ende, //
				-1, -1, null, null, null, null, null, false, false, false, new TerminKundenBewilligung[0]);
		this.zustand = zustand;
		this.protokollBeginn = -1;
		this.protokollEnde = -1;
	}

	/**
	 * Copies all inherited fields of taetigkeit but always sets the state to OFFEN and both
	 * protocol times to -1, even when the source is itself a GeplanteTaetigkeit in another state.
	 */
	public GeplanteTaetigkeit(Taetigkeit taetigkeit) {
		super(taetigkeit.tid, taetigkeit.ttyp, taetigkeit.subtyp, //
				taetigkeit.kundenMitInfos, //
				taetigkeit.nr, //
				taetigkeit.leistungsPlanung, //
				taetigkeit.leistungenBedarf, //
				taetigkeit.titel, //
				taetigkeit.notiz, //
				taetigkeit.beginn, //
				taetigkeit.ende, //
				taetigkeit.dauer, //
				taetigkeit.anfahrtsdauer, //
				taetigkeit.strasse, //
				taetigkeit.plz, //
				taetigkeit.ort, //
				taetigkeit.übernommenVonMitarbeiter, //
				taetigkeit.übernommenAusTour, //
				taetigkeit.medis, //
				taetigkeit.fix, //
				taetigkeit.notfall, //
				taetigkeit.kundenBewilligungen);
		this.zustand = TaetigkeitZustand.OFFEN;
		this.protokollBeginn = -1;
		this.protokollEnde = -1;
	}

	/**
	 * Copies like the constructor above but takes the state and both times from protokoll, which
	 * must not be null.
	 */
	public GeplanteTaetigkeit(Taetigkeit taetigkeit, Taetigkeitsprotokoll protokoll) {
		super(taetigkeit.tid, taetigkeit.ttyp, taetigkeit.subtyp, //
				taetigkeit.kundenMitInfos, //
				taetigkeit.nr, //
				taetigkeit.leistungsPlanung, //
				taetigkeit.leistungenBedarf, //
				taetigkeit.titel, //
				taetigkeit.notiz, //
				taetigkeit.beginn, //
				taetigkeit.ende, //
				taetigkeit.dauer, //
				taetigkeit.anfahrtsdauer, //
				taetigkeit.strasse, //
				taetigkeit.plz, //
				taetigkeit.ort, //
				taetigkeit.übernommenVonMitarbeiter, //
				taetigkeit.übernommenAusTour, //
				taetigkeit.medis, //
				taetigkeit.fix, //
				taetigkeit.notfall, //
				taetigkeit.kundenBewilligungen);
		this.zustand = protokoll.zustand();
		this.protokollBeginn = protokoll.beginn();
		this.protokollEnde = protokoll.ende();
	}

	/**
	 * Takes a TaetigkeitsId and an explicit title but no end time or approvals, so it calls a
	 * different superclass constructor.
	 */
	public GeplanteTaetigkeit(TaetigkeitsId tid, TaetigkeitsTyp ttyp, Katalogeintrag subtyp, Kunde kunde, //
			Kundeninfo kundeninfo, int nr, Leistungen leistungsPlanung, //
			Leistungen leistungenBedarf, TaetigkeitZustand zustand,//
			String titel, String notiz, String beginn) {
		super(tid, ttyp, subtyp, Collections.singletonMap(kunde, kundeninfo), //
				nr, leistungsPlanung, leistungenBedarf, titel, notiz, beginn, //
				-1, -1, null, null, null, null, null, false, false, false);
		this.zustand = zustand;
		this.protokollBeginn = -1;
		this.protokollEnde = -1;
	}

	@Override
	public boolean equals(Object obj) {
		boolean istEqual = false;
		// The exact class check means a plain Taetigkeit or any subclass instance never equals a
		// GeplanteTaetigkeit, even with identical fields.
		if (obj != null && obj.getClass()==GeplanteTaetigkeit.class) {
			final GeplanteTaetigkeit ref = (GeplanteTaetigkeit) obj;
			// titel, notiz, beginn, ende, dauer, anfahrtsdauer, the address fields and the
			// approvals are not compared, so activities differing only there count as equal.
			istEqual = ValueUtils.equalsNullSafe(ref.ttyp, ttyp) //
					&& ValueUtils.equalsNullSafe(ref.tid, tid)//
					&& ValueUtils.equalsNullSafe(ref.nr, nr) //
					&& ValueUtils.equalsNullSafe(ref.protokollBeginn, protokollBeginn)//
					&& ValueUtils.equalsNullSafe(ref.protokollEnde, protokollEnde)//
					&& ValueUtils.equalsNullSafe(ref.subtyp, subtyp)//
					&& ValueUtils.equalsNullSafe(ref.kundenMitInfos, kundenMitInfos)//
					&& ValueUtils.equalsNullSafe(ref.übernommenAusTour, übernommenAusTour)//
					&& ValueUtils.equalsNullSafe(ref.übernommenVonMitarbeiter, übernommenVonMitarbeiter)//
					&& ValueUtils.equalsNullSafe(ref.leistungsPlanung, leistungsPlanung)//
					&& ValueUtils.equalsNullSafe(ref.leistungenBedarf, leistungenBedarf)//
					&& ValueUtils.equalsNullSafe(ref.medis, medis)//
					&& ValueUtils.equalsNullSafe(ref.fix, fix)//
					&& ValueUtils.equalsNullSafe(ref.zustand, zustand)//
					&& ValueUtils.equalsNullSafe(ref.notfall, notfall)//
			;
		}
		return istEqual;
	}

	@Override
	public int hashCode() {
		throw new RuntimeException("hashCode not implemented");
	}

	public boolean istBesucht() {
		// Calling equals on the constant returns false instead of throwing when zustand is null;
		// the three checks below work the same way.
		return TaetigkeitZustand.BESUCHT.equals(zustand);
	}

	public boolean istHerausgenommen() {
		return TaetigkeitZustand.HERAUSGENOMMEN.equals(zustand);
	}

	public boolean istLaufendeTätigkeit() {
		return TaetigkeitZustand.LAUFENDE_TÄTIGKEIT.equals(zustand);
	}

	public boolean istOffen() {
		return TaetigkeitZustand.OFFEN.equals(zustand);
	}

	@Override
	public String toString() {
		// Prefixes the superclass text with "[Geplante", then appends the state and the protocol
		// times.
		return "[Geplante" + super.toString() + " zustand=" + this.zustand + " beginn=" + this.protokollBeginn + " ende=" + this.protokollEnde + "]";
	}
	
	@Override
	public String toStringAnonym() {
		return "[Geplante" + super.toStringAnonym() + " zustand=" + this.zustand + " beginn=" + this.protokollBeginn + " ende=" + this.protokollEnde + "]";
	}
}
