/*
 * Holds a customer's address, contacts, notes, care data and birthday, and is passed between
 * Android components as a Parcel. The full constructor replaces null strings and parses the
 * birthday. Using the GeburtstagsDatum enum, it then precomputes the age as text for yesterday,
 * today and tomorrow when the birthday falls on that day. Parceling goes through Gson:
 * writeToParcel stores the whole object as one JSON string, and CREATOR turns it back. equals and
 * hashCode cover the same fields, including the precomputed birthday strings.
 */
package de.norlania.f3.models;

import android.os.Parcel;
import android.os.Parcelable;

import app.log.Logger;
import app.util.ValueUtils;
import de.norlania.f3.models.cupboard.Kontakt;
import de.norlania.f3.models.cupboard.Kostentraeger;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.Locale;

/**
 * Zusätzliche Daten eines Kunden
 */
@SuppressWarnings({"ConstantName", "OverlyCoupledClass", "ClassWithTooManyFields", "PublicField"})
public final class Kundeninfo implements Parcelable {

    // Gson fills the fields directly and runs none of the constructors below, since none of them
    // takes no arguments. So geburtstagGestern, geburtstagHeute and geburtstagMorgen come back as
    // written rather than recomputed for the current day.
    public static final Creator<Kundeninfo> CREATOR = new Creator<Kundeninfo>() {
        @Override
        public Kundeninfo createFromParcel(final Parcel source) {
            final String json = source.readString();
            return new com.google.gson.Gson().fromJson(json, Kundeninfo.class);
        }

        @Override
        public Kundeninfo[] newArray(final int size) {
            return new Kundeninfo[size];
        }
    };

    // Pattern for the geburtstagDatum input, e.g. "15.03.1950", and also the default output
    // pattern of GeburtstagsDatum.alter.
    public static final String GEBURTSTAG_DATUM_FORMAT = "dd.MM.yyyy";
    public static final String GEBURTSTAG_DATUM_ISO_FORMAT = "yyyy-MM-dd";
    public static final int PFLEGEGRAD_MAX = 5;

    public final String strasse;
    public final String whg;
    public final String plz;
    public final String ort;
    public final String anfahrtshinweis;
    public final String telefon;
    public final String mobil;
    public final String schluesselnummer;
    public final String schluesselhinweis;
    public final String notiz;
    public final java.util.HashSet<String> eigenschaften;
    public final String geburtstagDatum; // Format siehe GEBURTSTAG_DATUM_FORMAT
    // geburtstagGestern, geburtstagHeute and geburtstagMorgen hold the age reached on that day as
    // text, e.g. "74". They hold "" when the birthday is not on that day or when geburtstagDatum
    // is empty or cannot be parsed.
    public final String geburtstagGestern;
    public final String geburtstagHeute;
    public final String geburtstagMorgen;
    public final java.util.HashSet<Kontakt> kontakte;
    public final String krankenkasse;
    public final java.util.List<String> verantwortlicheMitarbeiterIds;
    public final int pflegegrad;
    public final String pflegeversicherungsnummer;
    public final Kostentraeger pflegekasse;

    // Parsed form of geburtstagDatum, null when it is empty or cannot be parsed. It is not part of
    // equals or hashCode.
    private final Calendar geburtstagDatumDate;

    /**
     * Erzeugt ein neues {@link Kundeninfo} Objekt mit den übergebenen Daten.
     * @param krankenkasse : Die Krankenkasse des Kunden
     * @param pflegegrad : Der aktuelle Pflegegrad des Kunden
     */
    public Kundeninfo(final String strasse, final String whg, final String plz, final String ort,
                      final String anfahrtshinweis, final String telefon, final String mobil,
                      final String schluesselnummer, final String schluesselhinweis, final String notiz,
                      final String geburtstagDatum, final Kontakt pflegekontakt, final Kontakt angehoerigenkontakt, final String krankenkasse, final int pflegegrad) {
        // Both contacts go into the list as given; the main constructor drops a null one, so
        // either may be null. eigenschaften and the responsible staff start empty,
        // pflegeversicherungsnummer is "" and pflegekasse is null.
        this(
                strasse, whg, plz, ort, anfahrtshinweis, telefon, mobil, schluesselnummer, schluesselhinweis, notiz,
                geburtstagDatum, Arrays.asList(pflegekontakt, angehoerigenkontakt), new HashSet<String>(),
                krankenkasse, new ArrayList<String>(), pflegegrad, "", null
        );
    }

    public Kundeninfo(final String strasse, final String whg, final String plz, final String ort,
                      final String anfahrtshinweis, final String telefon, final String mobil,
                      final String schluesselnummer, final String schluesselhinweis, final String notiz,
                      final String geburtstagDatum, final Kontakt pflegekontakt, final Kontakt angehoerigenkontakt, final String[] eigenschaften, final String krankenkasse, final int pflegegrad) {
        // Copies the eigenschaften array into a new set, so duplicate entries collapse into one,
        // and a null array makes Arrays.asList throw.
        this(
                strasse, whg, plz, ort, anfahrtshinweis, telefon, mobil, schluesselnummer, schluesselhinweis, notiz,
                geburtstagDatum, Arrays.asList(pflegekontakt, angehoerigenkontakt),
                new HashSet<>(Arrays.asList(eigenschaften)), krankenkasse, new ArrayList<String>(), pflegegrad, "", null
        );
    }

    public Kundeninfo(final String strasse, final String whg, final String plz, final String ort,
                      final String anfahrtshinweis, final String telefon, final String mobil,
                      final String schluesselnummer, final String schluesselhinweis, final String notiz,
                      final String geburtstagDatum, final Collection<Kontakt> kontakte,
                      final HashSet<String> eigenschaften, final String krankenkasse,
                      final java.util.List<String> verantwortlicheMitarbeiterIds,
                      final int pflegegrad,
                      final String pflegeversicherungsnummer, final Kostentraeger pflegekasse) {
        this.strasse = ValueUtils.nullToEmpty(strasse);
        this.whg = ValueUtils.nullToEmpty(whg);
        this.plz = ValueUtils.nullToEmpty(plz);
        this.ort = ValueUtils.nullToEmpty(ort);
        this.anfahrtshinweis = ValueUtils.nullToEmpty(anfahrtshinweis);
        this.telefon = ValueUtils.nullToEmpty(telefon);
        this.mobil = ValueUtils.nullToEmpty(mobil);
        this.schluesselnummer = ValueUtils.nullToEmpty(schluesselnummer);
        this.schluesselhinweis = ValueUtils.nullToEmpty(schluesselhinweis);
        this.notiz = ValueUtils.nullToEmpty(notiz);

        this.geburtstagDatum = ValueUtils.nullToEmpty(geburtstagDatum);
        // Parsing must come before the three birthday strings below, because hatGeburtstag and
        // getAge read geburtstagDatumDate.
        this.geburtstagDatumDate = parseDate(this.geburtstagDatum, GEBURTSTAG_DATUM_FORMAT);

        // The strings are computed once, against the clock at construction. An object built on
        // 14.03.2024 for someone born 15.03.1950 gets geburtstagMorgen "74" and an empty
        // geburtstagHeute, and it keeps those values on later days.
        final String gestern = hatGeburtstag(Kundeninfo.GeburtstagsDatum.GESTERN)
                ? String.valueOf(getAge(Kundeninfo.GeburtstagsDatum.GESTERN))
                : "";
        final String heute = hatGeburtstag(Kundeninfo.GeburtstagsDatum.HEUTE)
                ? String.valueOf(getAge(Kundeninfo.GeburtstagsDatum.HEUTE))
                : "";
        final String morgen = hatGeburtstag(Kundeninfo.GeburtstagsDatum.MORGEN)
                ? String.valueOf(getAge(Kundeninfo.GeburtstagsDatum.MORGEN))
                : "";
        this.geburtstagGestern = gestern;
        this.geburtstagHeute = heute;
        this.geburtstagMorgen = morgen;
        // kontakte is copied and null entries are removed, so kontakte(art) can call getArt
        // without a null check. The collection passed in must not itself be null.
        this.kontakte = new HashSet<>(kontakte);
        this.kontakte.remove(null);
        // eigenschaften and verantwortlicheMitarbeiterIds keep the caller's instances, so later
        // changes by the caller show up in this object.
        this.eigenschaften = eigenschaften;
        this.krankenkasse = ValueUtils.nullToEmpty(krankenkasse);
        this.verantwortlicheMitarbeiterIds = verantwortlicheMitarbeiterIds;
        this.pflegegrad = pflegegrad;
        this.pflegeversicherungsnummer = pflegeversicherungsnummer;
        this.pflegekasse = pflegekasse;
    }

    /**
     * Gibt das aktuelle Alter des Kunden zurück.
     * Das Alter wird aus dem übergebenen Datum und dem Geburtstagdatum des
     * Kunden errechnet.
     *
     * @param zeitpunkt
     *            : Die relative Angabe zu heute.
     * @return Das aktuelle Alter des Kunden.
     */
    private int getAge(final GeburtstagsDatum zeitpunkt) {
        return getAge(zeitpunkt.getDate());
    }

    /**
     * Gibt das aktuelle Alter des Kunden zurück.
     * Das Alter wird aus dem übergebenen Datum und dem Geburtstagdatum des
     * Kunden errechnet.
     *
     * @param bezugsdatum
     *            : Das gewünschte Datum.
     * @return Das aktuelle Alter des Kunden.
     */
    private int getAge(final Calendar bezugsdatum) {
        // The result is the year difference, minus one if the reference day comes before the
        // birthday within its year. Born 20.06.1980 with reference 10.06.2024 gives 44, then same
        // month and 10 < 20, so 43. The constructor only calls this after hatGeburtstag has
        // confirmed that geburtstagDatumDate is set.
        int result = bezugsdatum.get(Calendar.YEAR) - geburtstagDatumDate.get(Calendar.YEAR);
        if (bezugsdatum.get(Calendar.MONTH) < geburtstagDatumDate.get(Calendar.MONTH)) {
            --result;
        } else if (bezugsdatum.get(Calendar.MONTH) == geburtstagDatumDate.get(Calendar.MONTH)
                && bezugsdatum.get(Calendar.DAY_OF_MONTH) < geburtstagDatumDate.get(Calendar.DAY_OF_MONTH)) {
            --result;
        }
        return result;
    }

    /**
     * Gibt das aktuelle Datum, verschoben um den Offset in Tagen, zurück.
     * @param offsetTage : Der Tages-Offset zu heute.
     * @return heute + X Tagen
     */
    private static Calendar getTageOffset(final int offsetTage) {
        // Uses the current time in the default time zone. Only the day is shifted; hour and minute
        // stay as they are.
        final Calendar now = Calendar.getInstance();
        now.add(Calendar.DAY_OF_MONTH, offsetTage);
        return now;
    }

    /**
     * Gibt an, ob der Kunde in dem übergebenen Monat/Tag Geburtstag auf das
     * in "{@link #geburtstagDatum}" gesetzte Datum hat.
     * @param zeitpunkt Das zu überprüfende Datum.
     * @return true: Der Kunde hat Geburtstag im übergebenen Zeitpunkt wenn das
     *         "{@link #geburtstagDatum}" gesetzt ist.
     */
    private boolean hatGeburtstag(final Calendar zeitpunkt) {
        // The year is ignored, so a birthday matches every year, and a 29.02 birthday only matches
        // in leap years.
        return geburtstagDatumDate != null &&
                geburtstagDatumDate.get(Calendar.MONTH) == zeitpunkt.get(Calendar.MONTH) &&
                geburtstagDatumDate.get(Calendar.DAY_OF_MONTH) == zeitpunkt.get(Calendar.DAY_OF_MONTH);
    }

    /**
     * Konvertiert ein Datum als String in ein Calendar-Objekt
     *
     * @param date    Das Datum
     * @param format  Das Format
     *
     * @return das Ergebnis oder null
     */
    private static Calendar parseDate(final String date, final String format) {
        if (ValueUtils.nullIfEmpty(date) == null) {
            return null;
        }
        try {
            // SimpleDateFormat is lenient by default, so an out-of-range date such as "31.02.2000"
            // rolls over to 02.03.2000 instead of failing.
            final SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.getDefault());
            final Date datum = sdf.parse(date);
            final Calendar result = Calendar.getInstance();
            result.setTime(datum);
            return result;
        } catch (final ParseException e) {
            // A date that cannot be parsed is logged and leaves the birthday unset rather than
            // failing the constructor.
            Logger.getLogger().info(14, "Kundeninfo.parseDate", "Fehler beim Parsen von " + date + ": " + e.getMessage());
        }
        return null;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(final Object obj) {
        // Because the birthday strings are compared too, two objects built from identical data on
        // different days may not be equal.
        if (obj == null || obj.getClass() != Kundeninfo.class) {
            return false;
        }

        final Kundeninfo k = (Kundeninfo) obj;
        return ValueUtils.equalsNullSafe(k.strasse, strasse)
                && ValueUtils.equalsNullSafe(k.whg, whg)
                && ValueUtils.equalsNullSafe(k.plz, plz)
                && ValueUtils.equalsNullSafe(k.ort, ort)
                && ValueUtils.equalsNullSafe(k.telefon, telefon)
                && ValueUtils.equalsNullSafe(k.mobil, mobil)
                && ValueUtils.equalsNullSafe(k.schluesselnummer, schluesselnummer)
                && ValueUtils.equalsNullSafe(k.anfahrtshinweis, anfahrtshinweis)
                && ValueUtils.equalsNullSafe(k.schluesselhinweis, schluesselhinweis)
                && ValueUtils.equalsNullSafe(k.geburtstagDatum, geburtstagDatum)
                && ValueUtils.equalsNullSafe(k.geburtstagHeute, geburtstagHeute)
                && ValueUtils.equalsNullSafe(k.geburtstagMorgen, geburtstagMorgen)
                && ValueUtils.equalsNullSafe(k.geburtstagGestern, geburtstagGestern)
                && ValueUtils.equalsNullSafe(k.notiz, notiz)
                && ValueUtils.equalsNullSafe(k.kontakte, kontakte)
                && ValueUtils.equalsNullSafe(k.eigenschaften, eigenschaften)
                && ValueUtils.equalsNullSafe(k.krankenkasse, krankenkasse)
                && ValueUtils.equalsNullSafe(k.pflegeversicherungsnummer, pflegeversicherungsnummer)
                && ValueUtils.equalsNullSafe(k.pflegekasse, pflegekasse)
                && ValueUtils.equalsNullSafe(k.verantwortlicheMitarbeiterIds, verantwortlicheMitarbeiterIds)
                && ValueUtils.equalsNullSafe(k.pflegegrad, pflegegrad);
    }

    @Override
    public int hashCode() {
        // Combines the same fields as equals with the usual 31 multiplier, so equal objects give
        // equal hashes.
        int result = strasse.hashCode();
        result = 31 * result + whg.hashCode();
        result = 31 * result + plz.hashCode();
        result = 31 * result + ort.hashCode();
        result = 31 * result + anfahrtshinweis.hashCode();
        result = 31 * result + telefon.hashCode();
        result = 31 * result + mobil.hashCode();
        result = 31 * result + schluesselnummer.hashCode();
        result = 31 * result + schluesselhinweis.hashCode();
        result = 31 * result + notiz.hashCode();
        result = 31 * result + geburtstagHeute.hashCode();
        result = 31 * result + geburtstagMorgen.hashCode();
        result = 31 * result + geburtstagGestern.hashCode();
        result = 31 * result + geburtstagDatum.hashCode();
        result = 31 * result + kontakte.hashCode();
        result = 31 * result + eigenschaften.hashCode();
        result = 31 * result + krankenkasse.hashCode();
        result = 31 * result + verantwortlicheMitarbeiterIds.hashCode();
        result = 31 * result + pflegegrad;
        result = 31 * result + (pflegeversicherungsnummer != null ? pflegeversicherungsnummer.hashCode() : 0);
        // pflegeversicherungsnummer and pflegekasse are the only fields checked for null here.
        result = 31 * result + (pflegekasse != null ? pflegekasse.hashCode() : 0);
        return result;
    }

    /**
     * Gibt an, ob der Kunde an dem übergebenen Datum Geburtstag auf das
     * in "{@link #geburtstagDatum}" gesetzte Datum hat.
     * @param zeitpunkt : Das relative Datum zu heute.
     * @return true: Der Kunde hat Geburtstag im übergebenen Zeitpunkt wenn das
     *         "{@link #geburtstagDatum}" gesetzt ist.
     */
    public boolean hatGeburtstag(final GeburtstagsDatum zeitpunkt) {
        return hatGeburtstag(zeitpunkt.getDate());
    }

    /**
     * Gibt die Kontakte der gewünschten Art zurück.
     * @param art : Die gewünschte Art der Kontakte.
     * @return Alle Kontakte der gewünschten Art.
     */
    public HashSet<Kontakt> kontakte(final Kontakt.Art art) {
        // Returns a new set on each call, so changing it does not affect this.kontakte, although
        // the Kontakt objects themselves are shared.
        final HashSet<Kontakt> kontakte = new HashSet<>();
        for (final Kontakt kontakt : this.kontakte) {
            if (kontakt.getArt() == art) kontakte.add(kontakt);
        }
        return kontakte;
    }

    @Override
    public String toString() {
        return "[Kundeninfo: str=" + strasse + ", whg=" + whg + ", plz=" + plz
                + ", ort=" + ort + ", tel=" + telefon + ", mobil=" + mobil
                + ", schluessel=" + schluesselnummer + ", notiz=" + notiz
                + ", geburstagHeute=" + geburtstagHeute + ", geburstagMorgen=" + geburtstagMorgen
                + ", geburstagGestern=" + geburtstagGestern + ", kontakte=" + kontakte
                + ", eigenschaften=" + eigenschaften + ", krankenkasse=" + krankenkasse
                + ", verantwortlicheMitarbeiter=" + verantwortlicheMitarbeiterIds + ", pflegegrad="
                + pflegegrad+", pflegeversichertennumer="+ pflegeversicherungsnummer+", pflegekasse="+ pflegekasse;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        // Gson serializes every field, including the private parsed Calendar, and CREATOR reads
        // exactly this one string back.
        dest.writeString(new com.google.gson.Gson().toJson(this));
    }

    /**
     * Enthält alle relativen Datumsangaben, welche für den Geburtstag des
     * Kunden ausgewertet werden.
     */
    public enum GeburtstagsDatum {
        /**
         * getDate subtracts the offset, so GESTERN(+1) yields today minus one day and MORGEN(-1)
         * today plus one.
         */
        GESTERN(+1), HEUTE(0), MORGEN(-1);

        private final int offset;

        GeburtstagsDatum(final int offset) {
            this.offset = offset;
        }

        private Calendar getDate() {
            return getTageOffset(-offset);
        }

        public String alter(final int alter) {
            return alter(alter, GEBURTSTAG_DATUM_FORMAT);
        }

        /**
         * Formatiert das Alter
         *
         * @param alter    Das Alter
         * @param format   Das Format
         *
         * @return das Ergebnis
         */
        public String alter(final int alter, final String format) {
            // Goes back alter years from that day. HEUTE on 15.03.2024 with alter 74 gives
            // "15.03.1950", the birth date of someone turning 74 that day.
            final Calendar now = this.getDate();
            now.add(Calendar.YEAR, -alter);
            return new SimpleDateFormat(format, Locale.getDefault()).format(now.getTime());
        }

        @Override
        public String toString() {
            // Prints the name together with the day it stands for, e.g. "HEUTE: 15.03.2024".
            return String.format("%s: %s", name(),
                    new SimpleDateFormat(GEBURTSTAG_DATUM_FORMAT, Locale.getDefault()).format(getDate().getTime()));
        }
    }
}
