/*
 * Holds the reference catalogs in one place: two KatalogAntwort collections for services and
 * articles, and arrays of catalog entries for subtypes, text modules, locations, event types,
 * vehicles, vital values, risk categories and further categories. The constructor gives every
 * field a non-null starting value, so each getter returns a non-null result until a setter is
 * passed null. Setters keep the reference they receive and getters return it unchanged, so callers
 * share these arrays with this object. Only setzeRisikokategorien converts its input instead of
 * storing it.
 */
package de.norlania.f3.models;

import de.norlania.f3.models.cupboard.Fahrzeug;
import de.norlania.f3.models.cupboard.RisikoKategorie;
import de.norlania.f3.models.cupboard.Vitalwert;

import java.util.NoSuchElementException;

public class Kataloge {

	private KatalogAntwort leistungskataloge;

	/**
	 * Subtype catalogs that subtypenkatalog returns for the BUERO and SONSTIGE_ZEIT activity
	 * types.
	 */
	private Katalogeintrag[] subtypenBüro;
	private Katalogeintrag[] subtypenSonstigeZeit;
	private Katalogeintrag[] anfallsarten;
	private Katalogeintrag[] massnahmenKategorien;

	private Katalogeintrag[] textbausteineWenigerAlsGeplant;
	private Katalogeintrag[] textbausteineMehrAlsGeplant;
	private Katalogeintrag[] m_textbausteineMessenger;
	private Katalogeintrag[] textbausteineMeldungKunde;
	private Katalogeintrag[] textbausteineMeldungAllgemein;
	private Katalogeintrag[] textbausteinePflegebericht;
	private Katalogeintrag[] textbausteineUebergabebuch;
	private Katalogeintrag[] textbausteinePlanungsänderung;

	private Katalogeintrag[] socisOrte;
	private Katalogeintrag[] ereignistypen;

	private Vitalwert[] vitalwerte;

	private Katalogeintrag[] fahrzeuge;
	private KatalogAntwort artikelkataloge;
	private Katalogeintrag[] fahrtTypen;
	private RisikoKategorie[] risikoKategorien;
	private Katalogeintrag[] lieferorte;
	private Katalogeintrag[] pflegeberichtKategorien;
	private Katalogeintrag[] uebergabebuchKategorien;
	private Katalogeintrag[] wundarten;

	public Kataloge() {
		super();
		// A new KatalogAntwort instead of null, so leistungskataloge() can be used before
		// setzeLeistungskataloge is called.
		setzeLeistungskataloge(new KatalogAntwort());
		setzeSubtypenBuero(new Katalogeintrag[0]);
		setzeSubtypenSonstigeZeit(new Katalogeintrag[0]);

		// These defaults have the runtime type TextModule[] but sit in Katalogeintrag[] fields;
		// since they are empty, nothing is ever written into them, and the narrower type stays
		// harmless until a setter replaces them.
		setzeTextbausteineWenigerAlsGeplant(new TextModule[0]);
		setzeTextbausteineMehrAlsGeplant(new TextModule[0]);
		setzeTextbausteineMessenger(new TextModule[0]);
		setzeTextbausteineMeldungKunde(new TextModule[0]);
		setzeTextbausteineMeldungAllgemein(new TextModule[0]);
		setzeTextbausteinePflegebericht(new TextModule[0]);
		setzeTextbausteineUebergabebuch(new TextModule[0]);
		setzeTextbausteinePlanungsänderung(new TextModule[0]);

		setzeSocisOrte(new Katalogeintrag[0]);
		setzeVitalwerte(new Vitalwert[0]);
		setzeFahrzeuge(new Fahrzeug[0]);
		setzeFahrtTypen(new Katalogeintrag[0]);
		setzeArtikelkataloge(new KatalogAntwort());
		setzeLieferorte(new Katalogeintrag[0]);
		setzePflegeberichtKategorien(new Katalogeintrag[0]);
		setzeUebergabebuchKategorien(new Katalogeintrag[0]);
		setzeWundarten(new Katalogeintrag[0]);
		// With no arguments, these varargs setters receive a new zero-length array, so event
		// types, risk categories, anfallsarten and massnahmenKategorien also start empty.
		this.setzeEreignistypen();
		setzeRisikokategorien();
		setzeAnfallsarten();
		setzeMassnahmenKategorien();
	}

	public Katalogeintrag[] anfallsarten() {
		return anfallsarten;
	}

	public KatalogAntwort artikelkataloge() {
		return artikelkataloge;
	}

	/**
	 * Returns the same array as anfallsarten(), so setzeAnfallsarten changes the result of both
	 * methods.
	 */
	public Katalogeintrag[] ereignisSubTypen() {
		return anfallsarten;
	}

	public Katalogeintrag[] ereignistypen() {
		return ereignistypen;
	}

	public Katalogeintrag[] fahrtTypen() {
		return fahrtTypen;
	}

	public Katalogeintrag[] fahrzeuge() {
		return fahrzeuge;
	}

	public KatalogAntwort leistungskataloge() {
		return leistungskataloge;
	}

	public Katalogeintrag[] lieferorte() {
		return lieferorte;
	}

	public Katalogeintrag[] massnahmenKategorien() {
		return massnahmenKategorien;
	}

	public Katalogeintrag[] pflegeberichtKategorien() {
		return pflegeberichtKategorien;
	}

	public RisikoKategorie[] risikoKategorien() {
		return risikoKategorien;
	}

	/**
	 * Callers can pass entries one by one or as an array; the array is kept as given, and an
	 * explicit null array is stored as null.
	 */
	public final void setzeAnfallsarten(Katalogeintrag... eintraege) {
		anfallsarten = eintraege;
	}

	public void setzeArtikelkataloge(KatalogAntwort ak) {
		artikelkataloge = ak;
	}

	public final void setzeEreignistypen(Katalogeintrag... eintraege) {
		ereignistypen = eintraege;
	}

	public void setzeFahrtTypen(Katalogeintrag[] eintraege) {
		fahrtTypen = eintraege;
	}

	/**
	 * Takes vehicles as plain Katalogeintrag entries; the constructor's default is an empty
	 * Fahrzeug array.
	 */
	public void setzeFahrzeuge(Katalogeintrag[] f) {
		fahrzeuge = f;
	}

	public void setzeLeistungskataloge(KatalogAntwort kh) {
		leistungskataloge = kh;
	}

	public void setzeLieferorte(Katalogeintrag[] eintraege) {
		lieferorte = eintraege;
	}

	public final void setzeMassnahmenKategorien(Katalogeintrag... eintraege) {
		massnahmenKategorien = eintraege;
	}

	public void setzePflegeberichtKategorien(Katalogeintrag[] eintraege) {
		pflegeberichtKategorien = eintraege;
	}

	/**
	 * Builds a new array and converts each entry in order with RisikoKategorie.fromKatalogeintrag,
	 * so three entries yield three categories at the same indices. Later changes to the input
	 * array do not reach risikoKategorien, and a null array throws NullPointerException at
	 * eintraege.length.
	 */
	public final void setzeRisikokategorien(Katalogeintrag... eintraege) {
		this.risikoKategorien = new RisikoKategorie[eintraege.length];
		for (int i = 0; i < eintraege.length; i++) {
			this.risikoKategorien[i] = RisikoKategorie.fromKatalogeintrag(eintraege[i]);
		}
	}

	public void setzeSocisOrte(Katalogeintrag[] eintraege) {
		socisOrte = eintraege;
	}

	public void setzeSubtypenBuero(Katalogeintrag[] eintraege) {
		subtypenBüro = eintraege;
	}

	public void setzeSubtypenSonstigeZeit(Katalogeintrag[] eintraege) {
		subtypenSonstigeZeit = eintraege;
	}

	public void setzeTextbausteineMehrAlsGeplant(Katalogeintrag[] t) {
		textbausteineMehrAlsGeplant = t;
	}

	public void setzeTextbausteineMeldungAllgemein(Katalogeintrag[] t) {
		textbausteineMeldungAllgemein = t;
	}

	public void setzeTextbausteineMeldungKunde(Katalogeintrag[] t) {
		textbausteineMeldungKunde = t;
	}

	public final void setzeTextbausteineMessenger(Katalogeintrag[] t) {
		m_textbausteineMessenger = t;
	}

	public void setzeTextbausteinePflegebericht(Katalogeintrag[] t) {
		textbausteinePflegebericht = t;
	}

	public void setzeTextbausteinePlanungsänderung(Katalogeintrag[] t) {
		textbausteinePlanungsänderung = t;
	}

	public void setzeTextbausteineUebergabebuch(Katalogeintrag[] t) {
		textbausteineUebergabebuch = t;
	}

	public void setzeTextbausteineWenigerAlsGeplant(Katalogeintrag[] t) {
		textbausteineWenigerAlsGeplant = t;
	}

	public void setzeUebergabebuchKategorien(Katalogeintrag[] eintraege) {
		uebergabebuchKategorien = eintraege;
	}

	public void setzeVitalwerte(Vitalwert[] vitalwerte) {
		this.vitalwerte = vitalwerte;
	}

	public void setzeWundarten(Katalogeintrag[] wundarten) {
		this.wundarten = wundarten;
	}

	public Katalogeintrag[] socisOrte() {
		return socisOrte;
	}

	public Katalogeintrag[] subtypenBüro() {
		return subtypenBüro;
	}

	public Katalogeintrag[] subtypenSonstigeZeit() {
		return subtypenSonstigeZeit;
	}

	/**
	 * Liefert den Subtypenkatalog zum TaetigkeitsTyp.
	 * 
	 * @param ttyp
	 *            BUERO oder SONSTIGE_ZEIT
	 * @exception NoSuchElementException
	 *                für jeden anderen Typ
	 */
	public Katalogeintrag[] subtypenkatalog(TaetigkeitsTyp ttyp) {
		// Comparing from the constant side lets a null ttyp fall through to the exception rather
		// than throw NullPointerException.
		if (TaetigkeitsTyp.BUERO.equals(ttyp)) {
			return subtypenBüro();
		} else if (TaetigkeitsTyp.SONSTIGE_ZEIT.equals(ttyp)) {
			return subtypenSonstigeZeit;
		}
		// Any type other than BUERO or SONSTIGE_ZEIT ends here, so callers must ask only for those
		// two or catch NoSuchElementException.
		throw new NoSuchElementException("Kataloge.subtypenkatalog: kein Subtypenkatalog für ttyp=" + ttyp);
	}

	public Katalogeintrag[] textbausteineMehrAlsGeplant() {
		return textbausteineMehrAlsGeplant;
	}

	public Katalogeintrag[] textbausteineMeldungAllgemein() {
		return textbausteineMeldungAllgemein;
	}

	public Katalogeintrag[] textbausteineMeldungKunde() {
		return textbausteineMeldungKunde;
	}

	public Katalogeintrag[] textbausteineMessenger() {
		return m_textbausteineMessenger;
	}

	public Katalogeintrag[] textbausteinePflegebericht() {
		return textbausteinePflegebericht;
	}

	public Katalogeintrag[] textbausteinePlanungsänderung() {
		return textbausteinePlanungsänderung;
	}

	public Katalogeintrag[] textbausteineUebergabebuch() {
		return textbausteineUebergabebuch;
	}

	public Katalogeintrag[] textbausteineWenigerAlsGeplant() {
		return textbausteineWenigerAlsGeplant;
	}

	public Katalogeintrag[] uebergabebuchKategorien() {
		return uebergabebuchKategorien;
	}

	/**
	 * Returns the stored array itself, so writing to its elements changes the catalog held here.
	 */
	public Vitalwert[] vitalwerte() {
		return vitalwerte;
	}

	public Katalogeintrag[] wundarten() {
		return wundarten;
	}
}
