package de.norlania.f3.io;

import de.norlania.f3.models.BackendId;
import de.norlania.f3.models.ChatNachricht;
import de.norlania.f3.models.Katalog;
import de.norlania.f3.models.KatalogContainer;
import de.norlania.f3.models.Katalogeintrag;
import de.norlania.f3.models.Kunde;
import de.norlania.f3.models.NachrichtenQuelle;
import de.norlania.f3.models.Nachrichtenempfaenger;
import de.norlania.f3.models.cupboard.FirebaseKey;
import de.norlania.f3.models.cupboard.Mitarbeiter;
import de.norlania.f3.models.ui.ItemGroup;
import de.norlania.mediplan.models.medikationsplan.MediPlan;

import app.dalretor.xml.MediPlanParser;
import java.io.IOException;
import java.util.Calendar;
import java.util.List;

import org.xmlpull.v1.XmlPullParserException;

public class DevNorlaniaCommunicator extends TrainingCommunicator {

    /**
     * Returns one of four fixed article catalogs chosen by key, or an empty one for any other key.
     * Entry ids embed the key, e.g. key "ak-2" and article 5541 give "artikel-ak-2-5541". That
     * keeps ids unique across catalogs even where numbers repeat, as 5012 does in "ak-3" and
     * "ak-4".
     */
    private KatalogContainer artikelKatalog(String name, String key) {
        // A switch on a String calls hashCode on it, so a null key throws NullPointerException
        // instead of reaching the default branch.
        switch (key) {
            case "ak-1":
                // Only "ak-1" uses the Katalog constructor with two extra trailing null arguments;
                // the other cases use the shorter form. Entry positions run 0 to 4 in list order.
                return new KatalogContainer(new Katalog("ak", key, name, 13, new Katalogeintrag[]{
                        new Katalogeintrag("artikel-" + key + "-3137", "artikel", "Bettbeutelhalterung", 0, "Urin-Bettbeutel-Halterung (Preis je Bruttoregistertonne: 4,95), MiGeL", null, "Bruttoregistertonne"),
                        new Katalogeintrag("artikel-" + key + "-3014", "artikel", "Combur-Test", 1, "Combur-Test Urinteststreifen (Preis je Bruttoregistertonne: 0,25), MiGeL", null, "Bruttoregistertonne"),
                        new Katalogeintrag("artikel-" + key + "-3016", "artikel", "Darmrohr CH 18", 2, "Darmrohr CH 18 (Preis je Bruttoregistertonne: 0,90)", null, "Bruttoregistertonne"),
                        new Katalogeintrag("artikel-" + key + "-3017", "artikel", "Darmrohr CH 22", 3, "Darmrohr CH 22 (Preis je Bruttoregistertonne: 0,90)", null, "Bruttoregistertonne"),
                        new Katalogeintrag("artikel-" + key + "-3142", "artikel", "DK Sack mit Kreuzventil. 2.0l", 4, "Urinbeutel Kreuzventil 2.0l, unsteril, lang (Preis je Bruttoregistertonne: 1,50), MiGeL", null, "Bruttoregistertonne"),
                }, null, null), new Nachrichtenempfaenger[0]);
            case "ak-2":
                return new KatalogContainer(new Katalog("ak", key, name, 13, new Katalogeintrag[]{
                        new Katalogeintrag("artikel-" + key + "-5541", "artikel", "Aquacel 5x5", 0, "Hydrokolloide/hydroaktiver Wundverband Aquacel 5 x 5 cm (Preis je Stück: 6,80), MiGeL", null, "Stück"),
                        new Katalogeintrag("artikel-" + key + "-5542", "artikel", "Aquacel 10x10", 1, "Hydrokolloide/hydroaktiver Wundverband Aquacel 10x10 cm (Preis je Stück: 18,35), MiGeL", null, "Stück"),
                        new Katalogeintrag("artikel-" + key + "-4514", "artikel", "Aquacel AG 5x5cm", 2, "Aquacel AG 5x5cm (Preis je Stück: 6,80), MiGeL", null, "Stück"),
                        new Katalogeintrag("artikel-" + key + "-4506", "artikel", "Aquacel AG 10x10cm", 3, "Aquacel AG 10x10cm (Preis je Stück: 18,35), MiGeL", null, "Stück"),
                        new Katalogeintrag("artikel-" + key + "-4509", "artikel", "Steriles Besteck mehrfach", 4, "Sterile Schere / Pinzette mehrfach aufsterilisiert (Preis je Stück: 3,60)", null, "Stück"),
                }), new Nachrichtenempfaenger[0]);
            case "ak-3":
                return new KatalogContainer(new Katalog("ak", key, name, 13, new Katalogeintrag[]{
                        new Katalogeintrag("artikel-" + key + "-5529", "artikel", "Faltkompressen 5x5 steril", 0, "Faltkompressen 5cm x 5cm, steril (Preis je Stück: 5,00), MiGeL", null, "Stück"),
                        new Katalogeintrag("artikel-" + key + "-5528", "artikel", "Faltkompressen 10x10,steril", 1, "Faltkompressen 10x10cm steril (Preis je Stück: 8,25), MiGeL", null, "Stück"),
                        new Katalogeintrag("artikel-" + key + "-5547", "artikel", "Isopor Pflaster 2,5cm Rolle", 2, "Isopor Heftpflaster 2,5 cm (Preis je Stück: 3,65), MiGeL", null, "Stück"),
                        new Katalogeintrag("artikel-" + key + "-5012", "artikel", "Kompresse eingeschn. 7,5 x 10cm", 3, "Kompresse Gaze steril eingeschnitten 7,5 x 10cm (Preis je Stück: 6,60), MiGeL", null, "Stück"),
                        new Katalogeintrag("artikel-" + key + "-5521", "artikel", "Schnellverband Stk. 6x10cm", 4, "Dermaplast Schnellverand sensitive Stk. 6 x 10cm (Preis je Stück: 0,70), MiGeL", null, "Stück"),
                }), new Nachrichtenempfaenger[0]);
            case "ak-4":
                return new KatalogContainer(new Katalog("ak", key, name, 13, new Katalogeintrag[]{
                        new Katalogeintrag("artikel-" + key + "-1512", "artikel", "Einwegwaschlappen à 150 Stk.", 0, "Einwegwaschlappen à 150 Stk. (Preis je Pack: 8,50)", null, "Pack"),
                        new Katalogeintrag("artikel-" + key + "-2004", "artikel", "Fingerlinge Stk.", 1, "Fingerlinge Gummi (Preis je Stück: 1,00), MiGeL", null, "Stück"),
                        new Katalogeintrag("artikel-" + key + "-2006", "artikel", "Handschuhe Gr. M Pack", 2, "Handschuhe Latex unsteril Gr. M (Preis je Pack: 8,25)", null, "Pack"),
                        new Katalogeintrag("artikel-" + key + "-5012", "artikel", "Handschuhe steril. Gr. 7/8", 3, "Handschuhe Latex steril, Größe 7/8 (Preis je Paar: 1,05)", null, "Paar"),
                        new Katalogeintrag("artikel-" + key + "-2015", "artikel", "Meliseptol 250ml", 4, "Meliseptol rapid, Flächendesinfektion, 250ml (Preis je Flasche: 8,80)", null, "Flasche"),
                }), new Nachrichtenempfaenger[0]);
            // Unmatched keys get an empty entry array and -1 where the known catalogs pass 13, so
            // the result is never null.
            default:
                return new KatalogContainer(
                        new Katalog("ak", key, name, -1,
                                new Katalogeintrag[0]), new Nachrichtenempfaenger[0]);
        }
    }

    /**
     * Builds a medication plan by parsing a fixed XML document with a new MediPlanParser on every
     * call, so each caller gets its own parsed object.
     */
    private MediPlan buildDummyMediPlan() {
        try {
            // The XML text is handed to the parser unchanged. Changing it only alters the sample
            // plan's content, and a malformed edit surfaces as the null below, not as an
            // exception.
            return new MediPlanParser().parse("<MP v=\"024\" U=\"02BD2867FB024401A590D59D94E1FFAE\" l=\"de-DE\">  <P g=\"Max\" f=\"Beispiel\" b=\"19400324\"/>  <A n=\"Praxis Dr. Anna Muster\" s=\"Musterweg 1\" z=\"10555\" c=\"Berlin\"      p=\"030-0000000\" e=\"praxis@praxis.example\" t=\"2017-05-02T12:00:00\"/>  <O/>  <S>    <M p=\"230272\" m=\"1\" du=\"1\" r=\"Herz/Blutdruck\">      <Medicine xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"                 xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\"                 xmlns=\"http://ifapWebservice.de/\">        <PIC>230272</PIC>        <Name>Metoprololsuccinat - 1 A Pharma 95mg Retardtab</Name>        <Manufacturer>1 A Pharma GmbH</Manufacturer>        <ManufacturerID>7197</ManufacturerID>        <Quantity>100</Quantity>        <UnitOfQuantity>ST</UnitOfQuantity>        <PharmacyPrice>17,39</PharmacyPrice>        <RecommendedRetailPrice/>        <WholesalePrice>5,0100</WholesalePrice>        <PharmacyPurchasePrice>5,8700</PharmacyPurchasePrice>        <Norm>N3</Norm>        <DosageForm>RET</DosageForm>        <DosageFormLong>Retard-Tabletten</DosageFormLong>        <Dispensing/>        <Prescription>1</Prescription>        <LifeStyle>0</LifeStyle>        <PatientChargeFree>0</PatientChargeFree>        <VatRate>0</VatRate>        <LegalStatus>Rx</LegalStatus>      </Medicine>    </M>    <M p=\"2223945\" m=\"1\" du=\"1\" r=\"Blutdruck\">      <Medicine xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"                 xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\"                 xmlns=\"http://ifapWebservice.de/\">        <PIC>2223945</PIC>        <Name>Ramipril-ratiopharm 5mg Tabletten</Name>        <Manufacturer>ratiopharm GmbH</Manufacturer>        <ManufacturerID>25137</ManufacturerID>        <Quantity>100</Quantity>        <UnitOfQuantity>ST</UnitOfQuantity>        <PharmacyPrice>14,39</PharmacyPrice>        <RecommendedRetailPrice/>        <WholesalePrice>2,6500</WholesalePrice>        <PharmacyPurchasePrice>3,4300</PharmacyPurchasePrice>        <Norm>N3</Norm>        <DosageForm>TAB</DosageForm>        <DosageFormLong>Tabletten</DosageFormLong>        <Dispensing/>        <Prescription>1</Prescription>        <LifeStyle>0</LifeStyle>        <PatientChargeFree>0</PatientChargeFree>        <VatRate>0</VatRate>        <LegalStatus>Rx</LegalStatus>      </Medicine>    </M>    <M p=\"558736\" m=\"20\" v=\"20\"        du=\"p\"        i=\"Wechseln der Injektionsstellen, unmittelbar vor einer Mahlzeit spritzen\"        r=\"Diabetes\">      <Medicine xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"                 xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\"                 xmlns=\"http://ifapWebservice.de/\">        <PIC>558736</PIC>        <Name>NovoRapid Penfill Zylinderampulle</Name>        <Manufacturer>Novo Nordisk Pharma GmbH</Manufacturer>        <ManufacturerID>21150</ManufacturerID>        <Quantity>10X3</Quantity>        <UnitOfQuantity>ML</UnitOfQuantity>        <PharmacyPrice>124,05</PharmacyPrice>        <RecommendedRetailPrice/>        <WholesalePrice>89,3700</WholesalePrice>        <PharmacyPurchasePrice>92,8900</PharmacyPurchasePrice>        <Norm>N2</Norm>        <DosageForm>ZAM</DosageForm>        <DosageFormLong>Zylinderampullen</DosageFormLong>        <Dispensing/>        <Prescription>1</Prescription>        <LifeStyle>0</LifeStyle>        <PatientChargeFree>0</PatientChargeFree>        <VatRate>0</VatRate>        <LegalStatus>Rx</LegalStatus>      </Medicine>    </M>    <M p=\"9900751\" v=\"1\" du=\"1\" r=\"Blutfette\">      <Medicine xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"                 xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\"                 xmlns=\"http://ifapWebservice.de/\">        <PIC>9900751</PIC>        <Name>Simva Aristo 40mg Filmtabletten</Name>        <Manufacturer>Aristo Pharma GmbH</Manufacturer>        <ManufacturerID>17760</ManufacturerID>        <Quantity>100</Quantity>        <UnitOfQuantity>ST</UnitOfQuantity>        <PharmacyPrice>24,03</PharmacyPrice>        <RecommendedRetailPrice/>        <WholesalePrice>10,2700</WholesalePrice>        <PharmacyPurchasePrice>11,2900</PharmacyPurchasePrice>        <Norm>N3</Norm>        <DosageForm>FTA</DosageForm>        <DosageFormLong>Filmtabletten</DosageFormLong>        <Dispensing/>        <Prescription>1</Prescription>        <LifeStyle>0</LifeStyle>        <PatientChargeFree>0</PatientChargeFree>        <VatRate>0</VatRate>        <LegalStatus>Rx</LegalStatus>      </Medicine>    </M>  </S>  <S t=\"zu besonderen Zeiten anzuwendende Medikamente\">    <M p=\"2239828\" t=\"alle drei Tage 1\" du=\"1\" i=\"auf wechselnde Stellen aufkleben\"        r=\"Schmerzen\">      <Medicine xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"                 xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\"                 xmlns=\"http://ifapWebservice.de/\">        <PIC>2239828</PIC>        <Name>Fentanyl AbZ 75ug/h Matrixpflaster</Name>        <Manufacturer>Abz Pharma GmbH</Manufacturer>        <ManufacturerID>60</ManufacturerID>        <Quantity>10</Quantity>        <UnitOfQuantity>ST</UnitOfQuantity>        <PharmacyPrice>129,23</PharmacyPrice>        <RecommendedRetailPrice/>        <WholesalePrice>93,4900</WholesalePrice>        <PharmacyPurchasePrice>97,1300</PharmacyPurchasePrice>        <Norm>N2</Norm>        <DosageForm>PFT</DosageForm>        <DosageFormLong>Pflaster Transdermal</DosageFormLong>        <Dispensing/>        <Prescription>1</Prescription>        <LifeStyle>0</LifeStyle>        <PatientChargeFree>0</PatientChargeFree>        <VatRate>0</VatRate>        <LegalStatus>Rx</LegalStatus>      </Medicine>    </M>  </S>  <S c=\"418\">    <M p=\"2455874\" m=\"1\" du=\"1\" r=\"Stimmung\">      <Medicine xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"                 xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\"                 xmlns=\"http://ifapWebservice.de/\">        <PIC>2455874</PIC>        <Name>Laif 900 BALANCE</Name>        <Manufacturer>Bayer Vital GmbH</Manufacturer>        <ManufacturerID>6410</ManufacturerID>        <Quantity>100</Quantity>        <UnitOfQuantity>ST</UnitOfQuantity>        <PharmacyPrice>62,25</PharmacyPrice>        <RecommendedRetailPrice/>        <WholesalePrice>34,9900</WholesalePrice>        <PharmacyPurchasePrice>40,2400</PharmacyPurchasePrice>        <Norm/>        <DosageForm>FTA</DosageForm>        <DosageFormLong>Filmtabletten</DosageFormLong>        <Dispensing/>        <Prescription>0</Prescription>        <LifeStyle>0</LifeStyle>        <PatientChargeFree>0</PatientChargeFree>        <VatRate>0</VatRate>        <LegalStatus>OTC</LegalStatus>      </Medicine>    </M>  </S></MP>");
        } catch (XmlPullParserException | IOException e) {
            // Parse and I/O failures are swallowed here, so callers must handle a null plan.
            return null;
        }
    }

    /**
     * Creates a chat message timestamped yesterday at the given hour, minute and second in the
     * default time zone. Milliseconds are not reset and keep the current value.
     */
    private static ChatNachricht createMessage(List<FirebaseKey> firebaseKeys,
                                               int hour, int minute, int second,
                                               Mitarbeiter quelle,
                                               String nachricht, String id) {
        Calendar cal = Calendar.getInstance();
        // The day is moved back before the time fields are set. Called at 10:30:15.250 with 9, 5,
        // 0, this gives the previous day at 09:05:00.250.
        cal.add(Calendar.DATE, -1);

        // The default Calendar is lenient, so out-of-range values roll over instead of failing:
        // hour 24 lands on today at midnight.
        cal.set(Calendar.HOUR_OF_DAY, hour);
        cal.set(Calendar.MINUTE, minute);
        cal.set(Calendar.SECOND, second);

        // The ids passed in are used as they are; the key list is handed through unchanged.
        return ChatNachricht.withNonFirebaseKey(quelle, id, nachricht, cal.getTimeInMillis(), firebaseKeys);
    }

    /**
     * Returns a history list named "Verlauf" for one of three fixed list names, or an empty list
     * otherwise. The recipients array is always empty.
     */
    private NachrichtenQuelle createWerWannWoContainer(String akönummer, BackendId backendId) {
        // Runs before the early return, so unknown or empty customers still go through it.
        simuliereDatenübertragung();

        ItemGroup itemGroup = new ItemGroup("Verlauf");

        // Unknown and empty customer ids get the empty group. If the first comparison is false,
        // the second one calls equals on backendId, so a null id throws here.
        if (Kunde.UNBEKANNTER_KUNDE.getKid().equals(backendId)
                || backendId.equals(BackendId.getEMPTY())) {
            return new NachrichtenQuelle(itemGroup, new Nachrichtenempfaenger[0]);
        }

        // The literal is the receiver of equals, so a null akönummer is allowed and simply matches
        // no branch. Any other name also falls through to the empty group.
        if ("leistungsverlauf".equals(akönummer)) {
            // Items are shown in insertion order, from the future ("Übermorgen") back to the past
            // ("Vorgestern"). Reordering these blocks reorders the list.
            ItemGroup.Item item = new ItemGroup.Item("Übermorgen, Ida Iris");
            item.details.add("Zeit: 08:45 Uhr");
            item.details.add("1x gr. Toilette");
            item.details.add("1x Verbandswechsel");
            itemGroup.items.add(item);

            // The variable is reused, so a new Item must be created before adding details;
            // otherwise the details would land on an item already in the group.
            item = new ItemGroup.Item("Morgen, Ida Iris");
            item.details.add("Zeit: 08:45 Uhr");
            item.details.add("1x kl. Toilette");
            item.details.add("1x Medigabe");
            itemGroup.items.add(item);

            // In each branch only the "Heute" entry uses the two-argument constructor with true.
            item = new ItemGroup.Item("Heute, Christiane Chrysantheme", true);
            item.details.add("Zeit: 08:12 Uhr");
            item.details.add("1x kl. Toilette");
            item.details.add("1x Augentropfen");
            itemGroup.items.add(item);

            item = new ItemGroup.Item("Gestern, Mercedes Lotus");
            item.details.add("Zeit: 16:49 Uhr");
            item.details.add("1x Medigabe");
            itemGroup.items.add(item);

            item = new ItemGroup.Item("Vorgestern, Christiane Chrysantheme");
            item.details.add("Zeit: 08:43 Uhr");
            item.details.add("1x gr. Toilette");
            itemGroup.items.add(item);

            item = new ItemGroup.Item("Vorgestern, Ida Iris");
            item.details.add("Zeit: 07:56 Uhr");
            item.details.add("1x kl. Toilette");
            itemGroup.items.add(item);
        } else if ("vitalwerte".equals(akönummer)) {
            ItemGroup.Item item = new ItemGroup.Item("Heute, Christiane Chrysantheme", true);
            item.details.add("Zeit: 08:12 Uhr");
            item.details.add("Gewicht: 60kg");
            item.details.add("Temperatur: 38°C");
            itemGroup.items.add(item);

            item = new ItemGroup.Item("Gestern, Mercedes Lotus");
            item.details.add("Zeit: 16:49 Uhr");
            item.details.add("Temperatur: 38,5°C");
            item.details.add("Quick: 123");
            itemGroup.items.add(item);

            item = new ItemGroup.Item("Vorgestern, Christiane Chrysantheme");
            item.details.add("Zeit: 08:43 Uhr");
            item.details.add("Temperatur: 39°C");
            itemGroup.items.add(item);

            item = new ItemGroup.Item("Vorgestern, Ida Iris");
            item.details.add("Zeit: 07:56 Uhr");
            item.details.add("Temperatur: 42");
            itemGroup.items.add(item);
        } else if ("bestellungen".equals(akönummer)) {
            ItemGroup.Item item = new ItemGroup.Item("Heute, Christiane Chrysantheme", true);
            item.details.add("Zeit: 08:12 Uhr");
            item.details.add("10x Taschentücher");
            item.details.add("1x Pillen");
            itemGroup.items.add(item);

            item = new ItemGroup.Item("Gestern, Mercedes Lotus");
            item.details.add("Zeit: 16:49 Uhr");
            item.details.add("1x Pillen");
            itemGroup.items.add(item);

            item = new ItemGroup.Item("Vorgestern, Christiane Chrysantheme");
            item.details.add("Zeit: 08:43 Uhr");
            item.details.add("1x Reifenwechsel");
            itemGroup.items.add(item);

            item = new ItemGroup.Item("Vorgestern, Ida Iris");
            item.details.add("Zeit: 07:56 Uhr");
            item.details.add("7x Ρακι");
            itemGroup.items.add(item);
        }

        // Reached by every known list name. An unrecognised name also ends here with the group
        // still empty.
        return new NachrichtenQuelle(itemGroup, new Nachrichtenempfaenger[0]);
    }

}
