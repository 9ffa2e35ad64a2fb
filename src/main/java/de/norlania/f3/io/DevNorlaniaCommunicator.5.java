package de.norlania.f3.io;

import c.j.l.d_2;
import de.norlania.f3.models.BackendId;
import de.norlania.f3.models.Kunde;
import de.norlania.f3.models.Kundeninfo;
import de.norlania.f3.models.cupboard.Kontakt;
import de.norlania.f3.models.cupboard.Kontaktfeld;
import de.norlania.f3.models.cupboard.Kostentraeger;
import de.norlania.f3.models.cupboard.Mitarbeiter;
import de.norlania.mediplan.models.medikationsplan.MediPlan;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.UUID;

/**
 * Training communicator that serves fixed demo data for a set of known test customers. The
 * customers and the staff member are static finals, so they are shared by every instance.
 */
public class DevNorlaniaCommunicator extends TrainingCommunicator {

    private static final Kunde ahorn;
    private static final Kunde birke;
    private static final Kunde bonsai;
    private static final Kunde eberesche;
    public static final Kunde eiche;
    public static final Kunde erle;
    private static final Kunde fichte;
    private static final Kunde holunder;
    private static final Kunde kastanie;
    private static final Kunde kastanief;
    private static final Kunde kiefer;
    private static final Kunde lärche;
    public static final Kunde linde;
    private static final Kunde mahagoni;
    private static final Kunde palme;
    public static final Kunde pappel;
    private static final Kunde robinie;
    private static final Kunde tanne;
    public static final Kunde ulme;
    private static final Kunde wachholder;
    private static final Kunde weide;

    public static final Mitarbeiter butterblume;

    /**
     * Pairs a customer with its demo info. The info half is null when the customer's id is not one
     * of the known ones.
     */
    private static d_2<Kunde, Kundeninfo> getKundeninfoPair(Kunde kunde) {
        Kundeninfo info = getKundeninfo(kunde);
        return new d_2<>(kunde, info);
    }

    /**
     * Looks up the info by the customer's id. A null customer throws before any lookup.
     */
    public static Kundeninfo getKundeninfo(Kunde kunde) {
        return getKundeninfo(kunde.getKid());
    }

    /*
        Demo data for the known test customers; returns null for any other id.
     */
    private static Kundeninfo getKundeninfo(BackendId id){
        // These contact fields are created fresh on each call and shared by several contacts built
        // in the same call.
        final Kontaktfeld telefon = new Kontaktfeld("0761123456", Kontaktfeld.Art.TELEFON, "Festnetz");
        final Kontaktfeld handy = new Kontaktfeld("0160123456", Kontaktfeld.Art.TELEFON, "Mobilnummer");
        final Kontaktfeld sonstigeTelefonnummer = new Kontaktfeld("09999123456", Kontaktfeld.Art.TELEFON, "");
        final Kontaktfeld sonstigeAdresse = new Kontaktfeld("Hauptstraße 42", Kontaktfeld.Art.ADRESSE, "");

        // The branches are checked in order and the first matching id wins. If two customers ever
        // shared an id, the later branch could not be reached.
        if (ahorn.getKid().equals(id)) {
            // Every text with two language variants is picked by franz() at call time. Two calls
            // can therefore return different wording for the same customer.
            final String kuendpostit = franz() ? "Chien abboie, mais ne morde pas!" : "Hund bellt nur, beißt nicht!";
            final String[] kundentags = {"pflegeberatung", "rufbereitschaft", "VIP"};
            // Three Kundeninfo constructor shapes are used in this method. The tag form ends in a
            // tag array, a string and an int. The contact form takes contact and plan sets plus a
            // medication list. The birth date form takes a date and two single contacts.
            return new Kundeninfo("Engelbergerstrasse 6","","79098","Freiburg","","0761123456", "",
                    "2", "",kuendpostit, null,null,null,kundentags,"AOK",0);
        }
        if (bonsai.getKid().equals(id)) {
            final String[] kundentags = {"VIP"};
            return new Kundeninfo("Baumhof 19","","79400","Freiburg","","0761123456","","","","",null,null,null,kundentags,"",1);
        }
        if (birke.getKid().equals(id)) {
            final String[] kundentags = {"VIP"};
            return new Kundeninfo("Baumhof 20","","79400","Freiburg","","0761123456","","","","",null,null,null,kundentags, "", 2);
        }
        if (eiche.getKid().equals(id)){
            // Contact ids are random UUIDs, so each call yields new ids for the same customer.
            // Callers cannot match contacts across calls by id.
            String hausarztId = UUID.randomUUID().toString();
            String hausaztName = franz() ? "Doc. Ross" : "Dr. Brinkmann";
            Kontakt hausarzt = new Kontakt(new BackendId(hausarztId), hausaztName,"Am Wochenende oft schlecht erreichbar", Kontakt.Art.HAUSARZT, new HashSet<>(Arrays.asList(telefon, new Kontaktfeld("doc@praxis.example", Kontaktfeld.Art.EMAIL, "E-Mail ist ein modernes Kommunikationsmedium"), new Kontaktfeld("Auwaldhof 9, 79102 Freiburg", Kontaktfeld.Art.SONSTIGE, "Wohnt direkt nebenan"))));
            String kontakperons0Id = UUID.randomUUID().toString();
            String kontaktperson0Name = franz() ? "Nicolas  Sorbier (fils)" : "Uwe Eiche (Sohn)";
            Kontakt kontaktperson0 = new Kontakt(new BackendId(kontakperons0Id), kontaktperson0Name,"Bitte zuerst anrufen", Kontakt.Art.KONTAKTPERSON, new HashSet<>(Arrays.asList(telefon,handy,sonstigeTelefonnummer)));
            String kontakperson1Id = UUID.randomUUID().toString();
            String kontaktperson1Name = franz() ? "Jacques  Sorbier (fils)" : "Tobias Eiche (Sohn)";
            Kontakt kontaktperson1 = new Kontakt(new BackendId(kontakperson1Id), kontaktperson1Name,"Wohnt im Ausland", Kontakt.Art.KONTAKTPERSON, new HashSet<>(Collections.singletonList(sonstigeTelefonnummer)));
            HashSet<Kontakt> kontakte = new HashSet<>(Arrays.asList(hausarzt,kontaktperson0,kontaktperson1));
            HashSet<String> plaene = new HashSet<>();
            // This relies on the static butterblume already being set up, which class
            // initialization ensures before any static method runs.
            List<String> usermedis= Arrays.asList(butterblume.getMid());
            // Unlike the contact ids, the cost bearer id is fixed, so it stays the same across
            // calls.
            Kostentraeger kostentraeger = new Kostentraeger(new BackendId("kkid_aok"), "AOK Pflegekasse Südwest", "Kaiser-Joseph-Straße 1919b", "79100", "Freiburg");
            return new Kundeninfo("Auwaldhof 7", "Whg 12", "79102", "Freiburg", "Anfahrtshinweis: Der siebte Weg. Zitat: Franz van der Steg, der an seinem Tisch auf dem Podium saß, schaute verstört auf. Sein strenger Blick machte jedoch wenig Eindruck - vielleicht lag das auch daran, daß seine Brille bis auf die Nasenspitze heruntergerutscht war. Er sagte aber nichts; er hatte einfach keine Lust dazu.","0761123456","0160123456","42", "Generalschlüssel. Die Antwort auf alle Fragen.", "Isst nur Erdbeermarmelade, am liebsten 'Bonne Maman'.", null, kontakte, plaene, "", usermedis, 3, "A12345", kostentraeger);
        }

        if (erle.getKid().equals(id)){
            final String[] kundentags = {"pflegeberatung", "VIP"};
            // Erle, eberesche and fichte carry the same data except for the house number and the
            // trailing int.
            return new Kundeninfo("Fehrenbachallee 142","","79114","Freiburg","","","0160123456","4","","",null,null,null, kundentags, "", 4);
        }

        if (eberesche.getKid().equals(id)){
            final String[] kundentags = {"pflegeberatung", "VIP"};
            return new Kundeninfo("Fehrenbachallee 143","","79114","Freiburg","","","0160123456","4","","",null,null,null, kundentags, "", 5);
        }

        if (fichte.getKid().equals(id)){
            final String[] kundentags = {"pflegeberatung", "VIP"};
            return new Kundeninfo("Fehrenbachallee 144","","79114","Freiburg","","","0160123456","4","","",null,null,null, kundentags, "", 0);
        }

        if (holunder.getKid().equals(id)){
            final String schluessel = franz() ? "clé sous le pot de fleurs" : "Schlüssel unter Blumentopf!";
            HashSet<Kontakt> kontakte = new HashSet<>();
            HashSet<String> plaene = new HashSet<>();
            List<String> usermedis= Arrays.asList(butterblume.getMid());
            // This customer passes null in the eighth argument, where the other customers pass a
            // string. Code reading that field has to handle null.
            return new Kundeninfo("Haslacher Strasse 145","","79114","Freiburg","","0761123456","",null,"",schluessel,null, kontakte, plaene, "", usermedis, 1, "",null);
        }
        if (kastanie.getKid().equals(id)){
            final String[] kundentags = {"rufbereitschaft"};
            return new Kundeninfo("Merzhauser Strasse 6","","79249","Freiburg","","0761123456","","19","","",null,null,null,kundentags, "", 2);
        }
        if (kastanief.getKid().equals(id)){
            final String[] kundentags = {"rufbereitschaft"};
            return new Kundeninfo("Merzhauser Strasse 7","","79249","Freiburg","","0761123456","","19","","",null,null,null,kundentags, "", 3);
        }
        if (kiefer.getKid().equals(id)){
            final String[] kundentags = {"rufbereitschaft"};
            return new Kundeninfo("Berggasse 20a","","79102","Freiburg","","0761123456","","11","","",null, null, null, kundentags, "", 4);
        }
        if (linde.getKid().equals(id)){
            // The birth date is derived from the current date on every call using HEUTE and 75. It
            // is not a fixed value, so the stored date moves day by day.
            final String geburtsdatum = Kundeninfo.GeburtstagsDatum.HEUTE.alter(75);
            String hausarztId = UUID.randomUUID().toString();
            String hausaztName = franz() ? "Doc. Ross" : "Dr. Brinkmann";
            Kontakt hausarzt = new Kontakt(new BackendId(hausarztId), hausaztName, "", Kontakt.Art.HAUSARZT, new HashSet<>(Arrays.asList(telefon,sonstigeAdresse)));
            String kontakperson0Id = UUID.randomUUID().toString();
            String kontaktperson0Name = franz() ? "Nicolas  Sorbier (fils)" : "Uwe Eiche (Sohn)";
            Kontakt kontaktperson0 = new Kontakt(new BackendId(kontakperson0Id), kontaktperson0Name,"", Kontakt.Art.KONTAKTPERSON, new HashSet<>(Arrays.asList(telefon,handy,sonstigeTelefonnummer,sonstigeAdresse)));
            return new Kundeninfo("Auwaldhof 7", "", "79102", "Freiburg", "", "0761123456","0160123456","","","",geburtsdatum, hausarzt, kontaktperson0, "", 5);
        }
        // Lärche only differs from linde in the house number and the trailing int. Its contacts
        // still get fresh random ids.
        if (lärche.getKid().equals(id)){
            final String geburtsdatum = Kundeninfo.GeburtstagsDatum.HEUTE.alter(75);
            String hausarztId = UUID.randomUUID().toString();
            String hausaztName = franz() ? "Doc. Ross" : "Dr. Brinkmann";
            Kontakt hausarzt = new Kontakt(new BackendId(hausarztId), hausaztName, "", Kontakt.Art.HAUSARZT, new HashSet<>(Arrays.asList(telefon,sonstigeAdresse)));
            String kontakperson0Id = UUID.randomUUID().toString();
            String kontaktperson0Name = franz() ? "Nicolas  Sorbier (fils)" : "Uwe Eiche (Sohn)";
            Kontakt kontaktperson0 = new Kontakt(new BackendId(kontakperson0Id), kontaktperson0Name,"", Kontakt.Art.KONTAKTPERSON, new HashSet<>(Arrays.asList(telefon,handy,sonstigeTelefonnummer,sonstigeAdresse)));
            return new Kundeninfo("Auwaldhof 8", "", "79102", "Freiburg", "", "0761123456","0160123456","","","",geburtsdatum, hausarzt, kontaktperson0, "", 0);
        }
        if (mahagoni.getKid().equals(id)){
            final String datenkranker = franz() ? "a un chat" : "Hat eine Katze";
            String kontakperson0Id = UUID.randomUUID().toString();
            String kontaktperson0Name = franz() ? "Désirée Orme (fille)" : "Ute Teak (Tochter)";
            Kontakt kontaktperson0 = new Kontakt(new BackendId(kontakperson0Id), kontaktperson0Name, "", Kontakt.Art.KONTAKTPERSON, new HashSet<>(Arrays.asList(telefon, sonstigeAdresse)));
            final String[] kundentags = {"pflegeberatung", "rufbereitschaft"};
            return new Kundeninfo("Torstraße 3","","79146","Freiburg","","0761123456","","","",datenkranker,null,null,kontaktperson0,kundentags,"",1);
        }

        if (palme.getKid().equals(id)){
            final String[] kundentags = {"pflegeberatung"};
            return new Kundeninfo("Brünnlesgasse 3","","79106","Freiburg","","0761123456","","","","",null,null,null, kundentags, "", 2);
        }

        if (pappel.getKid().equals(id)){
            final String hoerprobleme = franz() ? "malentendante!" : "Hört schwer!";
            final String[] kundentags = {"pflegeberatung"};
            return new Kundeninfo("Rosseger Strasse 8","Dachgeschoss","79098","Freiburg","Häufig sind Pappeln in Reihenpflanzungen entlang von Gräben, Wegen und Grundstücksgrenzen zu finden." +
                    "In Italien wurden speziell in der Renaissance Gemälde und Tafelbilder auf Pappelholztafeln gemalt, so auch das Bildnis der Mona Lisa.",
                    "0761123456", "", "21", "Ersatzsschlüssel unter Fußmatte, sonst auf Türrahmen, sonst über offene Balkontür, sonst Enkel anrufen.", hoerprobleme, null, null, null, kundentags, "", 3);
        }

        if (robinie.getKid().equals(id)){
            final String[] kundentags = {"rufbereitschaft"};
            // Here the city field is left empty and the place name goes into the field after it.
            return new Kundeninfo("In der Hohlgasse 3","","79150","","FR-Sankt Georgen","0761123456","","","","",null,null,null,kundentags, "", 4);
        }
        if (tanne.getKid().equals(id)){
            final String[] kundentags = {"pflegeberatung", "VIP"};
            return new Kundeninfo("Blockackerweg 76","","79102","Freiburg","","0761123456","","7","","",null,null,null,kundentags, "", 5);
        }
        if (ulme.getKid().equals(id)){
            final String datenkranker = franz() ? "Chien abboie, mais ne morde pas!" : "Hund bellt nur, beißt nicht!";
            final String[] kundentags = {"pflegeberatung", "rufbereitschaft"};
            return new Kundeninfo("Engelbergerstrasse 6","","79098","Freiburg","","0761123456","","2","", datenkranker, null, null, null, kundentags, "AOK", 0);
        }

        if (wachholder.getKid().equals(id)){
            final String hoerprobleme = franz() ? "malentendante!" : "Hört schwer!";
            final String[] kundentags = {"VIP"};
            return new Kundeninfo("Zähringer Str. 11b","","79210","FR-Zähringen","","0761123456","","","", hoerprobleme, null, null, null, kundentags, "", 1);
        }

        if (weide.getKid().equals(id)){
            final String[] kundentags = {"pflegeberatung"};
            return new Kundeninfo("Grünestr. 89","","78950","FR-Gundelfingen","","0761123456","","","","",null,null,null,kundentags, "", 2);
        }
        // Any id not listed above yields null, so callers must handle a missing result.
        return null;

    }
    /**
     * Builds a deterministic plan id from the customer id and the plan instance. For example, kid
     * "k1" and instance "7" give "mplid_k1_7". The same customer and plan always map to the same
     * id.
     */
    private BackendId getMplid(BackendId kid, MediPlan plan){
        return new BackendId("mplid_"+kid.get()+"_"+plan.getInstanzID());
    }

}
