/*
 * Models a booking as an immutable record whose integer type code decides which of its many fields
 * carry data. Each static factory fills the fields it does not need with neutral defaults: empty
 * arrays and lists, -1, "", Bestellung.EMPTY or null. After construction, only the customer times
 * and the vital values can be replaced, through setters. The nested CustomerTime holds one
 * customer's time slice with its services, orders, vital values and expense log. Its toXml
 * serializes that slice into a standalone "kundenzeit" XML fragment. toString and
 * toAnonymousString produce log lines that differ only in how customers are rendered.
 */
package de.norlania.f3.models;

import android.util.Pair;
import android.util.Xml;

import app.util.Assertions;
import app.util.DateFormatter;
import app.util.TextFormat;
import app.util.ValueUtils;

import de.norlania.state.app.NorlaniaApp;
import de.norlania.f3.models.cupboard.AuslagenProtokoll;
import de.norlania.f3.models.cupboard.GelesenStatus;
import de.norlania.f3.models.cupboard.Kontakt;
import de.norlania.f3.models.cupboard.Kontaktfeld;
import de.norlania.f3.models.cupboard.LeistungsKommentar;
import de.norlania.f3.models.cupboard.NeuErfassterKunde;
import de.norlania.f3.models.cupboard.Planungsaenderung;
import de.norlania.f3.models.cupboard.TaetigkeitsId;
import de.norlania.f3.models.cupboard.Vitalwerterfassung;

import java.io.IOException;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.xmlpull.v1.XmlSerializer;

/**
 * Eine Buchung zu einer Tätigkeit. Der Typ der Buchung bestimmt, welche Felder gesetzt sind.
 */
public class Buchung {

	/** Die Zeit der Buchung. */
	public final long time;

	/** Die Tätigkeitsart, ggf. null. */
	public final TaetigkeitsTyp taetigkeitsTyp;

	/** Die Tätigkeits-ID, ggf. nicht gesetzt. */
	public final TaetigkeitsId taetigkeitsId;

	/** Die Referenz der Buchung, meist 0. */
	public final long ref;

	/** Die Kunden der Tätigkeit. */
	public final Kunde[] kunden;

	/** Die Leistungen der Buchung mit ihren Kommentaren. */
	public final List<Pair<Leistung, LeistungsKommentar>> leistungen;

	/** Die Vitalwerte der Tätigkeit. */
	private Vitalwerterfassung[] vitalValues;

	/** Die Attribute der Buchung. */
	public final Attribut[] attributes;

	/**
	 * Set only through createFull and its two wrappers; every other factory passes null here.
	 */
	public final AuslagenProtokoll expenseLog;

	/** Der Subtyp der Tätigkeit, ggf. null. */
	public final Katalogeintrag katalogeintrag;

	/** Text einer Kommentarbuchung, ggf. null. */
	public final String label;

	/** Kommentar einer Kommentarbuchung, ggf. null. */
	public final String note;

	/** Die Notfall-Nr. bei Notfällen, sonst -1. Wird als plnr ausgegeben. */
	public final int nr;

	/**
	 * Only createFromTaetigkeit sets this, to the planning id of a shared activity id, otherwise
	 * -1; the log strings print nr under the label plnr, not this field.
	 */
	public final int planNr;

	/** Text je nach Buchungstyp, ggf. null. */
	public final String bereich;

	/** Gesetzt bei Kommentar-, Hinweis- und Attributbuchungen. */
	public final boolean flag;

	/** Eine neue Kilometerstand-Eingabe, ggf. null. */
	public final KilometerstandEingabe kilometerstandEingabe;

	/** Tid und Subtyp-Id der fortzusetzenden Bürozeit. */
	public final int continuedTimeSlot;
	/**
	 * Every factory shown passes -1 and "" for this pair, so they only differ from those defaults
	 * if a new factory sets them.
	 */
	public final String continuedSubtypeId;

	/**
	 * Bestellung.EMPTY for every booking except those made through createWithOrder; private, read
	 * through getBestellung.
	 */
	private final Bestellung bestellung;

	/** Die ID des Bereichs für ungeplante Dienste. */
	public final String unplannedServiceAreaId;

	/**
	 * Only createFull fills this, from its direct parameter; all other factories pass false.
	 */
	public final boolean confirmed;

	/** Gelesen-Status der Buchung. */
	public final List<GelesenStatus> readStatuses;

	/** Die Backend-ID der Buchung, ggf. null. */
	public final BackendId backendId;

	/**
	 * Type code fixed by the factory: 0 createWithNote, 1 createFromTaetigkeit, 2 createFull, 3
	 * createWithPlanChanges, 8 createWithLabel, 13 createAtTime, 14 create, 15 createWithText, 16
	 * and 17 the two kilometer factories, 18 createWithTime, 19 createWithOrder, 22
	 * createWithAttributes.
	 */
	public final int type;

	/**
	 * Starts as an empty mutable list, and getCustomerTimes hands out this same list, so callers
	 * may add to it in place or replace it with setCustomerTimes.
	 */
	private List<CustomerTime> customerTimes = new ArrayList<>();

	/** Die Planungsänderungen. */
	public final Planungsaenderung[] planChanges;

	/** Ein neuer Kunde, der mit der Dokumentationszeit verknüpft werden soll. */
	public final NeuErfassterKunde newCustomer;

	/**
	 * Only the static factories call this, positionally. Several neighbouring parameters share a
	 * type (label, note, bereich, continuedSubtypeId, unplannedServiceAreaId as String; nr and
	 * continuedTimeSlot as int), so a swapped argument compiles silently.
	 */
	private Buchung(
	    int type,
	    long time,
	    long ref,
	    TaetigkeitsTyp taetigkeitsTyp,
	    TaetigkeitsId taetigkeitsId,
	    int planNr,
	    Kunde[] kunden,
	    List<Pair<Leistung, LeistungsKommentar>> leistungen,
	    Vitalwerterfassung[] vitalValues,
	    Attribut[] attributes,
	    AuslagenProtokoll expenseLog,
	    Katalogeintrag katalogeintrag,
	    String label,
	    String note,
	    int nr,
	    String bereich,
	    boolean flag,
	    KilometerstandEingabe kilometerstandEingabe,
	    int continuedTimeSlot,
	    String continuedSubtypeId,
	    Bestellung bestellung,
	    String unplannedServiceAreaId,
	    boolean confirmed,
	    Planungsaenderung[] planChanges,
	    NeuErfassterKunde newCustomer,
	    List<GelesenStatus> readStatuses,
	    BackendId backendId) {
		// Plain assignments: arrays and lists are stored by reference, so later changes by the
		// caller show through this booking.
		this.planNr = planNr;
		this.type = type;
		this.time = time;
		this.ref = ref;
		this.taetigkeitsTyp = taetigkeitsTyp;
		this.taetigkeitsId = taetigkeitsId;
		this.kunden = kunden;
		this.leistungen = leistungen;
		this.vitalValues = vitalValues;
		this.attributes = attributes;
		this.expenseLog = expenseLog;
		this.katalogeintrag = katalogeintrag;
		this.label = label;
		this.note = note;
		this.nr = nr;
		this.bereich = bereich;
		this.flag = flag;
		this.kilometerstandEingabe = kilometerstandEingabe;
		this.continuedTimeSlot = continuedTimeSlot;
		this.continuedSubtypeId = continuedSubtypeId;
		this.bestellung = bestellung;
		this.unplannedServiceAreaId = unplannedServiceAreaId;
		this.confirmed = confirmed;
		this.planChanges = planChanges;
		this.newCustomer = newCustomer;
		this.readStatuses = readStatuses;
		this.backendId = backendId;
	}


	/** Erzeugt eine neue Kommentarbuchung. */
	public static Buchung create(long time, String tagesbericht, String kommentar) {
		// Type 14 with flag true; the daily-report text lands in label, the comment in note, and
		// bereich is "".
		return new Buchung(
		    14,
		    time,
		    0,
		    null,
		    null,
		    -1,
		    new Kunde[0],
		    new ArrayList<>(),
		    new Vitalwerterfassung[0],
		    new Attribut[0],
		    null,
		    null,
		    tagesbericht,
		    kommentar,
		    -1,
		    "",
		    true,
		    null,
		    -1,
		    "",
		    Bestellung.EMPTY,
		    "",
		    false,
		    new Planungsaenderung[0],
		    null,
		    new ArrayList<>(),
		    null);
	}


	/**
	 * Type 15 with flag true; the text is stored in bereich while label and note stay null.
	 */
	public static Buchung createWithText(String text, long time) {
		return new Buchung(
		    15,
		    time,
		    0,
		    null,
		    null,
		    -1,
		    new Kunde[0],
		    new ArrayList<>(),
		    new Vitalwerterfassung[0],
		    new Attribut[0],
		    null,
		    null,
		    null,
		    null,
		    -1,
		    text,
		    true,
		    null,
		    -1,
		    "",
		    Bestellung.EMPTY,
		    "",
		    false,
		    new Planungsaenderung[0],
		    null,
		    new ArrayList<>(),
		    null);
	}


	/** Erzeugt eine neue Bestellungsbuchung. */
	public static Buchung createWithOrder(long zeit, Bestellung bestellung) {
		// The only public path that stores a caller-supplied order; every other factory uses
		// Bestellung.EMPTY.
		return createTyped(19, zeit, bestellung);
	}


	/**
	 * Defaults everywhere except type, time and order; flag is false here, unlike the comment
	 * factories.
	 */
	private static Buchung createTyped(int typ, long zeit, Bestellung bestellung) {
		return new Buchung(
		    typ,
		    zeit,
		    0,
		    null,
		    null,
		    -1,
		    new Kunde[0],
		    new ArrayList<>(),
		    new Vitalwerterfassung[0],
		    new Attribut[0],
		    null,
		    null,
		    null,
		    null,
		    -1,
		    "",
		    false,
		    null,
		    -1,
		    "",
		    bestellung,
		    "",
		    false,
		    new Planungsaenderung[0],
		    null,
		    new ArrayList<>(),
		    null);
	}


	/**
	 * Returns Bestellung.EMPTY, not null, for bookings made by any factory other than
	 * createWithOrder.
	 */
	public Bestellung getBestellung() {
		return bestellung;
	}

	/**
	 * Type 8; the given text is stored in unplannedServiceAreaId, and label stays null.
	 */
	public static Buchung createWithLabel(long zeit, String neuesLabl) {
		return new Buchung(
		    8,
		    zeit,
		    0,
		    null,
		    null,
		    -1,
		    new Kunde[0],
		    new ArrayList<>(),
		    new Vitalwerterfassung[0],
		    new Attribut[0],
		    null,
		    null,
		    null,
		    null,
		    -1,
		    "",
		    false,
		    null,
		    -1,
		    "",
		    Bestellung.EMPTY,
		    neuesLabl,
		    false,
		    new Planungsaenderung[0],
		    null,
		    new ArrayList<>(),
		    null);
	}

	/**
	 * Type 0; like createWithLabel it stores its text in unplannedServiceAreaId, and note stays
	 * null.
	 */
	public static Buchung createWithNote(long zeit, String notiz) {
		return new Buchung(
		    0,
		    zeit,
		    0,
		    null,
		    null,
		    -1,
		    new Kunde[0],
		    new ArrayList<>(),
		    new Vitalwerterfassung[0],
		    new Attribut[0],
		    null,
		    null,
		    null,
		    null,
		    -1,
		    "",
		    false,
		    null,
		    -1,
		    "",
		    Bestellung.EMPTY,
		    notiz,
		    false,
		    new Planungsaenderung[0],
		    null,
		    new ArrayList<>(),
		    null);
	}


	/** Erzeugt eine neue Buchung für eine Planänderung. */
	public static Buchung createWithPlanChanges(long zeit, Planungsaenderung[] changes) {
		// Type 3; the array is stored as passed, with no null check or copy.
		return new Buchung(
		    3,
		    zeit,
		    0,
		    null,
		    null,
		    -1,
		    new Kunde[0],
		    new ArrayList<>(),
		    new Vitalwerterfassung[0],
		    new Attribut[0],
		    null,
		    null,
		    null,
		    null,
		    -1,
		    "",
		    false,
		    null,
		    -1,
		    "",
		    Bestellung.EMPTY,
		    "",
		    false,
		    changes,
		    null,
		    new ArrayList<>(),
		    null);
	}


	/**
	 * Type 17; time is left at 0 by createKilometer, so the timestamp lives only in the
	 * KilometerstandEingabe, if anywhere.
	 */
	public static Buchung createKilometerEntry(KilometerstandEingabe kilometerstandEingabe) {
		return createKilometer(17, kilometerstandEingabe);
	}


	/**
	 * Shared by the type 16 and type 17 factories; time and ref are both 0, and km is the only
	 * payload.
	 */
	private static Buchung createKilometer(int typ, KilometerstandEingabe km) {
		return new Buchung(
		    typ,
		    0,
		    0,
		    null,
		    null,
		    -1,
		    new Kunde[0],
		    new ArrayList<>(),
		    new Vitalwerterfassung[0],
		    new Attribut[0],
		    null,
		    null,
		    null,
		    null,
		    -1,
		    "",
		    false,
		    km,
		    -1,
		    "",
		    Bestellung.EMPTY,
		    "",
		    false,
		    new Planungsaenderung[0],
		    null,
		    new ArrayList<>(),
		    null);
	}

	/**
	 * Type 18, carrying nothing but the given time.
	 */
	public static Buchung createWithTime(long neueZeit) {
		return createTimed(18, neueZeit);
	}


	/**
	 * Type 16; otherwise built exactly like createKilometerEntry.
	 */
	public static Buchung createKilometerEntryAlt(KilometerstandEingabe kilometerstandEingabe) {
		return createKilometer(16, kilometerstandEingabe);
	}

	/**
	 * Type 13, carrying nothing but the given time.
	 */
	public static Buchung createAtTime(long beginn) {
		return createTimed(13, beginn);
	}


	/**
	 * Shared by types 13 and 18: every field except type and time keeps its default.
	 */
	private static Buchung createTimed(int typ, long zeit) {
		return new Buchung(
		    typ,
		    zeit,
		    0,
		    null,
		    null,
		    -1,
		    new Kunde[0],
		    new ArrayList<>(),
		    new Vitalwerterfassung[0],
		    new Attribut[0],
		    null,
		    null,
		    null,
		    null,
		    -1,
		    "",
		    false,
		    null,
		    -1,
		    "",
		    Bestellung.EMPTY,
		    "",
		    false,
		    new Planungsaenderung[0],
		    null,
		    new ArrayList<>(),
		    null);
	}

	/** Erzeugt eine neue Merkmalsbuchung. */
	public static Buchung createWithAttributes(String[][] attributes, long time) {
		// Each inner array must hold at least two entries: [0] becomes the key and [1] the value,
		// and extra entries are ignored. A shorter row throws ArrayIndexOutOfBoundsException.
		// Example: {{"a","1"},{"b","2"}} yields two Attribut objects in that order.
		Attribut[] attr = new Attribut[attributes.length];
		for (int i = 0; i < attributes.length; i++) {
			attr[i] = new Attribut(attributes[i][0], attributes[i][1]);
		}
		// Type 22 with flag true; bereich is null here, whereas most other factories pass "".
		return new Buchung(
		    22,
		    time,
		    0,
		    null,
		    null,
		    -1,
		    new Kunde[0],
		    new ArrayList<>(),
		    new Vitalwerterfassung[0],
		    attr,
		    null,
		    null,
		    null,
		    null,
		    -1,
		    null,
		    true,
		    null,
		    -1,
		    "",
		    Bestellung.EMPTY,
		    "",
		    false,
		    new Planungsaenderung[0],
		    null,
		    new ArrayList<>(),
		    null);
	}

	/**
	 * Erzeugt eine Buchung für die gegebene Tätigkeit und Uhrzeit.
	 */
	public static Buchung createFromTaetigkeit(
	    long instant,
	    Taetigkeit taetigkeit,
	    BackendId backendId) {
		// Type 1. ttyp, tid and subtyp come from the activity, ref is 0, and planNr is the
		// planning id only when tid.istGeteilt() holds, otherwise -1.
		List<Kunde> kunden = new ArrayList<>();
		for (Kunde k : taetigkeit.kunden()) {
			// Null entries are dropped, so kunden never contains null: [k1, null, k2] becomes [k1,
			// k2]. toAnonymousString relies on this.
			if (k != null) {
				kunden.add(k);
			}
		}
		// nr carries the emergency number
		// only when the activity is an emergency, otherwise -1.
		return new Buchung(
		    1,
		    instant,
		    0,
		    taetigkeit.ttyp,
		    taetigkeit.tid,
		    taetigkeit.tid.istGeteilt() ? taetigkeit.tid.planungsId() : -1,
		    kunden.toArray(new Kunde[0]),
		    new ArrayList<>(),
		    new Vitalwerterfassung[0],
		    new Attribut[0],
		    null,
		    taetigkeit.subtyp,
		    null,
		    null,
		    taetigkeit.notfall ? taetigkeit.nr : -1,
		    "",
		    false,
		    null,
		    -1,
		    "",
		    Bestellung.EMPTY,
		    "",
		    false,
		    new Planungsaenderung[0],
		    null,
		    new ArrayList<>(),
		    backendId);
	}


	/**
	 * Type 2. The long tid goes into ref, while taetigkeitsId is stored separately. wg selects
	 * TaetigkeitsTyp.WG, otherwise null. tage goes into bereich, direct into confirmed, and the
	 * lists are stored as passed.
	 */
	public static Buchung createFull(
	    long zeit,
	    long tid,
	    List<Pair<Leistung, LeistungsKommentar>> leistungen,
	    Attribut[] attributes,
	    AuslagenProtokoll expenseLog,
	    String tage,
	    boolean direct,
	    NeuErfassterKunde newCustomer,
	    boolean wg,
	    List<GelesenStatus> readStatuses,
	    TaetigkeitsId taetigkeitsId,
	    BackendId backendId) {
		return new Buchung(
		    2,
		    zeit,
		    tid,
		    wg ? TaetigkeitsTyp.WG : null,
		    taetigkeitsId,
		    -1,
		    new Kunde[0],
		    leistungen,
		    new Vitalwerterfassung[0],
		    attributes,
		    expenseLog,
		    null,
		    null,
		    null,
		    -1,
		    tage,
		    false,
		    null,
		    -1,
		    "",
		    Bestellung.EMPTY,
		    "",
		    direct,
		    new Planungsaenderung[0],
		    newCustomer,
		    readStatuses,
		    backendId);
	}


	/**
	 * Same as createFull with tage and backendId both null.
	 */
	public static Buchung createWithoutText(
	    long zeit,
	    long tid,
	    List<Pair<Leistung, LeistungsKommentar>> leistungen,
	    Attribut[] attributes,
	    AuslagenProtokoll expenseLog,
	    boolean direct,
	    NeuErfassterKunde newCustomer,
	    boolean wg,
	    List<GelesenStatus> readStatuses,
	    TaetigkeitsId id) {
		return Buchung.createFull(
		    zeit,
		    tid,
		    leistungen,
		    attributes,
		    expenseLog,
		    null,
		    direct,
		    newCustomer,
		    wg,
		    readStatuses,
		    id,
		    null);
	}

	/**
	 * Same as createFull with no text, no new customer, wg false, and no activity or backend id.
	 */
	public static Buchung createMinimal(
	    long zeit,
	    long tid,
	    List<Pair<Leistung, LeistungsKommentar>> leistungen,
	    Attribut[] attributes,
	    AuslagenProtokoll expenseLog,
	    boolean direct,
	    List<GelesenStatus> readStatuses) {
		return createFull(
		    zeit,
		    tid,
		    leistungen,
		    attributes,
		    expenseLog,
		    null,
		    direct,
		    null,
		    false,
		    readStatuses,
		    null,
		    null);
	}


	/**
	 * Returns the live list, or null if setCustomerTimes was given null.
	 */
	public final List<CustomerTime> getCustomerTimes() {
		return customerTimes;
	}

	/**
	 * Builds a fresh list of the pairs' first elements in their original order, dropping the
	 * comments. For example, [(A,c1),(B,null)] gives Leistungen over [A,B]. A null list gives an
	 * empty Leistungen instead of failing.
	 */
	public Leistungen getLeistungen() {
		ArrayList<Leistung> lst = new ArrayList<>();
		if (leistungen != null) {
			for (Pair<Leistung, LeistungsKommentar> p : leistungen) {
				lst.add(p.first);
			}
		}
		return new Leistungen(lst);
	}

	/**
	 * Replaces the reference without copying; the booking then shares the caller's list.
	 */
	public void setCustomerTimes(List<CustomerTime> customerTimes) {
		this.customerTimes = customerTimes;
	}


	/**
	 * The only way vitalValues changes after construction; every factory starts it as an empty
	 * array.
	 */
	public void setVitalValues(Vitalwerterfassung[] vitalValues) {
		this.vitalValues = vitalValues;
	}

	@Override
	public String toString() {
		// Prints only part of the state: planNr, label, note, bereich, flag, confirmed,
		// expenseLog, planChanges, newCustomer, backendId and customerTimes are left out.
		StringBuffer buffer = new StringBuffer();
		buffer.append(
		    "[Buchung typ="
		        + type
		        + ",zeit="
		        + time
		        + ",ref="
		        + ref
		        + ",tid="
		        + taetigkeitsId
		        + ",plnr="
		        + nr);
		buffer.append(",ttyp=");
		if (taetigkeitsTyp != null) {

			buffer.append(taetigkeitsTyp.toString());
		} else {
			buffer.append("null");
		}
		buffer.append(",styp=");
		if (katalogeintrag != null) {

			// The subtype appears only by its id.
			buffer.append(katalogeintrag.id);
		} else {
			buffer.append("null");
		}
		buffer.append(",kunden=");
		buffer.append(TextFormat.arrayToString(this.kunden));
		buffer.append(",lst=");
		// Only the number of services is printed, not their content.
		if (leistungen != null) {
			buffer.append(leistungen.size());
		} else {
			buffer.append("null");
		}
		buffer.append(",attr=").append(TextFormat.arrayToString(this.attributes));
		buffer.append(",vital=").append(TextFormat.arrayToString(vitalValues));
		buffer.append(",kmEingabe=").append(kilometerstandEingabe);
		buffer.append(",fortzusetzendeBuerozeitTid=").append(continuedTimeSlot);
		buffer.append(",fortzusetzendeBuerozeitSubtypId=").append(continuedSubtypeId);
		buffer.append(",best=").append(bestellung);
		buffer.append(",idBereichUngeplanterDienst=").append(unplannedServiceAreaId);
		// Wrapped in brackets so an empty list still shows as "[]" in the log line.
		buffer.append(",gelesenStatus=[").append(TextFormat.listToString(readStatuses)).append("]");

		return buffer.toString();
	}

	public String toAnonymousString() {
		// Same layout as toString, except for the customer part; any field added to one method has
		// to be added to the other to keep them aligned.
		StringBuffer buffer = new StringBuffer();
		buffer.append(
		    "[Buchung typ="
		        + type
		        + ",zeit="
		        + time
		        + ",ref="
		        + ref
		        + ",tid="
		        + taetigkeitsId
		        + ",plnr="
		        + nr);
		buffer.append(",ttyp=");
		if (taetigkeitsTyp != null) {
			buffer.append(taetigkeitsTyp.toString());
		} else {
			buffer.append("null");
		}
		buffer.append(",styp=");
		if (katalogeintrag != null) {
			buffer.append(katalogeintrag.id);
		} else {
			buffer.append("null");
		}
		buffer.append(",kunden={");
		// Customers are written through toStringAnonym inside braces, comma-separated without
		// spaces. Two customers give "{a,b}", and a null or empty array gives "{}". The loop has
		// no per-element null check; createFromTaetigkeit filters nulls and the other factories
		// pass an empty array.
		if (this.kunden != null && this.kunden.length > 0) {
			for (int i = 0; i < this.kunden.length; i++) {
				buffer.append(this.kunden[i].toStringAnonym());
				if (i + 1 < this.kunden.length) {
					buffer.append(',');
				}
			}
		}
		buffer.append("},lst=");
		if (leistungen != null) {
			buffer.append(leistungen.size());
		} else {
			buffer.append("null");
		}
		// From here on the output matches toString field for field.
		buffer.append(",attr=").append(TextFormat.arrayToString(this.attributes));
		buffer.append(",vital=").append(TextFormat.arrayToString(this.vitalValues));
		buffer.append(",kmEingabe=").append(kilometerstandEingabe);
		buffer.append(",fortzusetzendeBuerozeitTid=").append(continuedTimeSlot);
		buffer.append(",fortzusetzendeBuerozeitSubtypId=").append(continuedSubtypeId);
		buffer.append(",best=").append(bestellung);
		buffer.append(",idBereichUngeplanterDienst=").append(unplannedServiceAreaId);
		buffer.append(",gelesenStatus=[").append(TextFormat.listToString(readStatuses)).append("]");

		return buffer.toString();
	}

	/**
	 * Returns the array reference itself; an empty array unless setVitalValues replaced it.
	 */
	public Vitalwerterfassung[] getVitalValues() {
		return vitalValues;
	}

	/** {@link CustomerTime} enthält die Zeit (inklusive Leistungen) für einen Kunden. */
	public static final class CustomerTime {
		/** Die Kunden-ID, ggf. null. */
		private final BackendId backendId;

		/** Ein neuer Kunde, der mit der Dokumentationszeit verknüpft werden soll. */
		private final NeuErfassterKunde newCustomer;

		/** Die Startzeit. */
		private final long startTime;

		/** Dauer in Sekunden. */
		final int durationSeconds;

		/** Die Leistungen der Behandlungszeit für diesen Kunden. */
		private final List<Pair<Leistung, LeistungsKommentar>> leistungen;

		/** Die Bestellung der Behandlungszeit für diesen Kunden. */
		private final Bestellung bestellung;

		/** Nachbestellung, die bereits geliefert wurde. */
		private final Bestellung lieferung;

		/** Die Vitalwerte der Behandlungszeit für diesen Kunden. */
		private final List<Vitalwerterfassung> vitalValues;

		/** Das Auslagenprotokoll der Behandlungszeit für diesen Kunden, ggf. null. */
		final AuslagenProtokoll expenseLog;

		/** Ob die Dauer mit ausgegeben wird. */
		private final boolean sichtbar;

		/** Wird als Attribut kbid ausgegeben, ggf. null. */
		private final BackendId customerBackendId;

		/**
		 * Private; reached only through createForCustomer and createForNewCustomer. someKid is
		 * stored as backendId and musterNm as leistungen.
		 */
		private CustomerTime(
		    BackendId someKid,
		    NeuErfassterKunde newCustomer,
		    long startTime,
		    int durationSeconds,
		    List<Pair<Leistung, LeistungsKommentar>> musterNm,
		    Bestellung bestellung,
		    Bestellung lieferung,
		    List<Vitalwerterfassung> list,
		    AuslagenProtokoll expenseLog,
		    boolean sichtbar,
		    BackendId customerBackendId) {
			this.backendId = someKid;
			this.newCustomer = newCustomer;
			this.startTime = startTime;
			this.durationSeconds = durationSeconds;
			this.leistungen = musterNm;
			this.bestellung = bestellung;
			this.lieferung = lieferung;
			this.vitalValues = list;
			this.expenseLog = expenseLog;
			this.sichtbar = sichtbar;
			this.customerBackendId = customerBackendId;
		}

		/**
		 * newCustomer stays null. If someKid is null or BackendId.getEMPTY(), toXml therefore
		 * writes an empty neukunde element instead of a kid attribute.
		 */
		public static CustomerTime createForCustomer(
		    BackendId someKid,
		    long startTime,
		    int durationSeconds,
		    List<Pair<Leistung, LeistungsKommentar>> musterNm,
		    Bestellung bestellung,
		    Bestellung lieferung,
		    List<Vitalwerterfassung> list,
		    AuslagenProtokoll expenseLog,
		    boolean sichtbar,
		    BackendId customerBackendId) {
			return new CustomerTime(
			    someKid,
			    null,
			    startTime,
			    durationSeconds,
			    musterNm,
			    bestellung,
			    lieferung,
			    list,
			    expenseLog,
			    sichtbar,
			    customerBackendId);
		}

		/**
		 * backendId is null, so toXml always writes the neukunde branch. The duration is fixed at
		 * -1, so the d attribute is never written for such a slice.
		 */
		public static CustomerTime createForNewCustomer(
		    NeuErfassterKunde newCustomer,
		    long startTime,
		    List<Pair<Leistung, LeistungsKommentar>> musterNm,
		    Bestellung bestellung,
		    Bestellung lieferung,
		    List<Vitalwerterfassung> list,
		    AuslagenProtokoll expenseLog,
		    boolean sichtbar,
		    BackendId customerBackendId) {
			return new CustomerTime(
			    null,
			    newCustomer,
			    startTime,
			    -1,
			    musterNm,
			    bestellung,
			    lieferung,
			    list,
			    expenseLog,
			    sichtbar,
			    customerBackendId);
		}

		/**
		 * Schreibt eine Bestellung als "best" bzw. eine gelieferte Nachbestellung als "lief".
		 */
		private void writeOrder(
		    XmlSerializer serializer,
		    long instant,
		    long taetigkeitsZeit,
		    Bestellung bestellung2) throws IOException {
			// Nothing is written for null, for the EMPTY instance, or for an order without
			// articles. In each of these cases the caller gets no element at all rather than an
			// empty one.
			if (bestellung2 != null && bestellung2 != Bestellung.EMPTY
			    && bestellung2.artikel.length > 0) {
				BackendId kundenId = bestellung2.kid;
				// An urgent order counts as already delivered and is written as "lief"; it must
				// name a customer, which the assertion below checks against BackendId.getEMPTY().
				String tagName = bestellung2.urgent ? "lief" : "best";
				if (bestellung2.urgent) {
					Assertions.assertFalse(
					    BackendId.getEMPTY().equals(kundenId),
					    "Bei einer bereits gelieferten Nachbestellung muss ein Kunde angegeben sein!");
				}
				serializer.startTag("", tagName);
				// The t attribute is formatted from the reference instant and taetigkeitsZeit;
				// toXml passes the slice's startTime for the latter.
				serializer.attribute(
				    "",
				    "t",
				    DateFormatter.formatTime(instant, taetigkeitsZeit));
				// A null delivery location is written as an empty attribute instead of being
				// omitted.
				serializer.attribute("", "lfortid", ValueUtils.nullToEmpty(bestellung2.lieferortId));
				serializer.attribute("", "kid", kundenId.get());
				// One "art" child per article with its id and count, in array order; attributes
				// are set before endTag, as XmlSerializer requires.
				for (ArtikelBestellung2 a : bestellung2.artikel) {
					serializer.startTag("", "art");
					serializer.attribute("", "artid", a.id);
					serializer.attribute("", "anz", Integer.toString(a.anzahl));
					serializer.endTag("", "art");
				}
				serializer.endTag("", tagName);
			}
		}

		/**
		 * Schreibt diese Kundenzeit als XML-Element "kundenzeit".
		 */
		public String toXml(long instant) throws IOException {
			// A new serializer and writer on every call. No startDocument is issued, so the result
			// is a bare fragment without an XML declaration, suitable for embedding.
			XmlSerializer serializer = Xml.newSerializer();
			StringWriter writer = new StringWriter();
			serializer.setOutput(writer);
			serializer.startTag("", "kundenzeit");

			// Either a kid attribute or a neukunde child element is written, never both. A null id
			// and BackendId.getEMPTY() are treated alike. XmlSerializer accepts attributes only
			// before the first child or text, so all attributes have to be set before neukunde.
			final boolean mitKid = backendId != null && !Objects.equals(backendId, BackendId.getEMPTY());
			if (mitKid) {
				serializer.attribute("", "kid", backendId.get());
			}
			if (customerBackendId != null) {
				serializer.attribute("", "kbid", customerBackendId.get());
			}
			// The duration is written only when sichtbar is set and it is non-negative. sichtbar
			// true with 90 gives d="90", while the -1 from createForNewCustomer is always omitted.
			if (sichtbar && this.durationSeconds >= 0) {
				serializer.attribute("", "d", Integer.toString(this.durationSeconds));
			}
			// Runs whenever no usable kid exists, even if newCustomer is null; in that case an
			// empty neukunde element is written.
			if (!mitKid) {
				serializer.startTag("", "neukunde");
				// Each string field becomes a child element only when non-empty, so blank inputs
				// leave no trace in the XML.
				if (newCustomer != null && !newCustomer.getVorname().isEmpty()) {
					serializer.startTag("", "vn");
					serializer.text(newCustomer.getVorname());
					serializer.endTag("", "vn");
				}
				if (newCustomer != null && !newCustomer.getName().isEmpty()) {
					serializer.startTag("", "nn");
					serializer.text(newCustomer.getName());
					serializer.endTag("", "nn");
				}
				if (newCustomer != null && !newCustomer.getAnmerkung().isEmpty()) {
					serializer.startTag("", "anmerkung");
					serializer.text(newCustomer.getAnmerkung());
					serializer.endTag("", "anmerkung");
				}
				if (newCustomer != null && !newCustomer.getGeburtsdatum().isEmpty()) {
					serializer.startTag("", "geburtstag");
					serializer.text(newCustomer.getGeburtsdatum());
					serializer.endTag("", "geburtstag");
				}
				if (newCustomer != null && !newCustomer.getAdresse().isEmpty()) {
					serializer.startTag("", "adresse");
					serializer.text(newCustomer.getAdresse());
					serializer.endTag("", "adresse");
				}
				if (newCustomer != null && !newCustomer.getKrankenkasse().isEmpty()) {
					serializer.startTag("", "krankenkasse");
					serializer.text(newCustomer.getKrankenkasse());
					serializer.endTag("", "krankenkasse");
				}
				if (newCustomer != null
				    && !newCustomer.getVersicherungsNummer().isEmpty()) {
					serializer.startTag("", "versicherungsNummer");
					serializer.text(newCustomer.getVersicherungsNummer());
					serializer.endTag("", "versicherungsNummer");
				}
				if (newCustomer != null && newCustomer.getAngehörige().length > 0) {
					serializer.startTag("", "angehörige");
					// Per contact, the name and description are written, and then each Kontaktfeld
					// value is appended as text, in order, to a single kontaktTelefon element.
					for (Kontakt kontakt : newCustomer.getAngehörige()) {
						serializer.startTag("", "kontaktName");
						serializer.text(kontakt.getName());
						serializer.endTag("", "kontaktName");
						serializer.startTag("", "kontaktBeschreibung");
						serializer.text(kontakt.getBeschreibung());
						serializer.endTag("", "kontaktBeschreibung");
						serializer.startTag("", "kontaktTelefon");
						for (Kontaktfeld kontaktfeld : kontakt.getKontaktfelder()) {
							serializer.text(kontaktfeld.getWert());
						}
						serializer.endTag("", "kontaktTelefon");
					}
					serializer.endTag("", "angehörige");
				}
				// Flags are written as an element containing "ja" only when true; false leaves the
				// element out entirely.
				if (newCustomer != null && newCustomer.getVollmacht()) {
					serializer.startTag("", "vollmacht");
					serializer.text("ja");
					serializer.endTag("", "vollmacht");
				}
				if (newCustomer != null && newCustomer.getPatientenverfügung()) {
					serializer.startTag("", "patientenverfügung");
					serializer.text("ja");
					serializer.endTag("", "patientenverfügung");
				}
				if (newCustomer != null && !newCustomer.getAblageort().isEmpty()) {
					serializer.startTag("", "ablageort");
					serializer.text(newCustomer.getAblageort());
					serializer.endTag("", "ablageort");
				}

				serializer.endTag("", "neukunde");
			}

			// Beta builds split the services by istDokumentationsinhalt; other builds write every
			// service as "le" with lid and anz, ignoring that flag and all comments.
			if (NorlaniaApp.isBetaBuild()) {
				ArrayList<Pair<Leistung, LeistungsKommentar>> prestations = new ArrayList<>();
				ArrayList<Pair<Leistung, LeistungsKommentar>> documentationItems = new ArrayList<>();
				for (Pair<Leistung, LeistungsKommentar> nm : leistungen) {
					// Relative order is kept within each group. For example, [A(doc), B, C(doc)]
					// gives "mn" for B, then one "dokumentationsinhalte" wrapper containing A and
					// C.
					if (nm.first.istDokumentationsinhalt) {
						documentationItems.add(nm);
					} else {
						prestations.add(nm);
					}
				}
				for (Pair<Leistung, LeistungsKommentar> nm : prestations) {
					Leistung l = nm.first;
					serializer.startTag("", "mn");
					serializer.attribute("", "lid", l.id);
					serializer.attribute("", "anz", Integer.toString(l.anzahl));
					// The kommentar child appears only when a comment object exists and its text
					// is non-null.
					if (nm.second != null && nm.second.getKommentar() != null) {
						serializer.startTag("", "kommentar");
						serializer.text(nm.second.getKommentar());
						serializer.endTag("", "kommentar");
					}
					serializer.endTag("", "mn");
				}
				// The wrapper is skipped when there are no documentation items, so no empty
				// dokumentationsinhalte element appears.
				if (!documentationItems.isEmpty()) {
					serializer.startTag("", "dokumentationsinhalte");
					for (Pair<Leistung, LeistungsKommentar> nm : documentationItems) {
						Leistung l = nm.first;
						serializer.startTag("", "dokumentationsinhalt");
						// Documentation items carry their id as refid and, unlike "mn", no count.
						serializer.attribute("", "refid", l.id);
						if (nm.second != null && nm.second.getKommentar() != null) {
							serializer.startTag("", "kommentar");
							serializer.text(nm.second.getKommentar());
							serializer.endTag("", "kommentar");
						}
						serializer.endTag("", "dokumentationsinhalt");
					}
					serializer.endTag("", "dokumentationsinhalte");
				}
			} else {
				for (Pair<Leistung, LeistungsKommentar> nm : leistungen) {
					Leistung l = nm.first;
					serializer.startTag("", "le");
					serializer.attribute("", "lid", l.id);
					serializer.attribute("", "anz", Integer.toString(l.anzahl));
					serializer.endTag("", "le");
				}
			}

			// The delivered follow-up order is written before the regular order, both timed
			// against startTime; either call writes nothing when its order is empty.
			writeOrder(serializer, instant, startTime, lieferung);
			writeOrder(serializer, instant, startTime, bestellung);

			for (Vitalwerterfassung vitalValue : vitalValues) {
				serializer.startTag("", "vit");
				// A null or empty measurement is sent as "1": null and "" both give val="1", while
				// "120" is passed through unchanged.
				String value =
				    ValueUtils.nullToEmpty(vitalValue.getMessung()).isEmpty()
				        ? "1"
				        : vitalValue.getMessung();
				serializer.attribute("", "key", vitalValue.getVitalwertAttributWert());
				serializer.attribute("", "val", value);
				// The t attribute is added only for a positive timestamp, so 0 means no recorded
				// time.
				if (vitalValue.getZeitpunkt() > 0L) {
					serializer.attribute("", "t", DateFormatter.formatTime(
					    instant,
					    vitalValue.getZeitpunkt()));
				}
				serializer.endTag("", "vit");
			}
			// When a log exists, all six children are always written, left empty when their value
			// is null, so the receiver sees a fixed structure.
			if (expenseLog != null) {
				serializer.startTag("", "abrechnung");
				serializer.startTag("", "ort");
				// The location element is written even without a location, but the keid attribute
				// only when one is set.
				if (expenseLog.getOrt() != null) {
					serializer.attribute("", "keid", expenseLog.getOrt().id);
				}
				serializer.endTag("", "ort");
				serializer.startTag("", "fahrtKilometer");
				if (expenseLog.getFahrtKilometer() != null) {
					serializer.text(String.valueOf(expenseLog.getFahrtKilometer()));
				}
				serializer.endTag("", "fahrtKilometer");
				serializer.startTag("", "fahrzeitMin");
				if (expenseLog.getFahrzeitMinuten() != null) {
					serializer.text(String.valueOf(expenseLog.getFahrzeitMinuten()));
				}
				serializer.endTag("", "fahrzeitMin");
				serializer.startTag("", "direkt");
				if (expenseLog.getDirekt() != null) {
					// The Boolean maps to "ja" or "nein"; null leaves the element empty.
					serializer.text(expenseLog.getDirekt() ? "ja" : "nein");
				}
				serializer.endTag("", "direkt");
				serializer.startTag("", "indirektMinuten");
				if (expenseLog.getIndirekteZeitMinuten() != null) {
					serializer.text(String.valueOf(expenseLog.getIndirekteZeitMinuten()));
				}
				serializer.endTag("", "indirektMinuten");
				serializer.startTag("", "auslagen");
				// Without expense items, "auslagen" stays an empty element. String.valueOf renders
				// a null description as the text "null".
				if (expenseLog.getAuslagenMitBezeichnung().length > 0) {
					for (Auslage auslage : expenseLog.getAuslagenMitBezeichnung()) {
						serializer.startTag("", "auslage");
						serializer.startTag("", "art");
						serializer.text(String.valueOf(auslage.getBezeichnung()));
						serializer.endTag("", "art");
						serializer.startTag("", "kosten");
						serializer.text(String.valueOf(auslage.getEuro()));
						serializer.endTag("", "kosten");
						serializer.endTag("", "auslage");
					}
				}
				serializer.endTag("", "auslagen");
				serializer.endTag("", "abrechnung");
			}
			serializer.endTag("", "kundenzeit");
			// Pushes any buffered output into the writer; without it, toString below could miss
			// the trailing part of the fragment.
			serializer.flush();

			return writer.toString();
		}


		/**
		 * Only the id, start time and duration are shown; services, orders and customer data stay
		 * out of the log.
		 */
		@Override
		public final String toString() {
			return "[ZeitFürKunden: kid="
			    + backendId
			    + ", startzeit="
			    + startTime
			    + ", dauerSekunden="
			    + durationSeconds
			    + "]";
		}
	}
}
